/*
 * Replacement for the app's own backend, under /api/: OAuth password sign-in with random tokens,
 * the signed-in user's applications and their config XML, playlists, shop countries, promotions,
 * promotion uses and loyalty cards; and the images the data names, under /images/.
 * Data: stubs/data users.json, apps.json, playlists.json, cartinfo.json, promos.json, images/.
 * Loyalty cards and promotion uses are kept in memory while the server runs.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the five JSON data sets into static fields in register, which must run before any request,
 * then serves /api/ and /images/ on the given HttpServer. api strips the prefix, answers the three
 * oauth paths without a session, and otherwise resolves the caller through tokenOf and user,
 * sending 401 when the token is unknown or expired before dispatching on path and method. The
 * handlers that look up an application go through ownApp, so only applications listed in the
 * user's apps are reachable. Most failures they find come back as HTTP 200 with status "error";
 * tokens, cards and promoUses are shared across requests, the two lists guarded by synchronizing
 * on themselves.
 */
public class AppBackend {

	/** Seconds a token stays valid. */
	static final int TOKEN_LIFE = 3600;
	private static final String[] APP_ATTRS = { "id", "name", "layout", "currency", "language", "version",
			"pribgcol", "prifontcol", "secbgcol", "secfontcol", "icon", "splash", "logo" };
	private static final Pattern CONFIG_PATH = Pattern.compile("applications/(\\d+)/config");
	private static final Pattern PLAYLIST_PATH = Pattern.compile("playlists/(\\d+)(/contents)?");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern IMAGE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();

	private static JsonArray users, apps, playlists, promoCats, promos;
	private static JsonObject cartInfo;

	/** token → [username, expiry in ms] */
	private static final Map<String, Object[]> tokens = new ConcurrentHashMap<String, Object[]>();
	private static final List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> promoUses = new ArrayList<Map<String, String>>();

