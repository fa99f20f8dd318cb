/*
 * Runs the app as the launcher would and prints what it shows, asserting nothing, so only an
 * exception fails it. It first saves the cities from the cities property through the content
 * provider, then builds MainActivity from the package's launch intent. If the activity started
 * another screen instead, it prints that screen's short class name; otherwise it prints the title
 * and every text on each weather page.
 */
package yong.desk.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yong.desk.weather.google.R;

/**
 * Starts the app as the launcher does and prints what its screen shows (see README).
 * Cities to save first: -Dcities=北京=101010100,青岛=101120201
 */
@RunWith(RobolectricTestRunner.class)
public class DeskWeatherStart extends AppTestSupport {

	@Test
	public void start() throws Exception {
		// An unset property splits to one empty entry, which the '=' check skips; an entry such as
		// 北京=101010100 saves name 北京 with code 101010100.
		for (String city : System.getProperty("cities", "").split(",")) {
			if (city.contains("=")) {
				saveCity(city.split("=")[0], city.split("=")[1]);
			}
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("yong.desk.weather.google");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// MainActivity starts another activity when no city is saved, so a pending start means
		// there are no pages to print.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null) {
			System.out.println("No city saved: the city manager opened (" + next.getComponent().getShortClassName() + ")");
			return;
		}
		System.out.println("Title: " + ((TextView) main.findViewById(R.id.title_city_name)).getText());
		ViewGroup pages = (ViewGroup) main.findViewById(R.id.workspace_weather_info);
		for (int i = 0; i < pages.getChildCount(); i++) {
			StringBuilder texts = new StringBuilder();
			collectTexts(pages.getChildAt(i), texts);
			System.out.println("Page " + (i + 1) + ":" + texts);
		}
	}

	/**
	 * Walks the tree depth-first in child order and adds each TextView's text after a " | "
	 * separator; views that are neither add nothing.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
