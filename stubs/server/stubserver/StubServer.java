/*
 * Replacement for the servers the app calls (its own backend, the refs and sets servers, the URL
 * shortener and the card gateway), on the JDK's com.sun.net.httpserver, listening on 127.0.0.1.
 * Each area registers its paths from its own class; the data comes from stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

	public static final int PORT = 8099;
	private static HttpServer server;

	/** Starts the server once; later calls return at once. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		AppBackend.register(s);
		SetsBackend.register(s);
		Shortener.register(s);
		Gateway.register(s);
		RefsBackend.register(s);
		s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		s.start();
		server = s;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Replacement server on http://127.0.0.1:" + PORT + "/");
	}

	/** The folder of the data files: stubs/data under the project root. */
	public static File dataDir() {
		return new File(System.getProperty("stubs.data", "stubs/data"));
	}

	public static String readData(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8);
	}

	/** Query string and, for POST/PUT with a form body, the form fields (form fields win). */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		parseInto(ex.getRequestURI().getRawQuery(), ret);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		String body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length() > 0 && (type == null || type.contains("x-www-form-urlencoded")))
			parseInto(body, ret);
		else if (body.length() > 0)
			ret.put("_body", body);
		return ret;
	}

	private static void parseInto(String raw, Map<String, String> into) {
		if (raw == null || raw.length() == 0)
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	public static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void sendJson(HttpExchange ex, int code, String json) throws IOException {
		send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The number in s, 0 when there is none. */
	static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
