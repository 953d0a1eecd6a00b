/*
 * Stand-in for PayPal MEP's com.paypal.android.MEP.CheckoutButton (the PayPal Mobile Payments
 * Library, not served by any Maven registry the build uses): the "Pay with PayPal" button view.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckoutButton extends LinearLayout {
	private static final String LABEL = "Pay with PayPal";

	private TextView mLabel;

	CheckoutButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 196, 57));
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.rgb(0, 48, 135));
		addView(mLabel);
		updateButton();
	}

	/**
	 * Shows the button's label again after the payment settings changed.
	 */
	public void updateButton() {
		mLabel.setText(LABEL);
	}
}
