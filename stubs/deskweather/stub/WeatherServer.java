/* Stand-in for the China Weather forecast server (weather.php, weather_cur.php) and Google's old geo
 * service (maps/geo), which can't be had here: answers on 127.0.0.1 from cities.tsv (the city DB's cities). */
package deskweather.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeatherServer {
	// columns of cities.tsv
	private static final int CODE = 0, NAME = 1, LAT = 2, LNG = 3, LOCALITY = 4, DISTRICT = 5,
	    TEMP = 6, SD = 7, TEMPS = 8, INDEXES = 12;
	private static final String[] GROUPS = { "temp", "weather", "img", "wind" };
	private static final String[] INDEX_NAMES = { "index", "index_d", "index_uv", "index_xc",
	    "index_tr", "index_co", "index_cl", "index_ls", "index_ag", "index48" };
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final Map<String, String[]> CITIES = load();

	public static HttpServer start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/weather/weather.php", ex -> weather(ex, false));
			server.createContext("/weather/weather_cur.php", ex -> weather(ex, true));
			server.createContext("/maps/geo", WeatherServer::geo);
			server.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("WeatherServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private static void weather(HttpExchange ex, boolean current) throws IOException {
		// Each reply is built from the fixed row of cities.tsv for this key, so the temperatures,
		// weather, winds and indexes never change; only the time, date and weekday come from the
		// local clock. The real forecast server gives live data instead.
		String[] c = CITIES.get(param(ex, "key"));
		if (c == null) {
			send(ex, 404, "");
			return;
		}
		LocalDateTime now = LocalDateTime.now();
		StringBuilder sb = new StringBuilder();
		if (current) {
			field(sb, "temp", c[TEMP]);
			field(sb, "SD", c[SD]);
			field(sb, "time", now.format(DateTimeFormatter.ofPattern("HH:mm")));
		} else {
			field(sb, "city", c[NAME]);
			field(sb, "cityid", c[CODE]);
			field(sb, "date_y", now.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")));
			field(sb, "week", WEEK[now.getDayOfWeek().getValue() % 7]);
			// the columns temps, weathers, imgs, winds give temp1.., weather1.., img1.., wind1..
			for (int g = 0; g < GROUPS.length; g++) {
				String[] values = c[TEMPS + g].split("\\|");
				for (int i = 0; i < values.length; i++) {
					field(sb, GROUPS[g] + (i + 1), values[i]);
				}
			}
			String[] index = c[INDEXES].split("\\|");
			for (int i = 0; i < INDEX_NAMES.length; i++) {
				field(sb, INDEX_NAMES[i], index[i]);
			}
		}
		send(ex, 200, "{\"weatherinfo\":{" + sb.substring(1) + "}}");
	}

	private static void geo(HttpExchange ex) throws IOException {
		double lat, lng;
		try {
			String[] q = param(ex, "q").split(",");
			lat = Double.parseDouble(q[0]);
			lng = Double.parseDouble(q[1]);
		} catch (RuntimeException e) {
			send(ex, 400, "");
			return;
		}
		String[] best = null; // the nearest city of the table
		double bestDist = Double.MAX_VALUE;
		// The place is picked as the table row with the smallest sum of squared degree
		// differences, so any point maps to one of the listed cities. Google's reverse geocoder
		// instead resolved the actual locality and district at the point.
		for (String[] c : CITIES.values()) {
			double dLat = lat - Double.parseDouble(c[LAT]), dLng = lng - Double.parseDouble(c[LNG]);
			if (dLat * dLat + dLng * dLng < bestDist) {
				bestDist = dLat * dLat + dLng * dLng;
				best = c;
			}
		}
		send(ex, 200, "{\"Placemark\":[{\"AddressDetails\":{\"Country\":{\"AdministrativeArea\":{\"Locality\":{"
		    + "\"LocalityName\":" + quote(best[LOCALITY]) + ",\"DependentLocality\":{\"DependentLocalityName\":"
		    + quote(best[DISTRICT]) + "}}}}}}]}");
	}

	private static void field(StringBuilder sb, String name, String value) {
		sb.append(',').append(quote(name)).append(':').append(quote(value));
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String param(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String[]> load() {
		Map<String, String[]> cities = new LinkedHashMap<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
		    WeatherServer.class.getResourceAsStream("/deskweather/stub/cities.tsv"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					String[] c = line.split("\t");
					cities.put(c[CODE], c);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return cities;
	}
}
