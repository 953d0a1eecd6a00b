/*
 * Stand-in for PayPal MEP's com.paypal.android.MEP.PayPal (the PayPal Mobile Payments Library, not
 * served by any Maven registry the build uses). Reaches no PayPal server: it takes its settings
 * and uses none, and checkout gives the intent of the PayPalActivity stand-in, which answers unpaid unless a
 * test's own call setTestPaid(true) makes it paid.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
	public static final int ENV_SANDBOX = 0;
	public static final int ENV_LIVE = 1;

	private static PayPal sInstance;
	private static boolean sTestPaid;

	private PayPal() {
	}

	/**
	 * The instance initWithAppID made, or null before.
	 */
	public static synchronized PayPal getInstance() {
		return sInstance;
	}

	public static synchronized PayPal initWithAppID(Context context, String appId, int server) {
		sInstance = new PayPal();
		return sInstance;
	}

	/**
	 * Stand-in only, for tests: whether checkouts from now on are paid (false at start).
	 */
	public static synchronized void setTestPaid(boolean paid) {
		sTestPaid = paid;
	}

	static synchronized boolean isTestPaid() {
		return sTestPaid;
	}

	public void setLanguage(String language) {
	}

	public void setFeesPayer(int feesPayer) {
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	/**
	 * style and textType are ignored, so every button looks alike; the library picks the button's
	 * size and wording from them.
	 */
	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}

	/**
	 * The intent to start for a result: RESULT_OK with PayPalActivity.EXTRA_PAY_KEY when paid,
	 * PayPalActivity.RESULT_FAILURE with EXTRA_ERROR_ID and EXTRA_ERROR_MESSAGE when not.
	 */
	public Intent checkout(PayPalPayment payment, Context context) {
		Intent intent = new Intent(context, PayPalActivity.class);
		intent.putExtra(PayPalActivity.EXTRA_PAYMENT_INFO, payment);
		return intent;
	}
}
