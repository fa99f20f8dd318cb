/*
 * Walks the screens reached from a loaded main screen: the top-right menu with its market,
 * life-index and settings entries, the life-index grid, the update-interval wheel, the
 * notification toggle and help link in settings, the help screen, and the rating dialog that back
 * raises. startMain saves one city and waits until its page is filled. Robolectric only records a
 * start, so each screen opened by an intent is then built by hand from that recorded intent.
 */
package yong.desk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.dravedor.ui.wheel.WheelView;

import com.google.ads.AdView;
import com.weather.utils.PreferenceService;
import com.weather.utils.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import yong.desk.weather.google.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

	/**
	 * The market address that both the menu's comment entry and the rating dialog's positive
	 * button open.
	 */
	static final String MARKET = "market://details?id=yong.desk.weather.google";

	/** Starts the main screen with 北京 saved and waits until its page has been filled. */
	private MainActivity startMain() throws Exception {
		saveCity("北京", "101010100");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView time = (TextView) main.findViewById(R.id.cityview_public_time);
		// Waits until WeatherData holds a current temperature and the public-time text has left
		// its syncing placeholder, so later taps see a filled page.
		idleUntil(() -> WeatherData.getInstance(main).getWidgetEntity(0).getCurrent_temp() != null
				&& !"同步中...".equals(time.getText().toString()));
		return main;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Takes the next recorded start and fails unless it targets the given class.
	 */
	private static Intent started(Activity from, Class<?> type) {
		Intent intent = next(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static MotionEvent touch(int action, int y) {
		// The x coordinate is fixed at 10; only y varies, which is enough for a touch outside the
		// menu and for the wheel's vertical drag.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
	}

	/**
	 * Concatenates TextView texts depth-first, each followed by '|'; a view that is neither a
	 * TextView nor a ViewGroup adds nothing.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return s.toString();
	}

	@Test
	public void menuOpensCommentLifeAndSettingsAndATouchClosesIt() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.title_menu).performClick();
		Intent menuIntent = started(main, MainTopRightDialog.class);
		MainTopRightDialog menu = Robolectric.buildActivity(MainTopRightDialog.class, menuIntent).setup().get();
		menu.findViewById(R.id.menu_comment_layout).performClick();
		Intent market = next(menu);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(MARKET, market.getDataString());
		// The comment entry finishes the menu, yet the same instance still answers later taps, so
		// the life and settings entries are checked on it.
		assertTrue(menu.isFinishing());
		menu.findViewById(R.id.menu_life_layout).performClick();
		started(menu, LifeActivity.class);
		menu.findViewById(R.id.menu_setting_layout).performClick();
		started(menu, SettingActivity.class);

		menu = Robolectric.buildActivity(MainTopRightDialog.class, menuIntent).setup().get();
		// A fresh menu receives a touch far below its content, which closes it.
		menu.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5000));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void lifeIndexShowsTheNineIndicesAndATapSelects() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.cityview_index_life).performClick();
		LifeActivity life = Robolectric.buildActivity(LifeActivity.class, started(main, LifeActivity.class)).setup().get();
		GridView grid = (GridView) life.findViewById(R.id.zhishu_gridView);
		// Each of the nine cells shows a name followed by a value, read here in cell order.
		assertEquals("穿衣指数|寒冷|过敏指数|极不易发|舒适指数|较不舒适|紫外线|中等|洗车指数|适宜|"
				+ "旅游指数|一般|晨练指数|较适宜|晾晒指数|适宜|后天穿衣|冷|", texts(grid));
		// Tapping cell 4 gives it the selected background, while cell 0 has a background not
		// created from any resource, which the shadow reports as -1.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		idle();
		assertEquals(R.drawable.zhishu_sel, shadowOf(grid.getChildAt(4).getBackground()).getCreatedFromResId());
		assertEquals(-1, shadowOf(grid.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void settingsSaveTheIntervalToggleTheNotificationAndOpenHelp() throws Exception {
		startMain();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView interval = (TextView) setting.findViewById(R.id.tv_update_time);
		// The 6-hour default opens the wheel on item 5, so the item index is the hour count minus
		// one.
		assertEquals("6小时", interval.getText().toString());

		setting.findViewById(R.id.rLayout_update_time).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView wheel = (WheelView) dialog.findViewById(R.id.update_time);
		assertEquals(5, wheel.getCurrentItem());
		// Dragging up by two thirds of the wheel's height moves the selection two items, from 5 to
		// 7, which the neutral button saves as 8 hours.
		int up2 = 300 - 2 * wheel.getHeight() / 3;
		wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
		wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, up2));
		wheel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, up2));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		PreferenceService prefs = new PreferenceService(setting);
		assertEquals(8, prefs.getUpdateInterval());
		// The label written after saving has a space before the unit, unlike the initial one.
		assertEquals("8 小时", interval.getText().toString());

		NotificationManager nm = (NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE);
		// Loading the main screen posted the weather notification, so exactly one is present
		// before the toggle.
		assertEquals(1, shadowOf(nm).size());
		setting.findViewById(R.id.notify_weather).performClick();
		assertEquals(0, shadowOf(nm).size());
		assertFalse(prefs.getIsHaveNotityWeather());
		setting.findViewById(R.id.notify_weather).performClick();
		assertEquals(1, shadowOf(nm).size());
		assertTrue(prefs.getIsHaveNotityWeather());

		setting.findViewById(R.id.rLayout_widgetHelp).performClick();
		started(setting, HelpActivity.class);
		setting.findViewById(R.id.btn_backImage).performClick();
		assertTrue(setting.isFinishing());
	}

	@Test
	public void helpShowsItsTextsAndBackCloses() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		String shown = texts(help.getWindow().getDecorView());
		assertTrue(shown.contains(help.getString(R.string.help_title_city_management) + "|"
				+ help.getString(R.string.msg_city_management)) && shown.contains(help.getString(R.string.msg_author)));
		help.findViewById(R.id.act_help_back).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void backAsksForARatingOkOpensTheMarketOnceAndCancelCloses() throws Exception {
		MainActivity main = startMain();
		assertTrue(((ViewGroup) main.findViewById(R.id.googlead)).getChildAt(0) instanceof AdView);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// Back does not finish at once; it raises the rating dialog, and its negative button
		// finishes the activity.
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.rate_for_us), shadowOf(rate).getTitle().toString());
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchKeyEvent(back);
		// On a fresh activity the positive button opens the market and leaves the activity open;
		// the next back then finishes without asking again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MARKET, next(main).getDataString());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
