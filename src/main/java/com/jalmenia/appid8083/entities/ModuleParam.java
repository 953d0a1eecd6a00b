/*
 * Represents one module setting and stores it in the table behind BigCP.PARAMS_CONTENT_URI.
 * bulkPersist writes a whole list in one bulkInsert, getAll reads back the rows whose modid column
 * matches one module, and flush deletes the rows of every module at once. All three reach the
 * provider through the context returned by Utils.getContext(), so that context must be available
 * before any of them runs.
 */
package com.jalmenia.appid8083.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.jalmenia.appid8083.content.BigCP;
import com.jalmenia.appid8083.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One named setting of a module, as given by the app config. Values are kept as text and read by
 * name through PaasModule.getParam.
 */
public class ModuleParam implements Serializable {

	private static final long serialVersionUID = -5032364471539913580L;
	private int id;
	private int moduleId;
	private String name;
	private String value;
	private String type;
	/**
	 * Written to and read from the type_struct column.
	 */
	private String typeStruct;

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
	 * @return the id of the module this param belongs to
	 */
	public int getModuleId() {
		return moduleId;
	}

	/**
	 * @param moduleId
	 *            the id of the module this param belongs to
	 */
	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeStruct() {
		return typeStruct;
	}

	public void setTypeStruct(String typeStruct) {
		this.typeStruct = typeStruct;
	}

	/**
	 * Stores all params in one transaction and returns the count the provider reports. The
	 * provider writes modid, name and value only, so every param needs a non-null name and value.
	 * A null or empty list returns 0.
	 */
	public static int bulkPersist(ArrayList<ModuleParam> values) {
		int ret = 0;
		// A null list and an empty list both skip the provider entirely and return 0.
		if (values != null && values.size() >= 1) {
			ContentValues[] insertValues = new ContentValues[values.size()];
			ContentResolver cr = Utils.getContext().getContentResolver();
			int i = 0;
			for (ModuleParam value : values) {
				// The argument is only an initial size; the map grows to hold the five columns put
				// below.
				ContentValues val = new ContentValues(1);
				// Each param carries its own module id, so one call can store the params of
				// several modules together.
				val.put("modid", value.getModuleId());
				val.put("name", value.getName());
				val.put("value", value.getValue());
				val.put("type", value.getType());
				val.put("type_struct", value.getTypeStruct());
				insertValues[i++] = val;
			}
			// The whole array goes in a single request; for example, three params become an array
			// of three ContentValues.
			ret = cr.bulkInsert(BigCP.PARAMS_CONTENT_URI, insertValues);
		}
		return ret;
	}

	public static void flush() {
		Utils.getContext().getContentResolver().delete(BigCP.PARAMS_CONTENT_URI, null, null);
	}

	/**
	 * Returns the params of one module in id order, an empty list when it has none.
	 */
	public static ArrayList<ModuleParam> getAll(int modId) {
		ArrayList<ModuleParam> ret = new ArrayList<ModuleParam>();
		ContentResolver cr = Utils.getContext().getContentResolver();
		// The int module id is bound as text, e.g. 12 becomes "12". The null projection asks for
		// all columns.
		Cursor cur = cr.query(BigCP.PARAMS_CONTENT_URI, null, "modid = ?", new String[] { "" + modId }, null);
		// A null cursor yields the empty list instead of an exception.
		if (cur != null) {
			while (cur.moveToNext()) {
				ret.add(extractFromCursor(cur));
			}
			// Safe to close here because every row has already been copied into a new ModuleParam.
			cur.close();
		}
		return ret;
	}

	private static ModuleParam extractFromCursor(Cursor cursor) {
		ModuleParam ret = new ModuleParam();
		// Columns are looked up by name, so the result does not depend on the column order of the
		// query.
		ret.setId(cursor.getInt(cursor.getColumnIndex("id")));
		ret.setModuleId(cursor.getInt(cursor.getColumnIndex("modid")));
		ret.setName(cursor.getString(cursor.getColumnIndex("name")));
		ret.setValue(cursor.getString(cursor.getColumnIndex("value")));
		ret.setType(cursor.getString(cursor.getColumnIndex("type")));
		ret.setTypeStruct(cursor.getString(cursor.getColumnIndex("type_struct")));
		return ret;
	}

	@Override
	public String toString() {
		return "ModuleParam [name=" + name + ", value=" + value + ", type=" + type + ", type_struct=" + typeStruct
				+ ", moduleId=" + moduleId + ", id=" + id + "]";
	}

}
