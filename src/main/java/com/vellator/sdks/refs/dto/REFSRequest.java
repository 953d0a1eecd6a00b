/*
 * Holds one queued HTTP request, a URL plus name/value parameters, and maps it to and from a row
 * of the FIFO table named in IElement. toContentValues flattens the parameters into one
 * "key->value;key->value" string and the Cursor constructor splits it back, so both must keep the
 * same separators.
 */
package com.vellator.sdks.refs.dto;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.vellator.sdks.refs.interfaces.IElement;
import com.vellator.sdks.sets.Utilities;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class REFSRequest implements IElement {
	/**
	 * -1 marks a request not yet stored; toContentValues then leaves _ID out of the row.
	 */
	int id = -1;
	String url;
	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	public REFSRequest() {

	}

	public REFSRequest(Cursor c) {
		this.id = c.getInt(c.getColumnIndex(IElement._ID));
		this.url = c.getString(c.getColumnIndex(REFS_FIFO_URL));
		String p = c.getString(c.getColumnIndex(REFS_FIFO_PARAMS));
		Utilities.outLog("REFSRequest", "REFSRequest: "+p);
		// a ';' ends a pair only where a "key->" follows it; a value may be empty or hold "->"
		for (String s : p.split(";(?=[^;]*->)")) {
			if (s.length() == 0)
				continue;
			// The key is the text before the first "->" and the value is everything after it, so
			// "a->b->c" gives key "a" and value "b->c".
			String key = s.split("->")[0];
			String value = s.split("->", 2)[1];
			this.params.add(new BasicNameValuePair(key, value));
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<NameValuePair> getParams() {
		return params;
	}

	public void setParams(ArrayList<NameValuePair> params) {
		this.params = params;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		if (this.id != -1){
			cv.put(IElement._ID, id);
		}
		cv.put(REFS_FIFO_URL, this.url);
		// Example: pairs (a,1) and (b,2) build "a->1;b->2;", and the trailing ';' is then cut to
		// leave "a->1;b->2".
		String s = new String();
		for (NameValuePair p : this.params) {
			String key = p.getName();
			String value = p.getValue();
			s += key + "->" + value + ";";
			Log.v("REFSRequest", "key: " + key + " " + s);
		}
		/*
		 * retira o ';' final, caso exista.
		 */
		if (s.endsWith(";")) {
			s = s.substring(0, s.length() - 1);
		}
		Utilities.outLog("REFSRequest", s);
		cv.put(REFS_FIFO_PARAMS, s);
		return cv;
	}

	/**
	 * Copies field by field into this object and returns it; the params list is shared, not
	 * duplicated, so later edits through either object show in both.
	 */
	public REFSRequest copy(REFSRequest request) {
		this.setId(request.getId());
		this.setUrl(request.getUrl());
		this.setParams(request.getParams());
		return this;
	}

}
