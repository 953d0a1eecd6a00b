/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices (not served by
 * any Maven registry the build uses): the location API for GoogleApiClient.Builder.addApi and the
 * GeofencingApi stand-in.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
	public static final Api API = new Api("LocationServices.API");
	public static final GeofencingApi GeofencingApi = new GeofencingApi();

	private LocationServices() {
	}
}
