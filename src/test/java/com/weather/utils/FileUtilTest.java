/*
 * Runs FileUtil against the desk_weather folder on external storage, where each city gets a
 * <code>.weather and a <code>.today file. The first test shows that downloading the same city
 * again at once leaves its files alone. Another city downloaded in between, or a saved update time
 * 900000 ms back, makes it download again. The second test builds files by hand to check how the
 * today reading is parsed into a WidgetEntity.
 */
package com.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yong.desk.weather.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest extends AppTestSupport {

	private static File cached(String name) {
		return new File(Environment.getExternalStorageDirectory(), "desk_weather/" + name);
	}

	private static void write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void forecastIsDownloadedToFilesAndNotAgainWithinFifteenMinutes() throws Exception {
		// On a city with no cache, this call writes both files before parsing them.
		WidgetEntity beijing = FileUtil.getWeatherEntryfromFile("101010100");
		assertEquals("北京", beijing.getCity());
		assertTrue(cached("101010100.weather").exists() && cached("101010100.today").exists());

		// This marks the today file, so a skipped download can be told apart from a real one.
		write(cached("101010100.today"), "old");
		FileUtil.downLoadWeatherFile("101010100");
		assertEquals("old", read(cached("101010100.today")));

		FileUtil.downLoadWeatherFile("101120201");
		assertTrue(read(cached("101120201.today")).contains("weatherinfo"));

		FileUtil.downLoadWeatherFile("101010100");
		assertNotEquals("old", read(cached("101010100.today")));

		write(cached("101010100.today"), "old");
		new PreferenceService(RuntimeEnvironment.getApplication())
				.saveLastUpdateTime(System.currentTimeMillis() - 900000L);
		FileUtil.downLoadWeatherFile("101010100");
		assertNotEquals("old", read(cached("101010100.today")));
	}

	private static WidgetEntity parse(String code, String currentTemp) throws Exception {
		// Copies the real detail file under a made-up code and writes a hand-made today file, so
		// the test controls the current temperature; the source file must already be downloaded.
		String detail = read(cached("101010100.weather")).replace("101010100", code);
		write(cached(code + ".weather"), detail);
		write(cached(code + ".today"), "{\"weatherinfo\":{\"temp\":\"" + currentTemp
				+ "\",\"SD\":\"45%\",\"time\":\"08:30\"}}");
		return FileUtil.getWeatherEntryfromFile(code);
	}

	@Test
	public void currentTemperatureIsKeptInsideTodaysRange() throws Exception {
		FileUtil.downLoadWeatherFile("101010100");
		// 北京 today: 6℃~-4℃
		for (int i = 0; i < 20; i++) {
			int missing = Integer.parseInt(parse("1", "暂无实况").getCurrent_temp().replace("°", ""));
			assertTrue("" + missing, missing >= -4 && missing <= 6);
			int wrong = Integer.parseInt(parse("2", "30").getCurrent_temp().replace("°", ""));
			assertTrue("" + wrong, wrong >= -4 && wrong <= 6);
		}
		WidgetEntity right = parse("3", "-4");
		assertEquals("-4°", right.getCurrent_temp());
		assertEquals("湿度  45%", right.getHumidity());
		assertEquals("发布时间: 08:30", right.getPublish_time());
		// The update time is the forecast date joined with the time from the today file, read in
		// the default time zone.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(right.getDate_y() + " 08:30").getTime(),
				right.getLastUpdateTime());
	}
}
