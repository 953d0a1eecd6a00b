/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (not served by any Maven
 * registry the build uses). Draws nothing and loads no tiles: it records the markers added, the
 * camera updates asked for, so a test can read them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private List<CameraUpdate> mCameraUpdates = new ArrayList<CameraUpdate>();

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	/**
	 * Only kept, never applied; Play services moves the camera.
	 */
	public void animateCamera(CameraUpdate update) {
		mCameraUpdates.add(update);
	}

	/** There is no location layer to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/**
	 * Stand-in only: the markers added so far, in order.
	 */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	/**
	 * Stand-in only: the camera updates asked for so far, in order.
	 */
	public List<CameraUpdate> getCameraUpdates() {
		return mCameraUpdates;
	}
}
