package cn.dravedor.ui.wheel;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	
	/**
	 * @return the number of items
	 */
	int getItemsCount();
	
	/**
	 * Returns the item of the wheel at the specified index
	 * @param index the item index
	 * @return the wheel item
	 */
	String getItem(int index);
	
	/**
	 * @return the maximum length of items
	 */
	int getMaximumLength();
}
