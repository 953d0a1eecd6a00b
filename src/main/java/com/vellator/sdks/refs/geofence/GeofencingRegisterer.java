/*
 * Registers a list of geofences with the Google Play services location API and logs whether
 * monitoring started. registerGeofences stores the list and, if it is non-empty, builds and
 * connects a GoogleApiClient with this object as every callback. The add request is sent only from
 * onConnected, once the client is connected. Transitions are delivered as a broadcast to
 * GeofenceTransitionReceiver through a PendingIntent, and the outcome of the add call arrives in
 * onResult.
 */
package com.vellator.sdks.refs.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.List;

@SuppressLint("NewApi")
public class GeofencingRegisterer implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<Status> {

	public final String TAG = this.getClass().getName();
	private Context mContext;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Kept from registerGeofences until onConnected, which is where the list is actually
	 * submitted.
	 */
	private List<Geofence> geofencesToAdd;

	/**
	 * Set in onConnected; once set, createRequestPendingIntent returns it instead of building a
	 * new one.
	 */
	private PendingIntent mGeofencePendingIntent;

	public GeofencingRegisterer(Context c) {
		this.mContext = c;
	}

	public void registerGeofences(List<Geofence> list) {

		this.geofencesToAdd = list;

		// An empty list builds no client, so none of the callbacks below ever runs.
		if (this.geofencesToAdd.size() > 0) {
			this.mGoogleApiClient = new GoogleApiClient.Builder(this.mContext)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();

			this.mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.v(this.TAG, "Google play services connected");
		for (Geofence g : this.geofencesToAdd) {
			Log.v(this.TAG, "Geofence: " + g);
		}

		if (this.geofencesToAdd.size() > 0) {
			try {
				this.mGeofencePendingIntent = this.getRequestPendingIntent();

				PendingResult<Status> result = LocationServices.GeofencingApi
						.addGeofences(this.mGoogleApiClient, this.geofencesToAdd,
								this.mGeofencePendingIntent);

				// onResult receives the outcome once the add request completes.
				result.setResultCallback(this);

			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.v(this.TAG, "GoogleApiClient Connection Suspended");

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.v(this.TAG, "GoogleApiClient Connection Failed");

	}

	@Override
	public void onResult(Status status) {
		String s;
		if (status.isSuccess()) {
			s = "Success: We Are Monitoring Our Fences";
		} else {
			s = "Error: We Are NOT Monitoring Our Fences";
		}
		Log.v(this.TAG, s);

	}

	public PendingIntent getRequestPendingIntent() {
		return this.createRequestPendingIntent();
	}

	/**
	 * Otherwise builds a broadcast to GeofenceTransitionReceiver with request code 0 and
	 * FLAG_UPDATE_CURRENT, which reuses any matching existing PendingIntent and updates its extras
	 * instead of creating a second one.
	 */
	private PendingIntent createRequestPendingIntent() {
		if (null != this.mGeofencePendingIntent) {
			return this.mGeofencePendingIntent;
		} else {
			Intent intent = new Intent(this.mContext, GeofenceTransitionReceiver.class);
			return PendingIntent.getBroadcast(this.mContext, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

}
