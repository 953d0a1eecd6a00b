/*
 * Gives news items their own type on top of PaasEntity, passing the stored id, class name and
 * serialized content straight to it.
 */
package com.jalmenia.appid8083.entities;

/**
 * A news item kept in the entities table under the class name "NewsEntry". Its content stays in
 * the stored serialization.
 */
public class NewsEntry extends PaasEntity {

	private static final long serialVersionUID = 1L;

	public NewsEntry(int id, String className, String objectSerialization) {
		super(id, className, objectSerialization);
	}
}
