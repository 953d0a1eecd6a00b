/*
 * getShortUrl builds a GET URL from the login, API key and long URL, each URL-encoded. It sends
 * the request with a client created and shut down within the call, and reads the JSON answer. The
 * call blocks, so it must run off the main thread.
 */
package com.jalmenia.appid8083.utils.net;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Client of the bit.ly v3 shorten call at R.string.bitly_url.
 */
public class BitlyAndroid {
	private String login;
	private String apiKey;

	public BitlyAndroid(String login, String apiKey) {
		this.login = login;
		this.apiKey = apiKey;
	}

	/**
	 * Returns data.url of the answer. An answer whose status_code is not 200 (a bad login, a
	 * missing or invalid URL) throws an Exception carrying its status_txt.
	 */
	public String getShortUrl(String longUrl) throws Exception {
		// "v3/shorten" is appended directly, so bitly_url must end with "/". URL-encoding keeps an
		// "&" in longUrl as %26 inside its own parameter.
		String url = Utils.getContext().getString(R.string.bitly_url) + "v3/shorten"
				+ "?login=" + URLEncoder.encode(login, "UTF-8")
				+ "&apiKey=" + URLEncoder.encode(apiKey, "UTF-8")
				+ "&longUrl=" + URLEncoder.encode(longUrl, "UTF-8");
		DefaultHttpClient client = new DefaultHttpClient();
		String body;
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			body = EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// In finally, so the connection is released even when execute throws.
			client.getConnectionManager().shutdown();
		}
		JSONObject json = new JSONObject(body);
		// A body without status_code makes getInt throw a JSONException instead of this Exception.
		if (json.getInt("status_code") != 200)
			throw new Exception("bit.ly: " + json.getInt("status_code") + " " + json.optString("status_txt"));
		return json.getJSONObject("data").getString("url");
	}
}
