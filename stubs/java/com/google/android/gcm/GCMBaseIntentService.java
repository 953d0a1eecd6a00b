/*
 * Stand-in for GCM's com.google.android.gcm.GCMBaseIntentService (gcm.jar, not served by any Maven
 * registry): the IntentService the app's GCMIntentService extends. It hands the intents GCM sends
 * to the app to the callbacks: a REGISTRATION intent with "registration_id" to onRegistered, with
 * "unregistered" to onUnregistered, with "error" to onError; a RECEIVE intent (a push message, its
 * data in the extras) to onMessage. In this project the registration intents come from the
 * GCMRegistrationService stand-in.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	public static final String VALUE_DELETED_MESSAGES = "deleted_messages";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/**
	 * Only dispatches to the four callbacks; the library also holds a wake lock, retries
	 * SERVICE_NOT_AVAILABLE with backoff and passes deleted-message notices to onDeletedMessages.
	 */
	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (registrationId != null)
				onRegistered(context, registrationId);
			else if (unregistered != null)
				onUnregistered(context, unregistered);
			else if (error != null)
				onError(context, error);
		} else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			// GCM's notice that stored messages were dropped is no message for the app.
			if (!VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_SPECIAL_MESSAGE)))
				onMessage(context, intent);
		}
	}
}
