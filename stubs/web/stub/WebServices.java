// Stand-in for the two web services that the app calls, reverse geocoding and current weather: an
// HTTP server on 127.0.0.1 that answers for the place in places.json nearest to the asked
// coordinates, when one lies within 50 km.
package stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebServices {

	/** Starts the server and gives its base URL: geocoding under /geocode, weather under /weather/. */
	public static String start() throws IOException {
		List<Map<String, Object>> places = new Gson().fromJson(
				new String(Files.readAllBytes(Paths.get("stubs/web/places.json")), StandardCharsets.UTF_8),
				new TypeToken<List<Map<String, Object>>>() {}.getType());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// ?latlng=LAT,LNG
		server.createContext("/geocode", exchange -> {
			Map<String, Object> place = nearest(places,
					exchange.getRequestURI().getQuery().replace("latlng=", ""));
			// At most one result is sent, and it has only region and country components, where the
			// public service can list several results with more components.
			List<Object> results = new ArrayList<>();
			if (place != null) {
				results.add(map("formatted_address", place.get("formatted_address"),
						"address_components", Arrays.asList(
								map("long_name", place.get("region"),
										"types", Arrays.asList("administrative_area_level_1", "political")),
								map("long_name", place.get("country"),
										"types", Arrays.asList("country", "political"))),
						"geometry", map("location", map("lat", place.get("lat"), "lng", place.get("lng")))));
			}
			reply(exchange, 200, map("status", place == null ? "ZERO_RESULTS" : "OK", "results", results));
		});
		// /weather/LAT,LNG or /weather/LAT,LNG,TIME (seconds)
		server.createContext("/weather/", exchange -> {
			String asked = exchange.getRequestURI().getPath().substring("/weather/".length());
			Map<String, Object> place = nearest(places, asked);
			if (place == null) {
				reply(exchange, 404, map("error", "No weather for " + asked));
				return;
			}
			String[] parts = asked.split(",");
			Map<String, Object> currently = new LinkedHashMap<>(
					(Map<String, Object>) place.get("currently"));
			currently.put("time", parts.length > 2 ? Long.parseLong(parts[2])
					: System.currentTimeMillis() / 1000);
			reply(exchange, 200, map("latitude", Double.valueOf(parts[0]),
					"longitude", Double.valueOf(parts[1]), "currently", currently));
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static Map<String, Object> nearest(List<Map<String, Object>> places, String latLng) {
		String[] parts = latLng.split(",");
		double lat = Math.toRadians(Double.parseDouble(parts[0]));
		double lng = Math.toRadians(Double.parseDouble(parts[1]));
		Map<String, Object> nearest = null;
		double nearestKm = 50;
		for (Map<String, Object> place : places) {
			double placeLat = Math.toRadians((Double) place.get("lat"));
			double placeLng = Math.toRadians((Double) place.get("lng"));
			double km = 6371 * Math.acos(Math.min(1, Math.sin(lat) * Math.sin(placeLat)
					+ Math.cos(lat) * Math.cos(placeLat) * Math.cos(lng - placeLng)));
			if (km <= nearestKm) {
				nearest = place;
				nearestKm = km;
			}
		}
		return nearest;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static void reply(HttpExchange exchange, int code, Object body) throws IOException {
		byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
