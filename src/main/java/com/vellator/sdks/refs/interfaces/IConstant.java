/*
 * Shared key names: a preferences file name, the parameter and JSON keys exchanged with the
 * server, connection type labels, and a few other preference keys.
 */
package com.vellator.sdks.refs.interfaces;

public interface IConstant {

	//	Demais configurações
	public static final String PREFS_REFS = "persistentDataRefs";
	public static final String K_APPID = "appid";
	public static final String K_TOKEN= "token";
	public static final String K_URL = "url";
	public static final String K_TESTING = "testing";
	public static final String K_SYSTEM = "system";
	public static final String K_STATUS = "status";
	public static final String K_MORE_INFO = "more_info";
	public static final String K_LATITUDE = "lat"; 
	public static final String K_LONGITUDE = "lon";
	public static final String K_DEVICE_ID = "device_id";
	public static final String K_DATA = "data";
	public static final String K_USER_ID = "user_id";
	public static final String K_DATE = "date";
	/**
	 * Distinct from K_APPID: "app_id" and "appid" are separate keys, so use the one the other side
	 * expects.
	 */
	public static final String K_APP_ID = "app_id";
	public static final String K_CONNECTION = "conn"; 
	public final static String CONN_WIFI = "wifi";
	public final static String CONN_MOBILE = "mobile";


	public final static String PREFS_COUNTDOWN_REFS = "PREFS_COUNTDOWN_REFS";
	/**
	 * Same value as Context.MODE_PRIVATE, so it can stand in for that flag.
	 */
	public final static int MODE_PRIVATE = 0; 

	public final static String REG_FOR_NOTIF = "regForNotification";




	public final static String ELEM_TIME = "elemsDate";
}
