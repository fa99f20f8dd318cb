/*
 * Keeps a single shared list of per-city weather entities, built from ForecastProvider's city rows
 * and each city's weather file read through FileUtil. getInstance creates the one instance on its
 * first call, and that instance loads the list straight away. Callers then read entries by index,
 * usually GAPP's current city index, refresh one city with updateWidgetEntity, or reload all
 * cities with reLoadWeatherEntityList. The same list feeds a text summary and an ongoing
 * status-bar notification, which showTheNotify posts and clearTheNotify removes under the same id.
 */
package com.weather.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import java.util.ArrayList;

import yong.desk.weather.ForecastProvider;
import yong.desk.weather.GAPP;
import yong.desk.weather.MainActivity;
import yong.desk.weather.google.R;

/**
 * 此类主要存放了全局的weatherEntries和一些静态数据，写成单例模式
 */

public class WeatherData {
	private static WeatherData mInstance;
	/**
	 * Holds the context from the first getInstance call; contexts passed to later calls are
	 * ignored.
	 */
	private Context mContext;

	// 全局变量，存放多个城市的天气情况
	private static ArrayList<WidgetEntity> mCityWeatherEntityList = null;

	private WeatherData(Context context) {
		mContext = context;
		// The list is created before reLoadWeatherEntityList runs, because that method clears it
		// first.
		mCityWeatherEntityList = new ArrayList<WidgetEntity>();
		// 加载文件
		reLoadWeatherEntityList();
	}

