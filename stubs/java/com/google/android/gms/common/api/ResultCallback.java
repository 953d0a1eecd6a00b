/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback (not served by
 * any Maven registry the build uses).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	public void onResult(R result);
}
