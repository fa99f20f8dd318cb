/*
 * Shows two weather settings over a background chosen from the current city's weather: the update
 * interval in hours and whether weather appears in the notification bar. Both values are read from
 * PreferenceService in onCreate and written back on change. Toggling the notification also shows
 * or clears it right away through WeatherData. The interval is picked in a dialog with a cyclic
 * wheel of 1 to 23, where wheel index equals hours minus one.
 */
package yong.desk.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dravedor.ui.wheel.ArrayWheelAdapter;
import cn.dravedor.ui.wheel.WheelView;

import com.weather.utils.ForecastUtil;
import com.weather.utils.PreferenceService;
import com.weather.utils.WeatherData;

import yong.desk.weather.google.R;

public class SettingActivity extends Activity{
	private WheelView updateTimeSet_Spinner;
	/**
	 * Wheel labels for 1 to 23 hours. Index i stands for i + 1 hours, so index 0 is 1 hour and
	 * index 22 is 23 hours.
	 */
	private String[] item = { "1", "2", "3", "4", "5", "6", "7", "8", "9","10",
			"11","12","13","14","15","16","17","18","19","20","21","22","23"};
	private ImageView back_img;
	private Dialog dlg_update_time;
	private PreferenceService preferenceService;
	private ImageView btn_NotifyWeather;//通知栏开关
	private boolean isHaveNotifyWeather = true;//是否显示通知栏天气
	/**
	 * Overwritten in onCreate by the stored interval before anything reads it.
	 */
	private int intervalUpdateTime = 6;//更新时间间隔
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.setting_layout);
		
		// Background follows today's weather image type of the city at GAPP's current index.
		int curImg = ForecastUtil.getTodayWeatherImgType(WeatherData.getInstance(this).getWidgetEntity(GAPP.getsCurrentCityIndex()));
		int bgResID = ForecastUtil.getCurWeatherBg(curImg);

		((RelativeLayout)findViewById(R.id.setting_rootLayout)).setBackgroundResource(bgResID);
		
		btn_NotifyWeather = (ImageView)findViewById(R.id.notify_weather);
		preferenceService = new PreferenceService(this);
		isHaveNotifyWeather = preferenceService.getIsHaveNotityWeather();
		intervalUpdateTime = preferenceService.getUpdateInterval();
		//初始化更新时间的显示
		((TextView)findViewById(R.id.tv_update_time)).setText(intervalUpdateTime + "小时");
		findViewById(R.id.rLayout_update_time).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onCreateDialog ignores the id. The dialog is built on the first call and reused,
				// so the wheel starts at the interval loaded in onCreate.
				showDialog(0);
			}
		});

		// 返回按钮监听
		back_img = (ImageView) findViewById(R.id.btn_backImage);
		back_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		if(isHaveNotifyWeather){
			btn_NotifyWeather.setBackgroundResource(R.drawable.toggle_button_selected);
		}else{
			btn_NotifyWeather.setBackgroundResource(R.drawable.toggle_button_normal);
		}
		btn_NotifyWeather.setOnClickListener(new View.OnClickListener() {// 设置通知栏天气是否显示
					public void onClick(View v) {
						// The flag is saved before the notification is shown or cleared, so the
						// stored value always matches the button state.
						isHaveNotifyWeather = !isHaveNotifyWeather;
						preferenceService.saveIsHaveNotityWeather(isHaveNotifyWeather);
						if(isHaveNotifyWeather){
							WeatherData.getInstance(SettingActivity.this).showTheNotify();
							btn_NotifyWeather.setBackgroundResource(R.drawable.toggle_button_selected);
						}else{
							WeatherData.getInstance(SettingActivity.this).clearTheNotify();
							btn_NotifyWeather.setBackgroundResource(R.drawable.toggle_button_normal);
						}
				}
		});
		
		findViewById(R.id.rLayout_widgetHelp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		dlg_update_time = buildDialog(this);
		return dlg_update_time;
	}

	@SuppressWarnings("deprecation")
	private Dialog buildDialog(Context context) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.set_update_time_dialog, null);
		updateTimeSet_Spinner = (WheelView) textEntryView.findViewById(R.id.update_time);
		updateTimeSet_Spinner.setAdapter(new ArrayWheelAdapter<String>(item));
		updateTimeSet_Spinner.setCyclic(true);
		// Converts hours to wheel index, for example 6 hours to index 5.
		updateTimeSet_Spinner.setCurrentItem(intervalUpdateTime-1);
		updateTimeSet_Spinner.setVisibleItems(3);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(textEntryView);
		builder.setTitle("天气更新间隔：");
		
		builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				// Converts wheel index back to hours, for example index 11 to 12 hours. It updates
				// the label and the stored interval.
				int update_time = updateTimeSet_Spinner.getCurrentItem()+1;
				((TextView)(findViewById(R.id.tv_update_time))).setText(update_time + " 小时");
				preferenceService.saveUpdateInterval(update_time);
			}
		});
		
		// Saves nothing. It moves the wheel back to the stored interval so the reused dialog opens
		// at the saved value next time.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 不保存，滚轮回到已保存的间隔
				updateTimeSet_Spinner.setCurrentItem(preferenceService.getUpdateInterval()-1);
			}
		});
		return builder.create();
	}

}
