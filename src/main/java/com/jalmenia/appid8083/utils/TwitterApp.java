/*
 * Wraps a Twitter client whose access token lives in private preferences. The constructor restores
 * a stored token, so an earlier sign-in still works for updateStatus. authorize fetches and stores
 * a new token on a worker thread, then sends a message to mHandler. mHandler calls mListener on
 * the main thread, so setListener must come before authorize finishes.
 */
package com.jalmenia.appid8083.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.twitter.standin.Twitter;

/**
 * Twitter client of the share dialog. The access token is kept in the "twitter" preferences:
 * authorize signs in, stores it and hands the pending tweet to the listener's onComplete (onError
 * when the sign-in fails); updateStatus posts with it.
 */
public class TwitterApp {
	private static final String PREFS_NAME = "twitter";
	private static final String KEY_TOKEN = "access_token";

	private Twitter mTwitter;
	private SharedPreferences mPrefs;
	private TwDialogListener mListener;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public TwitterApp(Context context, String consumerKey, String secretKey) {
		mTwitter = new Twitter(consumerKey, secretKey);
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = mPrefs.getString(KEY_TOKEN, null);
		// Without a stored token the client has none until authorize succeeds.
		if (token != null)
			mTwitter.setOAuthAccessToken(token);
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		// Reads the preferences each time, so a token stored by authorize counts at once.
		return mPrefs.getString(KEY_TOKEN, null) != null;
	}

	/**
	 * Blocking: call it off the main thread.
	 */
	public void updateStatus(String status) throws Exception {
		mTwitter.updateStatus(status);
	}

	/**
	 * Signs in on a new thread; the listener is called on the main thread.
	 */
	public void authorize(final String tweet) {
		new Thread() {
			@Override
			public void run() {
				// 0 means signed in; 1 means the sign-in failed.
				int what = 0;
				try {
					String token = mTwitter.getOAuthAccessToken();
					// commit writes synchronously, which is fine here on the worker thread.
					mPrefs.edit().putString(KEY_TOKEN, token).commit();
				} catch (Exception e) {
					e.printStackTrace();
					what = 1;
				}
				// The tweet rides along as the message's obj, so onComplete receives the text that
				// was waiting to be posted.
				mHandler.sendMessage(mHandler.obtainMessage(what, tweet));
			}
		}.start();
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the main thread whatever thread built
	 * this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				mListener.onError("Error getting access token");
			else
				mListener.onComplete((String) msg.obj);
		}
	};
}
