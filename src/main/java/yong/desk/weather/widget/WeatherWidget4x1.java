/*
 * Builds and pushes a 4x1 home-screen widget showing the selected city's weather and a four-digit
 * clock. onUpdate starts UpdateWidgetService and redraws at once, and onDisabled stops that
 * service. updateAppWidget takes the layout with its click targets from getWeatherView, fills the
 * weather and then the time, and sends that one RemoteViews to every placed instance of this
 * provider. The static methods need no provider instance, and all of them share the static
 * TIME_WIDGET.
 */
package yong.desk.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import com.weather.utils.ForecastUtil;
import com.weather.utils.PreferenceService;
import com.weather.utils.WeatherData;
import com.weather.utils.WidgetEntity;

import yong.desk.weather.GAPP;
import yong.desk.weather.MainActivity;
import yong.desk.weather.google.R;
import yong.desk.weather.service.UpdateWeatherByWidgetService;
import yong.desk.weather.service.UpdateWidgetOneTimeService;
import yong.desk.weather.service.UpdateWidgetService;

public class WeatherWidget4x1 extends AppWidgetProvider {

    /**
     * A single Time shared by every updateTime call and reset to the current moment each time, so
     * no new object is created per redraw.
     */
    private static Time TIME_WIDGET = new Time();
    /**
     * called every updatePeriodMillis
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Starting a service that is already running only delivers another start command to it, so
        // each periodic update keeps the service alive without creating a second one.
        context.startService(new Intent(context,UpdateWidgetService.class));
        // Redraws immediately so the widget does not wait for the service before showing content.
        updateAppWidget(context, appWidgetManager);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance of this widget is removed, so the background service stops
        // along with it.
        context.stopService(new Intent(context,UpdateWidgetService.class));
    }
    
    public static RemoteViews getWeatherView(Context context)
    {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_4x1);

        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
        
        // A tap on the root layout or the time banner opens MainActivity.
        updateViews.setOnClickPendingIntent(R.id.widget_rootlayout, pendingIntent);
        updateViews.setOnClickPendingIntent(R.id.time_banner, pendingIntent);
        
        // The city name, date and current temperature start UpdateWidgetOneTimeService instead of
        // opening the app.
        Intent intent1 = new Intent(context, UpdateWidgetOneTimeService.class);
        PendingIntent pendingIntent1 = PendingIntent.getService(context, 0,
                intent1, 0);
        
        updateViews.setOnClickPendingIntent(R.id.widget_city_name, pendingIntent1);
        updateViews.setOnClickPendingIntent(R.id.widget_date_today, pendingIntent1);
        updateViews.setOnClickPendingIntent(R.id.weather_now_temp, pendingIntent1);
        
        // This Intent targets a different service class, so its PendingIntent differs from the two
        // above even though the request code and flags are the same.
        Intent intent2 = new Intent(context, UpdateWeatherByWidgetService.class);
        PendingIntent pendingIntent2 = PendingIntent.getService(context, 0,
                intent2, 0);
        updateViews.setOnClickPendingIntent(R.id.widget_refresh, pendingIntent2);
        return updateViews;

    }
    
    public static void updateAppWidget(Context context,
            AppWidgetManager appWidgetManager) {
        
        RemoteViews updateViews =getWeatherView(context);

        updateWeather(updateViews,context);
        
        updateTime(updateViews,context);

        ComponentName thisWidget = new ComponentName(context,
                WeatherWidget4x1.class);
        // The ids come from the ComponentName, not from the appWidgetIds given to onUpdate, so
        // every instance gets the same view.
        int[] appids = appWidgetManager.getAppWidgetIds(thisWidget);
        appWidgetManager.updateAppWidget(appids, updateViews);
    }
    
    public static void updateWeather(RemoteViews views,Context context)
    {
        final int index = GAPP.getsCurrentCityIndex();
        WeatherData weatherTemp = WeatherData.getInstance(GAPP.sContext);
        // If there is no entity for the selected index, the method returns without setting the
        // weather text or icon, and the new RemoteViews shows the layout's own defaults.
        if(weatherTemp.getWidgetEntityListCount()==0
                ||weatherTemp.getWidgetEntityListCount()<=index)
        {
           return; 
        }
        long systemTime = System.currentTimeMillis();
        // Converts the interval from hours to milliseconds; for example, 3 hours gives 10,800,000.
        long t = new PreferenceService(GAPP.sContext).getUpdateInterval()*3600000;
        // Refreshes when the last update is older than t, or lies more than t in the future (the
        // clock moved back). With 3 hours, an update 4 hours ago gives 14,400,000 > 10,800,000, so
        // a fetch runs.
        if(systemTime-weatherTemp.getWidgetEntity(index).getLastUpdateTime()>t
                ||(weatherTemp.getWidgetEntity(index).getLastUpdateTime()-systemTime)>t){
            // The fetch runs on its own thread, and the views below are filled from the current,
            // possibly stale, entity; new data shows only on a later redraw.
            new Thread(new Runnable() {
    
                @Override
                public void run() {
                    WeatherData.getInstance(GAPP.sContext).updateWidgetEntity(index);
    
                }
            }).start();
            
            Log.i("widget", "=======4x1 update  WEATHER======");
        }
        WidgetEntity entity = weatherTemp.getWidgetEntity(index);

        views.setTextViewText(R.id.widget_city_name, entity.getCity());
        // Renders the date followed by the weekday in parentheses.
        views.setTextViewText(R.id.widget_date_today, entity.getDate_y()+"("+entity.getWeek()+")");
        views.setTextViewText(R.id.weather_now_temp, entity.getCurrent_temp());
        
        views.setTextViewText(R.id.widget_weather_desp, entity.getWeather1()+","+entity.getTemp1()+","+entity.getWind1());
        // The icon comes from the entity's "day1" forecast.
        views.setImageViewResource(R.id.widget_weather_icon, ForecastUtil.getWeatherBitMapResource(entity,"day1"));
    }
    
    public static RemoteViews updateTime(RemoteViews views,Context context)
    {
        TIME_WIDGET.setToNow();
        // Splits the 24-hour time into four digits; for example, 09:45 gives 0, 9, 4 and 5. Each
        // digit is mapped to a drawable by getImageNumber.
        int time_01 = TIME_WIDGET.hour / 10;
        int time_02 = TIME_WIDGET.hour % 10;
        int time_03 = TIME_WIDGET.minute / 10;
        int time_04 = TIME_WIDGET.minute % 10;
        
        Log.i("widget", "============4x1 update  time======");
        views.setImageViewResource(R.id.widget_time_num_1, ForecastUtil.getImageNumber(time_01));
        views.setImageViewResource(R.id.widget_time_num_2, ForecastUtil.getImageNumber(time_02));
        views.setImageViewResource(R.id.widget_time_num_3, ForecastUtil.getImageNumber(time_03));
        views.setImageViewResource(R.id.widget_time_num_4, ForecastUtil.getImageNumber(time_04));
        
        // Returns the same object that was passed in, with the four clock images set.
        return views;
    }
    
    
}
