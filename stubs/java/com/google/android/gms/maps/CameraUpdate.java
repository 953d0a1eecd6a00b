/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (not served by any
 * Maven registry the build uses): what CameraUpdateFactory was asked for, so a test can read the
 * camera move the GoogleMap stand-in recorded: a centre and zoom (none for a move to bounds).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private LatLng mLatLng;
	private float mZoom;

	CameraUpdate(LatLng latLng, float zoom) {
		mLatLng = latLng;
		mZoom = zoom;
	}

	public LatLng getLatLng() {
		return mLatLng;
	}

	public float getZoom() {
		return mZoom;
	}
}
