/*
 * Represents a module row (type, app id, order) together with a name-keyed map of ModuleParam,
 * persisted through the content resolver at the module URI. Every read builds the module from its
 * cursor columns and then attaches its params, loaded with ModuleParam.getAll and the module's own
 * id. Writes store only type, appid and order_id; the params are not saved by this class. getAll
 * can also add a Parking module built in memory, depending on the current application id from
 * BaseFragment.
 */
package com.jalmenia.appid8083.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.content.BigCP;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PaasModule implements Serializable {

	private static final long serialVersionUID = 277836177388333480L;
	private int id;
	private int appId;
	private int order;
	private String type;
	/**
	 * Keyed by param name, so adding a param whose name is already present replaces the earlier
	 * one.
	 */
	private HashMap<String, ModuleParam> params = new HashMap<String, ModuleParam>();

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the appId
	 */
	public int getAppId() {
		return appId;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	public void setAppId(int appId) {
		this.appId = appId;
	}

	/**
	 * @return the order
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * @param order
	 *            the order to set
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns a new list in HashMap iteration order, which need not match the order in which
	 * params were added.
	 */
	public ArrayList<ModuleParam> getAllParams() {
		ArrayList<ModuleParam> ret = new ArrayList<ModuleParam>();
		for (Map.Entry<String, ModuleParam> entry : params.entrySet()) {
			ret.add(entry.getValue());
		}
		return ret;
	}

	/**
	 * When the collection holds several params with the same name, the last one wins.
	 */
	public void addParams(Collection<ModuleParam> params) {
		for (ModuleParam param : params) {
			this.params.put(param.getName(), param);
		}
	}

	public ModuleParam getParam(String name) {
		return params.get(name);
	}

	public void addParam(ModuleParam param) {
		this.params.put(param.getName(), param);
	}

	/**
	 * Returns 0 for a null or empty list; otherwise returns bulkInsert's count. Params are not
	 * written.
	 */
	public static int bulkPersist(ArrayList<PaasModule> values) {
		int ret = 0;
		if (values != null && values.size() >= 1) {
			ContentValues[] insertValues = new ContentValues[values.size()];
			ContentResolver cr = Utils.getContext().getContentResolver();
			int i = 0;
			for (PaasModule value : values) {
				ContentValues val = new ContentValues(1);
				val.put("type", value.getType());
				val.put("appid", value.getAppId());
				val.put("order_id", value.getOrder());
				insertValues[i++] = val;
			}
			ret = cr.bulkInsert(BigCP.MOD_CONTENT_URI, insertValues);
		}
		return ret;
	}

	/**
	 * Returns the row id parsed from the last segment of the inserted Uri, or -1 on any exception.
	 */
	public static int persist(PaasModule value) {
		int ret = -1;
		try {
			ContentResolver cr = Utils.getContext().getContentResolver();
			ContentValues values = new ContentValues(1);
			values.put("type", value.getType());
			values.put("appid", value.getAppId());
			values.put("order_id", value.getOrder());
			ret = Integer.parseInt(cr.insert(BigCP.MOD_CONTENT_URI, values).getLastPathSegment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns true unless an exception occurs, even if no row matched the id.
	 */
	public static boolean update(PaasModule value) {
		boolean ret = true;
		try {
			ContentResolver cr = Utils.getContext().getContentResolver();
			ContentValues values = new ContentValues(1);
			values.put("type", value.getType());
			values.put("appid", value.getAppId());
			values.put("order_id", value.getOrder());
			cr.update(BigCP.MOD_CONTENT_URI, values, "id = ?", new String[] { "" + value.getId() });
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	public static void flush() {
		Utils.getContext().getContentResolver().delete(BigCP.MOD_CONTENT_URI, null, null);
	}

	public static void delete(PaasModule value) {
		Utils.getContext().getContentResolver().delete(BigCP.MOD_CONTENT_URI, "id = ?",
				new String[] { value.getId() + "" });
	}

	public static ArrayList<PaasModule> getAll() {
		ArrayList<PaasModule> ret = new ArrayList<PaasModule>();
		ContentResolver cr = Utils.getContext().getContentResolver();
		Cursor cur = cr.query(BigCP.MOD_CONTENT_URI, null, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				PaasModule tmp = extractFromCursor(cur);
				// Each module's params are fetched by its own id, so listing N modules makes N
				// extra param queries.
				tmp.addParams(ModuleParam.getAll(tmp.getId()));
				ret.add(tmp);
			}
			cur.close();
		}

		// Some applications get an extra parking module appended to the menu
		if (BaseFragment.getApplication() != null && (BaseFragment.getApplication().getId() == 2233 || BaseFragment.getApplication().getId() == 2232 || BaseFragment.getApplication().getId()== 2230)) {
			// The Parking module is never stored; it is rebuilt on each call and its appId and
			// order fields stay 0.
			PaasModule parking = new PaasModule();
			ModuleParam textParam = new ModuleParam();
			textParam.setName("menu_text");
			textParam.setValue(Utils.getContext().getString(R.string.parkingname));
			parking.addParam(textParam);
			ModuleParam iconParam = new ModuleParam();
			iconParam.setName("menu_icon");
			iconParam.setValue("ico_parking");
			parking.addParam(iconParam);
			ModuleParam activeParam = new ModuleParam();
			activeParam.setName("is_active");
			activeParam.setValue("1");
			parking.addParam(activeParam);
			ModuleParam orderParam = new ModuleParam();
			orderParam.setName("order");
			// Set to the number of modules loaded before it, so with five stored modules the value
			// is "5".
			orderParam.setValue(ret.size()+"");
			parking.addParam(orderParam);
			parking.setType("Parking");
			parking.setId(100);
			ret.add(parking);
		}
		return ret;
	}

	public static PaasModule get(int id) {
		PaasModule ret = null;
		ContentResolver cr = Utils.getContext().getContentResolver();
		Cursor cur = cr.query(BigCP.MOD_CONTENT_URI, null, "id = ?", new String[] { "" + id }, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				ret = extractFromCursor(cur);
				ret.addParams(ModuleParam.getAll(ret.getId()));
			}
			cur.close();
		}
		return ret;
	}

	/**
	 * Reads only the four columns; the params map stays empty until the caller adds params.
	 */
	private static PaasModule extractFromCursor(Cursor cursor) {
		PaasModule ret = new PaasModule();
		ret.setId(cursor.getInt(cursor.getColumnIndex("id")));
		ret.setType(cursor.getString(cursor.getColumnIndex("type")));
		ret.setAppId(cursor.getInt(cursor.getColumnIndex("appid")));
		ret.setOrder(cursor.getInt(cursor.getColumnIndex("order_id")));
		return ret;
	}

	public static PaasModule get(String type) {
		PaasModule ret = null;
		ContentResolver cr = Utils.getContext().getContentResolver();
		// Compared with SQL LIKE, so '%' and '_' in type act as wildcards; only the first matching
		// row is returned.
		Cursor cur = cr.query(BigCP.MOD_CONTENT_URI, null, "type like ?", new String[] { type }, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				ret = extractFromCursor(cur);
				ret.addParams(ModuleParam.getAll(ret.getId()));
			}
			cur.close();
		}
		return ret;
	}

	@Override
	public String toString() {
		// The params appear twice: once through the map's own toString and again as key/value
		// pairs from the loop.
		StringBuffer st = new StringBuffer("");
		st.append("PaasModule [type=" + type + ", id=" + id + ", appId=" + appId + ", order=" + order + ", params=" + params + "]");
		st.append("-");
		for (Map.Entry<String, ModuleParam> entry : params.entrySet()) {
			st.append("key:" + entry.getKey());
			st.append("value" + entry.getValue().toString());

		}
		return st.toString();

	}

}
