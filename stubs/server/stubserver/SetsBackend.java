/*
 * Replacement for the analytics (sets) server the Sets SDK calls under /sets_1_3/ (the commands of
 * com.vellator.sdks.sets.UtilComms): the events the devices send, the objects of each app
 * (stubs/data/sets_objects.json, plus those the devices upload) and the four lookup lists
 * (stubs/data/sets_lookups.json).
 *
 * The client URL-decodes most replies, so every reply carries "%" as %25 and "+" as %2B.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SetsBackend {

	private static final String BASE = "/sets_1_3/";

	/** events.php: every event stored, in the order received. */
	private static final List<JsonObject> eventos = new ArrayList<JsonObject>();
	/** events.php requests received, refused ones included. */
	private static int eventRequests = 0;
	/** events.php requests still to refuse (test hook). */
	private static int refuseEvents = 0;
	/** events_node2.php: the fields of every post (header, events). */
	private static final List<Map<String, String>> node2Events = new ArrayList<Map<String, String>>();
	/** Objects of each app by name; each carries the "date" it was last changed. */
	private static final Map<String, Map<String, JsonObject>> objects = new LinkedHashMap<String, Map<String, JsonObject>>();
	/** get_objects_info.php requests (app_id, device_id, obj_date). */
	private static final List<Map<String, String>> objectRequests = new ArrayList<Map<String, String>>();
	/** set_objects_info.php: every object uploaded, with its "app_id". */
	private static final List<JsonObject> uploads = new ArrayList<JsonObject>();
	/** ages, genders, browsers, systems. */
	private static final Map<String, JsonArray> lookups = new LinkedHashMap<String, JsonArray>();
	/** The other commands (track_*, update_*, set_<lookup>_info): the fields of every post. */
	private static final Map<String, List<Map<String, String>>> posts = new LinkedHashMap<String, List<Map<String, String>>>();
	/** The last object date given, so that every change gets a later one. */
	private static long lastDate = 0;

	public static void register(HttpServer s) {
		reset();
		s.createContext(BASE, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String command = ex.getRequestURI().getPath().substring(BASE.length());
				if (command.equals("events.php"))
					events(ex);
				else if (command.equals("events_node2.php"))
					eventsNode2(ex);
				else if (command.equals("get_objects_info.php"))
					getObjects(ex);
				else if (command.equals("set_objects_info.php"))
					setObjects(ex);
				else if (command.matches("get_(ages|genders|browsers|systems)_info\\.php"))
					reply(ex, 200, lookup(command.substring(4, command.length() - 9)).toString());
				else if (command.matches("(track_(user|device)|update_(user|device)|set_(ages|genders|browsers|systems)_info)\\.php"))
					record(ex, command);
				else
					reply(ex, 404, "{\"status\":\"NOK\",\"error\":\"not found\"}");
			}
		});
	}

	/** Stores each event of the JSON array "eventos"; answers {"status":"OK"}. */
	private static void events(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		boolean refuse;
		synchronized (SetsBackend.class) {
			eventRequests++;
			refuse = refuseEvents > 0;
			if (refuse)
				refuseEvents--;
		}
		if (refuse) {
			reply(ex, 500, "{\"status\":\"NOK\",\"error\":\"refused\"}");
			return;
		}
		JsonArray list;
		try {
			list = JsonParser.parseString(p.get("eventos")).getAsJsonArray();
		} catch (RuntimeException e) {
			reply(ex, 200, "{\"status\":\"NOK\",\"error\":\"eventos is not a JSON array\"}");
			return;
		}
		synchronized (SetsBackend.class) {
			for (JsonElement e : list) {
				if (e.isJsonObject())
					eventos.add(e.getAsJsonObject());
			}
		}
		reply(ex, 200, "{\"status\":\"OK\"}");
	}

	/** Stores the fields posted (header, events); answers {"status":"OK"}. */
	private static void eventsNode2(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		if (p.get("header") == null || p.get("events") == null) {
			reply(ex, 200, "{\"status\":\"NOK\",\"error\":\"header and events needed\"}");
			return;
		}
		synchronized (SetsBackend.class) {
			node2Events.add(p);
		}
		reply(ex, 200, "{\"status\":\"OK\"}");
	}

	/**
	 * The objects of app_id changed after obj_date (seconds, 0 the first time):
	 * {"status":"OK","response":"list_modified","content":[objects],"date":<latest change>}, or
	 * {"status":"OK","response":"list_unchanged","date":..} when none is newer. Each object:
	 * id, name, description, enabled and supported ("text|navi|impr|clck|mdia|ecom|0") and
	 * more_info ("" when it has none; the client reads every key).
	 */
	private static void getObjects(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String appId = p.get("app_id");
		long since = StubServer.parseLong(p.get("obj_date"));
		JsonObject ret = new JsonObject();
		synchronized (SetsBackend.class) {
			objectRequests.add(p);
			JsonArray content = new JsonArray();
			long date = 0;
			Map<String, JsonObject> appObjects = objects.get(appId);
			if (appObjects != null) {
				for (JsonObject o : appObjects.values()) {
					long changed = o.get("date").getAsLong();
					date = Math.max(date, changed);
					if (changed > since) {
						JsonObject c = o.deepCopy();
						c.remove("date");
						if (!c.has("more_info"))
							c.addProperty("more_info", "");
						content.add(c);
					}
				}
			}
			ret.addProperty("status", "OK");
			if (content.size() > 0) {
				ret.addProperty("response", "list_modified");
				ret.add("content", content);
			} else {
				ret.addProperty("response", "list_unchanged");
			}
			ret.addProperty("date", date);
		}
		reply(ex, 200, ret.toString());
	}

	/**
	 * Stores the objects of the JSON array "obj" for app_id: a name the app does not have yet is
	 * added to its objects (dated now); a known one keeps the server's settings.
	 */
	private static void setObjects(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String appId = p.get("app_id");
		JsonArray list;
		try {
			list = JsonParser.parseString(p.get("obj")).getAsJsonArray();
		} catch (RuntimeException e) {
			reply(ex, 200, "{\"status\":\"NOK\",\"error\":\"obj is not a JSON array\"}");
			return;
		}
		if (appId == null || appId.length() == 0) {
			reply(ex, 200, "{\"status\":\"NOK\",\"error\":\"app_id missing\"}");
			return;
		}
		synchronized (SetsBackend.class) {
			Map<String, JsonObject> appObjects = appObjects(appId);
			for (JsonElement e : list) {
				if (!e.isJsonObject() || !e.getAsJsonObject().has("name"))
					continue;
				JsonObject o = e.getAsJsonObject();
				JsonObject sent = o.deepCopy();
				sent.addProperty("app_id", StubServer.parseLong(appId));
				uploads.add(sent);
				String name = o.get("name").getAsString();
				if (!appObjects.containsKey(name)) {
					JsonObject stored = o.deepCopy();
					stored.addProperty("date", nextDate());
					appObjects.put(name, stored);
				}
			}
		}
		reply(ex, 200, "{\"status\":\"OK\"}");
	}

	/** Stores the fields posted to the command; answers {"status":"OK"}. */
	private static void record(HttpExchange ex, String command) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		synchronized (SetsBackend.class) {
			List<Map<String, String>> list = posts.get(command);
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
				posts.put(command, list);
			}
			list.add(p);
		}
		reply(ex, 200, "{\"status\":\"OK\"}");
	}

	private static void reply(HttpExchange ex, int code, String json) throws IOException {
		StubServer.sendJson(ex, code, json.replace("%", "%25").replace("+", "%2B"));
	}

	private static Map<String, JsonObject> appObjects(String appId) {
		Map<String, JsonObject> appObjects = objects.get(appId);
		if (appObjects == null) {
			appObjects = new LinkedHashMap<String, JsonObject>();
			objects.put(appId, appObjects);
		}
		return appObjects;
	}

	private static synchronized JsonArray lookup(String name) {
		return lookups.get(name).deepCopy();
	}

	/** Seconds now, and always later than the last date given. */
	private static long nextDate() {
		lastDate = Math.max(System.currentTimeMillis() / 1000, lastDate + 1);
		return lastDate;
	}

	/** The id the SDK gives an object: a hash of the app id and the name (ObjStore.generateObjectId). */
	private static long objectId(String appId, String name) {
		String cc = appId + name;
		int res = 0;
		int xor = 0;
		for (int i = 0; i < cc.length(); i++) {
			res = res * 31 + cc.charAt(i);
			xor += cc.charAt(i);
		}
		xor = xor % 9 + 1;
		return Math.abs(res) + xor * 10000000000L;
	}

	// ---- for tests ----

	/** Every event stored (user_id, device_id, app_id, session_id, object_id, more_info, timestamp, type, params, ...). */
	public static synchronized List<JsonObject> events() {
		List<JsonObject> ret = new ArrayList<JsonObject>();
		for (JsonObject o : eventos)
			ret.add(o.deepCopy());
		return ret;
	}

	/** events.php requests received, refused ones included. */
	public static synchronized int eventRequests() {
		return eventRequests;
	}

	/** The next events.php request gets HTTP 500 and nothing of it is stored. */
	public static synchronized void refuseNextEventPost() {
		refuseEvents++;
	}

	/** The fields (header, events) of every events_node2.php post. */
	public static synchronized List<Map<String, String>> node2Events() {
		return new ArrayList<Map<String, String>>(node2Events);
	}

	/** The objects of an app now (each with the "date" it last changed). */
	public static synchronized List<JsonObject> objects(long appId) {
		List<JsonObject> ret = new ArrayList<JsonObject>();
		Map<String, JsonObject> appObjects = objects.get(String.valueOf(appId));
		if (appObjects != null) {
			for (JsonObject o : appObjects.values())
				ret.add(o.deepCopy());
		}
		return ret;
	}

	/** Changes one field of an app's object (e.g. "enabled") and dates the change now. */
	public static synchronized void changeObject(long appId, String name, String key, String value) {
		JsonObject o = objects.get(String.valueOf(appId)).get(name);
		o.addProperty(key, value);
		o.addProperty("date", nextDate());
	}

	/** The fields (app_id, device_id, obj_date) of every get_objects_info.php request. */
	public static synchronized List<Map<String, String>> objectRequests() {
		return new ArrayList<Map<String, String>>(objectRequests);
	}

	/** Every object uploaded to set_objects_info.php, with the "app_id" it came with. */
	public static synchronized List<JsonObject> uploads() {
		List<JsonObject> ret = new ArrayList<JsonObject>();
		for (JsonObject o : uploads)
			ret.add(o.deepCopy());
		return ret;
	}

	/** Forgets everything sent and loads the objects and lookup lists from stubs/data again. */
	public static synchronized void reset() {
		eventos.clear();
		eventRequests = 0;
		refuseEvents = 0;
		node2Events.clear();
		objectRequests.clear();
		uploads.clear();
		posts.clear();
		objects.clear();
		lookups.clear();
		try {
			JsonObject all = JsonParser.parseString(StubServer.readData("sets_objects.json")).getAsJsonObject();
			for (Map.Entry<String, JsonElement> app : all.entrySet()) {
				Map<String, JsonObject> appObjects = appObjects(app.getKey());
				for (JsonElement e : app.getValue().getAsJsonArray()) {
					JsonObject o = e.getAsJsonObject().deepCopy();
					String name = o.get("name").getAsString();
					if (!o.has("id"))
						o.addProperty("id", objectId(app.getKey(), name));
					lastDate = Math.max(lastDate, o.get("date").getAsLong());
					appObjects.put(name, o);
				}
			}
			JsonObject lists = JsonParser.parseString(StubServer.readData("sets_lookups.json")).getAsJsonObject();
			for (Map.Entry<String, JsonElement> l : lists.entrySet())
				lookups.put(l.getKey(), l.getValue().getAsJsonArray());
		} catch (IOException e) {
			throw new RuntimeException("stubs/data/sets_*.json: " + e.getMessage(), e);
		}
	}
}
