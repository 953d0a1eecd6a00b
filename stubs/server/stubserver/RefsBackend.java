/*
 * Replacement for the marketing (refs) server the Refs SDK calls under /refs/: the elements of
 * each app (stubs/data/refs_elements.json), the push registrations and positions the devices send,
 * and the pages the windows load (stubs/data/refs_pages/).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RefsBackend {

	/** Every get_elements.php request, in order, with the fields it was sent. */
	private static final List<Map<String, String>> elementRequests = new ArrayList<Map<String, String>>();
	/** set_client.php: the last registration of each device (device_id), a token "" is an unregistration. */
	private static final Map<String, Map<String, String>> clients = new LinkedHashMap<String, Map<String, String>>();
	/** set_client_geo.php: the last position each device (device_id) sent. */
	private static final Map<String, Map<String, String>> clientGeos = new LinkedHashMap<String, Map<String, String>>();

	public static void register(HttpServer s) {
		s.createContext("/refs/get_elements.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				getElements(ex);
			}
		});
		s.createContext("/refs/notifications/set_client.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				store(ex, clients, "client");
			}
		});
		s.createContext("/refs/notifications/set_client_geo.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				store(ex, clientGeos, "position");
			}
		});
		s.createContext("/refs/pages/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				page(ex);
			}
		});
	}

	/**
	 * The app's elements published after the "date" the client sends (the "date" of its last
	 * answer, 0 the first time) that have not ended. Answer: {"status":"OK","date":<now, seconds>,
	 * "data":[elements]}. Each element is what Element(JSONObject) reads: id, name, status,
	 * session, start, end (seconds), lat, lon, radio, notified, urgent, type (wndw, ntfc, brws,
	 * bnnr, btnn) and params (wndw_nid an integer: the client finds a window by the text
	 * "wndw_nid":<n>).
	 */
	private static void getElements(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/refs/get_elements.php")) {
			StubServer.sendJson(ex, 404, AppBackend.error("not found"));
			return;
		}
		Map<String, String> p = StubServer.params(ex);
		synchronized (RefsBackend.class) {
			elementRequests.add(p);
		}
		JsonObject all = JsonParser.parseString(StubServer.readData("refs_elements.json")).getAsJsonObject();
		String appId = p.get("app_id");
		if (appId == null || !all.has(appId)) {
			StubServer.sendJson(ex, 200, AppBackend.error("unknown app_id " + appId));
			return;
		}
		long now = System.currentTimeMillis() / 1000;
		long since = StubServer.parseLong(p.get("date"));
		JsonArray data = new JsonArray();
		for (JsonElement e : all.getAsJsonArray(appId)) {
			JsonObject elem = e.getAsJsonObject();
			long published = elem.has("published") ? elem.get("published").getAsLong() : 0;
			if (published > since && elem.get("end").getAsLong() > now) {
				data.add(elem);
			}
		}
		JsonObject ret = new JsonObject();
		ret.addProperty("status", "OK");
		ret.addProperty("date", now);
		ret.add("data", data);
		// The client URL-decodes the answer (after escaping '%'), which turns '+' into a space:
		// a '+' inside a JSON string is sent as \u002b.
		StubServer.sendJson(ex, 200, ret.toString().replace("+", "\\u002b"));
	}

	/** Stores the fields sent under their device_id, replacing what that device sent before. */
	private static void store(HttpExchange ex, Map<String, Map<String, String>> into, String name) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String deviceId = p.get("device_id");
		if (deviceId == null || deviceId.length() == 0) {
			StubServer.sendJson(ex, 200, AppBackend.error("device_id missing"));
			return;
		}
		synchronized (RefsBackend.class) {
			into.put(deviceId, p);
		}
		JsonObject stored = new JsonObject();
		for (Map.Entry<String, String> e : p.entrySet())
			stored.addProperty(e.getKey(), e.getValue());
		JsonObject ret = new JsonObject();
		ret.addProperty("status", "OK");
		ret.add(name, stored);
		StubServer.sendJson(ex, 200, ret.toString());
	}

	/** /refs/pages/<name>.html from stubs/data/refs_pages/. */
	private static void page(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/refs/pages/".length());
		File f = new File(new File(StubServer.dataDir(), "refs_pages"), name);
		if (!name.matches("[A-Za-z0-9_\\-]+\\.html") || !f.isFile()) {
			StubServer.send(ex, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes("UTF-8"));
			return;
		}
		StubServer.send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(f.toPath()));
	}

	// ---- for tests ----

	public static synchronized List<Map<String, String>> getElementRequests() {
		return new ArrayList<Map<String, String>>(elementRequests);
	}

	public static synchronized List<Map<String, String>> getClients() {
		return new ArrayList<Map<String, String>>(clients.values());
	}

	/** Forgets every request, registration and position stored. */
	public static synchronized void reset() {
		elementRequests.clear();
		clients.clear();
		clientGeos.clear();
	}
}
