/*
 * Keeps an in-memory table of ObjStore entries keyed by name, mirrors it in a local database
 * table, and syncs it with a remote host. The add methods insert unknown names into both the table
 * and the database, then append the new row id to a comma-separated pending list in shared
 * preferences. uploadToHost later sends those pending rows and clears the list once the host
 * answers OK. updateFromHost pulls the host's changes through add and replace, and the check
 * methods read per-object flags. setUpObjectList must run before any method that reads the static
 * context.
 */
package com.vellator.sdks.sets;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectList implements ObjectInterface {

	/**
	 * Shared-preference keys: the device id and last object version date sent to the host, and the
	 * comma-separated list of database row ids still waiting for upload.
	 */
	private static final String K_DVCE     = "DEVICE";
	private static final String K_NEW_OBJS = "NEW_OBJS";
	private static final String K_OBJ_VER = "OBJ_VER";
	private static final String PREFS_SETS     = "persistentDataSets";

	/**
	 * Static and set only by setUpObjectList; add and uploadToHost dereference it, so they need
	 * that call first.
	 */
	private static Context ctx;

	/**
	 * Name to object; names are unique because every insert path checks or overwrites by name.
	 */
	private Hashtable<String, ObjStore> list = new Hashtable<String, ObjStore>();


	public static void setUpObjectList(Context context){

		ctx = context;
	}

	/**
	 * Leaves the table empty; nothing is read from the database.
	 */
	public ObjectList(){
	}

	public Hashtable<String, ObjStore> getList(){
		return this.list;
	}

	/**
	 * Loads every stored object keyed by name. A later row with the same name overwrites an
	 * earlier one.
	 */
	public ObjectList(boolean loadFromDataBase){

		if(loadFromDataBase){

			Cursor cursor = UtilDataBase.getInstance().getCursor(UtilDataBase.TABLE_ID_OBJECT, null);
			if (cursor.moveToFirst()) {
				do { 
					ContentValues objectValue = new ContentValues();

					DatabaseUtils.cursorRowToContentValues(cursor, objectValue);
					ObjStore object = new ObjStore(objectValue);
					list.put(object.getName(), object);

				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Ignores a name already present, so a duplicate neither changes the table nor queues a second
	 * upload. Either way it returns the id the stored object reports, not the database row id.
	 */
	public long add(ObjStore object){

		// EL ID lo recuperamos del objectos_list
		long posDB;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_SETS, Context.MODE_PRIVATE);
		String newObjs = prefs.getString(K_NEW_OBJS, "");

		if (!list.containsKey(object.getName())){
			list.put(object.getName(), object);

			posDB = UtilDataBase.getInstance().insert(UtilDataBase.TABLE_ID_OBJECT, object.toContentValues());				

			SharedPreferences.Editor prefsEdit = prefs.edit();									
			// Appends in the form "id,", so after inserts at rows 5 and 7 the value is "5,7,".
			prefsEdit.putString(K_NEW_OBJS, newObjs + posDB + ",");
			prefsEdit.commit();
		}
		return getObjId(object.getName());
	}

	/**
	 * Same flow as add(ObjStore), but builds the object from name and description and logs each
	 * step.
	 */
	public synchronized long add(String name, String description){

		Utilities.outLog("SETS_OBJECTS", "add:"+name+" - "+description); 

		long posDB;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_SETS, Context.MODE_PRIVATE);
		String newObjs = prefs.getString(K_NEW_OBJS, "");

		if (!list.containsKey(name)){

			Utilities.outLog("SETS_OBJECTS", "newObject:"+name);

			ObjStore object = new ObjStore(name, description);
			list.put(name, object);
			posDB = UtilDataBase.getInstance().insert(UtilDataBase.TABLE_ID_OBJECT, object.toContentValues());
			Utilities.outLog("SETS_OBJECTS", "db inserted at:"+posDB);

			SharedPreferences.Editor prefsEdit = prefs.edit();									
			prefsEdit.putString(K_NEW_OBJS, newObjs + posDB + ",");
			prefsEdit.commit();

		}
		return getObjId(name);
	}

	/**
	 * As above, with a navigation level passed to the new object.
	 */
	public synchronized long add(String name, String description, int navLev){

		Utilities.outLog("SETS_OBJECTS", "add:"+name+" - "+description); 
		long posDB;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_SETS, Context.MODE_PRIVATE);
		String newObjs = prefs.getString(K_NEW_OBJS, "");

		if (!list.containsKey(name)){

			Utilities.outLog("SETS_OBJECTS", "newObject:"+name);

			ObjStore object = new ObjStore(name, description, navLev);
			list.put(name, object);
			posDB = UtilDataBase.getInstance().insert(UtilDataBase.TABLE_ID_OBJECT, object.toContentValues());

			Utilities.outLog("SETS_OBJECTS", "db inserted at:"+posDB);

			SharedPreferences.Editor prefsEdit = prefs.edit();									
			prefsEdit.putString(K_NEW_OBJS, newObjs + posDB + ",");
			prefsEdit.commit();
		}
		return getObjId(name);
	}

	public long add(String jsonEncodedObj){

		ObjStore object = new ObjStore(jsonEncodedObj);
		return add(object);
	}

	public long add(JSONObject jsonObject){

		ObjStore object = new ObjStore(jsonObject);		
		return add(object);
	}


	/**
	 * Stores the object whether or not the name exists. An existing name gets a database update
	 * and a new name gets an insert. Unlike add, it never queues the row for upload, and it always
	 * returns true.
	 */
	public boolean replace(ObjStore object){

		if (list.put(object.getName(), object) != null){
			UtilDataBase.getInstance().update(UtilDataBase.TABLE_ID_OBJECT, object.toContentValues(), K_OBJ_NAME);
		}else{
			UtilDataBase.getInstance().insert(UtilDataBase.TABLE_ID_OBJECT, object.toContentValues());	
		}		
		return true;

	}

	public boolean replace(String jsonEncodedObj){

		ObjStore object = new ObjStore(jsonEncodedObj);
		return replace(object);
	}

	public boolean replace(JSONObject jsonObject){
		ObjStore object = new ObjStore(jsonObject);		
		return replace(object);
	}

	/**
	 * Enumeration order of the Hashtable is not defined, so element order varies. An object whose
	 * toString is not valid JSON is skipped after printing the stack trace.
	 */
	public JSONArray getJsonArray(){

		JSONArray jsonArray = new JSONArray();
		Enumeration<ObjStore> iterator =  list.elements();

		while(iterator.hasMoreElements()){

			ObjStore o = iterator.nextElement();

			try {
				jsonArray.put(new JSONObject(o.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonArray;
	}

	public String getJsonArrayString(){

		return getJsonArray().toString();
	}

	/**
	 * Returns 0 when the name is unknown, so callers cannot tell a missing name from a stored id
	 * of 0.
	 */
	public long getObjId(String name){

		if (list.containsKey(name)){ 
			return list.get(name).getObjectId();
		}else{
			System.out.println("ERR_ Devuelto un c\ufffddigo 000000000");	
			return 0;				
		}
	}

	public int length(){

		return list.size();
	}

	/**
	 * Sends the stored version date so the host can answer list_unchanged. On list_modified it
	 * merges each received object: unknown names go through add, which also queues them for
	 * upload, and changed ones go through replace. The new date is saved only after the loop. The
	 * result is a status message rather than an exception. Preferences here come from the ctx
	 * argument, while add uses the static one.
	 */
	public String updateFromHost(long appId, Context ctx){

		String msg_err = "";
		JSONArray jsonRecvArray;

		int max;

		jsonRecvArray = null;

		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_SETS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = prefs.edit();

		try {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("app_id", String.valueOf(appId)));
			nameValuePairs.add(new BasicNameValuePair("device_id", String.valueOf(prefs.getLong(K_DVCE, 0))));
			nameValuePairs.add(new BasicNameValuePair("obj_date", String.valueOf(prefs.getLong(K_OBJ_VER, 0))));

			JSONObject receivedObj = UtilComms.httpGetJsonObj(UtilComms.GET_OBJECTS, nameValuePairs);

			if(receivedObj != null){

				if(receivedObj.has("status") && !receivedObj.getString("status").equalsIgnoreCase("NOK")){

					Utilities.outLog("SETS", receivedObj.toString());

					if(receivedObj.has("response")) {

						String msgFromHost = receivedObj.getString("response");

						// list_unchanged and shutdown return at once, before any merge or date
						// update.
						if(msgFromHost.equalsIgnoreCase("list_unchanged")){
							return "List unchanged";

						}else if(msgFromHost.equalsIgnoreCase("list_modified") && receivedObj.has("content")) {

							jsonRecvArray = receivedObj.getJSONArray("content");

						}else if(msgFromHost.equalsIgnoreCase("shutdown")){
							return "Shutdown";
						}else{

							return "JSON fields format ERROR";
						}
					}else{
						return "JSON fields format ERROR";
					}
					// Reached only through the list_modified branch, the one branch that sets the
					// array.
					max = jsonRecvArray.length();

					ObjStore objFromHost;

					for (int i = 0; i < max; i++){
						// A malformed element is skipped on its own, so one bad entry does not
						// stop the rest of the merge.
						try {
							objFromHost = new ObjStore(jsonRecvArray.getJSONObject(i));
							Utilities.outLog("SETS", jsonRecvArray.getJSONObject(i).toString());
							ObjStore objFromList = list.get(objFromHost.getName());
							if (objFromList == null){
								add(objFromHost);	
							}else{
								if (objFromList.isEqual(objFromHost)==false){
									replace(objFromHost);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}			  

					if (receivedObj.has("date")) {

						long provDate;
						provDate = receivedObj.getLong("date");
						prefsEdit.putLong(K_OBJ_VER, provDate);	
						prefsEdit.commit();
					}

					msg_err= "List updated";
				}else{
					msg_err = "JSON status not found";
				}
			}else{
				msg_err = "NullPointer error!";
			}
		} catch (JSONException e) {

			msg_err = "Error updating objects_list";
			e.printStackTrace();
		}
		return msg_err;	
	}

	/**
	 * Reads each pending row id back from the database, sends the rows as one JSON array, and
	 * clears the pending list only when the reply contains "OK" with quotes. Otherwise the ids
	 * stay and are sent again on the next call.
	 */
	public void uploadToHost(long app_id){

		Cursor cur = null;
		JSONArray jsArray = new JSONArray();
		ObjStore objToSend = null;

		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_SETS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		String newObjs = prefs.getString(K_NEW_OBJS, "");

		if(!"".equals(newObjs)){

			Utilities.outLog("SETS_OBJECTS", "Hay objetos para enviar");

			// A trailing comma yields no empty element, so "5,7," splits to ["5","7"].
			String[] objs = newObjs.split(",");

			for(int i = 0; i < objs.length; i++){
				cur = UtilDataBase.getInstance().getObjStore(UtilDataBase.TABLE_ID_OBJECT, Integer.parseInt(objs[i]));
				// An id with no matching row is left out of the payload but is still cleared on
				// success.
				if (cur.moveToFirst()) {
					ContentValues values = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cur, values);
					objToSend = new ObjStore(values);
					jsArray.put(objToSend.toJsonObject());
				}
				cur.close();
			}

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("app_id", String.valueOf(app_id)));
			nameValuePairs.add(new BasicNameValuePair("obj", jsArray.toString()));

			String msgFromHost = UtilComms.httpPostData(UtilComms.SET_OBJECTS, nameValuePairs);

			if(msgFromHost.contains("\"OK\"")){
				prefsEdit.putString(K_NEW_OBJS, "");	
				prefsEdit.commit();					
			}

			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}

	}

	/**
	 * Sends every object in the table as one JSON text per line. It does not read or clear the
	 * pending id list.
	 */
	public void uploadToHostForced(){
		// Enviar el objeto_list
		JSONArray jsonArray = getJsonArray();
		StringBuilder dataFromObjects = new StringBuilder();

		for(int i=0; i<jsonArray.length(); i++){							
			try {
				dataFromObjects.append(jsonArray.get(i).toString()+"\n");

			} catch (JSONException e) {
				e.printStackTrace();
			}	        		
		}	

		UtilComms.httpPostData(UtilComms.SET_OBJECTS, dataFromObjects.toString());	
	}



	/**
	 * The name must be in the table; otherwise list.get returns null and the call throws
	 * NullPointerException. The same holds for the check methods and getNavi below.
	 */
	public boolean checkClck(String name){
		Utilities.outLog("SETS_OBJECTS", "checkClck:"+list.get(name).isClckEnab());

		return list.get(name).isClckEnab();
	}

	public boolean checkEcom(String name){

		return list.get(name).isEcomEnab();
	}

	public boolean checkImpr(String name){
		Utilities.outLog("SETS_OBJECTS", "checkImpr:"+list.get(name).isImprEnab());

		return list.get(name).isImprEnab();
	}

	public boolean checkText(String name){

		return list.get(name).isTextEnab();
	}

	public boolean checkMdia(String name){

		return list.get(name).isMdiaEnab();
	}

	public boolean checkNavi(String name){

		return list.get(name).isNaviEnab();
	}

	public int getNavi(String name){

		return list.get(name).getNaviLevel();
	}

}
