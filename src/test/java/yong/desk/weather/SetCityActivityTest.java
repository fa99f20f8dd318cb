/*
 * Tests the city manager: adding cities by picking province, area and city in its grid, deleting a
 * row, confirming with OK, locating the current district, and recovering when copying the bundled
 * city database fails. Every screen shares the WeatherData singleton with the main screen, so
 * cityCodes reads its entity list to see what a screen saved. open also records each text the GPS
 * label takes, in order, so a test can check the sequence a locate produced.
 */
package yong.desk.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.dao.ReadDBUtil;
import com.weather.utils.WeatherData;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import yong.desk.weather.google.R;

@RunWith(RobolectricTestRunner.class)
public class SetCityActivityTest extends AppTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every text the GPS label takes, in order, across all screens this test opens.
	 */
	private final List<String> gpsTexts = new ArrayList<String>();
	/**
	 * Controller of the most recently opened screen, kept so a test can take it through pause,
	 * stop and destroy.
	 */
	private ActivityController<SetCityActivity> controller;

	/** Opens the city manager after the main screen has loaded WeatherData, as the app does. */
	private SetCityActivity open() {
		// Creates the WeatherData singleton with the application before the screen is built.
		WeatherData.getInstance(app);
		controller = Robolectric.buildActivity(SetCityActivity.class).setup();
		SetCityActivity activity = controller.get();
		((TextView) activity.findViewById(R.id.gpsCityInfo)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				gpsTexts.add(s.toString());
			}
		});
		return activity;
	}

	/** "+", then a tap on the grid item of each name: province, area, city. */
	private void addCity(SetCityActivity activity, String... names) {
		activity.findViewById(R.id.act_set_city_new).performClick();
		for (String name : names) {
			GridView grid = activity.gridView;
			int i = 0;
			// Searches the adapter's views for a cell whose name matches; the loop has no bound,
			// so the name must be present at that level.
			while (!name.equals(((TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.grid_item_city_name)).getText().toString())) {
				i++;
			}
			// The gridView field is read again for each name, since each tap moves the grid on to
			// the next level's items.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
	}

	private static ListView list(SetCityActivity activity) {
		return (ListView) activity.findViewById(R.id.act_set_city_listview);
	}

	private static String cityCodes() {
		// Passed null only after open has created the singleton with the application.
		WeatherData data = WeatherData.getInstance(null);
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < data.getWidgetEntityListCount(); i++) {
			// Each entry is the city name followed by its code, space-separated, e.g. "海淀101010200
			// 青岛101120201" for two cities.
			codes.append(data.getWidgetEntity(i).getCity()).append(data.getWidgetEntity(i).getCityCode()).append(' ');
		}
		return codes.toString().trim();
	}

	@Test
	public void addTwoCitiesThenDeleteOneAndClose() throws Exception {
		SetCityActivity activity = open();
		addCity(activity, "北京", "北京", "海淀");
		// The save finishes on the main looper, so the test idles until the list holds the new
		// city.
		idleUntil(() -> cityCodes().equals("海淀101010200"));
		addCity(activity, "山东", "青岛", "青岛");
		idleUntil(() -> cityCodes().equals("海淀101010200 青岛101120201"));
		assertEquals(2, list(activity).getAdapter().getCount());
		// rows added in this screen are deleted in place
		ListView listView = list(activity);
		// Deleting the first row removes it from both the list and WeatherData at once, leaving
		// only 青岛.
		listView.getAdapter().getView(0, null, listView).findViewById(R.id.listitem_link_city_del).performClick();
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("青岛101120201", cityCodes());

		// A second screen over the same data lists only the one remaining city.
		SetCityActivity reopened = open();
		assertEquals(1, list(reopened).getAdapter().getCount());

		reopened.findViewById(R.id.btnOK).performClick();
		// OK finishes the screen only after the looper runs, so the test waits for it.
		idleUntil(reopened::isFinishing);
		activity.findViewById(R.id.act_set_city_back).performClick();
		assertTrue(activity.isFinishing());
	}

	private ShadowLocationManager location(SetCityActivity activity) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void locateAddsTheDistrictOnce() throws Exception {
		SetCityActivity activity = open();
		ShadowLocationManager locations = location(activity);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.96);
		here.setLongitude(116.30);
		// The network provider's last known fix is the point whose lookup fills the label with
		// 北京:海淀.
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		activity.findViewById(R.id.gpsImageView).performClick();
		idleUntil(() -> cityCodes().equals("海淀101010200"));
		// The label shows the locating text, then province and district, and the list gains one
		// row.
		assertEquals("[定位中..., 北京:海淀]", gpsTexts.toString());
		assertEquals(1, list(activity).getAdapter().getCount());

		activity.findViewById(R.id.gpsImageView).performClick();
		// Locating again adds two more label texts ending at the same district, but no second row
		// and no duplicate entry in WeatherData.
		idleUntil(() -> gpsTexts.size() == 4);
		assertEquals("北京:海淀", gpsTexts.get(3));
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("海淀101010200", cityCodes());

		controller.pause().stop().destroy();
		// Destroying the screen must leave no location listener registered.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void aCityDbCopyThatFailsIsNotOpenedAndIsCopiedAgain() throws Exception {
		// Wraps the application so that every raw resource stream fails after its first read, as
		// when storage fills during a copy.
		Context failing = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				Resources res = app.getResources();
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new FilterInputStream(res.openRawResource(id)) {
							int reads;
							@Override
							public int read(byte[] b, int off, int len) throws IOException {
								// The first read passes through and every later one throws, so the
								// copy stops after its first block.
								if (reads++ > 0) {
									throw new IOException("storage full");
								}
								return super.read(b, off, len);
							}
						};
					}
				};
			}
		};
		// Opening after the failed copy throws SQLiteException and leaves no partial database
		// file, so the next screen copies it again and the add below succeeds.
		assertThrows(SQLiteException.class, () -> new ReadDBUtil(failing).readDb());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "desk_weather/customresult.db").exists());

		addCity(open(), "北京", "北京", "海淀");
		idleUntil(() -> cityCodes().equals("海淀101010200"));
	}

	@Test
	public void locateFailsWithoutFixOrProvider() throws Exception {
		SetCityActivity activity = open();
		ShadowLocationManager locations = location(activity);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// With the provider enabled but no last known fix, locating fails with a toast and the
		// label ends at the failure text.
		activity.findViewById(R.id.gpsImageView).performClick();
		idleUntil(() -> gpsTexts.contains("定位失败！"));
		assertEquals("定位失败，请重新尝试，或者点击右上角的按钮手动添加！", ShadowToast.getTextOfLatestToast());

		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		activity.findViewById(R.id.gpsImageView).performClick();
		// Waiting with peek leaves the settings intent in place for the check below.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("请开启google位置服务！", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
		// Neither failure adds a city.
		assertEquals(0, list(activity).getAdapter().getCount());
	}
}
