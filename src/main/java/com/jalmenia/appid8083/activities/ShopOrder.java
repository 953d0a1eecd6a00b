package com.jalmenia.appid8083.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.CartAddress;
import com.jalmenia.appid8083.entities.CartUser;
import com.jalmenia.appid8083.entities.PaymentInfo;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.entities.Store;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Utils;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;

import java.text.NumberFormat;

/**
 * The order and payment jobs of both shells. An order is an e-mail to the shop (the buyer in copy)
 * listing the cart, followed by the shop's buy message; PayPal and the card form run as activities
 * for a result, whose request codes are the payment types.
 */
class ShopOrder {
	private final ShellActivity activity;

	ShopOrder(ShellActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called when a payment is over, whatever its outcome; ordered tells whether the order was
	 * placed (and the cart cleared).
	 */
	private void onPaymentEnd(boolean ordered) {
		activity.isShowPayView = false;
		if (ordered)
			activity.onOrdered();
	}

	/**
	 * Bank transfer, cash on delivery or no payment: the order is placed at once.
	 */
	void startTransactionOther(PaymentInfo pInfo) {
		placeOrder(pInfo, null);
		onPaymentEnd(true);
	}

	void startTransactionPayPalNewCart(PaymentInfo pInfo) {
		Utils.servicePaypal(activity, pInfo);
		PayPalPayment payment = Utils.createPayment(pInfo);
		Intent checkout = PayPal.getInstance().checkout(payment, activity);
		activity.startActivityForResult(checkout, Utils.TYPE_PAYMENT_PAYPAL);
	}

	void startTransactionAuthorizeNet(PaymentInfo pInfo) {
		Utils.authorizePayment(activity, pInfo);
	}

	/**
	 * Handles the answer of PayPal or of AuthorizePaymentActivity.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Utils.TYPE_PAYMENT_PAYPAL) {
			if (resultCode == Activity.RESULT_OK) {
				placeOrder(Utils.getPaymentInfo(), data.getStringExtra(PayPalActivity.EXTRA_PAY_KEY));
				onPaymentEnd(true);
			} else {
				showFailure(R.string.payment_paypal_failed);
				onPaymentEnd(false);
			}
		} else if (requestCode == Utils.TYPE_PAYMENT_AUTHORIZE) {
			switch (resultCode) {
			case AuthorizePaymentActivity.TRANSACTION_APPROVED:
				placeOrder(Utils.getPaymentInfo(), data.getStringExtra("TRANSACTION_ID"));
				onPaymentEnd(true);
				return;
			case AuthorizePaymentActivity.TRANSACTION_DECLINED:
				showFailure(R.string.payment_card_declined);
				break;
			case AuthorizePaymentActivity.TRANSACTION_ERROR:
				showFailure(R.string.payment_card_error);
				break;
			case AuthorizePaymentActivity.TRANSACTION_HELDFORREVIEW:
				showFailure(R.string.payment_card_held);
				break;
			case AuthorizePaymentActivity.NETWORK_ERROR:
				showFailure(R.string.payment_card_network);
				break;
			default:
				// the card form was left without paying
				break;
			}
			onPaymentEnd(false);
		}
	}

	/**
	 * Sends the order mail, shows the shop's buy message and empties the cart.
	 */
	private void placeOrder(PaymentInfo pInfo, String transactionId) {
		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_EMAIL, new String[] { pInfo.getCartInfo().getEmailShop() });
		mail.putExtra(Intent.EXTRA_CC, new String[] { pInfo.getCartUser().getMail() });
		mail.putExtra(Intent.EXTRA_SUBJECT,
				activity.getString(R.string.order_mail_subject, BaseFragment.getApplication().getName()));
		mail.putExtra(Intent.EXTRA_TEXT, getOrderText(pInfo, transactionId));
		activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.order_mail_chooser)));

		String message = pInfo.getCartInfo().getPayment_buy_msg();
		if (message == null || message.length() == 0)
			message = activity.getString(R.string.order_done_msg);
		showDialog(R.string.order_done_title, message, R.string.accept);

		Utils.clearCart();
	}

	/**
	 * Each product with its options, quantity and unit price, then shipping, tax, total, buyer,
	 * delivery address or store, payment method and the transaction id of a paid order.
	 */
	private String getOrderText(PaymentInfo pInfo, String transactionId) {
		String currency = " " + BaseFragment.getApplication().getCurrency();
		StringBuilder sb = new StringBuilder();
		sb.append(activity.getString(R.string.order_mail_products)).append(":\n");
		for (Product p : Utils.getCart()) {
			sb.append(p.getQuantity()).append(" x ").append(p.getName());
			for (Product.ProductProperty property : p.getProperties()) {
				if (property.getSelectedValue() != null)
					sb.append(", ").append(property.getName()).append(": ").append(property.getSelectedValue());
			}
			sb.append(" - ").append(p.getPrice()).append(currency).append("\n");
		}
		sb.append("\n");
		sb.append(activity.getString(R.string.order_mail_shipping)).append(": ")
				.append(formatDouble(pInfo.getShipmentPrice())).append(currency).append("\n");
		sb.append(activity.getString(R.string.order_mail_tax)).append(": ")
				.append(formatDouble(pInfo.getTaxPrice())).append(currency).append("\n");
		sb.append(activity.getString(R.string.order_mail_total)).append(": ")
				.append(formatDouble(pInfo.getTotalPrice())).append(currency).append("\n\n");

		CartUser user = pInfo.getCartUser();
		sb.append(activity.getString(R.string.order_mail_buyer)).append(":\n");
		sb.append(user.getName()).append("\n");
		sb.append(user.getMail()).append("\n");
		sb.append(user.getPhone()).append("\n\n");

		if (pInfo.getSelectedDelivery().getId() == Utils.TYPE_DELIVERY_ADDRESS) {
			CartAddress address = pInfo.getCartAddress();
			sb.append(activity.getString(R.string.order_mail_address)).append(":\n");
			sb.append(address.getName()).append("\n");
			sb.append(address.getAddress1()).append(" ").append(address.getAddress2()).append("\n");
			sb.append(address.getPostal_code()).append(" ").append(address.getLocal()).append(" ")
					.append(address.getCity()).append(" ").append(address.getCountry()).append("\n\n");
		} else {
			Store store = pInfo.getStore();
			sb.append(activity.getString(R.string.order_mail_store)).append(":\n");
			sb.append(store.getTitle()).append("\n");
			sb.append(store.getAddress()).append("\n");
			sb.append(store.getPostalCode()).append(" ").append(store.getCity()).append(", ")
					.append(store.getCountry()).append("\n\n");
		}

		sb.append(activity.getString(R.string.order_mail_payment)).append(": ")
				.append(pInfo.getSelectedPayment()).append("\n");
		if (transactionId != null)
			sb.append(activity.getString(R.string.order_mail_transaction)).append(": ").append(transactionId)
					.append("\n");
		return sb.toString();
	}

	private static String formatDouble(Double d) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		return format.format(d);
	}

	private void showFailure(int messageId) {
		showDialog(R.string.failure, activity.getString(messageId), R.string.payment_disabled_dialog_btn);
	}

	private void showDialog(int titleId, String message, int buttonId) {
		AlertHelper builder = new AlertHelper(activity);
		builder.setCancelable(false).setTitle(titleId).setMessage(message)
				.setNeutralButton(buttonId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dial = builder.create();
		if (dial != null)
			dial.show();
	}
}
