/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not served by
 * any Maven registry the build uses): why a GoogleApiClient could not connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
	private int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
