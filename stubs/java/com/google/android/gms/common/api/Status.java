/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Status (not served by any
 * Maven registry the build uses): the result code of a call; 0 or less is success.
 */
package com.google.android.gms.common.api;

public final class Status {
	private int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public boolean isSuccess() {
		return mStatusCode <= 0;
	}
}
