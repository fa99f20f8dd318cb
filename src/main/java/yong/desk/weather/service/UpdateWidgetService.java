/*
 * Holds a receiver for the system's once-a-minute time tick while the service lives, and redraws
 * both widgets on each tick. The static updateWidgets is also what the other widget services call
 * for a one-off redraw.
 */
package yong.desk.weather.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import yong.desk.weather.widget.WeatherWidget4x1;
import yong.desk.weather.widget.WeatherWidget4x2;

/**
 * 小部件存在时一直运行：每分钟的时间广播到来时更新两个小部件的时钟和天气
 */
public class UpdateWidgetService extends Service {

	private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateWidgets(context);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// ACTION_TIME_TICK reaches only receivers registered in code, so the running service must
		// hold the registration.
		registerReceiver(mTimeTickReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onDestroy() {
		// This pairs with the registration in onCreate; it must run before the service is gone.
		unregisterReceiver(mTimeTickReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 更新4x1和4x2两个小部件 */
	static void updateWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		WeatherWidget4x1.updateAppWidget(context, appWidgetManager);
		WeatherWidget4x2.updateAppWidget(context, appWidgetManager);
	}
}
