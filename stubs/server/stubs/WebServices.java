/*
 * Stand-in for the web services that the app calls (see README): Google's geocode, directions,
 * place nearby-search and place-details APIs, and the taxi service's NewMCustomer, MNews and form
 * endpoints. One small server on 127.0.0.1, http on port 80 and https on 443 with the certificate
 * that the build makes; stubs/hosts points the services' host names here. Every answer is worked
 * out from the request and the data files stubs/places.tsv and stubs/news.tsv.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebServices implements HttpHandler {

	/** The bodies that the forms posted and that were kept, in order. */
	public static final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** The fields that each endpoint needs, by path. */
	private static final Map<String, String[]> REQUIRED = new HashMap<String, String[]>();
	static {
		REQUIRED.put("/mservice1/api/MService/NewMCustomer/", new String[] { "MName", "MEmail", "MPhone", "MEmirate" });
		REQUIRED.put("/dtcmservice1/api/MMashaweer", new String[] { "MID", "MName", "MEmail", "MPhoneNo", "MComments" });
		REQUIRED.put("/dtcmservice1/api/MInsafeHands",
				new String[] { "MID", "MName", "MEmail", "MPhoneNo", "MRequestedServices", "MStartDate", "MEndDate" });
		REQUIRED.put("/api/mthankyou", new String[] { "MID", "MName", "MEmail", "MPhoneNo", "MdriverIDSideNo", "MTripDate", "MComments" });
	}
	private static final double EARTH_RADIUS_M = 6371000;
	/** Steady city driving speed, in metres a second (30 km/h). */
	private static final double CITY_SPEED = 30 / 3.6;
	private static HttpServer http, https;

	/** name, type, lat, lng, vicinity, address; a place's reference is its index. */
	private final List<String[]> places = read("places.tsv");
	private final List<String[]> news = read("news.tsv");
	private final Random random = new Random();
	private int customers;

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(ssl));
		WebServices handler = new WebServices();
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", handler);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	/** Takes the services off the network, as when the phone has none. */
	public static synchronized void stop() {
		http.stop(0);
		https.stop(0);
		http = null;
	}

	private static List<String[]> read(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs", file), StandardCharsets.UTF_8)) {
				if (!line.startsWith("#") && !line.isEmpty()) {
					rows.add(line.split("\t"));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "application/json";
		String body;
		try {
			JSONObject request = new JSONObject();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				request.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
			}
			if ("POST".equals(exchange.getRequestMethod())) {
				request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			for (String field : REQUIRED.containsKey(path) ? REQUIRED.get(path) : new String[0]) {
				if (request.optString(field).trim().isEmpty()) {
					throw new MissingField(field);
				}
			}
			if (path.equals("/maps/api/geocode/json")) {
				body = geocode(request);
			} else if (path.equals("/maps/api/directions/xml")) {
				type = "text/xml";
				body = directions(request);
			} else if (path.equals("/maps/api/place/nearbysearch/json")) {
				body = nearbySearch(request);
			} else if (path.equals("/maps/api/place/details/json")) {
				body = details(request);
			} else if (path.equals("/dtcmservice1/api/MNews")) {
				JSONArray items = new JSONArray();
				for (String[] item : news) {
					items.put(new JSONObject().put("MTitle", item[0]).put("MDate", item[1]));
				}
				body = items.toString();
			} else if (path.startsWith("/mservice1/")) {
				body = request.put("mMSNo", String.valueOf(1000 + ++customers))
						.put("mVerNo", String.format(Locale.US, "%06d", random.nextInt(1000000))).toString();
			} else if (REQUIRED.containsKey(path)) {
				received.add(request);
				body = new JSONObject().put("Message", "Request received").put("id", received.size()).toString();
			} else {
				throw new IllegalArgumentException("No service at " + path);
			}
		} catch (MissingField e) {
			status = 400;
			body = "{\"Message\":\"" + e.getMessage() + " is required\"}";
		} catch (Exception e) {
			status = 400;
			type = "text/plain";
			body = String.valueOf(e.getMessage());
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * By latlng: the known places, nearest first. By address: those whose name or address holds every
	 * word; an address without a word matches none.
	 */
	private String geocode(JSONObject request) throws Exception {
		JSONArray results = new JSONArray();
		if (request.has("latlng")) {
			for (int i : byDistance(point(request.getString("latlng")), Double.MAX_VALUE)) {
				results.put(place(i));
			}
		} else {
			// Example: "12 Beach Road, UAE" gives the words 12, beach and road, and only known
			// place text is searched, where Google geocodes any address.
			String[] words = request.getString("address").replaceAll("(?i),\\s*UAE\\s*$", "")
					.toLowerCase(Locale.US).replaceAll("^[^\\p{L}\\p{N}]+", "").split("[^\\p{L}\\p{N}]+");
			for (int i = 0; i < places.size(); i++) {
				String text = (places.get(i)[0] + " " + places.get(i)[5]).toLowerCase(Locale.US);
				boolean all = !words[0].isEmpty();
				for (String word : words) {
					all &= text.contains(word);
				}
				if (all) {
					results.put(place(i));
				}
			}
		}
		return answer(results).toString();
	}

	/** One leg along the straight line from origin to destination, driven at city speed; under 1 km in metres. */
	private String directions(JSONObject request) throws Exception {
		double[] from = point(request.getString("origin"));
		double[] to = point(request.getString("destination"));
		// This is straight-line metres, unlike Google's road routes: 1° of latitude gives 111195
		// m, 13343 s, "222 mins" and "111.2 km".
		long metres = Math.round(distance(from, to));
		// The text always says mins, so 60 s gives "1 mins", where Google writes "1 min".
		String figures = "<duration><value>" + Math.round(metres / CITY_SPEED) + "</value><text>"
				+ Math.round(metres / CITY_SPEED / 60) + " mins</text></duration><distance><value>" + metres
				+ "</value><text>" + (metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0))
				+ "</text></distance>";
		String ends = "<start_location>" + latLng(from) + "</start_location><end_location>" + latLng(to) + "</end_location>";
		// No overview_polyline or step polyline is sent, though Google's routes carry them.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route><leg>"
				+ "<step><travel_mode>DRIVING</travel_mode>" + ends + figures + "</step>" + figures + ends
				+ "<start_address>" + places.get(byDistance(from, Double.MAX_VALUE).get(0))[5] + "</start_address>"
				+ "<end_address>" + places.get(byDistance(to, Double.MAX_VALUE).get(0))[5] + "</end_address>"
				+ "</leg></route></DirectionsResponse>";
	}

	/** The known places of the type within the radius, nearest first; a type that is not known is refused. */
	private String nearbySearch(JSONObject request) throws Exception {
		// No API key is checked, where Google's Places API refuses keyless requests with
		// REQUEST_DENIED.
		String type = request.getString("types");
		JSONArray results = new JSONArray();
		// Any radius is taken, where Google's nearby search caps it at 50000 m.
		for (int i : byDistance(point(request.getString("location")), request.getDouble("radius"))) {
			// Only one exact type matches, so a pipe-separated list, as Google accepts, is refused
			// as unknown.
			if (places.get(i)[1].equals(type)) {
				results.put(place(i));
			}
		}
		for (String[] place : places) {
			if (place[1].equals(type)) {
				return answer(results).toString();
			}
		}
		throw new IllegalArgumentException("Unsupported type " + type);
	}

	private String details(JSONObject request) throws Exception {
		String reference = request.getString("reference");
		for (int i = 0; i < places.size(); i++) {
			if (reference.equals("ref" + i)) {
				return new JSONObject().put("result", place(i)).put("status", "OK").toString();
			}
		}
		return new JSONObject().put("status", "INVALID_REQUEST").toString();
	}

	private JSONObject answer(JSONArray results) throws Exception {
		return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
	}

	private JSONObject place(int i) throws Exception {
		String[] place = places.get(i);
		return new JSONObject().put("name", place[0]).put("types", new JSONArray().put(place[1]))
				.put("vicinity", place[4]).put("formatted_address", place[5]).put("reference", "ref" + i)
				.put("geometry", new JSONObject().put("location", new JSONObject()
						.put("lat", Double.parseDouble(place[2])).put("lng", Double.parseDouble(place[3]))));
	}

	/** The indices of the places within radius metres of the point, nearest first. */
	private List<Integer> byDistance(final double[] point, double radius) {
		List<Integer> near = new ArrayList<Integer>();
		for (int i = 0; i < places.size(); i++) {
			if (distance(point, location(i)) <= radius) {
				near.add(i);
			}
		}
		near.sort(Comparator.comparingDouble(i -> distance(point, location(i))));
		return near;
	}

	private double[] location(int i) {
		return new double[] { Double.parseDouble(places.get(i)[2]), Double.parseDouble(places.get(i)[3]) };
	}

	private static double[] point(String latLng) {
		String[] parts = latLng.split(",");
		return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
	}

	private static String latLng(double[] point) {
		return "<lat>" + point[0] + "</lat><lng>" + point[1] + "</lng>";
	}

	/** The great-circle distance in metres. */
	private static double distance(double[] from, double[] to) {
		double dLat = Math.toRadians(to[0] - from[0]);
		double dLng = Math.toRadians(to[1] - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
	}

	private static class MissingField extends Exception {
		MissingField(String field) {
			super(field);
		}
	}
}