	/**
	 * get instance of WeatherData
	 * 
	 * @param context
	 * @return
	 */
	public static WeatherData getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WeatherData(context);
		}

		return mInstance;
	}

	/**
	 * 重新加载天气文件
	 */
	public void reLoadWeatherEntityList() {
		// 清空列表信息
		mCityWeatherEntityList.clear();

		ContentResolver res = mContext.getContentResolver();

		Cursor cityCursor = res.query(ForecastProvider.CITYNAME_CONTENT_URI,
				null, null, null, null);

		// When the cursor is null or has no rows, the list stays empty.
		if (cityCursor != null && cityCursor.getCount() > 0) {
			cityCursor.moveToFirst();
			while (!cityCursor.isAfterLast()) {

				// 获取文件中到天气信息
				String cityCode = cityCursor.getString(2);

				WidgetEntity we = FileUtil.getWeatherEntryfromFile(cityCode);
				if (we != null) {
					mCityWeatherEntityList.add(we);

				} else {
					// A city whose file yields no entity still gets a placeholder with only its
					// code and name, so list positions match the provider's row order.
					WidgetEntity we2 = new WidgetEntity();
					we2.setCityCode(cityCode);
					we2.setCity(cityCursor.getString(1));
					mCityWeatherEntityList.add(we2);
				}
				cityCursor.moveToNext();
			}
		}
		if (cityCursor != null) {
			cityCursor.close();
		}
	}

	/**
	 * 添加一个城市到到列表中
	 * 
	 * @param we
	 */
	public void addWidgetEntityToList(WidgetEntity we) {

		if (we != null) {
			mCityWeatherEntityList.add(we);
			// Makes the newly added city current; with two cities already present, the index
			// becomes 2.
			GAPP.setsCurrentCityIndex(mCityWeatherEntityList.size() - 1);

		}
	}

	public void updateWidgetEntity(int index) {

		// index must lie within the list, otherwise get throws.
		WidgetEntity we = mCityWeatherEntityList.get(index);
		String cityCode = we.getCityCode();
		String cityName = we.getCity();

		// 重新下载到文件
		FileUtil.downLoadWeatherFile(cityCode);

		// After the download the file is parsed again; if that yields null, a placeholder with the
		// saved code and name keeps the slot filled.
		we = FileUtil.getWeatherEntryfromFile(we.getCityCode());
		if (we == null) {
			we = new WidgetEntity();
			we.setCityCode(cityCode);
			we.setCity(cityName);
		}

		// 加入列表
		mCityWeatherEntityList.remove(index);
		mCityWeatherEntityList.add(index, we);
	}

	/**
	 * 传入位置获取城市到天气信息
	 * 
	 * @param index
	 * @return
	 */
	public WidgetEntity getWidgetEntity(int index) {
		return mCityWeatherEntityList.get(index);
	}

	/**
	 * return weather list size
	 * 
	 * @return
	 */
	public int getWidgetEntityListCount() {
		return mCityWeatherEntityList.size();
	}

	/**
	 * get current city code
	 * 
	 * @return
	 */
	public String queryCurCityCode() {
		// Returns null when the current index is past the end, for example index 3 with a list of
		// 3.
		return (mCityWeatherEntityList.size() <= GAPP.getsCurrentCityIndex()) ? null
				: mCityWeatherEntityList.get(GAPP.getsCurrentCityIndex())
						.getCityCode();
	}

	/**
	 * get current city name
	 * 
	 * @return
	 */
	public String queryCurCityName() {
		return (mCityWeatherEntityList.size() <= GAPP.getsCurrentCityIndex()) ? null
				: mCityWeatherEntityList.get(GAPP.getsCurrentCityIndex())
						.getCity();
	}

	/**
	 * format current weather info to string
	 * 
	 * @return
	 */
	public String formatCurWeatherToStirng() {

		String weatherString=null;

		// Returns null for an empty list; otherwise the current index must be within the list.
		if (mCityWeatherEntityList.size() == 0) {
			weatherString = null;
		} else {


			WidgetEntity we = mCityWeatherEntityList
					.get(GAPP.getsCurrentCityIndex());

			weatherString= we.getCity()
					+ " ,实时天气状况：" + we.getCurrent_temp() + ", "
					+ we.getWeather1() + ", " + we.getTemp1()
					+ "; 明天 " + we.getWeather2() + ", "
					+ we.getTemp2() + "; 后天 " + we.getWeather3()
					+ ", " + we.getTemp3() + "; @weather_sample， "
					+ we.getDate_y()
					+ "; 下载地址：https://play.google.com/store/apps/details?id=yong.desk.weather.google";

		}
		return weatherString;
	}
	
	/**
	 * 清除顶部通知
	 */
	public void clearTheNotify() {

		NotificationManager mNM = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The app_name resource id doubles as the notification id, matching the id used in
		// showTheNotify.
		mNM.cancel(R.string.app_name);
		
	}
	
	/**
	 * 显示顶部通知
	 */
	public void showTheNotify() {

		// Returns this same object, since the private constructor is only called from getInstance.
		WeatherData tempData=getInstance(mContext);
		
		// Nothing is posted when no city is loaded.
		if(tempData.getWidgetEntityListCount()!=0)
		{
		
		WidgetEntity wEntity=tempData.getWidgetEntity(GAPP.getsCurrentCityIndex());
		
		/** notification **/
		NotificationManager mNM = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		CharSequence text = mContext.getText(R.string.app_name);
		// The icon for "day1" is used both as the status-bar icon and in the layout's image view
		// below.
		int weather_icon=ForecastUtil.getWeatherBitMapResource(wEntity, "day1");
		Notification notification=new Notification(weather_icon,text,System.currentTimeMillis());
		
		// These flags keep the notification from being removed by clear-all and mark it as an
		// ongoing event.
		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;  
		
		RemoteViews notify_layout=new RemoteViews(mContext.getPackageName(), R.layout.notification_view);
		
		notify_layout.setTextViewText(R.id.tv_curr_city, wEntity.getCity());
		notify_layout.setTextViewText(R.id.tv_curr_info, "紫外线 :"+wEntity.getIndex_uv());
		notify_layout.setTextViewText(R.id.tv_tmp_publish_time,wEntity.getPublish_time());
		notify_layout.setTextViewText(R.id.tv_curr_describe, wEntity.getWeather1());
		notify_layout.setTextViewText(R.id.tv_curr_tmp_range, wEntity.getTemp1());
		notify_layout.setImageViewResource(R.id.iv_curr_icon, weather_icon);
		notify_layout.setTextViewText(R.id.tv_curr_tmp, wEntity.getCurrent_temp());
		
		notification.contentView=notify_layout;
		
		// Tapping the notification opens MainActivity.
		PendingIntent contentIntent=PendingIntent.getActivity(mContext, 0, new Intent(mContext,MainActivity.class), 0);
		notification.contentIntent=contentIntent;
		// Posting under the same id replaces any earlier notification rather than adding a second
		// one.
		mNM.notify(R.string.app_name,notification);
		
		}

	}
}
