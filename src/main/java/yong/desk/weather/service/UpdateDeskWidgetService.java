/*
 * Redraws both widgets once for each start request through UpdateWidgetService.updateWidgets, then
 * stops, so nothing keeps running.
 */
package yong.desk.weather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 主界面切换城市后更新两个小部件，然后停止
 */
public class UpdateDeskWidgetService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UpdateWidgetService.updateWidgets(this);
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
