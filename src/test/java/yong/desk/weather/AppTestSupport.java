package yong.desk.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.weather.utils.WeatherData;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import deskweather.stub.WeatherServer;
import yong.desk.weather.view.WorkspaceProxy;

/** Points the app at the stand-in server and clears the app's singletons before each test. */
public abstract class AppTestSupport {

	static final String WEATHER_HOST = "deskweather.weather.host";

	/** The stand-in server's address; one server serves the whole test run. */
	static String serverHost;

	@Before
	public void resetApp() throws Exception {
		// The server is set up once per JVM, and later tests reuse the stored host.
		if (serverHost == null) {
			// kept apart from the app's setting, which a test may point elsewhere
			serverHost = System.getProperty("deskweather.test.server", System.getProperty(WEATHER_HOST));
			// No host is given by either property, so a server is started on port 0, which lets
			// the system pick a free port.
			if (serverHost == null) {
				serverHost = "127.0.0.1:" + WeatherServer.start(0).getAddress().getPort();
			}
			System.setProperty("deskweather.test.server", serverHost);
		}
		// This is set before every test because a test may point it at an unreachable port, and
		// that must not leak into the next test.
		System.setProperty(WEATHER_HOST, serverHost);
		System.setProperty("deskweather.geo.host", serverHost);
		// These singletons hold state across tests in the same JVM. Nulling them makes each test
		// load its cities afresh.
		setStatic(WeatherData.class, "mInstance", null);
		setStatic(WorkspaceProxy.class, "singleInstance", null);
	}

	/** The app's own threads end within the test that started them, and post their results there. */
	@After
	public void finishAppThreads() throws Exception {
		// Threads named "Thread-…" carry the default name of unnamed threads. Each gets up to 10 s
		// to end.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		// Results those threads posted run here, inside this test, not at the start of the next.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Saves a city the way the city manager does, before the app reads its list. */
	public static void saveCity(String name, String code) {
		ContentValues values = new ContentValues();
		values.put("city_name", name);
		values.put("city_name_code", code);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(ForecastProvider.CITYNAME_CONTENT_URI, values);
	}

	/** Runs the main looper until the condition holds: the app's threads post their results there. */
	public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s. The 20 ms sleep lets background threads progress between idles.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
