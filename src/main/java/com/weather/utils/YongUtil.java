/*
 * Static helpers that read and write the "Setting_Infos" preferences (default city, first-use
 * flag, removeAD flag), check network availability, add a launcher shortcut once, tell day from
 * night, and find a city name from a location. getCityLocation calls getLocation for the last
 * known fix, then getCityFromLocation for the city and sublocality. GetAddr, separately, builds a
 * geocoding URL with getGeoUrl, downloads it through WebAccessTools and pulls the locality name
 * out of the JSON.
 */
package com.weather.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.text.format.Time;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yong.desk.weather.MainActivity;
import yong.desk.weather.google.R;

public final class YongUtil {

	public static final String SETTING_INFOS = "Setting_Infos";

	private static final String DEFAULT_CITY = "default_city";

	private static final String FIRST_USE = "first_use";

	private static final String RemoveAD = "removeAD";

	// 白天开始时间和结束时间
	private static final int DAYTIME_BEGIN_HOUR = 7;
	private static final int DAYTIME_END_HOUR = 18;
	public static final String PUSH_SWITCH_KEY = "push_switch_3.0.5";

	public static String getDefaultCityName(Activity act) {
		// Returns the literal string "null" when no city was set.
		return act.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getString(DEFAULT_CITY, "null");
	}

	public static void setDefaultCityName(Activity act, String cityName) {
		SharedPreferences settings = act.getSharedPreferences(SETTING_INFOS,
				Context.MODE_PRIVATE);
		settings.edit().putString(DEFAULT_CITY, cityName).commit();
	}

	public static boolean isFirstUse(Activity act) {

		// Only reads the flag; canCreateShortCut is what clears it.
		return act.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getBoolean(FIRST_USE, true);
	}

	/**
	 * 测试网络情况
	 * 
	 * @param act
	 */
	public static boolean testTheNewwork(Activity act) {

		boolean isNetOk = false;
		ConnectivityManager manager = (ConnectivityManager) act
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();

			// Needs both a non-null active network and isAvailable; with no active network the
			// result stays false.
			if (networkinfo != null && networkinfo.isAvailable())
				isNetOk = true;
		}
		return isNetOk;
	}

	/**
	 * 检测是否要创建快捷方式
	 * 
	 * @param act
	 */
	public static void canCreateShortCut(Activity act) {

		SharedPreferences settings = act.getSharedPreferences(SETTING_INFOS,
				Context.MODE_PRIVATE);

		boolean isFirstUse = settings.getBoolean(FIRST_USE, true);

		if (isFirstUse) {

			// The flag is written as false before the shortcut broadcast is sent, so the shortcut
			// is requested at most once for this preference store.
			settings.edit().putBoolean(FIRST_USE, false).commit();

			// 创建快捷方式
			createShortCut(act);

		}

	}

	/**
	 * 创建快捷方式
	 * 
	 * @param act
	 */
	private static void createShortCut(Activity act) {
		/** create ShortCut **/

		// Create Short Cut
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				act.getString(R.string.app_name));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				act.getApplicationContext(), R.drawable.icon);
		// The icon is passed as a resource reference built from the application context.
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷图片，运行的程序主入口
		shortcutintent.putExtra(
				Intent.EXTRA_SHORTCUT_INTENT,
				new Intent(act.getApplicationContext(), MainActivity.class));
		// 发送广播。OK
		act.sendBroadcast(shortcutintent);
	}

	/**
	 * 当前时间是否为白天
	 * 
	 * @return
	 */
	public static boolean isDaytime() {
		Time time = new Time();
		time.setToNow();
		// Day runs from 7:00 up to but not including 18:00, so hour 7 gives true and hour 18 gives
		// false.
		return time.hour >= DAYTIME_BEGIN_HOUR && time.hour < DAYTIME_END_HOUR;
	}

	public static boolean iscanShowAD(Activity act) {
		// Returns the stored removeAD value, or false when it was never set.
		return act.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE)
				.getBoolean(RemoveAD, false);
	}
	
	
	/**
	 * Returns the city name and sublocality at the given latitude and longitude.
	 */
	private static String[] getCityFromLocation(Context context, double latitude,
			double longitude) {
		AddressUtil as = new AddressUtil().getAddress(latitude, longitude);
		
		String cityName=as.getCity();
		String  sublocality=as.getAddress2();
		
		// Element 0 is the city and element 1 the sublocality.
		return new String[]{cityName,sublocality};
		
	}

	/**
	 * get city info of the last known location
	 * 
	 * @return
	 */
	public static String[] getCityLocation(Activity act) {
		Location location = getLocation(act);

		// Returns null when neither provider has a last known location.
		return (location != null) ? getCityFromLocation(act,
				location.getLatitude(), location.getLongitude()) : null;

	}
	

	/**
	 * Returns the last known location using the provided LocationManager. The
	 * location doesn't have to be recent.
	 */
	public static Location getLocation(Context context) {
		LocationManager locMan = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is tried first and GPS only when it has no fix; the fix returned
		// may be old.
		Location location = locMan
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = locMan
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		return location;
	}

	/**
	 * GoogleMap geo服务的网址，系统属性deskweather.geo.host可指向别的服务器
	 */
	static String getGeoUrl(Object latitude, Object longitude) {
		// The host comes from the system property deskweather.geo.host when it is set, else the
		// default. Latitude and longitude go in through %s as their string forms, so 31.2 and
		// 121.5 give q=31.2,121.5.
		return String.format("http://%s/maps/geo?output=json&key=abcdef&q=%s,%s",
				System.getProperty("deskweather.geo.host", "ditu.google.cn"),
				latitude, longitude);
	}

	/**
	 * 根据经纬度获取到地址信息 GoogleMap api
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static String GetAddr(String latitude, String longitude) {
		
		String strAddr = null;
		
		String res = getGeoUrl(latitude, longitude);

		WebAccessTools tools = new WebAccessTools();
		// When the content is null, parsing is skipped and the method returns null.
		String addressString = tools.getWebContent(res);

		if (addressString != null) {
			try {
				JSONObject jo = new JSONObject(addressString);
				JSONArray ja = jo.getJSONArray("Placemark");
				// Only the first placemark is used.
				JSONObject joo = ja.getJSONObject(0);
				// A missing level anywhere in this chain throws JSONException, which is caught, so
				// strAddr stays null.
				strAddr = joo.getJSONObject("AddressDetails")
						.getJSONObject("Country")
						.getJSONObject("AdministrativeArea")
						.getJSONObject("Locality").getString("LocalityName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return strAddr;
	}
	
}
