package com.vellator.sdks.refs.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Miscellaneous helper methods: time, logging, encoding, ids and MAC address.
 */
public class Utilities {

	//************************ PRIVATE CONSTANTS **************************************

	/**
	 * Debug boolean var. It will be show all the messages through logcat, if it is true.
	 */
	private final static boolean _DEBUG	= false;

	/**
	 * Debug label.
	 */
	private final static String TAG 	= "REFS_UTILITIES";

	/**
	 * Status of the log.
	 */
	private static boolean _LOG = false;

	/**
	 * Limit of the user.
	 */
	private static long LIM_MAX_USER = 89999999999L
			, LIM_MIN_USER = 10000000000L
			;

	/**
	 * To keep the limit on the MAC length. 12 is normal on many devices.
	 * Set lower if necessary.
	 */
	private static int MIN_MAC_LENGTH = 12;

	//****************************  METHODS *******************************************

	/**
	 * Get the current time in Unix timeStamp
	 * Date and time (seconds since January 1, 1970).
	 * @return long Unix Time Stamp
	 */
	public static long getTimeStamp() {
		long 		ts 		;
		//we obtain the actual time
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// Millis to whole seconds, truncated. The epoch value does not depend on the time zone.
		ts = cal.getTimeInMillis() / 1000;
		return ts;
	}

	/**
	 * This method brings the current time zone offset.
	 */
	public static String getTimeZoneOffset() {

		String offsetTz = "";

		TimeZone tz = TimeZone.getDefault();
		Timestamp ts = new Timestamp(Calendar.getInstance(TimeZone.getDefault()).getTime().getTime());
		// Example: UTC-03:30 gives -210.
		int offsetInMinutes = tz.getOffset(ts.getTime()) / 1000 / 60;

		int mul = offsetInMinutes < 0 ? -1 : 1;

		// Division truncates toward zero for the hours, and mul makes the minutes positive.
		// Example: -210 gives "GMT-03:00" plus 30, i.e. "GMT-03:30".
		offsetTz = String.format("GMT%1$+03d:%2$02d", offsetInMinutes / 60
				, (mul * offsetInMinutes) % 60);

		outLog(TAG , "Offset of this time zone is " + offsetTz);

		//GMT+03:00
		return offsetTz;
	}

	/**
	 * Show and message if debug enabled.
	 * @param str String message to show.
	 */
	public static void outPrint(String str) {
		if(_DEBUG)
			System.out.println(TAG+": "+str);
	}

	/**
	 * Show and log if debug enabled.
	 * @param logTag log tag to be seen on logcat.
	 * @param logMsg message to be printed on logcat.
	 */
	public static void outLog(String logTag, String logMsg) {
		// Toggled at runtime by setLogStatus.
		if(_LOG)
			Log.d(logTag, logMsg);
	}

	/**
	 * This method encodes the received object
	 * using UTF-8.
	 * @param object Text to encode.
	 * @return Encoded text, or null if the encoding fails.
	 */
	public String encodeObject(String object){
		// Stays null if encoding throws.
		String object_encoded = null;
		try {
			object_encoded = URLEncoder.encode(object,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return object_encoded;
	}

	/**
	 * This method obtains a random user id to assign to the user
	 * in case no other id available.
	 * @return Random user id.
	 */
	public static long getRandomId(){
		// Math.random is in [0,1), so the rounded product is 0..89999999999. The result is
		// therefore 10000000000..99999999999, always 11 digits.
		return Math.round(Math.random() * LIM_MAX_USER)+LIM_MIN_USER;
	}

	public static long getHashCode(String str) {
		int code = 0;
		int weightedCode = 0;
		for (int i=0; i<str.length();i++) {
			// Same recurrence as String.hashCode. The int wraps on overflow.
			code = code *31+str.charAt(i);
			weightedCode += str.charAt(i);
		}
		// Maps the character sum to 1..9, used as the leading digit. Example: "a" gives code 97
		// and 97%9+1=8, so the result is 80000000097. An empty string gives 10000000000.
		weightedCode = weightedCode % 9 + 1;
		return Math.abs(code)+((long) weightedCode)*LIM_MIN_USER;
	}

	public static String getMac(Context ctx) {
		try {
			// Any failure, including a null MAC, returns null instead of throwing.
			WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			String macAddr = wifiInf.getMacAddress();
			macAddr = macAddr.toUpperCase();
			// Values shorter than MIN_MAC_LENGTH characters are rejected.
			if (macAddr.length() >= MIN_MAC_LENGTH) {
				return macAddr;
			} else {
				return null;
			}
		} catch (Exception e){
			return null;
		}
	}

	public static void setLogStatus(boolean newStatus) {
		Utilities._LOG = newStatus;
	}
}
