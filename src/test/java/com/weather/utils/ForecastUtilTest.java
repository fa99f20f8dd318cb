/*
 * Checks ForecastUtil's mappings. These cover whether a temperature lies in a "high℃~low℃" range
 * given in either order, a value inside that range, which drawable a weather number and the time
 * of day select, and the clock digit and weekday lookups. The hour is set through Robolectric's
 * SystemClock.setCurrentTimeMillis, so the day and night checks can be placed at chosen hours.
 */
package com.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yong.desk.weather.google.R;

@RunWith(RobolectricTestRunner.class)
public class ForecastUtilTest {

	private static void setHour(int hour) {
		// Epoch 0 minus the zone offset is local midnight, and one day is added on top. Example in
		// UTC+8: -28800000 + 6 * 3600000 + 86400000 = 79200000, which is 06:00 local on the second
		// day.
		long midnight = -TimeZone.getDefault().getOffset(0L);
		SystemClock.setCurrentTimeMillis(midnight + hour * 3600000L + 86400000L);
	}

	@Test
	public void temperatureRangeRules() {
		// Both ends are inclusive, and the range may list its ends in either order.
		assertTrue(ForecastUtil.checkTempIsRight("10℃~-2℃", "-2"));
		assertTrue(ForecastUtil.checkTempIsRight("-2℃~10℃", "10"));
		assertFalse(ForecastUtil.checkTempIsRight("10℃~-2℃", "11"));
		assertFalse(ForecastUtil.checkTempIsRight("10℃~-2℃", "-3"));
		for (int i = 0; i < 50; i++) {
			// This repeats because the result may differ between calls, and every result must land
			// within the range, ends included.
			int mid = ForecastUtil.getMidTemp("10℃~-2℃");
			assertTrue("" + mid, mid >= -2 && mid <= 10);
			mid = ForecastUtil.getMidTemp("-12℃~-20℃");
			assertTrue("" + mid, mid >= -20 && mid <= -12);
		}
	}

	@Test
	public void iconsAndBackgroundsFollowTheDayAndTheWeatherNumber() {
		WidgetEntity entity = new WidgetEntity();
		// An empty entity gives type 0 and the day-00 icon, so null image fields do not throw.
		assertEquals(0, ForecastUtil.getTodayWeatherImgType(entity));
		assertEquals(R.drawable.icon_weather_day_00, ForecastUtil.getWeatherBitMapResource(entity, "day1"));
		entity.setWeather_img1("3");
		entity.setWeather_img2("99");
		entity.setWeather_img3("13");
		entity.setWeather_img9("31");

		// the fake clock only moves forward
		setHour(6);
		// At 06:00 it still counts as night and at 07:00 as day; type 0 picks the sunny
		// backgrounds.
		assertEquals(R.drawable.bg_sunny_night, ForecastUtil.getCurWeatherBg(0));
		setHour(7);
		assertEquals(R.drawable.bg_sunny_day, ForecastUtil.getCurWeatherBg(0));
		setHour(12);
		assertTrue(YongUtil.isDaytime());
		assertEquals(R.drawable.icon_weather_day_03, ForecastUtil.getWeatherBitMapResource(entity, "day1"));
		// In daytime today's type comes from weather_img1, and type 3 gives the rain background.
		assertEquals(R.drawable.bg_rain_day, ForecastUtil.getCurWeatherBg(ForecastUtil.getTodayWeatherImgType(entity)));
		assertEquals(R.drawable.icon_weather_day_13, ForecastUtil.getWeatherBitMapResource(entity, "day2"));
		// Day 5 reads weather_img9, so day N takes weather_img(2N-1).
		assertEquals(R.drawable.icon_weather_day_31, ForecastUtil.getWeatherBitMapResource(entity, "day5"));

		setHour(18);
		// 18:00 already counts as night.
		assertFalse(YongUtil.isDaytime());
		// night: img2, and 99 means the same as the day's
		assertEquals(3, ForecastUtil.getTodayWeatherImgType(entity));
		assertEquals(R.drawable.icon_weather_night_03, ForecastUtil.getWeatherBitMapResource(entity, "day1"));
		assertEquals(R.drawable.bg_rain_night, ForecastUtil.getCurWeatherBg(3));
		entity.setWeather_img2("18");
		// Once weather_img2 holds a real number it is used at night, while day2 keeps its day
		// icon.
		assertEquals(18, ForecastUtil.getTodayWeatherImgType(entity));
		assertEquals(R.drawable.icon_weather_night_18, ForecastUtil.getWeatherBitMapResource(entity, "day1"));
		assertEquals(R.drawable.icon_weather_day_13, ForecastUtil.getWeatherBitMapResource(entity, "day2"));

		// These checks run at night. Types 18 and 14 still give the foggy and snow day
		// backgrounds, type 30 gives the sand storm one, and type 1 switches to the cloudy night
		// background.
		assertEquals(R.drawable.bg_foggy_day, ForecastUtil.getCurWeatherBg(18));
		assertEquals(R.drawable.bg_snow_day, ForecastUtil.getCurWeatherBg(14));
		assertEquals(R.drawable.bg_sand_storm, ForecastUtil.getCurWeatherBg(30));
		assertEquals(R.drawable.bg_cloudy_night, ForecastUtil.getCurWeatherBg(1));
	}

	@Test
	public void clockDigitsAndWeekDays() {
		assertEquals(R.drawable.widget_num_0, ForecastUtil.getImageNumber(0));
		assertEquals(R.drawable.widget_num_7, ForecastUtil.getImageNumber(7));
		assertEquals(R.drawable.widget_num_9, ForecastUtil.getImageNumber(9));
		// Weekdays run from Sunday = 0 to Saturday = 6, and adding one to Saturday wraps back to
		// Sunday with % 7.
		assertEquals(0, ForecastUtil.getWeekIndexByString("星期日"));
		assertEquals(6, ForecastUtil.getWeekIndexByString("星期六"));
		assertEquals("星期日", ForecastUtil.getWeekStringByIndex((6 + 1) % 7));
	}
}
