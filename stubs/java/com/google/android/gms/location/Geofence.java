/*
 * Stand-in for Google Play services' com.google.android.gms.location.Geofence and its Builder (not
 * served by any Maven registry the build uses): a circular region with a request id and the
 * transitions it is watched for.
 */
package com.google.android.gms.location;

public interface Geofence {
	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	public static final int GEOFENCE_TRANSITION_DWELL = 4;
	public static final long NEVER_EXPIRE = -1L;

	public String getRequestId();

	public double getLatitude();

	public double getLongitude();

	public float getRadius();

	public int getTransitionTypes();

	public static final class Builder {
		private String mRequestId;
		private double mLatitude;
		private double mLongitude;
		private float mRadius;
		private int mTransitionTypes;
		private long mExpirationDuration;

		public Builder setRequestId(String requestId) {
			mRequestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			mLatitude = latitude;
			mLongitude = longitude;
			mRadius = radius;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			mTransitionTypes = transitionTypes;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			mExpirationDuration = durationMillis;
			return this;
		}

		/**
		 * Builds whatever was set; Play services throws IllegalArgumentException when the request
		 * id, region, transition types or expiration is missing.
		 */
		public Geofence build() {
			return new ParcelableGeofence(mRequestId, mLatitude, mLongitude, mRadius, mTransitionTypes,
					mExpirationDuration);
		}
	}
}
