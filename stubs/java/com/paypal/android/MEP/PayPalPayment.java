/*
 * Stand-in for PayPal MEP's com.paypal.android.MEP.PayPalPayment (the PayPal Mobile Payments
 * Library, not served by any Maven registry the build uses): it takes what is to be paid, to
 * whom, and keeps none of it, as no PayPal server is reached. Serializable so it travels in the
 * checkout intent.
 */
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These setters discard their argument; the library's PayPalPayment stores each value.
	 */
	public void setCurrencyType(String currencyType) {
	}

	public void setRecipient(String recipient) {
	}

	public void setSubtotal(BigDecimal subtotal) {
	}

	public void setPaymentType(int paymentType) {
	}

	public void setMerchantName(String merchantName) {
	}
}
