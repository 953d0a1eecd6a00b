/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (not served by
 * any Maven registry the build uses). The stand-in calls finish at once, so the result is already
 * there and setResultCallback hands it to the callback straight away.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		// Runs inline, before setResultCallback returns; Play services posts the callback to the
		// main thread.
		callback.onResult(mResult);
	}
}
