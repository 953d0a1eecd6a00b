/*
 * Has no setters, so its two fields are only ever set by Gson writing the private fields directly.
 */
package com.vellator.sdks.refs.dto;

/**
 * Location of a Sets object, read by Gson from the object's more_info text, e.g.
 * {"lat":41.38,"lon":2.17}. Absent keys read as 0.
 */
public class LocFence {
	private double lat;
	private double lon;

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

}
