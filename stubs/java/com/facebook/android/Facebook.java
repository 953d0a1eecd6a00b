/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.Facebook (the old SDK, not served by
 * any Maven registry the build uses). Reaches no network: authorize signs in at once with a token
 * of its own that is valid for 60 days, and dialog answers its listener as a completed dialog with
 * a post id. The last dialog's action and parameters and the number of sign-ins are kept for tests.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	private static final long TOKEN_LIFE = 60L * 24 * 60 * 60 * 1000;

	private static int sAuthorizeCount;
	private static int sPostCount;
	private static String sLastDialogAction;
	private static Bundle sLastDialogParameters;

	private String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * A token that has not expired (an expiry of 0 never expires).
	 */
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * activity and permissions are ignored, and onComplete runs before authorize returns, while
	 * the SDK signs the user in through the activity for these permissions.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		synchronized (Facebook.class) {
			sAuthorizeCount++;
		}
		mAccessToken = "standin-" + mAppId + "-" + Long.toHexString(System.currentTimeMillis());
		mAccessExpires = System.currentTimeMillis() + TOKEN_LIFE;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFE / 1000));
		listener.onComplete(values);
	}

	/**
	 * context is unused, and onComplete runs before dialog returns, while the SDK shows the dialog
	 * and answers only once the user acts.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		String postId;
		synchronized (Facebook.class) {
			sLastDialogAction = action;
			sLastDialogParameters = new Bundle(parameters);
			postId = mAppId + "_" + (++sPostCount);
		}
		Bundle values = new Bundle();
		values.putString("post_id", postId);
		listener.onComplete(values);
	}

	/**
	 * Stand-in only: how many times authorize signed in.
	 */
	public static synchronized int getAuthorizeCount() {
		return sAuthorizeCount;
	}

	/**
	 * Stand-in only: the action of the last dialog, e.g. "feed", or null.
	 */
	public static synchronized String getLastDialogAction() {
		return sLastDialogAction;
	}

	/**
	 * Stand-in only: a copy of the last dialog's parameters, or null.
	 */
	public static synchronized Bundle getLastDialogParameters() {
		return sLastDialogParameters;
	}
}
