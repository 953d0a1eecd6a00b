/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.FacebookError (the old SDK, not
 * served by any Maven registry the build uses): an error Facebook answered.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
