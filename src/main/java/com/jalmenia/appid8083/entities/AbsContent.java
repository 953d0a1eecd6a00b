/*
 * Maps content records (local id, type, structure string, name, parent id, server id) to rows
 * behind BigCP.ABSCONTENT_CONTENT_URI and back. Each static method gets a ContentResolver from
 * Utils.getContext(). Writes build ContentValues with the same six column names. Reads turn each
 * cursor row into a new object through extractFromCursor. Records link to a parent through
 * parentid, so lookups by parent, type, server id or local id all run over the same table.
 */
package com.jalmenia.appid8083.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.jalmenia.appid8083.content.BigCP;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;

/**
 * Abstraction of app content.
 *
 */
public class AbsContent {
	
	/**
	 * Local row id. bulkPersist writes it, persist and update leave it out, and update, delete and
	 * get(int) select rows by it.
	 */
	protected int 		id;
	protected String	typeStructure;
	protected int 		type;
	protected String 	name;
	/**
	 * Starts at 0, so an item whose parent is never set is stored with parentid 0 and is returned
	 * by getAllChild(0).
	 */
	protected int 		parentid = 0;
	protected int 		serverid;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTypeStructure() {
		return typeStructure;
	}
	public void setTypeStructure(String typeStructure) {
		this.typeStructure = typeStructure;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	public int getServerid() {
		return serverid;
	}
	public void setServerid(int serverid) {
		this.serverid = serverid;
	}
	
	/**
	 * Inserts all items in one bulkInsert call and returns the count the provider reports. A null
	 * or empty list returns 0 without touching the resolver. Each item's id is written as its row
	 * id, as the provider's bulk insert binds one.
	 */
	public static int bulkPersist(ArrayList < AbsContent > coll) {
		int ret = 0;
		if (coll != null && coll.size() >= 1) {
			ContentValues[] values = new  ContentValues[coll.size()];
			ContentResolver cr  = Utils.getContext().getContentResolver();
			int i = 0;
			for (AbsContent item : coll) {
				ContentValues val = new ContentValues(1);
				val.put("id", item.getId());
				val.put("name", item.getName());
				val.put("parentid", item.getParentid());
				val.put("serverid", item.getServerid());
				val.put("type", item.getType());
				val.put("type_struct", item.getTypeStructure());
				values[i] = val;
				i++;
			}
			ret = cr.bulkInsert(BigCP.ABSCONTENT_CONTENT_URI, values);
		}
		return ret;
	}
	
	/**
	 * Inserts one item without its id, so the provider picks the row id. The result is parsed from
	 * the last path segment of the returned URI: a URI ending in /42 gives 42. Any exception,
	 * including a null URI or a non-numeric segment, is printed and yields -1.
	 */
	public static int persist(AbsContent item) {
		int ret = -1;
		try{
			ContentResolver cr  = Utils.getContext().getContentResolver();
			ContentValues val = new ContentValues(1);
			val.put("name", item.getName());
			val.put("parentid", item.getParentid());
			val.put("serverid", item.getServerid());
			val.put("type", item.getType());
			val.put("type_struct", item.getTypeStructure());
			
			ret = Integer.parseInt(cr.insert(BigCP.ABSCONTENT_CONTENT_URI , val).getLastPathSegment());
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Rewrites the row matching item's id with the other five fields. It returns false only when
	 * an exception is thrown. The affected-row count is not checked, so true also comes back when
	 * no row has that id.
	 */
	public static boolean update(AbsContent item) {
		boolean ret = true;
		try{
			ContentResolver cr  = Utils.getContext().getContentResolver();
			ContentValues val = new ContentValues(1);
			val.put("name", item.getName());
			val.put("parentid", item.getParentid());
			val.put("serverid", item.getServerid());
			val.put("type", item.getType());
			val.put("type_struct", item.getTypeStructure());
			
			cr.update(BigCP.ABSCONTENT_CONTENT_URI, val, "id = ?", new String[]{ "" + item.getId() });
		} catch(Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * A null selection deletes every row under the content URI.
	 */
	public static void flush() {
		ContentResolver cr  = Utils.getContext().getContentResolver();
		cr.delete(BigCP.ABSCONTENT_CONTENT_URI, null, null);
	}
	
	public static void delete(AbsContent item) {
		ContentResolver cr  = Utils.getContext().getContentResolver();
		cr.delete(BigCP.ABSCONTENT_CONTENT_URI, "id = ?", new String[]{ "" + item.getId() });
	}
	
	/**
	 * Reads every row. An empty list, never null, comes back when the cursor is null or has no
	 * rows.
	 */
	public static ArrayList < AbsContent > getAll() {
		ArrayList < AbsContent > ret = new ArrayList < AbsContent >();
		AbsContent item;
		ContentResolver cr  = Utils.getContext().getContentResolver();
		Cursor cur = cr.query(BigCP.ABSCONTENT_CONTENT_URI, null, null, null, null);
		if (cur != null) {
			while(cur.moveToNext()){
				item = extractFromCursor(cur);
				ret.add(item);
			}
			cur.close();
		}
		return ret;
	}
	
	/**
	 * Like getAll() but limited to one type column value, for example getAll(3) binds the
	 * selection argument "3".
	 */
	public static ArrayList < AbsContent > getAll(int type) {
		ArrayList < AbsContent > ret = new ArrayList < AbsContent >();
		AbsContent item;
		ContentResolver cr  = Utils.getContext().getContentResolver();
		Cursor cur = cr.query(BigCP.ABSCONTENT_CONTENT_URI, null, "type = ?", 
				new String[] { "" + type }, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				item = extractFromCursor(cur);
				ret.add(item);
			}
			cur.close();
		}
		return ret;
	}
	
	/**
	 * Lists only direct children, the rows whose parentid equals id. Deeper levels need one
	 * further call per child.
	 */
	public static ArrayList < AbsContent > getAllChild (int id) {
		ArrayList < AbsContent > ret = new ArrayList < AbsContent >();
		AbsContent item;
		ContentResolver cr  = Utils.getContext().getContentResolver();
		Cursor cur = cr.query(BigCP.ABSCONTENT_CONTENT_URI, null, "parentid = ?", 
				new String[] { "" + id }, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				item = extractFromCursor(cur);
				ret.add(item);
			}
			cur.close();
		}
		return ret;
	}
	
	/**
	 * Returns the first row with this local id, or null when none matches or the cursor is null.
	 */
	public static AbsContent get(int id) {
		AbsContent ret = null;
		ContentResolver cr  = Utils.getContext().getContentResolver();
		Cursor cur = cr.query(BigCP.ABSCONTENT_CONTENT_URI, null, "id = ?", new String[] { "" + id }, null);
		if(cur != null) {
			if(cur.moveToNext()){
				ret = extractFromCursor(cur);
			}
			cur.close();
		}
		return ret;
	}
	
	/**
	 * Finds an item by server id within one type, so equal server ids under different types stay
	 * apart. Only the first match is returned, and null when there is none.
	 */
	public static AbsContent get(int serverid, int type) {
		AbsContent ret = null;
		ContentResolver cr  = Utils.getContext().getContentResolver();
		Cursor cur = cr.query(BigCP.ABSCONTENT_CONTENT_URI, null, "serverid = ? AND "
				+ "type = ?" , new String[] { "" + serverid, "" + type }, null);
		if(cur != null) {
			if(cur.moveToNext()){
				ret = extractFromCursor(cur);
			}
			cur.close();
		}
		return ret;
	}

	/**
	 * Fills a new item from the cursor's current row, looking up each column by name. Callers must
	 * have moved the cursor onto a row first, as each caller here does with moveToNext.
	 */
	private static AbsContent extractFromCursor(Cursor cursor) {
		AbsContent ret = new AbsContent();
		ret.setId(cursor.getInt(cursor.getColumnIndex("id")));
		ret.setType(cursor.getInt(cursor.getColumnIndex("type")));
		ret.setParentid(cursor.getInt(cursor.getColumnIndex("parentid")));
		ret.setServerid(cursor.getInt(cursor.getColumnIndex("serverid")));
		ret.setName(cursor.getString(cursor.getColumnIndex("name")));
		ret.setTypeStructure(cursor.getString(cursor.getColumnIndex("type_struct")));
		return ret;
	}

}
