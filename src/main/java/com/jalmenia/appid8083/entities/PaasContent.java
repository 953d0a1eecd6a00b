/*
 * Represents one Cloud Playlist content as an AbsContent whose data is a list of name/value
 * fields. The constructor sets the server id and the type through AbsContent setters. It assigns
 * the name and the type structure directly to fields inherited from AbsContent.
 */
package com.jalmenia.appid8083.entities;

import java.util.ArrayList;

/**
 * 
 *         A single content of a Cloud Playlist (a product, a store...). What it holds is given by
 *         its list of named fields.
 * 
 */
public class PaasContent extends AbsContent {

	// CONSTANTS

	/**
	 * Content constant for type
	 */
	public static final int TYPE = 1;

	/**
	 * One name/value pair of a content, e.g. "title" or "price".
	 */
	public static class ContentField {
		/**
		 * Id of the owning content, set separately on each field.
		 */
		private int contentId;
		private String name;
		private String value;

		public int getContentId() {
			return contentId;
		}

		public void setContentId(int contentId) {
			this.contentId = contentId;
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
	}

	// INTERNALS

	private ArrayList<ContentField> fields = new ArrayList<ContentField>();

	// CONSTRUCTOR

	public PaasContent(int serverId, String name, String typeStructure) {
		super();
		this.setServerid(serverId);
		this.name = name;
		this.typeStructure = typeStructure;
		// Every PaasContent is stamped with TYPE, which is 1.
		this.setType(TYPE);
	}

	// METHODS

	/**
	 * @return the fields
	 */
	public ArrayList<ContentField> getFields() {
		// Returns the live list, so adding to it changes this content.
		return fields;
	}

	/**
	 * @param fields
	 *            the fields to set
	 */
	public void setFields(ArrayList<ContentField> fields) {
		// Keeps the caller's list object rather than a copy.
		this.fields = fields;
	}

}
