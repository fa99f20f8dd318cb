/*
 * Drives MainActivity under Robolectric with cities saved through the content provider before the
 * activity is built. It covers the redirect to the city manager when no city is saved, the fields
 * of each forecast page, a manual refresh that rewrites a city's cache file, a refresh that gets
 * no answer, the share intent, and the ongoing notification. The helpers read a TextView's text by
 * id from an activity, a view, or a page of the weather workspace.
 */
package yong.desk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weather.utils.WeatherData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import yong.desk.weather.google.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Pages are the workspace's children in saved-city order, so index 0 is the first city saved.
	 */
	private static View page(MainActivity activity, int index) {
		return ((ViewGroup) activity.findViewById(R.id.workspace_weather_info)).getChildAt(index);
	}

	@Test
	public void withNoSavedCityTheCityManagerOpens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetCityActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void mainScreenShowsTheCurrentCityAndItsForecast() {
		saveCity("北京", "101010100");
		saveCity("青岛", "101120201");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("北京", text(activity, R.id.title_city_name));
		// With a city saved the activity starts no other screen, unlike the empty case above.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		View page = page(activity, 0);
		assertTrue(page.getHeight() > 0); // the empty ad banner leaves the page its room
		// The current temperature is only required to fall inside the day's range, 6℃ to -4℃, once
		// the degree sign is stripped.
		int temp = Integer.parseInt(text(page, R.id.cityview_temp).replace("°", ""));
		assertTrue(temp >= -4 && temp <= 6);
		assertEquals("寒冷", text(page, R.id.cityview_index));
		assertEquals("湿度  30%", text(page, R.id.cityview_humidity));
		assertEquals("紫外线  中等", text(page, R.id.cityview_index_uv));
		assertEquals("过敏指数  极不易发", text(page, R.id.cityview_index_ag));
		assertEquals("晴", text(page, R.id.cityview_des));
		assertEquals("6℃~-4℃", text(page, R.id.cityview_temp_range));
		assertEquals("北风3-4级", text(page, R.id.cityview_wind));
		String date = text(page, R.id.cityview_date);
		// The date reads as year, month and day with a week-day name in parentheses, which the
		// next lines cut out.
		assertTrue(date, date.matches("\\d{4}年\\d{2}月\\d{2}日\\(星期.\\)"));
		// the four forecast days follow today's week day
		String week = date.substring(date.indexOf('(') + 1, date.length() - 1);
		// Forecast day 2's week label is today's week index plus two, wrapped modulo 7; if today's
		// index is 6, day 2 shows index (6 + 2) % 7 = 1.
		View day2 = page.findViewById(R.id.weather_layout_2);
		assertEquals(com.weather.utils.ForecastUtil.getWeekStringByIndex(
				(com.weather.utils.ForecastUtil.getWeekIndexByString(week) + 2) % 7),
				text(day2, R.id.forecast_item_week));
		assertEquals("7℃~-3℃", text(day2, R.id.forecast_item_temp_range));
		assertEquals("3℃~-7℃", text(page.findViewById(R.id.weather_layout_4), R.id.forecast_item_temp_range));
		// Page 1 belongs to the second saved city, 青岛.
		assertEquals("雾", text(page(activity, 1), R.id.cityview_des));
	}

	@Test
	public void refreshDownloadsTheCurrentCityAgainAndUpdatesItsPage() throws Exception {
		saveCity("北京", "101010100");
		saveCity("青岛", "101120201");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Loading at startup leaves one cache file per city code under desk_weather; deleting it
		// and blanking the temperature lets the test see that the refresh both wrote the file
		// again and refilled the view.
		File cache = new File(Environment.getExternalStorageDirectory(), "desk_weather/101010100.weather");
		assertTrue(cache.delete());
		final TextView temp = (TextView) page(activity, 0).findViewById(R.id.cityview_temp);
		temp.setText("");

		activity.findViewById(R.id.title_update).performClick();
		// The download runs on another thread and posts back to the main looper, so the test idles
		// that looper until the blanked text is filled.
		idleUntil(() -> temp.getText().length() > 0);
		assertTrue(cache.exists());
		assertTrue(text(page(activity, 0), R.id.cityview_public_time).startsWith("发布时间: "));
	}

	@Test
	public void withoutAnAnswerThePageSaysTheNetworkFailed() throws Exception {
		// Port 1 on the loopback address gives no answer, so the refresh fails; the property is
		// set before the activity is built and reset before the next test.
		System.setProperty(WEATHER_HOST, "127.0.0.1:1");
		saveCity("北京", "101010100");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.title_update).performClick();
		idleUntil(() -> "网络连接失败".equals(text(page(activity, 0), R.id.cityview_public_time)));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("抱歉，由于网络连接问题"));
	}

	@Test
	public void shareSendsTheCurrentWeatherOrSaysNoCityIsSet() {
		MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the city-manager start so that the null check after the share tap sees only what
		// sharing started.
		shadowOf(empty).getNextStartedActivity();
		empty.findViewById(R.id.title_share).performClick();
		assertEquals("您还没有设置城市！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(empty).getNextStartedActivity());

		saveCity("北京", "101010100");
		// WeatherData keeps the city list it has already read, so it must reload after the save
		// for the next activity to show 北京.
		WeatherData.getInstance(empty).reLoadWeatherEntityList();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.title_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is exactly WeatherData's formatted current weather, which here includes
		// today's weather and range and tomorrow's weather.
		assertEquals(WeatherData.getInstance(activity).formatCurWeatherToStirng(), shared);
		assertTrue(shared, shared.startsWith("北京 ,实时天气状况：") && shared.contains("晴, 6℃~-4℃; 明天 晴转多云"));
	}

	@Test
	public void theNotificationShowsTheCurrentCityWeather() {
		saveCity("青岛", "101120201");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the app_name string id and flagged ongoing; its
		// RemoteViews are inflated into a throwaway FrameLayout to read the texts.
		Notification notification = shadowOf(manager).getNotification(R.string.app_name);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		View shown = notification.contentView.apply(activity, new FrameLayout(activity));
		assertEquals("青岛", text(shown, R.id.tv_curr_city));
		assertEquals("8℃~2℃", text(shown, R.id.tv_curr_tmp_range));
		assertEquals("紫外线 :最弱", text(shown, R.id.tv_curr_info));
		// The current temperature is only required to be present.
		assertFalse(text(shown, R.id.tv_curr_tmp).isEmpty());
	}
}
