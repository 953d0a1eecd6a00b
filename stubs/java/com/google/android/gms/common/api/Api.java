/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api (not served by any Maven
 * registry the build uses): names an API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
	private String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
