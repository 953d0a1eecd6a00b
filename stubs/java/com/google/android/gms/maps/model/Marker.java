/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (not served by any
 * Maven registry the build uses): a marker added to the GoogleMap stand-in.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng mPosition;
	private String mTitle;

	public Marker(MarkerOptions options) {
		mPosition = options.getPosition();
		mTitle = options.getTitle();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}
}
