package com.jalmenia.appid8083.vellator;

/**
 * Keys of the app's Google Cloud Messaging project.
 */
public interface GCMPrivateKeys {
	/** Project number GCMIntentService registers with; the same value as R.string.c2dm_sender_id. */
	String SENDER_ID = "000000000000";
}
