/*
 * Static client sharing one accessToken across all callers. Every call goes through buildUrl and
 * withToken, except postAuthorize, then through send, which creates its own HTTP client per
 * request. makeRequest blocks the calling thread and returns whether the answer was 2xx. get, post
 * and put each start a thread through sendAsync and answer on the main thread. init must run, and
 * succeed, before calls are sent with a token.
 */
package com.jalmenia.appid8083.utils.net;

import android.os.Handler;
import android.os.Looper;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.utils.Delegate;
import com.jalmenia.appid8083.utils.Pair;
import com.jalmenia.appid8083.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the app backend (R.string.cloud_url). init signs in with the OAuth password grant;
 * every later call carries the token as the access_token parameter (query for GET, form field for
 * POST and PUT) unless the caller already put one. The body is written to the given Writer
 * whatever the HTTP code; the asynchronous calls report to their Delegate on the main thread.
 */
public class CloudClient {
	private static final String TOKEN_PARAM = "access_token";
	/**
	 * Written by init and read by withToken on any thread.
	 */
	private static String accessToken;
	/**
	 * Posts delegate callbacks to the main thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/** HTTP status and body of one exchange. */
	private static class Reply {
		int status;
		String body;
	}

	/**
	 * Synchronous sign-in: the token is kept on a 200 answer; any other answer or error leaves it
	 * null.
	 */
	public static void init(String user, String password) {
		// Cleared first so a failed sign-in leaves no old token, and so withToken adds none to
		// this sign-in request.
		accessToken = null;
		ArrayList<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
		params.add(new Pair<String, Object>("grant_type", "password"));
		params.add(new Pair<String, Object>("username", user));
		params.add(new Pair<String, Object>("password", password));
		CharArrayWriter writer = new CharArrayWriter();
		try {
			// A 2xx answer without an access_token field throws JSONException, caught below, and
			// the token stays null.
			if (makeRequest("POST", "oauth/token", params, writer))
				accessToken = new JSONObject(writer.toString()).getString(TOKEN_PARAM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getAccessToken() {
		return accessToken;
	}

	/**
	 * Runs on the calling thread. Returns true for a 2xx answer.
	 */
	public static boolean makeRequest(String method, String path, List<Pair<String, Object>> params, Writer out)
			throws ClientProtocolException, IOException {
		Reply reply = send(method, buildUrl(path), withToken(params), out);
		// e.g. 200 or 204 give true, 302 or 404 give false.
		return reply.status / 100 == 2;
	}

	public static void get(String path, List<Pair<String, Object>> params, Writer out, Delegate delegate) {
		sendAsync("GET", buildUrl(path), withToken(params), out, delegate);
	}

	public static void post(String path, List<Pair<String, Object>> params, Writer out, Delegate delegate) {
		sendAsync("POST", buildUrl(path), withToken(params), out, delegate);
	}

	public static void put(String path, List<Pair<String, Object>> params, Writer out, Delegate delegate) {
		sendAsync("PUT", buildUrl(path), withToken(params), out, delegate);
	}

	/**
	 * Posts the params as a form to a full URL (the card gateway), without the backend token.
	 */
	public static void postAuthorize(String url, List<Pair<String, Object>> params, Writer out, Delegate delegate) {
		sendAsync("POST", url, params, out, delegate);
	}

	private static String buildUrl(String path) {
		String base = Utils.getContext().getString(R.string.cloud_url);
		// "base/" with "/x" drops one slash, "base" with "x" adds one, and exactly one slash is
		// passed through.
		if (base.endsWith("/") && path.startsWith("/"))
			return base + path.substring(1);
		if (!base.endsWith("/") && !path.startsWith("/"))
			return base + "/" + path;
		return base + path;
	}

	/**
	 * A copy of params with the token added when there is one and the caller gave none.
	 */
	private static List<Pair<String, Object>> withToken(List<Pair<String, Object>> params) {
		ArrayList<Pair<String, Object>> ret = new ArrayList<Pair<String, Object>>();
		boolean hasToken = false;
		if (params != null) {
			for (Pair<String, Object> p : params) {
				// A caller's own access_token is kept and no second one is added.
				if (TOKEN_PARAM.equals(p.first))
					hasToken = true;
				ret.add(p);
			}
		}
		if (!hasToken && accessToken != null)
			ret.add(new Pair<String, Object>(TOKEN_PARAM, accessToken));
		return ret;
	}

	private static Reply send(String method, String url, List<Pair<String, Object>> params, Writer out)
			throws ClientProtocolException, IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Pair<String, Object> p : params)
				pairs.add(new BasicNameValuePair(p.first, p.second == null ? "" : p.second.toString()));
		}

		HttpRequestBase request;
		if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
			// POST and PUT carry the pairs as a UTF-8 form body; every other method puts them in
			// the query string.
			request = "POST".equalsIgnoreCase(method) ? new HttpPost(url) : new HttpPut(url);
			((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} else {
			if (!pairs.isEmpty())
				url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, "UTF-8");
			request = new HttpGet(url);
		}

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			Reply reply = new Reply();
			reply.status = response.getStatusLine().getStatusCode();
			// An answer with no entity gives an empty body rather than null.
			reply.body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			// Written whatever the status, so out also gets the body of error answers.
			if (out != null) {
				out.write(reply.body);
				out.flush();
			}
			return reply;
		} finally {
			// Each request uses its own client, shut down here even when execute throws.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends on a new thread; the delegate, when given, gets the body on a 2xx answer and an
	 * exception otherwise (HttpResponseException carrying the status code and body).
	 */
	private static void sendAsync(final String method, final String url, final List<Pair<String, Object>> params,
			final Writer out, final Delegate delegate) {
		new Thread() {
			@Override
			public void run() {
				Exception error = null;
				String body = null;
				try {
					Reply reply = send(method, url, params, out);
					body = reply.body;
					// A non-2xx answer becomes an HttpResponseException with the status code and
					// the body as its message; out has already received that body.
					if (reply.status / 100 != 2)
						error = new HttpResponseException(reply.status, reply.body);
				} catch (Exception e) {
					error = e;
				}
				// With no delegate, the result and any error are dropped.
				if (delegate != null) {
					final Exception fError = error;
					final String fBody = body;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// url is the one passed in, so for GET the delegate sees it without
							// the query string that send appended.
							if (fError == null)
								delegate.onSuccess(url, fBody);
							else
								delegate.onError(url, fError);
						}
					});
				}
			}
		}.start();
	}
}
