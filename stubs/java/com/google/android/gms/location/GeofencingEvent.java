/*
 * Stand-in for Google Play services' com.google.android.gms.location.GeofencingEvent (not served by
 * any Maven registry the build uses): reads a transition from the intent extras that
 * GeofencingApi.fireTransition (the stand-in's way to make a transition happen) puts there.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
	static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
	static final String EXTRA_ERROR_CODE = "gms_error_code";

	private int mErrorCode;
	private int mTransition;
	private List<Geofence> mTriggeringGeofences;

	private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
		mErrorCode = errorCode;
		mTransition = transition;
		mTriggeringGeofences = triggeringGeofences;
	}

	@SuppressWarnings("unchecked")
	public static GeofencingEvent fromIntent(Intent intent) {
		// A null intent throws NullPointerException here; Play services returns null for it.
		return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1),
				(ArrayList<Geofence>) intent.getSerializableExtra(EXTRA_GEOFENCE_LIST));
	}

	public boolean hasError() {
		return mErrorCode != -1;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * One of the Geofence.GEOFENCE_TRANSITION_ values, or -1 when the intent holds no transition.
	 */
	public int getGeofenceTransition() {
		return mTransition;
	}

	/**
	 * The fences that triggered, or null when the intent holds none.
	 */
	public List<Geofence> getTriggeringGeofences() {
		return mTriggeringGeofences;
	}
}
