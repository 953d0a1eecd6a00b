/*
 * Stand-in for the GCM registration that Google's services do on the device (no library serves it):
 * answers the app's com.google.android.c2dm.intent.REGISTER and UNREGISTER service intents (declare
 * this service in the manifest with those two actions). REGISTER gives a registration id made from
 * the app's package and the "sender" extra (error INVALID_SENDER without one); UNREGISTER drops it.
 * The answer is a com.google.android.c2dm.intent.REGISTRATION intent started on the app's
 * <package>.GCMIntentService (the class GCM's broadcast receiver starts), whose GCMBaseIntentService
 * calls onRegistered, onUnregistered or onError.
 */
package com.google.android.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GCMRegistrationService extends Service {
	public static final String INTENT_TO_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTER";
	public static final String INTENT_TO_GCM_UNREGISTRATION = "com.google.android.c2dm.intent.UNREGISTER";
	public static final String EXTRA_SENDER = "sender";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent answer = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		// Started straight on the service, with no broadcast and no GCMBroadcastReceiver in
		// between, unlike GCM.
		answer.setClassName(this, getPackageName() + ".GCMIntentService");
		if (INTENT_TO_GCM_REGISTRATION.equals(intent.getAction())) {
			String sender = intent.getStringExtra(EXTRA_SENDER);
			if (sender == null || sender.length() == 0)
				answer.putExtra(GCMBaseIntentService.EXTRA_ERROR, "INVALID_SENDER");
			else
				answer.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId(sender));
			startService(answer);
		} else if (INTENT_TO_GCM_UNREGISTRATION.equals(intent.getAction())) {
			answer.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, getPackageName());
			startService(answer);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * The same package and sender always get the same id, as GCM mostly does.
	 */
	private String registrationId(String sender) {
		return "APA91b-" + sender + "-" + Integer.toHexString((getPackageName() + ":" + sender).hashCode());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
