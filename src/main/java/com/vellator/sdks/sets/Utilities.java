/*
 * Static helpers for time, ids and device data. They give the current time in whole seconds, the
 * zone's current GMT offset as text, random or text-derived ids in an 11-digit range, and the
 * uppercase Wi-Fi MAC. outPrint and outLog have empty bodies, so every log call made through them
 * does nothing.
 */
package com.vellator.sdks.sets;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

public class Utilities {

	private static final String TAG = "SETS_UTILITIES";
	private static final boolean _LOG = false;
	private static final boolean _DEBUG = false;

	/**
	 * Bounds for ids. getRandomId adds LIM_MIN_USER to a rounded random value up to LIM_MAX_USER,
	 * so its results run from 10000000000 to 99999999999, always 11 digits.
	 */
	private static long LIM_MAX_USER = 89999999999l;
	private static long LIM_MIN_USER = 10000000000l;

	private static int MIN_MAC_LENGTH = 12;

	public static long getTimeStamp() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		return cal.getTimeInMillis() / 1000;
	}

	public static String getTimeZoneOffset() {
		TimeZone tz = TimeZone.getDefault();
		Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
		long miliseconds = mCalendar.getTime().getTime();
		java.sql.Timestamp mNow = new java.sql.Timestamp(miliseconds);

		// The offset is computed for the current instant, so daylight saving is included. For -210
		// minutes the hour is -3 and the minutes are -30, which sign turns into 30, giving
		// "GMT-03:30"; 345 minutes gives "GMT+05:45".
		int offsetMinutes = tz.getOffset(mNow.getTime()) / 60000;
		int sign = 1;
		if (offsetMinutes < 0) {
			sign = -1;
		}

		int offsetHour = offsetMinutes / 60;
		int offsetMin = offsetMinutes % 60;

		String tzOffset = String.format("GMT%1$+03d:%2$02d", offsetHour,
				(sign * offsetMin));

		outLog(TAG, "Offset of this time zone is " + tzOffset);

		return tzOffset;
	}

	public static void outPrint(String corpus) {
	}

	public static void outLog(String tag, String corpus) {
	}

	public String encodeObject(String object) {
		String objectEncoded = null;
		try {
			objectEncoded = URLEncoder.encode(object, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return objectEncoded;
	}

	public static long getRandomId() {
		return Math.round(Math.random() * LIM_MAX_USER)
				+ LIM_MIN_USER;
	}

	/**
	 * The int hash wraps on overflow like String.hashCode. The character sum mod 9, plus 1, gives
	 * 1 to 9, and that times LIM_MIN_USER sets the leading digit. For "ab" the hash is 3105 and
	 * the sum is 195, so 195 % 9 + 1 = 7, giving 70000003105.
	 */
	public static long getHashCode(String sometext) {
		int hashcode = 0;
		int addionalCode = 0;
		for (int l = 0; l < sometext.length(); l++) {
			hashcode = hashcode * 31 + sometext.charAt(l);
			addionalCode += sometext.charAt(l);
		}
		addionalCode = (addionalCode % 9) + 1;

		return Math.abs(hashcode) + (addionalCode * LIM_MIN_USER);
	}

	public static String getMac(Context ctx) {
		String mac = null;

		try {

			WifiManager wifiMan = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			mac = wifiInf.getMacAddress();
			mac = mac.toUpperCase();

			// The address is returned only with at least 12 characters. Any exception, including a
			// null address reaching toUpperCase, makes the method return null.
			if (mac != null && mac.length() >= MIN_MAC_LENGTH) {
				return mac;
			} else {
				return null;
			}
		} catch (Exception ex) {
			return null;
		}

	}
}
