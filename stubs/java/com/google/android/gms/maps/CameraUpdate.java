/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (not served by any
 * Maven registry the build uses): what CameraUpdateFactory was asked for, so a test can read the
 * camera move the GoogleMap stand-in recorded. Either a centre and zoom or bounds and padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private LatLng mLatLng;
	private float mZoom;
	private LatLngBounds mBounds;
	private int mPadding;

	CameraUpdate(LatLng latLng, float zoom, LatLngBounds bounds, int padding) {
		mLatLng = latLng;
		mZoom = zoom;
		mBounds = bounds;
		mPadding = padding;
	}

	public LatLng getLatLng() {
		return mLatLng;
	}

	public float getZoom() {
		return mZoom;
	}

	public LatLngBounds getBounds() {
		return mBounds;
	}

	public int getPadding() {
		return mPadding;
	}
}
