/*
 * Stand-in for the PayPal Android SDK's com.paypal.android.sdk.payments.PayPalService (not served by
 * any Maven registry the build uses): the service Utils.servicePaypal starts with the environment,
 * client id and receiver e-mail extras. Reaches no server; it keeps the configuration it was last
 * started with, for tests.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class PayPalService extends Service {
	private static Bundle sConfiguration;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (PayPalService.class) {
			sConfiguration = intent.getExtras();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stand-in only: the extras of the last start, or null.
	 */
	public static synchronized Bundle getConfiguration() {
		return sConfiguration;
	}
}
