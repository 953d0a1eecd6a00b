/*
 * Represents one analytics event for a user, device, app and session, tagged with a type code and
 * a params JSON object specific to that type. Each non-protected constructor picks the type (clck,
 * text, impr, navi, medi, ecom), builds params through the matching addParams overload, reads the
 * current location and time zone from UtilLoc, and passes -1 as the database id. The event then
 * leaves either as JSON text through toString or as a database row through toContentValues. Both
 * use the same field names, and only the row can carry _id.
 */
package com.vellator.sdks.sets;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements EventInterface {
	// Internal DB id
	private long id;
	// Json data
	private long userId;
	private long devId;
	private long appId;
	private long sesId;
	private long objId;
	private long timeStamp;
	private String name;
	private String gmtZone;
	private float lat;
	private float lon;
	private float acc;
	private String type;
	private JSONObject params;

	/**
	 * Takes every field as given. The other constructors call it with id -1 to mark an event that
	 * has no database row yet.
	 */
	protected Event(long id, long user_id, long device_id, long app_id, long session_id, long id_obj, String name, long timeStamp,
			float lat, float lon, float acc, String zone, String type, JSONObject params) {
		this.id = id;
		this.userId = user_id;
		this.devId = device_id;
		this.appId = app_id;
		this.sesId = session_id;
		this.objId = id_obj;
		this.name = name;
		this.timeStamp = timeStamp;
		this.type = type;
		this.params = params;
		this.lat = lat;
		this.lon = lon;
		this.acc = acc;
		this.gmtZone = zone;
	}
	/**
	 * Uses the caller's timestamp. clckCount and averTime become click_num and click_media. The other
	 * constructors stamp the current time. All of them read location and time zone at
	 * construction.
	 */
	public Event(long user_id, long device_id, long app_id, long session_id, long id_obj, String name, long timeStamp, int clckCount, int averTime) {
		this(-1,user_id,device_id,app_id,session_id,id_obj,name,timeStamp,UtilLoc.getLatitud(),UtilLoc.getLongitud(),
				UtilLoc.getAccuracy(),UtilLoc.getTimeZone(),"clck",addParams(clckCount,averTime));
	}
	/**
	 * A text-selection event stamped with the current time, where txt is stored under text_str.
	 */
	Event(long user_id, long device_id, long app_id, long session_id, long id_obj, String name, String txt) {
		this(-1,user_id,device_id,app_id,session_id,id_obj,name,Utilities.getTimeStamp(),UtilLoc.getLatitud(),UtilLoc.getLongitud(),
				UtilLoc.getAccuracy(),UtilLoc.getTimeZone(),"text",addParams(txt));
	}
	/**
	 * An impression event. Unlike the text, navi, media and ecom constructors, it keeps the
	 * caller's timestamp. words must be JSON array text such as ["a","b"].
	 */
	Event(long user_id, long device_id, long app_id, long session_id, long id_obj, String name, long timeStamp, float perc, int tim, String words) {
		this(-1,user_id,device_id,app_id,session_id,id_obj,name,timeStamp,UtilLoc.getLatitud(),UtilLoc.getLongitud(),
				UtilLoc.getAccuracy(),UtilLoc.getTimeZone(),"impr",addParams(perc,tim,words));
	}
	/**
	 * The percentage argument is stored in params under navi_lvl.
	 */
	Event(long user_id, long device_id, long app_id, long session_id, long id_obj, String name, float perc) {
		this(-1,user_id,device_id,app_id,session_id,id_obj,name,Utilities.getTimeStamp(),UtilLoc.getLatitud(),UtilLoc.getLongitud(),
				UtilLoc.getAccuracy(),UtilLoc.getTimeZone(),"navi",addParams(perc));
	}
	Event(long user_id, long device_id, long app_id, long session_id, long id_obj, String name, String url, int medId, String type) {
		this(-1,user_id,device_id,app_id,session_id,id_obj,name,Utilities.getTimeStamp(),UtilLoc.getLatitud(),UtilLoc.getLongitud(),
				UtilLoc.getAccuracy(),UtilLoc.getTimeZone(),"medi",addParams(url,medId,type));
	}
	/**
	 * The order id is a string here and goes into params under ecomm_id.
	 */
	Event(long user_id, long device_id, long app_id, long session_id, long id_obj, String name, String url, String orderId) {
		this(-1,user_id,device_id,app_id,session_id,id_obj,name,Utilities.getTimeStamp(),UtilLoc.getLatitud(),UtilLoc.getLongitud(),
				UtilLoc.getAccuracy(),UtilLoc.getTimeZone(),"ecom",addParams(url,orderId));
	}
	@Override
	public String toString() {
		// Any failure, such as a NaN or infinite lat, lon or acc that JSONObject.put rejects,
		// leaves this empty string, so callers get "" rather than an exception.
		String s = "";
		try {
			JSONObject objJson = new JSONObject();
			objJson.put("user_id", userId);
			objJson.put("device_id", devId);
			objJson.put("app_id", appId);
			objJson.put("session_id", sesId);
			objJson.put("object_id", objId);
			objJson.put("more_info", name);
			objJson.put("timestamp", timeStamp);
			objJson.put("gmt_zone", gmtZone);
			objJson.put("lat", lat);
			objJson.put("lon", lon);
			objJson.put("acc", acc);
			objJson.put("type", type);
			objJson.put("params", params);
			s = objJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			s = "";
		} catch (Exception ex) {
			ex.printStackTrace();
			s = "";
		}
		return s;
	}
	/**
	 * Each addParams overload returns null instead of throwing when a put fails, and the event is
	 * then built with null params.
	 */
	private static JSONObject addParams(int clckCount, int averTime) {
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("click_num", clckCount);
			paramsJson.put("click_media", averTime);
		} catch (JSONException e) {
			e.printStackTrace();
			paramsJson = null;
		}
		return paramsJson;
	}
	private static JSONObject addParams(String text) {
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("text_str", text);
		} catch (JSONException e) {
			e.printStackTrace();
			paramsJson = null;
		}
		return paramsJson;
	}
	private static JSONObject addParams(float perc, int tim, String words) {
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("impr_percen", perc);
			paramsJson.put("impr_duration", tim);
			// Parses words as JSON array text. If the text is not valid, the JSONException
			// discards the whole params object, not just the words.
			paramsJson.put("words", new JSONArray(words));
		} catch (JSONException e) {
			e.printStackTrace();
			paramsJson = null;
		}
		return paramsJson;
	}
	private static JSONObject addParams(float percent) {
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("navi_lvl", percent);
		} catch (JSONException e) {
			e.printStackTrace();
			paramsJson = null;
		}
		return paramsJson;
	}
	private static JSONObject addParams(String url, String orderId) {
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("ecomm_url", url);
			paramsJson.put("ecomm_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
			paramsJson = null;
		}
		return paramsJson;
	}
	private static JSONObject addParams(String url, int medId, String type) {
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("media_url", url);
			paramsJson.put("media_id", medId);
			paramsJson.put("media_type", type);
		} catch (JSONException e) {
			e.printStackTrace();
			paramsJson = null;
		}
		return paramsJson;
	}
	/**
	 * The row form of the event, with params flattened to its JSON text.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// With id -1 the _id column is left out, so an insert of these values carries no id. Any
		// other id is kept in the row.
		if (id != -1)
			values.put("_id", id);
		values.put("user_id", userId);
		values.put("device_id", devId);
		values.put("app_id", appId);
		values.put("session_id", sesId);
		values.put("object_id", objId );
		values.put("more_info", name );
		values.put("timestamp", timeStamp );
		values.put("gmt_zone", gmtZone );
		values.put("lat", lat );
		values.put("lon", lon );
		values.put("acc", acc );
		values.put("type", type );
		values.put("params", params.toString() );
		return values;
	}
}
