/*
 * Stores and loads generic entity records, each a class name plus a serialized string, through the
 * content resolver at the entities URI. Every write builds ContentValues with the "class_name" and
 * "object_serialization" columns and never sends the id, so row ids come from the provider. Every
 * read passes through extractFromCursor, which turns a row into a Store, NewsEntry or Product
 * chosen by its class name. All static methods call Utils.getContext(), so a context must be
 * available before any of them runs.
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
 * Base entity stored in the entities content provider
 */
public class PaasEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String className;
	private String objectSerialization;
	
	public PaasEntity(int id, String className, String objectSerialization) {
		super();
		this.id = id;
		this.className = className;
		this.objectSerialization = objectSerialization;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the objectSerialization
	 */
	public String getObjectSerialization() {
		return objectSerialization;
	}

	/**
	 * @param objectSerialization the objectSerialization to set
	 */
	public void setObjectSerialization(String objectSerialization) {
		this.objectSerialization = objectSerialization;
	}

	/**
	 * Returns 0 for a null or empty list without touching the resolver; otherwise returns the row
	 * count reported by bulkInsert.
	 */
	public static int bulkPersist(ArrayList<PaasEntity> values) {
		int ret = 0;
		if (values != null && values.size() >= 1) {
			ContentValues[] insertValues = new ContentValues[values.size()];
			ContentResolver cr = Utils.getContext().getContentResolver();
			int i = 0;
			for (PaasEntity value : values) {
				// The constructor argument is only an initial capacity; both columns are still
				// stored.
				ContentValues val = new ContentValues(1);
				val.put("class_name", value.getClassName());
				val.put("object_serialization", value.getObjectSerialization());
				insertValues[i++] = val;
			}
			ret = cr.bulkInsert(BigCP.ENTITIES_CONTENT_URI, insertValues);
		}
		return ret;
	}

	/**
	 * Returns the new row id, or -1 if anything fails, including a null Uri or a non-numeric last
	 * segment.
	 */
	public static int persist(PaasEntity value) {
		int ret = -1;
		try {
			ContentResolver cr = Utils.getContext().getContentResolver();
			ContentValues values = new ContentValues(1);
			values.put("class_name", value.getClassName());
			values.put("object_serialization", value.getObjectSerialization());
			// The id is the last path segment of the returned Uri, so an insert answered with
			// ".../42" yields 42.
			ret = Integer.parseInt(cr.insert(BigCP.ENTITIES_CONTENT_URI,
					values).getLastPathSegment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns true even when no row has the id; it returns false only if an exception is thrown.
	 */
	public static boolean update(PaasEntity value) {
		boolean ret = true;
		try {
			ContentResolver cr = Utils.getContext().getContentResolver();
			ContentValues values = new ContentValues(1);
			values.put("class_name", value.getClassName());
			values.put("object_serialization", value.getObjectSerialization());
			cr.update(BigCP.ENTITIES_CONTENT_URI, values, "id = ?",
					new String[] { "" + value.getId() });
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * With no selection, every row in the entities table is deleted, whatever its class name.
	 */
	public static void flush() {
		Utils.getContext().getContentResolver()
				.delete(BigCP.ENTITIES_CONTENT_URI, null, null);
	}
	
	public static void delete(PaasEntity value) {
		Utils.getContext().getContentResolver()
				.delete(BigCP.ENTITIES_CONTENT_URI, "id = ?", new String[] { value.getId()+"" });
	}

	/**
	 * Rows whose class name extractFromCursor does not handle come back as null and are left out
	 * of the list.
	 */
	public static ArrayList<PaasEntity> getAll() {
		ArrayList<PaasEntity> ret = new ArrayList<PaasEntity>();
		ContentResolver cr = Utils.getContext().getContentResolver();
		Cursor cur = cr.query(BigCP.ENTITIES_CONTENT_URI, null, null, null,
				null);
		if (cur != null) {
			while (cur.moveToNext()) {
				PaasEntity tmp = extractFromCursor(cur);
				if (tmp != null) {
					ret.add(tmp);
				}
			}
			cur.close();
		}
		return ret;
	}
	
	public static ArrayList<PaasEntity> getAll(String className) {
		ArrayList<PaasEntity> ret = new ArrayList<PaasEntity>();
		ContentResolver cr = Utils.getContext().getContentResolver();
		// A null class name gives an empty list without running a query.
		if(className != null) {
			Cursor cur = cr.query(BigCP.ENTITIES_CONTENT_URI, null, "class_name = ?", new String[] { className}, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					PaasEntity tmp = extractFromCursor(cur);
					if (tmp != null) {
						ret.add(tmp);
					}
				}
				cur.close();
			}
		}
		return ret;
	}

	/**
	 * Only the first matching row is used; the result is null when nothing matches or the cursor
	 * is null.
	 */
	public static PaasEntity get(int id) {
		PaasEntity ret = null;
		ContentResolver cr = Utils.getContext().getContentResolver();
		Cursor cur = cr.query(BigCP.ENTITIES_CONTENT_URI, null, "id = ?", new String[] { "" + id }, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				ret = extractFromCursor(cur);
			}
			cur.close();
		}
		return ret;
	}

	/**
	 * Dispatches on the stored class name and returns null for any name other than the three
	 * handled, so callers must filter nulls.
	 */
	private static PaasEntity extractFromCursor(Cursor cursor) {
		String className = cursor.getString(cursor.getColumnIndex("class_name"));
		String serialization = cursor.getString(cursor.getColumnIndex("object_serialization"));
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		if (className.equals(Store.CLASS_NAME)) {
			return new Store(id, className, serialization);
		} else if (className.equals("NewsEntry")) {
			return new NewsEntry(id, className, serialization);
		} else if (className.equals(Product.CLASS_NAME)) {
			return new Product(id, className, serialization);
		}
		return null;
	}
	
	/**
	 * Deletes only the rows whose class_name equals the argument, leaving other classes intact.
	 */
	public static void flush(String className) {
		Utils.getContext().getContentResolver()
				.delete(BigCP.ENTITIES_CONTENT_URI, "class_name = ?", new String[]{className});
	}
}
