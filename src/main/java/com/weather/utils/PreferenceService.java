/*
 * Wraps the "DeskWeather_Setting" shared preferences to store the last updated city code, the last
 * update time, a notify flag and an update interval. One editor is created in the constructor and
 * reused by every save, and each save commits at once.
 */
package com.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceService {

	private SharedPreferences pePreferences;

	private SharedPreferences.Editor editor;

	public static String LAST_UPDATE_CITYCODE="last_update_citycode";
	
	public static String LAST_UPDATE_TIME="last_update_time";
	
	public PreferenceService(Context context) {

		pePreferences = context.getSharedPreferences("DeskWeather_Setting", 0);
		editor = pePreferences.edit();

	}

	public void saveLastUpdateCityCode(String cityname) {
		editor.putString(LAST_UPDATE_CITYCODE, cityname);
		editor.commit();
	}

	public String getLastUpdateCityCode() {
		// Returns the string "null+" when nothing was saved, not a Java null.
		return pePreferences.getString(LAST_UPDATE_CITYCODE, "null+");
	}

	public void saveLastUpdateTime(long lastupdat_time) {
		editor.putLong(LAST_UPDATE_TIME, lastupdat_time);
		editor.commit();
	}

	public long getLastUpdateTime() {
		// With no stored time the result is 900005 ms before now; for example, now = 1,000,000
		// gives 99,995.
		return pePreferences.getLong(LAST_UPDATE_TIME, System.currentTimeMillis()-900005L);
	}
	
	public void saveIsHaveNotityWeather(boolean notifyWeather) {
		editor.putBoolean("haveNotifyWeather", notifyWeather);
		editor.commit();
	}

	public boolean getIsHaveNotityWeather() {
		// Defaults to true when the flag was never saved.
		return pePreferences.getBoolean("haveNotifyWeather", true);
	}
	
	public void saveUpdateInterval(int interval) {
		editor.putInt("updateInterval", interval);
		editor.commit();
	}

	public int getUpdateInterval() {
		return pePreferences.getInt("updateInterval", 6);
	}
	
}
