/*
 * Stand-in for PayPal MEP's com.paypal.android.MEP.PayPalActivity (the PayPal Mobile Payments
 * Library, not served by any Maven registry the build uses), the screen PayPal.checkout's intent
 * opens for a result (declare it in the manifest). No one signs in and nothing is charged: it
 * finishes at once, unpaid (RESULT_FAILURE with an error id and message) unless a test's own call
 * PayPal.setTestPaid(true) made it paid (RESULT_OK with a pay key and status "COMPLETED").
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayPalActivity extends Activity {
	public static final String EXTRA_PAYMENT_INFO = "com.paypal.android.PAYMENT_INFO";
	public static final String EXTRA_PAY_KEY = "com.paypal.android.PAY_KEY";
	public static final String EXTRA_PAYMENT_STATUS = "com.paypal.android.PAYMENT_STATUS";
	public static final String EXTRA_ERROR_ID = "com.paypal.android.ERROR_ID";
	public static final String EXTRA_ERROR_MESSAGE = "com.paypal.android.ERROR_MESSAGE";
	public static final int RESULT_FAILURE = Activity.RESULT_FIRST_USER + 1;

	private static final String UNPAID_ERROR_ID = "580022";
	private static final String UNPAID_ERROR_MESSAGE = "The payment was not completed.";

	private static int sPayCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		if (PayPal.isTestPaid()) {
			result.putExtra(EXTRA_PAY_KEY, payKey());
			result.putExtra(EXTRA_PAYMENT_STATUS, "COMPLETED");
			setResult(RESULT_OK, result);
		} else {
			result.putExtra(EXTRA_ERROR_ID, UNPAID_ERROR_ID);
			result.putExtra(EXTRA_ERROR_MESSAGE, UNPAID_ERROR_MESSAGE);
			setResult(RESULT_FAILURE, result);
		}
		finish();
	}

	/**
	 * Pay keys come from a local counter (AP-STANDIN0000000001, then AP-STANDIN0000000002),
	 * whereas the real library gets each pay key from PayPal's servers.
	 */
	private static synchronized String payKey() {
		return "AP-STANDIN" + String.format("%010d", ++sPayCount);
	}
}
