/*
 * Drives a five-item WheelView with real touch events. It checks that setCurrentItem ignores
 * out-of-range indexes unless the wheel is cyclic, and that a drag moves one item per full item
 * height.
 */
package cn.dravedor.ui.wheel;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/** Drags the wheel from y=500 through the given offsets, then lets go. */
	private static void drag(WheelView wheel, int... offsets) {
		// Each drag starts again at y=500, and ACTION_UP clears the scroll offset, so no partial
		// movement carries into the next drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		for (int dy : offsets) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500, 0));
	}

	@Test
	public void wrapsWhenCyclicStopsAtTheEndsOtherwiseAndMovesOneItemPerItemHeight() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "1", "2", "3", "4", "5" }));
		wheel.setVisibleItems(3);
		wheel.measure(0, 0);
		// The measured height is visibleItems times itemHeight, so dividing by 3 gives back
		// itemHeight.
		int h = wheel.getMeasuredHeight() / 3;

		// Both indexes lie outside 0..4, so while the wheel is not cyclic each call is ignored.
		wheel.setCurrentItem(5);
		wheel.setCurrentItem(-1);
		assertEquals(0, wheel.getCurrentItem());
		drag(wheel, h);
		assertEquals(0, wheel.getCurrentItem());
		// The second move is only h-1 from the start, so steps stays 0; in the next drag a move of
		// exactly -h gives steps -1, and 0 - (-1) = 1.
		drag(wheel, -h / 2, -h + 1);
		assertEquals(0, wheel.getCurrentItem());
		drag(wheel, -h / 2, -h);
		assertEquals(1, wheel.getCurrentItem());
		drag(wheel, -5 * h);
		assertEquals(4, wheel.getCurrentItem());

		wheel.setCyclic(true);
		drag(wheel, -h);
		assertEquals(0, wheel.getCurrentItem());
		// From 0, the move to h wraps the index -1 to 4 and moves lastY down by h; the move to 2h
		// is then one more item, giving 3.
		drag(wheel, h, 2 * h);
		assertEquals(3, wheel.getCurrentItem());
		wheel.setCurrentItem(-1);
		assertEquals(4, wheel.getCurrentItem());
		// This checks the wrap: ((7 % 5) + 5) % 5 = 2, and -1 gives (-1 + 5) % 5 = 4.
		wheel.setCurrentItem(7);
		assertEquals(2, wheel.getCurrentItem());
	}
}
