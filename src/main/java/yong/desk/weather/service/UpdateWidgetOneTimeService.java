/*
 * Moves the shared current-city index to the next saved city and redraws both widgets. When there
 * are fewer than two cities it only shows a tip. It stops itself after every start.
 */
package yong.desk.weather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.weather.utils.WeatherData;

import yong.desk.weather.GAPP;
import yong.desk.weather.google.R;

/**
 * 点击小部件的城市或日期：切换到下一个城市，更新两个小部件，然后停止
 */
public class UpdateWidgetOneTimeService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		WeatherData weatherData = WeatherData.getInstance(this);
		int count = weatherData.getWidgetEntityListCount();
		if (count == 0) {
			Toast.makeText(this, R.string.not_set_city_tips, Toast.LENGTH_SHORT).show();
		} else if (count == 1) {
			Toast.makeText(this, R.string.widget_not_change_tips, Toast.LENGTH_SHORT).show();
		} else {
			// Here count is at least 2, so the index wraps round without dividing by zero. With 3
			// cities, index 2 becomes (2 + 1) % 3 = 0.
			GAPP.setsCurrentCityIndex((GAPP.getsCurrentCityIndex() + 1) % count);
			Toast.makeText(this, getString(R.string.switch_to)
					+ weatherData.queryCurCityName(), Toast.LENGTH_SHORT).show();
			UpdateWidgetService.updateWidgets(this);
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