	public static void register(HttpServer s) throws IOException {
		users = load("users.json").getAsJsonArray("users");
		apps = load("apps.json").getAsJsonArray("applications");
		playlists = load("playlists.json").getAsJsonArray("playlists");
		cartInfo = load("cartinfo.json");
		JsonObject p = load("promos.json");
		promoCats = p.getAsJsonArray("categories");
		promos = p.getAsJsonArray("promos");

		s.createContext("/api/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					api(ex);
				} catch (Exception e) {
					e.printStackTrace();
					StubServer.sendJson(ex, 500, error(e.toString()));
				}
			}
		});
		s.createContext("/images/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String name = ex.getRequestURI().getPath().substring("/images/".length());
				File f = new File(new File(StubServer.dataDir(), "images"), name);
				if (IMAGE_NAME.matcher(name).matches() && f.isFile())
					StubServer.send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
				else
					StubServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		});
	}

	/** The loyalty cards stored so far (name, surname, email, phone, app_id, code, user). */
	public static List<Map<String, String>> cards() {
		synchronized (cards) {
			return new ArrayList<Map<String, String>>(cards);
		}
	}

	/** The promotion uses posted so far: the fields sent, plus id, user and created_on. */
	public static List<Map<String, String>> promoUses() {
		synchronized (promoUses) {
			return new ArrayList<Map<String, String>>(promoUses);
		}
	}

	private static void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/api/".length());
		while (path.startsWith("/"))
			path = path.substring(1);
		Map<String, String> p = StubServer.params(ex);

		if (path.equals("oauth/token")) {
			token(ex, p);
			return;
		}
		if (path.equals("oauth/reset_password")) {
			resetPassword(ex, p);
			return;
		}
		if (path.equals("oauth/logout")) {
			String t = tokenOf(ex, p);
			if (t != null)
				tokens.remove(t);
			StubServer.sendJson(ex, 200, "{\"status\":\"ok\"}");
			return;
		}

		JsonObject user = user(ex, p);
		if (user == null) {
			StubServer.sendJson(ex, 401, error("invalid_token"));
			return;
		}
		Matcher m;
		if (path.equals("applications"))
			applications(ex, user);
		else if ((m = CONFIG_PATH.matcher(path)).matches())
			config(ex, user, m.group(1));
		else if ((m = PLAYLIST_PATH.matcher(path)).matches())
			playlist(ex, Integer.parseInt(m.group(1)), m.group(2) != null);
		else if (path.equals("cartinfo/allCartInfo") || path.equals("cartinfo/countryById"))
			cartInfo(ex, user, p, path.endsWith("countryById"));
		else if (path.equals("promocat/all_promos_cat"))
			promoCategories(ex, user, p);
		else if (path.equals("promoinfo/all_promos_active"))
			activePromos(ex, user, p);
		else if (path.equals("promouses/create_promo_uses") && ex.getRequestMethod().equals("POST"))
			promoUse(ex, user, p);
		else if (path.equals("loyaltycard") && (ex.getRequestMethod().equals("PUT") || ex.getRequestMethod().equals("POST")))
			loyaltyCard(ex, user, p);
		else
			StubServer.sendJson(ex, 404, error("Not found: " + path));
	}

	// --- OAuth

	private static void token(HttpExchange ex, Map<String, String> p) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			StubServer.sendJson(ex, 405, "{\"error\":\"invalid_request\"}");
			return;
		}
		if (!"password".equals(p.get("grant_type"))) {
			StubServer.sendJson(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
			return;
		}
		JsonObject user = null;
		for (JsonElement e : users) {
			JsonObject u = e.getAsJsonObject();
			if (str(u, "username").equals(p.get("username")) && str(u, "password").equals(p.get("password")))
				user = u;
		}
		if (user == null) {
			StubServer.sendJson(ex, 401, "{\"error\":\"invalid_grant\"}");
			return;
		}
		String token = new BigInteger(160, RANDOM).toString(16);
		tokens.put(token, new Object[] { str(user, "username"), System.currentTimeMillis() + TOKEN_LIFE * 1000L });
		JsonObject ret = new JsonObject();
		ret.addProperty("access_token", token);
		ret.addProperty("token_type", "bearer");
		ret.addProperty("expires_in", TOKEN_LIFE);
		StubServer.sendJson(ex, 200, GSON.toJson(ret));
	}

	private static void resetPassword(HttpExchange ex, Map<String, String> p) throws IOException {
		String email = p.get("email");
		for (JsonElement e : users) {
			if (email != null && str(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) {
				StubServer.sendJson(ex, 200, "{\"status\":\"ok\"}");
				return;
			}
		}
		StubServer.sendJson(ex, 200, error("No account with this e-mail address"));
	}

	/** The access_token parameter, else the Authorization: Bearer header. */
	private static String tokenOf(HttpExchange ex, Map<String, String> p) {
		String t = p.get("access_token");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if ((t == null || t.length() == 0) && auth != null && auth.startsWith("Bearer "))
			t = auth.substring("Bearer ".length()).trim();
		return t;
	}

	/** The user owning a valid token, or null. */
	private static JsonObject user(HttpExchange ex, Map<String, String> p) {
		String t = tokenOf(ex, p);
		Object[] session = t == null ? null : tokens.get(t);
		if (session == null)
			return null;
		if ((Long) session[1] < System.currentTimeMillis()) {
			tokens.remove(t);
			return null;
		}
		for (JsonElement e : users)
			if (str(e.getAsJsonObject(), "username").equals(session[0]))
				return e.getAsJsonObject();
		return null;
	}

	// --- Applications

	/** The application with this id when the user owns it, else null. */
	private static JsonObject ownApp(JsonObject user, String id) {
		if (id == null)
			return null;
		for (JsonElement a : user.getAsJsonArray("apps")) {
			if (a.getAsString().equals(id.trim())) {
				for (JsonElement e : apps)
					if (str(e.getAsJsonObject(), "id").equals(id.trim()))
						return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static void applications(HttpExchange ex, JsonObject user) throws IOException {
		JsonArray list = new JsonArray();
		for (JsonElement a : user.getAsJsonArray("apps")) {
			JsonObject app = ownApp(user, a.getAsString());
			JsonObject item = new JsonObject();
			item.addProperty("id", app.get("id").getAsInt());
			item.addProperty("name", str(app, "name"));
			item.addProperty("icon", str(app, "icon"));
			list.add(item);
		}
		JsonObject ret = ok();
		ret.add("applications", list);
		StubServer.sendJson(ex, 200, GSON.toJson(ret));
	}

	private static void config(HttpExchange ex, JsonObject user, String id) throws IOException {
		JsonObject app = ownApp(user, id);
		if (app == null) {
			StubServer.sendJson(ex, 200, error("Application " + id + " not found"));
			return;
		}
		if (!app.get("published").getAsBoolean()) {
			StubServer.sendJson(ex, 200, error("The application \"" + str(app, "name") + "\" is not published yet"));
			return;
		}
		StringBuilder sb = new StringBuilder("<application");
		for (String a : APP_ATTRS)
			sb.append(' ').append(a).append("=\"").append(xml(str(app, a))).append('"');
		sb.append(">\n");
		for (JsonElement e : app.getAsJsonArray("modules")) {
			JsonObject mod = e.getAsJsonObject();
			sb.append("\t<module type=\"").append(xml(str(mod, "type"))).append("\" order=\"").append(str(mod, "order")).append("\">\n");
			for (JsonElement pe : mod.getAsJsonArray("params")) {
				JsonObject param = pe.getAsJsonObject();
				sb.append("\t\t<param name=\"").append(xml(str(param, "name")))
						.append("\" type=\"").append(xml(str(param, "type")))
						.append("\" type_struct=\"").append(xml(str(param, "type_struct")))
						.append("\" value=\"").append(xml(str(param, "value"))).append("\"/>\n");
			}
			sb.append("\t</module>\n");
		}
		sb.append("</application>\n");
		JsonObject ret = ok();
		ret.addProperty("config", sb.toString());
		StubServer.sendJson(ex, 200, GSON.toJson(ret));
	}

	// --- Playlists

	private static JsonObject findPlaylist(JsonArray list, int id) {
		if (list == null)
			return null;
		for (JsonElement e : list) {
			JsonObject pl = e.getAsJsonObject();
			if (pl.get("id").getAsInt() == id)
				return pl;
			JsonObject sub = findPlaylist(pl.getAsJsonArray("playlists"), id);
			if (sub != null)
				return sub;
		}
		return null;
	}

	/** Content items as sent: id, name and the fields as [{i, name, value}]. */
	private static JsonArray wireContents(JsonObject pl) {
		JsonArray ret = new JsonArray();
		if (pl.getAsJsonArray("contents") == null)
			return ret;
		for (JsonElement e : pl.getAsJsonArray("contents")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("id", c.get("id").getAsInt());
			item.addProperty("name", str(c, "name"));
			JsonArray fields = new JsonArray();
			for (Map.Entry<String, JsonElement> f : c.getAsJsonObject("fields").entrySet()) {
				JsonObject field = new JsonObject();
				field.addProperty("i", c.get("id").getAsInt());
				field.addProperty("name", f.getKey());
				field.addProperty("value", f.getValue().getAsString());
				fields.add(field);
			}
			item.add("fields", fields);
			ret.add(item);
		}
		return ret;
	}

	private static JsonObject wirePlaylist(JsonObject pl) {
		JsonObject ret = new JsonObject();
		ret.addProperty("id", pl.get("id").getAsInt());
		ret.addProperty("name", str(pl, "name"));
		ret.add("contents", wireContents(pl));
		JsonArray subs = new JsonArray();
		if (pl.getAsJsonArray("playlists") != null)
			for (JsonElement e : pl.getAsJsonArray("playlists"))
				subs.add(wirePlaylist(e.getAsJsonObject()));
		ret.add("playlists", subs);
		return ret;
	}

	private static void playlist(HttpExchange ex, int id, boolean contentsOnly) throws IOException {
		JsonObject pl = findPlaylist(playlists, id);
		if (pl == null) {
			StubServer.sendJson(ex, 200, error("Playlist " + id + " not found"));
			return;
		}
		JsonObject ret = ok();
		if (contentsOnly)
			ret.add("contents", wireContents(pl));
		else
			ret.add("playlists", wirePlaylist(pl));
		StubServer.sendJson(ex, 200, GSON.toJson(ret));
	}

	// --- Shop countries

	private static void cartInfo(HttpExchange ex, JsonObject user, Map<String, String> p, boolean byId) throws IOException {
		JsonObject app = ownApp(user, p.get("id"));
		JsonArray countries = app == null ? null : cartInfo.getAsJsonArray(str(app, "id"));
		if (countries == null) {
			StubServer.sendJson(ex, 200, error("No shop information for application " + p.get("id")));
			return;
		}
		JsonObject ret = ok();
		if (!byId) {
			ret.add("countries", countries);
		} else {
			JsonArray result = new JsonArray();
			String wanted = p.get("countryId");
			for (JsonElement e : countries) {
				JsonObject c = e.getAsJsonObject();
				if (str(c, "id").equals(wanted) || str(c, "iso2").equalsIgnoreCase(wanted)) {
					JsonObject country = c.deepCopy();
					country.remove("divisions");
					result.add(country);
				}
			}
			if (result.size() == 0)
				ret = fail("Unknown country " + wanted);
			ret.add("result", result);
		}
		StubServer.sendJson(ex, 200, GSON.toJson(ret));
	}

	// --- Promotions

	private static void promoCategories(HttpExchange ex, JsonObject user, Map<String, String> p) throws IOException {
		JsonObject app = ownApp(user, p.get("pri_application_id"));
		if (app == null) {
			StubServer.sendJson(ex, 200, error("Application " + p.get("pri_application_id") + " not found"));
			return;
		}
		JsonArray result = new JsonArray();
		for (JsonElement e : promoCats) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "pri_application_id").equals(str(app, "id")))
				result.add(c);
		}
		JsonObject ret = ok();
		ret.add("result", result);
		StubServer.sendJson(ex, 200, GSON.toJson(ret));
	}

	/** The application's promotions that are active and not deleted, by order_position. */
	private static List<JsonObject> activePromos(String appId) {
		List<JsonObject> ret = new ArrayList<JsonObject>();
		for (JsonElement e : promos) {
			JsonObject pr = e.getAsJsonObject();
			if (str(pr, "pri_application_id").equals(appId) && str(pr, "is_active").equals("1") && str(pr, "is_deleted").equals("0"))
				ret.add(pr);
		}
		Collections.sort(ret, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Integer.parseInt(str(a, "order_position")) - Integer.parseInt(str(b, "order_position"));
			}
		});
		return ret;
	}

	private static void activePromos(HttpExchange ex, JsonObject user, Map<String, String> p) throws IOException {
		JsonObject app = ownApp(user, p.get("pri_application_id"));
		if (app == null) {
			StubServer.sendJson(ex, 200, error("Application " + p.get("pri_application_id") + " not found"));
			return;
		}
		JsonArray result = new JsonArray();
		for (JsonObject pr : activePromos(str(app, "id")))
			result.add(pr);
		JsonObject ret = ok();
		ret.add("result", result);
		StubServer.sendJson(ex, 200, GSON.toJson(ret));
	}

	private static void promoUse(HttpExchange ex, JsonObject user, Map<String, String> p) throws IOException {
		String appId = p.get("pri_application_id") != null ? p.get("pri_application_id") : p.get("app_id");
		JsonObject app = ownApp(user, appId);
		JsonObject promo = null;
		if (app != null)
			for (JsonObject pr : activePromos(str(app, "id")))
				if (str(pr, "id").equals(p.get("promo_id")))
					promo = pr;
		if (promo == null) {
			StubServer.sendJson(ex, 200, error("Promotion " + p.get("promo_id") + " not found"));
			return;
		}
		if (str(promo, "is_loyalty_required").equals("1") && findCard(str(app, "id"), null, p.get("code")) == null) {
			StubServer.sendJson(ex, 200, error("This promotion needs a loyalty card"));
			return;
		}
		Map<String, String> use = new LinkedHashMap<String, String>(p);
		use.remove("access_token");
		use.put("user", str(user, "username"));
		use.put("created_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		synchronized (promoUses) {
			use.put("id", String.valueOf(promoUses.size() + 1));
			promoUses.add(use);
		}
		JsonObject ret = ok();
		ret.addProperty("id", use.get("id"));
		StubServer.sendJson(ex, 200, GSON.toJson(ret));
	}

	// --- Loyalty cards

	/** The stored card of the application with this e-mail (ignoring case) or this code. */
	private static Map<String, String> findCard(String appId, String email, String code) {
		synchronized (cards) {
			for (Map<String, String> c : cards)
				if (c.get("app_id").equals(appId) && (c.get("email").equalsIgnoreCase(email) || c.get("code").equals(code)))
					return c;
		}
		return null;
	}

	private static void loyaltyCard(HttpExchange ex, JsonObject user, Map<String, String> p) throws IOException {
		JsonObject app = ownApp(user, p.get("app_id"));
		String name = p.get("name") == null ? "" : p.get("name").trim();
		String email = p.get("email") == null ? "" : p.get("email").trim();
		String problem = null;
		if (app == null)
			problem = "Application " + p.get("app_id") + " not found";
		else if (name.length() == 0)
			problem = "The name is missing";
		else if (!EMAIL.matcher(email).matches())
			problem = "The e-mail address is not valid";
		if (problem != null) {
			JsonObject ret = fail(problem);
			ret.addProperty("code", "");
			StubServer.sendJson(ex, 200, GSON.toJson(ret));
			return;
		}
		String appId = str(app, "id");
		Map<String, String> card;
		synchronized (cards) {
			// A second registration with the same e-mail keeps the card and its code.
			card = findCard(appId, email, null);
			if (card == null) {
				card = new LinkedHashMap<String, String>();
				card.put("app_id", appId);
				card.put("code", String.format("%s%08d", appId, cards.size() + 1));
				cards.add(card);
			}
			card.put("name", name);
			card.put("surname", p.get("surname") == null ? "" : p.get("surname").trim());
			card.put("email", email);
			card.put("phone", p.get("phone") == null ? "" : p.get("phone").trim());
			card.put("user", str(user, "username"));
		}
		JsonObject ret = ok();
		ret.addProperty("code", card.get("code"));
		StubServer.sendJson(ex, 200, GSON.toJson(ret));
	}

	// --- Helpers

	private static JsonObject load(String name) throws IOException {
		return JsonParser.parseString(StubServer.readData(name)).getAsJsonObject();
	}

	/** A member as text; "" when missing or null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonObject ok() {
		JsonObject ret = new JsonObject();
		ret.addProperty("status", "ok");
		return ret;
	}

	private static JsonObject fail(String message) {
		JsonObject ret = new JsonObject();
		ret.addProperty("status", "error");
		ret.addProperty("error", message);
		return ret;
	}

	static String error(String message) {
		return GSON.toJson(fail(message));
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "&#10;");
	}
}
