/*
 * Replacement for the bit.ly URL shortener (API v3), under /bitly/:
 * GET v3/shorten?login&apiKey&longUrl gives a short URL on this server, GET s/<code> redirects to
 * the long URL. Accounts from stubs/data/shortener.json; the mapping is kept while the server runs.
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
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Shortener {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static JsonArray accounts;
	private static final Map<String, String> byCode = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> byUrl = new ConcurrentHashMap<String, String>();

	public static void register(HttpServer s) throws IOException {
		accounts = JsonParser.parseString(StubServer.readData("shortener.json")).getAsJsonObject().getAsJsonArray("accounts");
		s.createContext("/bitly/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath().substring("/bitly/".length());
				if (path.equals("v3/shorten"))
					shorten(ex, StubServer.params(ex));
				else if (path.startsWith("s/") && byCode.containsKey(path.substring(2))) {
					ex.getResponseHeaders().set("Location", byCode.get(path.substring(2)));
					StubServer.send(ex, 301, "text/plain", new byte[0]);
				} else
					StubServer.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		});
	}

	private static void shorten(HttpExchange ex, Map<String, String> p) throws IOException {
		boolean known = false;
		for (JsonElement e : accounts) {
			JsonObject a = e.getAsJsonObject();
			if (AppBackend.str(a, "login").equals(p.get("login")) && AppBackend.str(a, "apiKey").equals(p.get("apiKey")))
				known = true;
		}
		String longUrl = p.get("longUrl");
		String problem = null;
		if (!known)
			problem = "INVALID_LOGIN";
		else if (longUrl == null || longUrl.length() == 0)
			problem = "MISSING_ARG_URI";
		else if (!longUrl.startsWith("http://") && !longUrl.startsWith("https://"))
			problem = "INVALID_URI";
		JsonObject ret = new JsonObject();
		if (problem != null) {
			ret.addProperty("status_code", 500);
			ret.addProperty("status_txt", problem);
			ret.add("data", new JsonArray());
		} else {
			String code;
			boolean isNew = false;
			synchronized (byUrl) {
				code = byUrl.get(longUrl);
				if (code == null) {
					isNew = true;
					do {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < 7; i++)
							sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
						code = sb.toString();
					} while (byCode.containsKey(code));
					byUrl.put(longUrl, code);
					byCode.put(code, longUrl);
				}
			}
			JsonObject data = new JsonObject();
			// The short URL points back at this server, unlike bit.ly, whose short links are on
			// its own domain, so the s/<code> redirect is answered here as well.
			data.addProperty("url", "http://127.0.0.1:" + StubServer.PORT + "/bitly/s/" + code);
			data.addProperty("hash", code);
			data.addProperty("long_url", longUrl);
			data.addProperty("new_hash", isNew ? 1 : 0);
			ret.addProperty("status_code", 200);
			ret.addProperty("status_txt", "OK");
			ret.add("data", data);
		}
		// Every answer is JSON. bit.ly v3 also honoured a format parameter (txt or xml), but this
		// code ignores it.
		StubServer.sendJson(ex, 200, AppBackend.GSON.toJson(ret));
	}
}
