/*
 * Stand-in for PayPal MEP's com.paypal.android.MEP.PayPalPayment (the PayPal Mobile Payments
 * Library, not served by any Maven registry the build uses): what is to be paid, to whom.
 * Serializable so it travels in the checkout intent.
 */
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mCurrencyType;
	private String mRecipient;
	private BigDecimal mSubtotal;
	private int mPaymentType;
	private String mMerchantName;

	public String getCurrencyType() {
		return mCurrencyType;
	}

	public void setCurrencyType(String currencyType) {
		mCurrencyType = currencyType;
	}

	public String getRecipient() {
		return mRecipient;
	}

	public void setRecipient(String recipient) {
		mRecipient = recipient;
	}

	public BigDecimal getSubtotal() {
		return mSubtotal;
	}

	public void setSubtotal(BigDecimal subtotal) {
		mSubtotal = subtotal;
	}

	public int getPaymentType() {
		return mPaymentType;
	}

	public void setPaymentType(int paymentType) {
		mPaymentType = paymentType;
	}

	public String getMerchantName() {
		return mMerchantName;
	}

	public void setMerchantName(String merchantName) {
		mMerchantName = merchantName;
	}
}
