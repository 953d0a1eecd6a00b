/*
 * Stand-in for Google Play services' internal geofence record (ParcelableGeofence), what
 * Geofence.Builder builds. Serializable so a fired transition can carry its fences in the intent
 * that GeofencingEvent.fromIntent reads.
 */
package com.google.android.gms.location;

import java.io.Serializable;

final class ParcelableGeofence implements Geofence, Serializable {
	private static final long serialVersionUID = 1L;

	private String mRequestId;
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private int mTransitionTypes;
	private long mExpirationDuration;

	ParcelableGeofence(String requestId, double latitude, double longitude, float radius, int transitionTypes,
			long expirationDuration) {
		mRequestId = requestId;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mTransitionTypes = transitionTypes;
		mExpirationDuration = expirationDuration;
	}

	@Override
	public String getRequestId() {
		return mRequestId;
	}

	@Override
	public double getLatitude() {
		return mLatitude;
	}

	@Override
	public double getLongitude() {
		return mLongitude;
	}

	@Override
	public float getRadius() {
		return mRadius;
	}

	@Override
	public int getTransitionTypes() {
		return mTransitionTypes;
	}

	@Override
	public String toString() {
		return "Geofence[" + mRequestId + " " + mLatitude + ", " + mLongitude + " " + mRadius + "m transitions="
				+ mTransitionTypes + " expires=" + mExpirationDuration + "]";
	}
}
