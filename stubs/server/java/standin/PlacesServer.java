// Stand-in for Google Places nearby search (a server that can't be had): a small working
// replacement on 127.0.0.1. GET <url()>?location=<lat>,<lng>&radius=<m>&types=<type>[|<type>]&key=...
// answers {"status":"OK","results":[{"name","types","geometry":{"location":{"lat","lng"}}}]} with
// the places of that type within the radius (great-circle distance), nearest first, or
// {"status":"ZERO_RESULTS","results":[]}. The places come from places.json. Point the app's
// setting goq.places at url().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlacesServer {

	static final String PATH = "/nearbysearch/json";
	private static final double EARTH_RADIUS_M = 6371000;

	private static final class Place {
		String name;
		List<String> types = new ArrayList<String>();
		double lat, lng, distance;
	}

	private final List<Place> places = new ArrayList<Place>();
	private final ExecutorService executor;
	private final HttpServer http;

	private PlacesServer() throws IOException, JSONException {
		JSONArray list = new JSONObject(GameData.readText("/places.json")).getJSONArray("places");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Place p = new Place();
			p.name = o.getString("name");
			JSONArray types = o.getJSONArray("types");
			for (int t = 0; t < types.length(); t++) {
				p.types.add(types.getString(t));
			}
			p.lat = o.getDouble("lat");
			p.lng = o.getDouble("lng");
			places.add(p);
		}
		executor = Http.threads("standin-places");
		http = Http.listen(executor);
		http.createContext(PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					Http.sendJson(exchange, 200, search(Http.params(exchange)).toString());
				} catch (JSONException e) {
					Http.sendJson(exchange, 500, "{\"status\":\"UNKNOWN_ERROR\",\"results\":[]}");
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
	}

	public static PlacesServer start() {
		try {
			return new PlacesServer();
		} catch (IOException e) {
			throw new IllegalStateException("places replacement could not start", e);
		} catch (JSONException e) {
			throw new IllegalStateException("places replacement: bad places.json", e);
		}
	}

	/** "http://127.0.0.1:PORT/nearbysearch/json" */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The key parameter is never read, so any key or none is answered, whereas Google Places
	 * refuses a request without a valid key with REQUEST_DENIED.
	 */
	private synchronized JSONObject search(Map<String, String> params) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("results", new JSONArray());
		double lat, lng, radius;
		try {
			String[] location = params.get("location").split(",");
			lat = Double.parseDouble(location[0].trim());
			lng = Double.parseDouble(location[1].trim());
			radius = Double.parseDouble(params.get("radius").trim());
		} catch (RuntimeException e) { // missing or not numbers
			reply.put("status", "INVALID_REQUEST");
			return reply;
		}
		String typesParam = params.get("types");
		List<String> wanted = typesParam == null || typesParam.isEmpty() ? null : Arrays.asList(typesParam.split("\\|"));

		List<Place> found = new ArrayList<Place>();
		for (Place p : places) {
			if (wanted != null && Collections.disjoint(wanted, p.types)) {
				continue;
			}
			p.distance = distance(lat, lng, p.lat, p.lng);
			if (p.distance <= radius) {
				found.add(p);
			}
		}
		// Matches are ordered nearest first, whereas Google Places ranks them by prominence unless
		// rankby=distance is given.
		Collections.sort(found, new Comparator<Place>() {
			public int compare(Place a, Place b) {
				return Double.compare(a.distance, b.distance);
			}
		});
		// Every match goes into this one reply with no next_page_token, whereas Google Places
		// returns at most 20 results per page.
		JSONArray results = new JSONArray();
		for (Place p : found) {
			JSONObject location = new JSONObject();
			location.put("lat", p.lat);
			location.put("lng", p.lng);
			JSONObject result = new JSONObject();
			result.put("name", p.name);
			result.put("types", new JSONArray(p.types));
			result.put("geometry", new JSONObject().put("location", location));
			results.put(result);
		}
		reply.put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
		reply.put("results", results);
		return reply;
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
