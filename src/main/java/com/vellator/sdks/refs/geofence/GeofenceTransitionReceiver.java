/*
 * Unpacks the geofencing broadcast and stops after logging the code of an error event. For an
 * enter transition it forwards every triggering fence to Refs, one call per fence.
 */
package com.vellator.sdks.refs.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.vellator.sdks.refs.Refs;

/**
 * Target of the PendingIntent that GeofencingRegisterer hands to the geofencing API. Each fence
 * entered is reported to Refs by its request id, the Sets object id. Exits are ignored.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {

	private static final String TAG = "GeofenceTransitionReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		if (event.hasError()) {
			Log.e(TAG, "Geofencing event error: " + event.getErrorCode());
			return;
		}

		// Any transition other than enter, whether exit or dwell, leaves without a call.
		if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
			for (Geofence geofence : event.getTriggeringGeofences()) {
				Log.v(TAG, "Entered geofence: " + geofence.getRequestId());
				// Request ids must be numeric strings. Long.parseLong throws on any other id,
				// which ends onReceive before the remaining fences are reported.
				Refs.enterGeofenceRegion(Long.parseLong(geofence.getRequestId()));
			}
		}
	}
}
