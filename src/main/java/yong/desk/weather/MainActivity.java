/*
 * Drives the main weather screen. onCreate wires the title buttons, hands the root layout and city
 * name view to WorkspaceProxy, and sets the title and background from the stored city's entry in
 * WeatherData. It also opens city setup when no current city code exists, refreshes the
 * notification if enabled, and preloads a banner and an interstitial ad. On back, the user is
 * asked to rate the app until they have done so. After that, exit goes through the interstitial,
 * whose dismissal callback finishes the activity.
 */
package yong.desk.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.weather.utils.ForecastUtil;
import com.weather.utils.PreferenceService;
import com.weather.utils.WeatherData;

import yong.desk.weather.google.R;
import yong.desk.weather.view.WeatherWorkspace;
import yong.desk.weather.view.WorkspaceProxy;

public class MainActivity extends Activity implements View.OnClickListener,
		AdListener {

	public static final String PREFERENCE_DESKWEATHER_BASE_INFO = "Yong_desk_Weather_INFOS";

	public static final String PREFERENCE_KEY_RATE = "Weather.rate";

	private ImageView cityManager;
	private WeatherWorkspace mWeatherWorkspace;
	private TextView cityNameView;
	private ImageView updateCurCityWeather;
	private ImageView menuImageView;
	private ImageView shareImageView;
	private FrameLayout rootLayout;

	private InterstitialAd googleInterstitialAd;
	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_weather_main);

		rootLayout = (FrameLayout) findViewById(R.id.frameLayout_main);
		cityManager = (ImageView) findViewById(R.id.title_city_manager);
		cityManager.setOnClickListener(this);
		cityNameView = (TextView) rootLayout.findViewById(R.id.title_city_name);
		cityNameView.setOnClickListener(this);
		updateCurCityWeather = (ImageView) findViewById(R.id.title_update);
		updateCurCityWeather.setOnClickListener(this);
		shareImageView = (ImageView) findViewById(R.id.title_share);
		shareImageView.setOnClickListener(this);
		menuImageView = (ImageView) findViewById(R.id.title_menu);
		menuImageView.setOnClickListener(this);

		WorkspaceProxy.getInstance().setRootLayout(rootLayout);
		WorkspaceProxy.getInstance().setNameView(cityNameView);
		mWeatherWorkspace = (WeatherWorkspace) findViewById(R.id.workspace_weather_info);

		if (WeatherData.getInstance(this).getWidgetEntityListCount() == 0) {
			WorkspaceProxy.getInstance().changeCityTitle("");
			rootLayout.setBackgroundResource(R.drawable.bg_rain_night);
		} else {
			// Clamps a stale index before it is used: with 2 cities and a stored index of 3, the
			// index is reset to 0 and city 0 supplies the title.
			if (WeatherData.getInstance(this).getWidgetEntityListCount() <= GAPP
					.getsCurrentCityIndex()) {
				GAPP.setsCurrentCityIndex(0);
			}
			WorkspaceProxy.getInstance().changeCityTitle(
					WeatherData.getInstance(this).getWidgetEntity(
							GAPP.getsCurrentCityIndex()).getCity());

			// The background comes from today's weather image type for the selected city, mapped
			// by ForecastUtil to a drawable.
			int curImg = ForecastUtil
					.getTodayWeatherImgType(WeatherData
							.getInstance(this)
							.getWidgetEntity(GAPP.getsCurrentCityIndex()));
			int bgResID = ForecastUtil.getCurWeatherBg(curImg);
			rootLayout.setBackgroundResource(bgResID);

		}
		String curCityCode = WeatherData.getInstance(this).queryCurCityCode();
		// A null or whitespace-only city code sends the user to city selection, launched for a
		// result with request code 0.
		if (curCityCode == null || curCityCode.trim().length() == 0) {
			Intent intent = new Intent(MainActivity.this, SetCityActivity.class);
			startActivityForResult(intent, 0);
		}

		// preference
		PreferenceService service = new PreferenceService(this);

		boolean isHaveNotity = service.getIsHaveNotityWeather();
		if (isHaveNotity) {
			WeatherData.getInstance(this).showTheNotify();
		}
		// /////////admob
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.googlead);
		adContainer.addView(adView);
		adView.loadAd(new AdRequest());
		// Loaded now so it can already be ready when the user exits; registering this activity as
		// listener lets onDismissScreen finish it.
		googleInterstitialAd = new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID");
		googleInterstitialAd.setAdListener(this);
		googleInterstitialAd.loadAd(new AdRequest());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, for example after SetCityActivity, so the workspace
		// and title reflect any changed city list.
		mWeatherWorkspace.loadCityView();
		if (WeatherData.getInstance(this).getWidgetEntityListCount() == 0) {
			WorkspaceProxy.getInstance().changeCityTitle("");
		} else {
			WorkspaceProxy.getInstance().changeCityTitle(
					WeatherData.getInstance(this).getWidgetEntity(
							GAPP.getsCurrentCityIndex()).getCity());
		}

		MobclickAgent.onResume(this);// umeng
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// umeng
	}

	@Override
	protected void onDestroy() {
		// The banner is released before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the initial press is handled, so a held key does not open several dialogs or ads.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Until the rated flag is stored, back opens the rating prompt. Otherwise it shows the
			// interstitial if one has loaded, or finishes at once.
			if (!testHaveRate()) {
				createFinishRateDlg();
			} else {

				if (googleInterstitialAd.isReady()) {
					googleInterstitialAd.show();
				} else {
					finish();
				}
			}
			// 已自行处理返回键，不再由系统直接结束界面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * OK opens the store page and stores the rated flag, so later back presses skip this prompt.
	 * Cancel takes the normal exit path without storing the flag, so the prompt returns next time.
	 */
	private void createFinishRateDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=yong.desk.weather.google");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				SharedPreferences mBaseSettings = MainActivity.this
						.getSharedPreferences(
								MainActivity.PREFERENCE_DESKWEATHER_BASE_INFO,
								MODE_PRIVATE);
				mBaseSettings
						.edit()
						.putBoolean(MainActivity.PREFERENCE_KEY_RATE, true)
						.commit();
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (googleInterstitialAd.isReady()) {
					googleInterstitialAd.show();
				} else {
					finish();
				}
			}
		});
		builder.setTitle(R.string.rate_for_us);
		builder.setMessage(R.string.rate_tips);
		builder.create().show();
	}

	private boolean testHaveRate() {
		SharedPreferences mBaseSettings = getSharedPreferences(
				PREFERENCE_DESKWEATHER_BASE_INFO, MODE_PRIVATE);
		// False when the key has never been written.
		return mBaseSettings.getBoolean(PREFERENCE_KEY_RATE, false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The city name and the city manager icon both open the same city screen.
		case R.id.title_city_name:
			Intent intent = new Intent(MainActivity.this, SetCityActivity.class);
			startActivity(intent);
			break;
		case R.id.title_city_manager:
			Intent intentCitySettings = new Intent(MainActivity.this,
					SetCityActivity.class);
			startActivity(intentCitySettings);
			break;
		case R.id.title_menu:
			Intent intentMenu = new Intent(MainActivity.this,
					MainTopRightDialog.class);
			startActivity(intentMenu);
			break;
		case R.id.title_update:
			new Thread(new ManuallyUpdateWeatherThread()).start();
			break;
		case R.id.title_share:
			String weatherShare = WeatherData.getInstance(this)
					.formatCurWeatherToStirng();
			// A null share text means no city is set, so the user gets a toast instead of a share
			// sheet.
			if (weatherShare == null) {
				Toast.makeText(this, "您还没有设置城市！", Toast.LENGTH_LONG).show();
				break;
			}
			Intent intentShare = new Intent(Intent.ACTION_SEND);
			intentShare.setType("text/plain");
			intentShare.putExtra(Intent.EXTRA_SUBJECT, "分享天气");
			intentShare.putExtra(Intent.EXTRA_TEXT, weatherShare);
			startActivity(Intent.createChooser(intentShare, getTitle()));
			break;
		default:
			break;
		}
	}

	/**
	 * updateWidgetEntity runs on this worker thread between two handler messages whose what field
	 * carries the city index. The workspace can therefore mark the start and end of the refresh
	 * for that city.
	 */
	class ManuallyUpdateWeatherThread implements Runnable {

		@Override
		public void run() {
			// With no cities there is nothing to update and neither message is sent.
			if (WeatherData.getInstance(MainActivity.this)
					.getWidgetEntityListCount() == 0) {
				return;
			}

			int index = GAPP.getsCurrentCityIndex();
			mWeatherWorkspace.updateStartHandler.sendEmptyMessage(index);
			WeatherData.getInstance(MainActivity.this).updateWidgetEntity(
					index);
			mWeatherWorkspace.updateEndHandler.sendEmptyMessage(index);
		}
	}

	@Override
	public void onDismissScreen(Ad arg0) {
		// Closing the interstitial completes the exit that the back key started.
		finish();
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onReceiveAd(Ad arg0) {

	}
}
