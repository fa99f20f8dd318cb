/*
 * Keeps two cached weather files per city key on external storage, a forecast file and a
 * current-conditions file, downloads them from a weather server and turns their JSON into a
 * WidgetEntity. getWeatherEntryfromFile downloads when either file is missing, then reads both.
 * downLoadWeatherFile fetches only when 15 minutes have passed since the last download or the key
 * differs from the last one, tracking both through PreferenceService. The conversion parses the
 * forecast fields first, then uses the forecast's first temperature range to check or replace the
 * current temperature through ForecastUtil.
 */
package com.weather.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import yong.desk.weather.GAPP;

/**
 * 
 * 说明：在手机存储sd卡上，建立天气预报文件夹。其中文件夹中存在详细天气预报文件和实时天气预报文件。
 */
public class FileUtil {
	// 天气预报文件夹名称
	private static final String WEATHER_FILEDIR = "/desk_weather";
	// 天气服务器地址，系统属性deskweather.weather.host可指向别的服务器
	private static final String WEATHER_HOST = "203.0.113.10";
	// url，获取城市天气预报的值，%s需要替换服务器地址和城市id
	private static final String MYURL_DETAIL =
	    "http://%s/weather/weather.php?key=%s";
	// url,获取该城市的实时天气预报，%s需要替换服务器地址和城市id
	private static final String MYURL_CURRENT =
	    "http://%s/weather/weather_cur.php?key=%s";

	/**
	 * 根据城市id，读取详细天气预报和实时天气预报文件
	 * 
	 * @param key
	 */
	public static WidgetEntity getWeatherEntryfromFile(String key) {
		WidgetEntity we = null;
		String dirPath = Environment.getExternalStorageDirectory()
		    + WEATHER_FILEDIR;
		// Both files are named after the key with different suffixes, so a key K gives K.weather
		// and K.today in the same folder.
		String filePath = dirPath + "/" + key + ".weather";
		File file = new File(filePath);
		String filePathToday = dirPath + "/" + key + ".today";
		File fileToday = new File(filePathToday);
		// 不存在预报文件，则下载文件
		if (!file.exists() || !fileToday.exists()) {
			// The download applies its own time and city gate and may fetch nothing, in which case
			// a still-missing file makes the read below return null.
			downLoadWeatherFile(key);
		}
		we = readWeatherFromTwoFile(filePath, filePathToday);
		return we;

	}

