/*
 * On each start it refreshes the current city's weather on a background thread, then redraws both
 * widgets on the main thread and stops. With no cities saved it only shows a tip and stops.
 */
package yong.desk.weather.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.weather.utils.WeatherData;

import yong.desk.weather.GAPP;
import yong.desk.weather.google.R;

/**
 * 点击小部件的刷新：重新下载当前城市的天气，更新两个小部件，然后停止
 */
public class UpdateWeatherByWidgetService extends Service {

	private Handler mHandler = new Handler();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (WeatherData.getInstance(this).getWidgetEntityListCount() == 0) {
			Toast.makeText(this, R.string.not_set_city_tips, Toast.LENGTH_SHORT).show();
			stopSelf();
			return START_NOT_STICKY;
		}
		Toast.makeText(this, R.string.synchronization, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			public void run() {
				// The download runs on this plain thread. mHandler was created on the main thread
				// along with the service, so the posted widget redraw runs there.
				WeatherData.getInstance(GAPP.sContext).updateWidgetEntity(
						GAPP.getsCurrentCityIndex());
				mHandler.post(new Runnable() {
					public void run() {
						UpdateWidgetService.updateWidgets(UpdateWeatherByWidgetService.this);
						stopSelf();
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
