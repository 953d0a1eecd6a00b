/*
 * Holds the application-wide settings from the config and stores them in the table behind
 * BigCP.APP_CONTENT_URI. persist writes one row, get reads the first row back into a new object,
 * and flush deletes all rows. Neither flush nor get filters, so the table is treated as holding a
 * single application. All storage goes through the context from Utils.getContext(). The column
 * names that persist writes and extractFromCursor reads have to stay the same in both places.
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
 * The application whose config was opened: its look (colours, icon, logo, splash), language,
 * currency and shell layout ("tabbar" or a side menu). Only one is stored at a time. The modules
 * list is filled by the config parser and is not written by persist; modules are stored on their
 * own through PaasModule.
 */
public class PaasApplication implements Serializable {

	private static final long serialVersionUID = -3720571915483262457L;
	private int id;
	private String name;
	private String priBgColor;
	private String priFontColor;
	private String secBgColor;
	private String secFontColor;
	private String icon;
	private String logo;
	private String splash;
	private String version;
	private String language;
	private String currency;
	private String layout;
	/**
	 * Starts as an empty list, so addModule works without a prior setModules call.
	 */
	private ArrayList<PaasModule> modules = new ArrayList<PaasModule>();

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPriBgColor() {
		return priBgColor;
	}

	public void setPriBgColor(String priBgColor) {
		this.priBgColor = priBgColor;
	}

	public String getPriFontColor() {
		return priFontColor;
	}

	public void setPriFontColor(String priFontColor) {
		this.priFontColor = priFontColor;
	}

	public String getSecBgColor() {
		return secBgColor;
	}

	public void setSecBgColor(String secBgColor) {
		this.secBgColor = secBgColor;
	}

	public String getSecFontColor() {
		return secFontColor;
	}

	public void setSecFontColor(String secFontColor) {
		this.secFontColor = secFontColor;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSplash() {
		return splash;
	}

	public void setSplash(String splash) {
		this.splash = splash;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public ArrayList<PaasModule> getModules() {
		// Returns the live list, so changes the caller makes to it show in this object.
		return modules;
	}

	public void setModules(ArrayList<PaasModule> modules) {
		// Keeps the caller's list object itself, so later addModule calls change that same list.
		this.modules = modules;
	}

	public void addModule(PaasModule module) {
		// Appends to the current list; if setModules was given null, this throws
		// NullPointerException.
		this.modules.add(module);
	}

	/**
	 * Stores the thirteen columns, the id included, and returns the id read from the last path
	 * segment of the returned URI, which is the application's own id. Any exception yields -1.
	 */
	public static int persist(PaasApplication value) {
		// Stays -1 when the insert fails or its URI cannot be parsed, so callers test for -1 to
		// detect failure.
		int ret = -1;
		try {
			ContentResolver cr = Utils.getContext().getContentResolver();
			// Initial size matching the thirteen columns put below.
			ContentValues values = new ContentValues(13);
			values.put("id", value.getId());
			values.put("name", value.getName());
			values.put("pribgcol", value.getPriBgColor());
			values.put("prifontcol", value.getPriFontColor());
			values.put("secbgcol", value.getSecBgColor());
			values.put("secfontcol", value.getSecFontColor());
			values.put("icon", value.getIcon());
			values.put("logo", value.getLogo());
			values.put("splash", value.getSplash());
			values.put("version", value.getVersion());
			values.put("language", value.getLanguage());
			values.put("currency", value.getCurrency());
			values.put("layout", value.getLayout());
			// If insert returns null, or the last segment is not a number, the exception lands in
			// the catch below. For example, a returned URI ending in /42 gives 42.
			ret = Integer.parseInt(cr.insert(BigCP.APP_CONTENT_URI, values).getLastPathSegment());
		} catch (Exception e) {
			// The error is only printed; the caller learns of it only through the -1 result.
			e.printStackTrace();
		}
		return ret;
	}

	public static void flush() {
		// Passes no selection, so every stored application row is deleted.
		Utils.getContext().getContentResolver().delete(BigCP.APP_CONTENT_URI, null, null);
	}

	/**
	 * Returns the first stored application without its modules, or null when none is stored.
	 */
	public static PaasApplication get() {
		PaasApplication ret = null;
		ContentResolver cr = Utils.getContext().getContentResolver();
		// Passes no filter and no sort order; only the first row of the result is used.
		Cursor cur = cr.query(BigCP.APP_CONTENT_URI, null, null, null, null);
		if (cur != null) {
			// On a fresh cursor, moveToNext moves to the first row. It returns false on an empty
			// table, leaving ret null.
			if (cur.moveToNext()) {
				ret = extractFromCursor(cur);
			}
			cur.close();
		}
		return ret;
	}

	private static PaasApplication extractFromCursor(Cursor cursor) {
		PaasApplication ret = new PaasApplication();
		// Each column name matches a key that persist writes, e.g. pribgcol, so a renamed key must
		// change in both methods.
		ret.setId(cursor.getInt(cursor.getColumnIndex("id")));
		ret.setName(cursor.getString(cursor.getColumnIndex("name")));
		ret.setPriBgColor(cursor.getString(cursor.getColumnIndex("pribgcol")));
		ret.setPriFontColor(cursor.getString(cursor.getColumnIndex("prifontcol")));
		ret.setSecBgColor(cursor.getString(cursor.getColumnIndex("secbgcol")));
		ret.setSecFontColor(cursor.getString(cursor.getColumnIndex("secfontcol")));
		ret.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		ret.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
		ret.setSplash(cursor.getString(cursor.getColumnIndex("splash")));
		ret.setVersion(cursor.getString(cursor.getColumnIndex("version")));
		ret.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
		ret.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
		ret.setLayout(cursor.getString(cursor.getColumnIndex("layout")));
		return ret;
	}

}
