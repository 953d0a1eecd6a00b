/*
 * Stand-in for the PayPal Android SDK's com.paypal.android.sdk.payments.PayPalService (not served by
 * any Maven registry the build uses): the service Utils.servicePaypal starts with the environment,
 * client id and receiver e-mail extras. Reaches no server and does nothing with them.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
