/*
 * Tests the home-screen widgets through Robolectric's AppWidgetManager shadow. UpdateWidgetService
 * fills each widget first; taps on a widget's city name, date and refresh views start one-shot
 * services that switch or refresh the current city, and a time-tick broadcast advances the clock
 * digits. A swipe on the main screen's pages also changes the current city and starts
 * UpdateDeskWidgetService. The framework runs no service here: tap and run build each recorded
 * service from its intent, create it and deliver one start command. The wall clock is pinned to
 * 12:34 today before each test, so the four clock digits are known.
 */
package yong.desk.weather.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.weather.utils.WeatherData;

import java.io.File;
import java.time.*;
import java.util.stream.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import yong.desk.weather.*;
import yong.desk.weather.google.R;
import yong.desk.weather.service.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends AppTestSupport {

	private Application app;
	private ShadowAppWidgetManager widgets;
	private long noon; // today 12:34 on the fake clock the widget clock reads
	/**
	 * A regex for 北京's widget texts joined by '|': city, date with week day, current 2°, then
	 * weather, range and wind.
	 */
	private static final String BEIJING = "北京\\|\\d{4}年\\d\\d月\\d\\d日\\(星期.\\)\\|2°\\|晴,6℃~-4℃,北风3-4级";

	@Before
	public void setUpWidgets() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// 12:34 today in the default zone, as epoch milliseconds, so the clock digits read 1, 2,
		// 3, 4.
		noon = LocalDate.now().atTime(12, 34).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		SystemClock.setCurrentTimeMillis(noon);
	}

	@Test
	public void widgetsShowTheCitySwitchOnTapRefreshAndTick() throws Exception {
		saveCity("北京", "101010100");
		saveCity("青岛", "101120201");
		int[] ids = { widgets.createWidget(WeatherWidget4x1.class, R.layout.widget_4x1),
				widgets.createWidget(WeatherWidget4x2.class, R.layout.widget_4x2) };
		// Creating the widgets started UpdateWidgetService; running it fills both, and clearing
		// the recorded starts lets tap find only the service its own tap started.
		run(UpdateWidgetService.class, shadowOf(app).getNextStartedService());
		shadowOf(app).clearStartedServices();
		for (int id : ids) {
			View widget = widgets.getViewFor(id);
			assertTrue(texts(widget).matches(BEIJING));
			// The weather icon comes first, then the digit images for 12:34.
			assertArrayEquals(new int[] { R.drawable.icon_weather_day_00, R.drawable.widget_num_1,
					R.drawable.widget_num_2, R.drawable.widget_num_3, R.drawable.widget_num_4 }, images(widget));
		}

		// Tapping the city name makes index 1, 青岛, current, and both widgets follow.
		tap(ids[0], R.id.widget_city_name, UpdateWidgetOneTimeService.class);
		assertEquals(1, GAPP.getsCurrentCityIndex());
		for (int id : ids) {
			assertTrue(texts(widgets.getViewFor(id)).matches("青岛\\|.+\\|5°\\|雾,8℃~2℃,南风3-4级"));
		}
		// Tapping the date on the other widget brings both widgets back to 北京.
		tap(ids[1], R.id.widget_date_today, UpdateWidgetOneTimeService.class);
		assertTrue(texts(widgets.getViewFor(ids[0])).startsWith("北京|"));

		File cache = new File(Environment.getExternalStorageDirectory(), "desk_weather/101010100.weather");
		assertTrue(cache.delete());
		// The refresh downloads on another thread and the service stops itself once done, by which
		// time the deleted cache file is written again.
		Service refresh = tap(ids[0], R.id.widget_refresh, UpdateWeatherByWidgetService.class);
		idleUntil(() -> shadowOf(refresh).isStoppedBySelf());
		assertTrue(cache.exists());
		assertTrue(texts(widgets.getViewFor(ids[0])).matches(BEIJING));

		// One minute later the time is 12:35, and the tick makes the last digit 5.
		SystemClock.setCurrentTimeMillis(noon + 60000);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : ids) {
			assertEquals(R.drawable.widget_num_5, images(widgets.getViewFor(id))[4]);
		}

		// Disabling the 4x2 widget stops UpdateWidgetService.
		new WeatherWidget4x2().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(UpdateWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void swipeToTheNextCityMakesItCurrentAndWidgetsFollow() throws Exception {
		saveCity("北京", "101010100");
		saveCity("青岛", "101120201");
		int id = widgets.createWidget(WeatherWidget4x1.class, R.layout.widget_4x1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(app).clearStartedServices();

		View pages = main.findViewById(R.id.workspace_weather_info);
		float[] xs = { .9f, .8f, .5f, .2f, .1f, .1f }; // a quick swipe to the left
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each event is 10 ms after the previous one, from a shared down time, at x positions
			// scaled by the page width.
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i] * pages.getWidth(), 100, 0));
		}
		assertEquals(1, GAPP.getsCurrentCityIndex());
		assertEquals("青岛", ((TextView) main.findViewById(R.id.title_city_name)).getText().toString());
		// The main background follows the new city's weather.
		assertEquals(R.drawable.bg_foggy_day,
				shadowOf(main.findViewById(R.id.frameLayout_main).getBackground()).getCreatedFromResId());
		Intent desk = shadowOf(app).getNextStartedService();
		assertEquals(UpdateDeskWidgetService.class.getName(), desk.getComponent().getClassName());
		// Running the recorded service updates the widget, and it stops itself.
		assertTrue(shadowOf(run(UpdateDeskWidgetService.class, desk)).isStoppedBySelf());
		assertTrue(texts(widgets.getViewFor(id)).startsWith("青岛|"));
	}

	@Test
	public void widgetConfigureUpdatesTheWidgetsAndReturnsOk() throws Exception {
		int id = widgets.createWidget(WeatherWidget4x1.class, R.layout.widget_4x1);
		Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		SetCityActivity manager = Robolectric.buildActivity(SetCityActivity.class, configure).setup().get();
		assertFalse(manager.isFinishing()); // no city: the city manager shows
		manager.findViewById(R.id.act_set_city_new).performClick();
		for (int level = 0; level < 3; level++) { // province, area, city: 北京 comes first each time
			GridView grid = manager.gridView;
			// Index 0 at each of the three levels picks 北京, 北京, then that area's first city.
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		}
		idleUntil(() -> WeatherData.getInstance(app).getWidgetEntityListCount() == 1);
		manager.findViewById(R.id.btnOK).performClick();
		// OK finishes on the looper, after which the result carries the widget id.
		idleUntil(manager::isFinishing);
		assertOk(manager, id);
		assertTrue(texts(widgets.getViewFor(id)).startsWith("北京|"));

		// a city saved: a new widget (the host shows its initial layout) is updated at once
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// Replacing the filled views with the bare layout makes the widget look like a newly
		// placed one.
		AppWidgetManager.getInstance(app).updateAppWidget(id, new RemoteViews(app.getPackageName(), R.layout.widget_4x1));
		// create alone is enough: with a city saved, the configure screen updates the widget and
		// finishes with OK during onCreate.
		assertOk(Robolectric.buildActivity(SetCityActivity.class, configure).create().get(), id);
		assertTrue(texts(widgets.getViewFor(id)).startsWith("北京|"));
	}

	@Test
	public void widgetServicesWithNoCityOrOneCityChangeNothing() {
		String noCity = app.getString(R.string.not_set_city_tips);
		// With no city both services show the not-set tip and stop themselves.
		assertEquals(noCity, toastOf(UpdateWidgetOneTimeService.class));
		assertEquals(noCity, toastOf(UpdateWeatherByWidgetService.class));

		saveCity("北京", "101010100");
		WeatherData.getInstance(app).reLoadWeatherEntityList();
		// With a single city the switch has nowhere to go, so it shows the no-change tip and the
		// index stays 0.
		assertEquals(app.getString(R.string.widget_not_change_tips), toastOf(UpdateWidgetOneTimeService.class));
		assertEquals(0, GAPP.getsCurrentCityIndex());
	}

	/** Runs a one-shot service; it must stop itself. Returns its toast. */
	private static String toastOf(Class<? extends Service> type) {
		ShadowToast.reset();
		// Runs with a null intent and fails unless the service stopped itself.
		assertTrue(shadowOf(run(type, null)).isStoppedBySelf());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a widget's view and runs the service its PendingIntent started, as the host would. */
	private Service tap(int widgetId, int viewId, Class<? extends Service> expected) {
		widgets.getViewFor(widgetId).findViewById(viewId).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return run(expected, started);
	}

	private static <T extends Service> T run(Class<T> type, Intent intent) {
		// Builds and creates the service, then delivers one start command with flags 0 and start
		// id 1.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	private static void assertOk(Activity activity, int widgetId) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	/** City|date(week)|current temperature|weather,range,wind of a widget. */
	private static String texts(View widget) {
		// The four texts in a fixed order, joined by '|', so a regex can match the whole widget.
		return IntStream.of(R.id.widget_city_name, R.id.widget_date_today, R.id.weather_now_temp, R.id.widget_weather_desp)
				.mapToObj(id -> ((TextView) widget.findViewById(id)).getText()).collect(Collectors.joining("|"));
	}

	/** Weather icon and the four clock digits of a widget, as drawable ids. */
	private static int[] images(View widget) {
		// Each ImageView's drawable is reported by the resource id it was created from, so digits
		// compare as drawable ids.
		return IntStream.of(R.id.widget_weather_icon, R.id.widget_time_num_1, R.id.widget_time_num_2, R.id.widget_time_num_3,
				R.id.widget_time_num_4).map(id -> shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId()).toArray();
	}
}
