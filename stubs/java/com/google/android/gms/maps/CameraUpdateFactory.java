/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (not served by
 * any Maven registry the build uses).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}

	/**
	 * bounds and padding are dropped, giving no centre and zoom 0; Play services fits the camera
	 * to the bounds.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, 0);
	}
}
