/*
 * Describes a circular geofence by id, center and radius, with no setters. toGeofence converts it
 * into a Play services Geofence that reports both enter and exit, never expires, and carries the
 * id as its request id.
 */
package com.vellator.sdks.refs.geofence;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

public class SimpleGeofence {

	private String id;
	private LatLng coordinates;
	private float fenceRadius;

	public SimpleGeofence(String id, LatLng latlng, float radius){
		this.id = id;
		this.coordinates = latlng;
		this.fenceRadius = radius;
	}

	public String getId(){
		return this.id;
	}
	
	public LatLng getCoordinates(){
		return this.coordinates;
	}
	
	public float getFenceRadius(){
		return this.fenceRadius;
	}
	
	/**
	 * The radius is passed to setCircularRegion in metres.
	 */
	public Geofence toGeofence(){

		return new Geofence.Builder()
				.setCircularRegion(this.getCoordinates().latitude,
						this.getCoordinates().longitude, 
						this.getFenceRadius())
				
				.setRequestId(this.getId())
				
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
						| Geofence.GEOFENCE_TRANSITION_EXIT)
						
				.setExpirationDuration(
						Geofence.NEVER_EXPIRE)
						
				.build();
	}
}
