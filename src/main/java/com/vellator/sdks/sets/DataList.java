package com.vellator.sdks.sets;

import org.json.JSONArray;

public class DataList implements DataInterface {
	/**
	 * These are slot positions in the array returned by downloadDoInBackground.
	 * downloadOnPostExecute reads the same slots, so both must keep this order.
	 */
	private static int AGE_ORD = 0;
	private static int GEN_ORD = 1;
	private static int BRW_ORD = 2;
	private static int SYS_ORD = 3;

	// Request ids: 3 ages, 4 genders, 5 browsers, 7 systems
	public JSONArray[] downloadDoInBackground() {
		// The length must cover every slot index above.
		JSONArray[] respJsonArray = new JSONArray[4];
		respJsonArray[AGE_ORD] = UtilComms.httpGetJsonArray(3);
		respJsonArray[GEN_ORD] = UtilComms.httpGetJsonArray(4);
		respJsonArray[BRW_ORD] = UtilComms.httpGetJsonArray(5);
		respJsonArray[SYS_ORD] = UtilComms.httpGetJsonArray(7);
		return respJsonArray;
	}

	// Table ids: 4 ages, 5 genders, 6 browsers, 7 systems
	public void downloadOnPostExecute(JSONArray[] respJsonArray) {
		// A null or empty response skips its table, so rows already stored stay as they are.
		UtilDataBase dbHandler = UtilDataBase.getInstance();
		if ((respJsonArray[AGE_ORD] != null) && (respJsonArray[AGE_ORD].length() > 0))
			dbHandler.updateDataTable(4, respJsonArray[AGE_ORD]);
		if ((respJsonArray[GEN_ORD] != null) && (respJsonArray[GEN_ORD].length() > 0))
			dbHandler.updateDataTable(5, respJsonArray[GEN_ORD]);
		if ((respJsonArray[BRW_ORD] != null) && (respJsonArray[BRW_ORD].length() > 0))
			dbHandler.updateDataTable(6, respJsonArray[BRW_ORD]);
		if ((respJsonArray[SYS_ORD] != null) && (respJsonArray[SYS_ORD].length() > 0))
			dbHandler.updateDataTable(7, respJsonArray[SYS_ORD]);
	}

	/**
	 * The getters must use the same table ids that downloadOnPostExecute refreshes (4 ages, 5
	 * genders, 6 browsers, 7 systems).
	 */
	public String[] getAges() {
		return UtilDataBase.getInstance().getDataNames(4);
	}
	public String getAgeName(int id) {
		return UtilDataBase.getInstance().getDataName(4, id);
	}
	public int getAgeId(String age) {
		return UtilDataBase.getInstance().getDataId(4,age);
	}
	public String[] getBrowsers() {
		return UtilDataBase.getInstance().getDataNames(6);
	}
	public String getBrowserName(int id) {
		return UtilDataBase.getInstance().getDataName(6, id);
	}
	public int getBrowserId(String browser) {
		return UtilDataBase.getInstance().getDataId(6,browser);
	}
	public String[] getSystems() {
		return UtilDataBase.getInstance().getDataNames(7);
	}
	public String getSystemName(int id) {
		return UtilDataBase.getInstance().getDataName(7, id);
	}
	public int getSystemId(String system) {
		return UtilDataBase.getInstance().getDataId(7,system);
	}
	public String[] getGenders() {
		return UtilDataBase.getInstance().getDataNames(5);
	}
	public String getGenderName(int id) {
		return UtilDataBase.getInstance().getDataName(5, id);
	}
	public int getGenderId(String gender) {
		return UtilDataBase.getInstance().getDataId(5,gender);
	}
}
