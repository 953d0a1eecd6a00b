/*
 * Reads telephony and Wi-Fi readings through the activity's system services. onCreate first runs
 * displayTelephonyInfo, which builds a text report of the cell location, device, SIM and
 * neighbouring-cell readings. It then turns the subscriber ID and the Wi-Fi MAC address into
 * numeric codes with getHashCode. trackTelephony stores the same readings in the instance fields
 * and logs part of them. getHashCode and getMac are static and need only a Context, so they can be
 * called without an activity instance.
 */
package com.vellator.sdks.sets;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.TextView;

import java.util.List;

public class InfoActivity extends Activity {
	
	private static final int INFO_DEVICE_INFO_INDEX = 0;
	/**
	 * A colon-separated MAC address has 17 characters; getMac accepts any upper-cased address with
	 * at least 12.
	 */
	private static final int MIN_MAC_LENGTH = 12;
	
	/**
	 * These fields are written only by trackTelephony; displayTelephonyInfo uses locals with the
	 * same names instead.
	 */
	String deviceid;
	String phonenumber;
	String softwareversion;
	String operatorname;
	String simcountrycode;
	String simoperator;
	String simserialno;
	String subscriberid;
	List<NeighboringCellInfo> cellinfo;
	int cellid, lac;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
		
		displayTelephonyInfo();
		// getSubscriberId can return null, for example when no SIM is present, and hashing is
		// skipped in that case.
		String subscriberId = tm.getSubscriberId();
		String devinfo = "";
		if(subscriberId != null){
			devinfo += getHashCode(subscriberId);
		}
		// getMac returns null both for a short address and on any exception, and either case leads
		// to the error text.
		String wifimac = getMac( this );
		devinfo = "";
		if (wifimac != null){
			devinfo += getHashCode(wifimac) ;
		}
		else {
			devinfo += "Error: MAC not found";
		}

	}
	
	
	/**
	 * Multiplier for the leading digit in getHashCode: at 10^10 it sits above the largest absolute
	 * int value, 2147483648, so the digit does not mix with the hash part.
	 */
	private static long LIM_MIN_USER = 10000000000L;
	
	
	/**
	 * Builds the String.hashCode-style polynomial res = res*31 + c in int arithmetic, which wraps
	 * on overflow, plus a character sum reduced to 1..9. Example "AB": res = 65*31 + 66 = 2081,
	 * charSum = 131 % 9 + 1 = 6, result = 6*10^10 + 2081 = 60000002081.
	 */
	public static long getHashCode(String cc){
		
		int res = 0;
		int charSum = 0;
		for (int i = 0; i < cc.length(); i++){
			res = res * 31 + cc.charAt(i);
			charSum += cc.charAt(i);
		}
		
		charSum = charSum % 9 + 1;
		
		return Math.abs(res) + charSum * LIM_MIN_USER;
	}
	
	/**
	 * Returns the upper-cased MAC address of the current Wi-Fi connection, or null when it is
	 * shorter than MIN_MAC_LENGTH. Any exception, such as a null service, connection info or
	 * address, also gives null.
	 */
	public static String getMac(Context ctx) {
	
		try {
	        
			WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			String macAddr = wifiInf.getMacAddress();
			String res = macAddr.toUpperCase();
			
			if ( res.length() >= MIN_MAC_LENGTH){
				return 	res;
			}
			return null;
			
		} catch (Exception ex) {
			return null;
		}
	 } 
	
	/**
	 * The view with this id must exist in the current layout and be a TextView, otherwise the cast
	 * or the call fails.
	 */
	private void setTextViewText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Leaves out a repeated maker name: manufacturer "abc" with model "Z9" gives "Abc Z9", and
     * with model "abc Z9" it also gives "Abc Z9". startsWith is case-sensitive, so "ABC Z9" would
     * give "Abc ABC Z9".
     */
    public String getDeviceName() {
    	String manufacturer = Build.MANUFACTURER;
    	String model = Build.MODEL;
    	if (model.startsWith(manufacturer)) {
    		return capitalize(model);
    	} else {
    		return capitalize(manufacturer) + " " + model;
    	}
    }

   /**
    * Null or empty input gives ""; only the first character is upper-cased and the rest is left as
    * it is.
    */
   private String capitalize(String s) {
    	if (s == null || s.length() == 0) {
    		return "";
    	}
    	char first = s.charAt(0);
    	if (Character.isUpperCase(first)) {
    		return s;
    	} else {
    		return Character.toUpperCase(first) + s.substring(1);
    	}
    }
    
    /**
     * Builds a multi-line report in a local string: cell ID and LAC, then the device and SIM
     * readings, then one tab-indented line per neighbouring cell. A null reading is written as the
     * text "null" by string concatenation.
     */
    @SuppressWarnings("unused")
	private void displayTelephonyInfo() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
        CellLocation cell = tm.getCellLocation();
        // instanceof is false for both a null location and a non-GSM one, so either case leaves
        // loc null and the cell lines are skipped.
        GsmCellLocation loc = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
        String deviceinfo = "";
    	if (loc != null) {
        	int cellid = loc.getCid();
        	int lac = loc.getLac();
        	deviceinfo += "CellID: " + cellid + "\n";
        	deviceinfo += "LAC: " + lac + "\n";
        }
    	getDeviceName();
    	String deviceid = tm.getDeviceId();
        String phonenumber = tm.getLine1Number();
        String softwareversion = tm.getDeviceSoftwareVersion();
        String operatorname = tm.getNetworkOperatorName();
        String simcountrycode = tm.getSimCountryIso();
        String simoperator = tm.getSimOperatorName();
        String simserialno = tm.getSimSerialNumber();
        String subscriberid = tm.getSubscriberId();
        deviceinfo += "Device ID: " + deviceid + "\n";
        deviceinfo += "Phone Number: " + phonenumber + "\n";
        deviceinfo += "Software Version: " + softwareversion + "\n";
        deviceinfo += "Operator Name: " + operatorname + "\n";
        deviceinfo += "SIM Country Code: " + simcountrycode + "\n";
        deviceinfo += "SIM Operator: " + simoperator + "\n";
        deviceinfo += "SIM Serial No.: " + simserialno + "\n";
        deviceinfo += "Subscriber ID: " + subscriberid + "\n";
        
        // getNeighboringCellInfo can return null; the loop runs only for a non-null list.
        List<NeighboringCellInfo> cellinfo = tm.getNeighboringCellInfo();
        if (cellinfo != null) {
            for (NeighboringCellInfo info : cellinfo) {
            	deviceinfo += "\tCellID: " + info.getCid()
            		+ ", RSSI: " + info.getRssi()
                    + "\n";
            }
        }
    }
    
    /**
     * Stores the readings in the instance fields and then logs them, all but the phone's and the
     * SIM's identifiers. When no GSM cell location is available, cellid and lac keep their previous
     * values, which start at 0.
     */
    public void trackTelephony(){
    	Log.v("SETS: Tracking info", "Método trackTelephony instanciado");
    	TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
        CellLocation cell = tm.getCellLocation();
        GsmCellLocation loc = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
        // Here deviceinfo collects only the neighbouring-cell lines, which are logged last under
        // "Cell Info".
        String deviceinfo = "";
    	if (loc != null) {
        	cellid = loc.getCid();
        	lac = loc.getLac();
        }
        deviceid = tm.getDeviceId();
        phonenumber = tm.getLine1Number();
        softwareversion = tm.getDeviceSoftwareVersion();
        operatorname = tm.getNetworkOperatorName();
        simcountrycode = tm.getSimCountryIso();
        simoperator = tm.getSimOperatorName();
        simserialno = tm.getSimSerialNumber();
        subscriberid = tm.getSubscriberId();
        // The list is kept in the cellinfo field; a null list leaves deviceinfo empty.
        cellinfo = tm.getNeighboringCellInfo();
        if (cellinfo != null) {
            for (NeighboringCellInfo info : cellinfo) {
            	deviceinfo += "\tCellID: " + info.getCid()
            		+ ", RSSI: " + info.getRssi()
                    + "\n";
            }
        }
        Log.i("SETS: Tracking info", "CellID: "+ cellid);
        Log.i("SETS: Tracking info", "LAC: "+ lac);
        Log.i("SETS: Tracking info", "Software Version: " + softwareversion);
        Log.i("SETS: Tracking info", "Operator Name: " +  operatorname);
        Log.i("SETS: Tracking info", "SIM Country Code: " + simcountrycode);
        Log.i("SETS: Tracking info", "SIM Operator: " + simoperator);
        Log.i("SETS: Tracking info", "Cell Info: " + deviceinfo);
    }
    
}
