/*
 * Holds app-wide state: onCreate saves the application context and opens a private preferences
 * file, where the static accessors store the selected city index. Calling any static method before
 * onCreate fails, because the preferences field starts null.
 */
package yong.desk.weather;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.weather.utils.PreferenceService;
import com.weather.utils.WeatherData;

public class GAPP extends Application {

	public static Context sContext = null;

	private static SharedPreferences sSharedPreferences = null;

	private static int sCurrentCityIndex = 0;

	@Override
	public void onCreate() {

		super.onCreate();

		sContext = getApplicationContext(); // 设置上下文
		sSharedPreferences = sContext.getSharedPreferences("365WeatherInfo",
				MODE_PRIVATE);
	}

	public static int getsCurrentCityIndex() {
		// Re-reads the stored index on every call, giving 0 when none is saved, and refreshes the
		// cached field the setter compares against.
		sCurrentCityIndex = sSharedPreferences.getInt("LastCityIndex", 0);
		return sCurrentCityIndex;
	}

	public static void setsCurrentCityIndex(int currentCityIndex) {
		// Short-circuit: an unchanged index skips the write, and a failed commit leaves the cache
		// and the notification untouched.
		if ((sCurrentCityIndex != currentCityIndex)
				&& sSharedPreferences.edit()
						.putInt("LastCityIndex", currentCityIndex).commit()) {
			sCurrentCityIndex = currentCityIndex;

			PreferenceService service = new PreferenceService(sContext);
			// preference
			boolean isHaveNotity = service.getIsHaveNotityWeather();
			if (isHaveNotity) {
				WeatherData.getInstance(sContext).showTheNotify();
			}
		}
	}

}