	/**
	 * 读取详细预报文件和实时预报文件，并转换为小部件需要的天气数据
	 * 
	 * @param filePath
	 * @param filePathToday
	 */
	private static WidgetEntity readWeatherFromTwoFile(String filePath,
	    String filePathToday) {
		WidgetEntity we = null;
		try {
			// 读取具体预报数据文件
			File file = new File(filePath);
			// Only the first line of each file is read, so each file must hold its whole JSON on
			// one line; an empty file yields null content and therefore a null result.
			BufferedReader br = new BufferedReader(new FileReader(file));
			String content = br.readLine();
			br.close();
			// 读取现在时刻实时预报数据文件
			File fileToday = new File(filePathToday);
			BufferedReader br1 = new BufferedReader(new FileReader(fileToday));
			String contentToday = br1.readLine();
			br1.close();
			// 转换两个文件内容，获得小桌面控件需要显示的天气预报数据
			we = convertStringToWidgetEntityByTwo(content, contentToday);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// we stays null when either file cannot be read or its content cannot be converted; read
		// errors are only printed.
		return we;
	}

	/**
	 * 根据城市id读取网上预报数据，并存到实时文件和详细文件中去
	 * 
	 * @param key
	 */
	public static void downLoadWeatherFile(String key) {
		String dirPath = Environment.getExternalStorageDirectory()
		    + WEATHER_FILEDIR;
		// 具体天气预报文件
		String filePath = dirPath + "/" + key + ".weather";
		// 实时天气预报文件
		String filePathToday = dirPath + "/" + key + ".today";
		File file = new File(filePath);
		File fileToday = new File(filePathToday);
		// The folder is created only when the forecast file is missing, which covers a first run;
		// the File objects are rebuilt with the same paths.
		if (!file.exists()) {
			// 不存在该文件夹，则创建
			File diFile = new File(dirPath);
			diFile.mkdir();
			file = new File(filePath);
			fileToday = new File(filePathToday);
		}
		// The deskweather.weather.host system property overrides the default host; each URL
		// template takes the host first, then the key.
		String host = System.getProperty("deskweather.weather.host", WEATHER_HOST);
		String uri = String.format(MYURL_DETAIL, host, key);
		String uriToday = String.format(MYURL_CURRENT, host, key);

		// 判断距离上次更新天气预报的时间是否超过15分钟，或城市是否变化
		long now = System.currentTimeMillis();

		long lastUpdate = new PreferenceService(GAPP.sContext) .getLastUpdateTime();
		String lastUpdateCityCode = new PreferenceService(GAPP.sContext)
		        .getLastUpdateCityCode();
		// 900000 ms is 15 minutes; a stored time of 0 always passes this test, and a key different
		// from the stored city code also forces a download.
		if (now - lastUpdate >= 900000L
		        || !lastUpdateCityCode.equals(key)) {
			// 暂时保存最近一次天气预报的城市id和更新时间
			new PreferenceService(GAPP.sContext).saveLastUpdateCityCode(key);
			// Saving the key and time before the network calls means a repeat call for the same
			// key within 15 minutes fetches nothing, unless the reset below has stored 0.
			new PreferenceService(GAPP.sContext).saveLastUpdateTime(now);
			MobclickAgent.onEvent(GAPP.sContext, "weather_download");
			Log.e("download", "weather_download");
			// 下载该城市的天气预报（具体+实时）数据，并保存文件
			String content = new WebAccessTools().getWebContent(uri);
			String contentToday = new WebAccessTools()
			        .getWebContent(uriToday);
			// Each file is written only when its own download returned content, so one file can be
			// refreshed while the other keeps its older content.
			if (content != null) {
				writeFileToSD(file, content);
			}
			if (contentToday != null) {
				writeFileToSD(fileToday, contentToday);
			}
			// 下载失败时不等15分钟，下次即可重试
			if (content == null || contentToday == null) {
				// Storing 0 makes now - lastUpdate exceed 900000 on the next call, so a partial or
				// failed download is retried at once.
				new PreferenceService(GAPP.sContext).saveLastUpdateTime(0);
			}
		}

	}

	private static void writeFileToSD(File file, String content) {
		BufferedWriter bw = null;
		try {
			// FileWriter replaces any earlier content of the file and writes with the platform
			// default charset.
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(content);
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// 写入失败：关闭文件并删除不完整的文件
			try {
				bw.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			file.delete();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static WidgetEntity convertStringToWidgetEntityByTwo(
	    String content, String contentToday) {
		WidgetEntity widgetEntity = null;
		// Missing content for either file gives null without any parsing.
		if(content==null||contentToday==null){
				return widgetEntity;
		}
		widgetEntity = new WidgetEntity();
		try {
			// 转换具体天气信息
			JSONObject json = new JSONObject(content);
			// Every field is read with getString, which throws JSONException when a key is absent,
			// so one missing field makes the catch below discard the whole entity.
			json = json.getJSONObject("weatherinfo");
			widgetEntity.setCity(json.getString("city"));
			widgetEntity.setCityCode(json.getString("cityid"));
			widgetEntity.setDate_y(json.getString("date_y"));
			widgetEntity.setWeek(json.getString("week"));
			widgetEntity.setTemp1(json.getString("temp1"));
			widgetEntity.setTemp2(json.getString("temp2"));
			widgetEntity.setTemp3(json.getString("temp3"));
			widgetEntity.setTemp4(json.getString("temp4"));
			widgetEntity.setTemp5(json.getString("temp5"));
			widgetEntity.setTemp6(json.getString("temp6"));
			widgetEntity.setWeather1(json.getString("weather1"));
			widgetEntity.setWeather2(json.getString("weather2"));
			widgetEntity.setWeather3(json.getString("weather3"));
			widgetEntity.setWeather4(json.getString("weather4"));
			widgetEntity.setWeather5(json.getString("weather5"));
			widgetEntity.setWeather6(json.getString("weather6"));
			widgetEntity.setWeather_img1(json.getString("img1"));
			widgetEntity.setWeather_img2(json.getString("img2"));
			widgetEntity.setWeather_img3(json.getString("img3"));
			widgetEntity.setWeather_img4(json.getString("img4"));
			widgetEntity.setWeather_img5(json.getString("img5"));
			widgetEntity.setWeather_img6(json.getString("img6"));
			widgetEntity.setWeather_img7(json.getString("img7"));
			widgetEntity.setWeather_img8(json.getString("img8"));
			widgetEntity.setWeather_img9(json.getString("img9"));
			widgetEntity.setWeather_img10(json.getString("img10"));
			widgetEntity.setWeather_img11(json.getString("img11"));
			widgetEntity.setWeather_img12(json.getString("img12"));
			widgetEntity.setWind1(json.getString("wind1"));
			widgetEntity.setWind2(json.getString("wind2"));
			widgetEntity.setWind3(json.getString("wind3"));
			widgetEntity.setWind4(json.getString("wind4"));
			widgetEntity.setWind5(json.getString("wind5"));
			widgetEntity.setWind6(json.getString("wind6"));
			widgetEntity.setIndex(json.getString("index"));
			widgetEntity.setIndex_d(json.getString("index_d"));
			widgetEntity.setIndex_uv(json.getString("index_uv"));
			widgetEntity.setIndex_xc(json.getString("index_xc"));
			widgetEntity.setIndex_tr(json.getString("index_tr"));
			widgetEntity.setIndex_co(json.getString("index_co"));
			widgetEntity.setIndex_cl(json.getString("index_cl"));
			widgetEntity.setIndex_ls(json.getString("index_ls"));
			widgetEntity.setIndex_ag(json.getString("index_ag"));
			widgetEntity.setIndex48(json.getString("index48"));

			// 转换实时天气信息
			json = new JSONObject(contentToday);
			json = json.getJSONObject("weatherinfo");

			// When this reading is marked unavailable and temp1 is longer than 4 characters, as a
			// range like 5℃~1℃ is, a value drawn from that range replaces it; a shorter temp1
			// leaves the marker text in place.
			String currentTemp = json.getString("temp");
			// 判断实时气温是否暂缺
			if (currentTemp.contains("暂")) {
				// 当天气温区间有效时，取区间内的气温
				if (widgetEntity.getTemp1().length() > 4) {
					int t = ForecastUtil.getMidTemp(widgetEntity.getTemp1());
					currentTemp = String.valueOf(t);
				}
			} else {
				// 检查气温是否在区间内，当不在时，取区间内的气温
				if (!ForecastUtil.checkTempIsRight(widgetEntity.getTemp1(),
				    currentTemp)) {
					// A reading outside temp1's range, for example 12 against 5℃~1℃, is replaced
					// by a random value from 1 to 5 inclusive.
					int t = ForecastUtil.getMidTemp(widgetEntity.getTemp1());
					currentTemp = String.valueOf(t);
				}
			}
			// A degree sign is appended to whatever temperature text remains after the checks.
			widgetEntity.setCurrent_temp(currentTemp + "°");
			// 湿度信息
			widgetEntity.setHumidity("湿度  " + json.getString("SD"));
			// 发布时间
			widgetEntity.setPublish_time("发布时间: " + json.getString("time"));
			// 设置上次更新的时间
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			// date_y supplies the year, month and day part of the pattern and time supplies hour
			// and minute, joined by the space the pattern expects.
			String dateString = widgetEntity.getDate_y() + " "
			    + json.getString("time");
			Date d;
			try {
				d = format.parse(dateString);
				widgetEntity.setLastUpdateTime(d.getTime());
			} catch (ParseException e) {
				// A parse failure only leaves lastUpdateTime unset; the entity is still returned.
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 缺少字段时不返回不完整的数据
			widgetEntity = null;
		}
		return widgetEntity;
	}
}
