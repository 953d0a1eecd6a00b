/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.DialogError (the old SDK, not served
 * by any Maven registry the build uses): a Facebook dialog that could not load.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	/**
	 * errorCode and failingUrl are dropped; the SDK's class keeps them for getErrorCode and
	 * getFailingUrl.
	 */
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
