// Stand-in for the Twitter service behind com.jalmenia.appid8083.utils.TwitterApp (OAuth sign-in and
// status updates). No network: it issues access tokens and records the statuses posted.
// Test hooks: getPosts(), setPostFailing(boolean), reset().
package com.twitter.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Twitter {
	private static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	private static volatile boolean postFailing;
	private static int issued;

	private String accessToken;

	/**
	 * Key and secret are ignored; Twitter rejects unknown consumer credentials.
	 */
	public Twitter(String consumerKey, String consumerSecret) {
	}

	/** Signs the user in and returns the new access token. */
	public String getOAuthAccessToken() throws Exception {
		synchronized (Twitter.class) {
			accessToken = "twitter-token-" + (++issued);
		}
		return accessToken;
	}

	public void setOAuthAccessToken(String token) {
		accessToken = token;
	}

	public void updateStatus(String status) throws Exception {
		if (accessToken == null)
			throw new Exception("Twitter: not signed in");
		if (postFailing)
			throw new Exception("Twitter: status update failed");
		// Duplicates are kept; Twitter refuses repeating a recent status.
		posts.add(status);
	}

	/** The statuses posted so far, oldest first. */
	public static List<String> getPosts() {
		return posts;
	}

	public static void setPostFailing(boolean failing) {
		postFailing = failing;
	}

	public static void reset() {
		posts.clear();
		postFailing = false;
	}
}
