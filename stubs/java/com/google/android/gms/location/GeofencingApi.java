/*
 * Stand-in for Google Play services' com.google.android.gms.location.GeofencingApi, reached as
 * LocationServices.GeofencingApi (not served by any Maven registry the build uses). Nothing watches
 * the device's position: the fences and the PendingIntent given to addGeofences are kept, and
 * fireTransition (stand-in only, for tests) sends that PendingIntent with the transition the way
 * Play services would.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
	// By request id: adding a fence with a known id replaces it, as in the library.
	private Map<String, Geofence> mGeofences = new LinkedHashMap<String, Geofence>();
	private PendingIntent mPendingIntent;
	private Context mContext;

	GeofencingApi() {
	}

	/**
	 * Throws IllegalStateException when the client is not connected yet, as the library does.
	 */
	public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
			PendingIntent pendingIntent) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		for (Geofence geofence : geofences)
			mGeofences.put(geofence.getRequestId(), geofence);
		// One PendingIntent for all fences: a later call redirects earlier fences too, whereas
		// Play services keeps each fence's own PendingIntent.
		mPendingIntent = pendingIntent;
		mContext = client.getContext();
		// Always success; Play services can answer with a failure status, such as when location is
		// off.
		return new PendingResult<Status>(new Status(0));
	}

	/**
	 * Stand-in only: the fences being watched, in the order they were first added.
	 */
	public synchronized List<Geofence> getGeofences() {
		return new ArrayList<Geofence>(mGeofences.values());
	}

	/**
	 * Stand-in only: the PendingIntent transitions are sent to, or null.
	 */
	public synchronized PendingIntent getPendingIntent() {
		return mPendingIntent;
	}

	/**
	 * Stand-in only: the device makes the transition for the watched fences with these request
	 * ids. Sends the kept PendingIntent with the extras GeofencingEvent.fromIntent reads and returns
	 * those extras as an Intent. Unknown ids are left out; throws IllegalStateException when no
	 * fences were added.
	 */
	public synchronized Intent fireTransition(int transition, String... requestIds) {
		if (mPendingIntent == null)
			throw new IllegalStateException("no geofences added");
		ArrayList<Geofence> triggering = new ArrayList<Geofence>();
		for (String id : requestIds) {
			if (mGeofences.containsKey(id))
				triggering.add(mGeofences.get(id));
		}
		Intent extras = new Intent();
		extras.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
		extras.putExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, triggering);
		try {
			mPendingIntent.send(mContext, 0, extras);
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		return extras;
	}
}
