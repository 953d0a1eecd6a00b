/*
 * Fetches four reference lists (ages, genders, browsers, systems) as JSON arrays over HTTP, stores
 * them in local database tables, and answers name and id lookups from those tables.
 * downloadDoInBackground makes the network calls and returns the array that downloadOnPostExecute
 * expects, and downloadOnPostExecute does the writes. The lookup methods read whatever the
 * database holds, so they do not see a download until it has been stored.
 */
package com.vellator.sdks.sets;

import org.json.JSONArray;

public class DataList implements DataInterface {
	/**
	 * Each list has a fixed slot in the four-element array that the download and store steps pass
	 * between them, and both steps must use the same slots.
	 */
	private static int AGE_ORD = 0;
	private static int GEN_ORD = 1;
	private static int BRW_ORD = 2;
	private static int SYS_ORD = 3;

	public JSONArray[] downloadDoInBackground() {
		JSONArray[] respJsonArray = new JSONArray[4];
		respJsonArray[AGE_ORD] = UtilComms.httpGetJsonArray(UtilComms.GET_AGES);
		respJsonArray[GEN_ORD] = UtilComms.httpGetJsonArray(UtilComms.GET_GENDERS);
		respJsonArray[BRW_ORD] = UtilComms.httpGetJsonArray(UtilComms.GET_BROWSERS);
		respJsonArray[SYS_ORD] = UtilComms.httpGetJsonArray(UtilComms.GET_SYSTEMS);
		return respJsonArray;
	}

	public void downloadOnPostExecute(JSONArray[] respJsonArray) {
		UtilDataBase dbHandler = UtilDataBase.getInstance();
		// A null or empty array is skipped, so that table is not updated and any rows it already
		// had stay in use.
		if ((respJsonArray[AGE_ORD] != null) && (respJsonArray[AGE_ORD].length() > 0))
			dbHandler.updateDataTable(UtilDataBase.TABLE_ID_DATA_AGE, respJsonArray[AGE_ORD]);
		if ((respJsonArray[GEN_ORD] != null) && (respJsonArray[GEN_ORD].length() > 0))
			dbHandler.updateDataTable(UtilDataBase.TABLE_ID_DATA_GEN, respJsonArray[GEN_ORD]);
		if ((respJsonArray[BRW_ORD] != null) && (respJsonArray[BRW_ORD].length() > 0))
			dbHandler.updateDataTable(UtilDataBase.TABLE_ID_DATA_BRW, respJsonArray[BRW_ORD]);
		if ((respJsonArray[SYS_ORD] != null) && (respJsonArray[SYS_ORD].length() > 0))
			dbHandler.updateDataTable(UtilDataBase.TABLE_ID_DATA_SYS, respJsonArray[SYS_ORD]);
	}

	public String[] getAges() {
		return UtilDataBase.getInstance().getDataNames(UtilDataBase.TABLE_ID_DATA_AGE);
	}
	/**
	 * Id-to-name and name-to-id lookups use the same age table that getAges lists. The browser,
	 * system and gender methods below follow the same pattern, each with its own table.
	 */
	public String getAgeName(int id) {
		return UtilDataBase.getInstance().getDataName(UtilDataBase.TABLE_ID_DATA_AGE, id);
	}
	public int getAgeId(String age) {
		return UtilDataBase.getInstance().getDataId(UtilDataBase.TABLE_ID_DATA_AGE,age);
	}
	public String[] getBrowsers() {
		return UtilDataBase.getInstance().getDataNames(UtilDataBase.TABLE_ID_DATA_BRW);
	}
	public String getBrowserName(int id) {
		return UtilDataBase.getInstance().getDataName(UtilDataBase.TABLE_ID_DATA_BRW, id);
	}
	public int getBrowserId(String browser) {
		return UtilDataBase.getInstance().getDataId(UtilDataBase.TABLE_ID_DATA_BRW,browser);
	}
	public String[] getSystems() {
		return UtilDataBase.getInstance().getDataNames(UtilDataBase.TABLE_ID_DATA_SYS);
	}
	public String getSystemName(int id) {
		return UtilDataBase.getInstance().getDataName(UtilDataBase.TABLE_ID_DATA_SYS, id);
	}
	public int getSystemId(String system) {
		return UtilDataBase.getInstance().getDataId(UtilDataBase.TABLE_ID_DATA_SYS,system);
	}
	public String[] getGenders() {
		return UtilDataBase.getInstance().getDataNames(UtilDataBase.TABLE_ID_DATA_GEN);
	}
	public String getGenderName(int id) {
		return UtilDataBase.getInstance().getDataName(UtilDataBase.TABLE_ID_DATA_GEN, id);
	}
	public int getGenderId(String gender) {
		return UtilDataBase.getInstance().getDataId(UtilDataBase.TABLE_ID_DATA_GEN,gender);
	}
}
