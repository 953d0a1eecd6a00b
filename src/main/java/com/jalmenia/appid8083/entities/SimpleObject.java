/*
 * Carries one choice for a list or spinner: a key that identifies it, the text shown for it and an
 * optional info text. The int constructor derives the key from the id, while the String
 * constructor sets only the key. getKey therefore works for both forms, but getId is meaningful
 * only for the first.
 */
package com.jalmenia.appid8083.entities;

/**
 * A spinner entry: an id (numeric or text key) with the text shown for it, plus an optional info
 * text. The placeholder entries use the key "EMPTY".
 */
public class SimpleObject {

	private int id;
	private String key;
	private String stringValue;
	/**
	 * Null until setInfo is called, because neither constructor sets it.
	 */
	private String info;

	/**
	 * The key is the id as text, e.g. 4 gives "4".
	 */
	public SimpleObject(int id, String stringValue) {
		this.id = id;
		this.key = "" + id;
		this.stringValue = stringValue;
	}

	/**
	 * A text key such as an ISO code or "EMPTY". The id stays 0.
	 */
	public SimpleObject(String key, String stringValue) {
		this.key = key;
		this.stringValue = stringValue;
	}

	public int getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getStringValue() {
		return stringValue;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * The text an ArrayAdapter shows for this entry.
	 */
	@Override
	public String toString() {
		// Returns null when the entry was built with null text.
		return stringValue;
	}
}
