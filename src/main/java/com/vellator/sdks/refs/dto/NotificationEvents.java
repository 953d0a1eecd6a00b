/*
 * Plain data holder for one notification event: app and node ids, an int cType_id, an IP string, a
 * zone string, a float latitude and longitude, and an int events value. The accessors copy values
 * in and out with no checks, so unset numbers read as zero and unset strings as null.
 */
package com.vellator.sdks.refs.dto;

public class NotificationEvents {
	private long app_id;
	private long node_id;
	private int cType_id;
	private String IP;
	private String gmt_zone;
	private float lat;
	private float lon;
	private int events;

	public long getApp_id() {
		return app_id;
	}

	public void setApp_id(long app_id) {
		this.app_id = app_id;
	}

	public long getNode_id() {
		return node_id;
	}

	public void setNode_id(long node_id) {
		this.node_id = node_id;
	}

	public int getcType_id() {
		return cType_id;
	}

	public void setcType_id(int cType_id) {
		this.cType_id = cType_id;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		this.IP = iP;
	}

	public String getGmt_zone() {
		return gmt_zone;
	}

	public void setGmt_zone(String gmt_zone) {
		this.gmt_zone = gmt_zone;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLon() {
		return lon;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public int getEvents() {
		return events;
	}

	public void setEvents(int events) {
		this.events = events;
	}

}
