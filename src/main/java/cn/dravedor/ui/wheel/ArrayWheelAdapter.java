package cn.dravedor.ui.wheel;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	
	// items
	private T[] items;
	
	/**
	 * Constructor
	 * @param items the items
	 */
	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	/**
	 * Number of rows the wheel can show; 0 for an empty array.
	 */
	public int getItemsCount() {
		return items.length;
	}

	/**
	 * An index outside 0..length-1 gives null instead of throwing.
	 */
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	/**
	 * Longest toString length over all items, used to size the wheel; 0 when the array is empty.
	 */
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
