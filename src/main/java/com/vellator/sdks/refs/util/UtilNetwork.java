/*
 * Looks up the currently active network through the system connectivity service and reports on it,
 * either as a yes/no availability flag or as a short text label for its kind. Both public methods
 * share the private lookup and guard against it finding no active network. For the label, Wi-Fi is
 * checked first, and any other network is then classified by its subtype code.
 */
package com.vellator.sdks.refs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class UtilNetwork {

	//**********************************************  CLASS CONSTS  *******************************************

	private static final String WIFI		= "WIFI"	;
	private static final String GPRS		= "GPRS"	;
	private static final String EDGE		= "EDGE"	;
	private static final String UMTS		= "UMTS"	;
	private static final String CDMA		= "CDMA"	;
	private static final String EVDO0		= "EVDO-0"	;
	private static final String EVDOA		= "EVDO-A"	;
	private static final String EVDOB		= "EVDO-B"	;
	private static final String RTT			= "1XRTT"	;
	private static final String HSDPA		= "HSDPA"	;
	private static final String HSUPA		= "HSUPA"	;
	private static final String HSPA		= "HSPA"	;
	private static final String IDEN		= "IDEN"	;
	private static final String LTE			= "LTE"		;
	private static final String EHRDP		= "EHRDP"	;
	private static final String HSPAP		= "HSPA+"	;
	private static final String UNKNOWN		= "Unknown"	;
	
	//*************************************** MULTIPLE OPERATIONS **************************************************
	
	private static NetworkInfo getNetworkInfo(Context cntxt)
	{
		// getActiveNetworkInfo returns null when no default network is active, so callers must
		// check the result before using it.
		ConnectivityManager cm = (ConnectivityManager) cntxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
	
	//***************************************** SIMPLE OPERATIONS ***************************************************
	
	/**
	 * This method gets the network connectivity activity.
	 * @param cntxt	Context owner of the connection to be requested.
	 * @return	isAvailable	Boolean value whether the connection is available or not.
	 */
	public static boolean isNetworkAvailable(Context cntxt)
	{
		NetworkInfo ni = getNetworkInfo(cntxt);
		// The null check runs first, so having no active network gives false instead of throwing.
		return ni != null && ni.isConnected();
	}
	
	/**
	 * This method gets the network connection type.
	 * @param cntxt	Context owner of the connection to be requested.
	 * @return	connectionType	Info about the connection type.
	 */
	public static String getConnectionType(Context cntxt)
	{
		// An empty string means there is no active network, as distinct from "Unknown", which
		// means a network whose subtype is not listed below.
		String type = "";
		NetworkInfo ni = getNetworkInfo(cntxt);
		if(ni == null)
			return type;
		// Every network type other than Wi-Fi, not only mobile ones, falls through to the subtype
		// switch.
		if(ni.getType() == ConnectivityManager.TYPE_WIFI)
			return WIFI;
		// For example, a subtype of TelephonyManager.NETWORK_TYPE_LTE yields "LTE", and
		// NETWORK_TYPE_EHRPD yields "EHRDP".
		switch (ni.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			type = RTT;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			type = CDMA;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			type = EDGE;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			type = EHRDP;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			type = EVDO0;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			type = EVDOA;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			type = EVDOB;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			type = GPRS;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			type = HSDPA;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			type = HSPA;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			type = HSPAP;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			type = HSUPA;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			type = IDEN;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			type = LTE;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			type = UMTS;
			break;
		// Any subtype code not matched above, including a zero or unrecognised value, returns
		// "Unknown".
		default:
			type = UNKNOWN;
			break;
		}
		return type;
	}	
	
}
