package cn.dravedor.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Wheel view: shows some items of an adapter, the current one in the middle,
 * and changes the current item when it is dragged up or down.
 */
public class WheelView extends View {
	
	/** Text size of the items in sp, padding above and below an item in dp */
	private static final int TEXT_SIZE = 24, ITEM_PADDING = 8;
	
	/**
	 * May be null; measuring, drawing and dragging then act as if there were no items.
	 */
	private WheelAdapter adapter;
	private boolean isCyclic = false;
	private int currentItem = 0;
	private int visibleItems = 3;
	
	private Paint itemPaint, currentPaint, highlightPaint;
	private int itemHeight;
	
	// touch state
	private float lastY;
	private int scrollingOffset;

	/**
	 * Constructors
	 */
	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context) {
		this(context, null);
	}

	/** Initializes the paints and the item height */
	private void init() {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE, getResources().getDisplayMetrics());
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING, getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setFakeBoldText(true);
		highlightPaint = new Paint();
		highlightPaint.setColor(0x7079A8D8);
		// One row is the text size plus padding above and below, e.g. 24 px text and 8 px padding
		// give 24 + 2 * 8 = 40 px.
		itemHeight = (int) (textSize + 2 * padding);
	}

	/**
	 * Sets wheel adapter
	 * @param adapter the new wheel adapter
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	/**
	 * Set wheel cyclic flag
	 * @param isCyclic the flag to set
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Sets the desired count of visible items.
	 * @param count the desired count for visible items
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * Gets current value
	 * @return the current value
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item; wraps it round when the wheel is cyclic.
	 * @param index the item index
	 */
	public void setCurrentItem(int index) {
		int count = adapter != null ? adapter.getItemsCount() : 0;
		if (count == 0) {
			return;
		} else if (isCyclic) {
			// The double modulo keeps negative indexes in range; with 5 items -1 becomes 4 and 7
			// becomes 2.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			// On a non-cyclic wheel an out-of-range index is ignored and the current item stays.
			return;
		}
		currentItem = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			int length = adapter != null ? adapter.getMaximumLength() : 0;
			// Without an exact width, allow one character more than the longest item on each side,
			// measured with the width of "0".
			width = (int) (itemPaint.measureText("0") * (length + 2));
		}
		// The height always fits exactly visibleItems rows.
		setMeasuredDimension(width, visibleItems * itemHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Row of the current item; with 3 visible items it is row 1.
		int middle = visibleItems / 2;
		canvas.drawRect(0, middle * itemHeight, getWidth(), (middle + 1) * itemHeight, highlightPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float x = getWidth() / 2f;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Ascent is negative, so this baseline centres the glyphs vertically inside one row.
		float baseline = (itemHeight - fm.ascent - fm.descent) / 2;
		// one more item above and below, they come into view while dragging
		for (int i = -1; i <= visibleItems; i++) {
			// Maps row i to an item so that the middle row shows currentItem.
			int index = currentItem + i - middle;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = i * itemHeight + scrollingOffset + baseline;
			canvas.drawText(adapter.getItem(index), x, y, i == middle ? currentPaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance dragged since lastY; positive when dragging down.
			scrollingOffset = (int) (event.getY() - lastY);
			// Integer division truncates toward zero, so the item changes only after a whole row
			// has been dragged, in either direction.
			int steps = scrollingOffset / itemHeight;
			if (steps != 0 && adapter != null) {
				int index = currentItem - steps;
				if (!isCyclic) {
					// Clamp so that a long drag stops at the first or last item; setCurrentItem
					// would ignore an out-of-range index.
					index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
				}
				setCurrentItem(index);
				// Move lastY by the rows consumed so only the remainder, always under one row,
				// stays as the offset.
				lastY += steps * itemHeight;
				scrollingOffset -= steps * itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go drops the partial offset, so the wheel snaps back to the current item.
			scrollingOffset = 0;
			invalidate();
			break;
		}
		// Returning true for ACTION_DOWN is what keeps MOVE and UP events coming to this view.
		return true;
	}
}
