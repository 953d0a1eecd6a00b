/*
 * Covers the shop from catalogue to paid order inside the two shells. Tests drive the screen
 * through the helpers at the bottom. These find a visible text and click its nearest clickable
 * ancestor, read list rows and spinner items, and pick spinner entries. They wait with Flow.until
 * for asynchronous loads. The shell field holds the activity under test and is set by each test
 * before any helper runs. Every helper resolves the current content fragment, pager page or bar
 * through it. Checkout runs fillCart, then checkout and buyer, then pick and address, and ends
 * with Order. Card and PayPal results are handed back to the shell by building the started
 * activity and replaying its result.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aramobile.lib.ActionBar;
import com.aramobile.lib.PullToRefreshGridView;
import com.aramobile.lib.PullToRefreshListView;
import com.jalmenia.appid8083.activities.AuthorizePaymentActivity;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.fragment.CartDetailFragment;
import com.jalmenia.appid8083.fragment.CartFragment;
import com.jalmenia.appid8083.fragment.ProductCatDetailsFragment;
import com.jalmenia.appid8083.fragment.ProductsFragment;
import com.jalmenia.appid8083.fragment.WvFragment;
import com.jalmenia.appid8083.utils.Utils;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.Gateway;

/** Issue 3: the shop from the app's start — catalogue, product page, cart, checkout and payment. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * The product lines every order mail starts with: the two items fillCart adds, one each.
	 */
	private static final String ORDER_HEAD = "Products:\n1 x Blue shirt, size: M - 19.90 EUR\n1 x White shirt, size: L - 24.50 EUR\n\n";
	/**
	 * The buyer block that buyer() fills in, as it appears in the mail.
	 */
	private static final String BUYER = "Buyer:\nAna Ruiz\nana@example.com\n600111222\n\n";
	/**
	 * Set by openShop or the test itself; every helper below reads the screen through it.
	 */
	private FragmentActivity shell;

	@Test
	public void catalogueListsCategoriesThenRowsOrGrid() {
		openShop();
		// the top-level "unclassified" and the empty "Coming soon" are left out, "Others" goes last
		assertEquals("[Clothing, Éco accessories, Others]", rows(list()).toString());
		Flow.tapRow(list(), 0);
		// sub-category rows of tiles; a sub-category "unclassified" shows as "Others"
		assertEquals("[Shirts, Blue shirt, White shirt, Trousers, Chinos, Others, Socks]", Flow.texts(content().getView()).toString());
		// pull to refresh loads the category again
		final PullToRefreshListView subRows = (PullToRefreshListView) content().getView().findViewById(R.id.product_list);
		// Starts a pull-to-refresh by code and waits until it ends, then expects the same rows.
		subRows.setRefreshing();
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return !subRows.isRefreshing();
			}
		});
		assertEquals("[Shirts, Blue shirt, White shirt, Trousers, Chinos, Others, Socks]", Flow.texts(content().getView()).toString());
		// Back returns from the category to the top list before opening the second category.
		shell.onBackPressed();
		Flow.tapRow(list(), 1);
		// This category shows a grid instead of rows; its adapter is set only after loading, so
		// the test waits for it.
		final AdapterView<?> grid = ((PullToRefreshGridView) content().getView().findViewById(R.id.products_grid)).getRefreshableView();
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		assertEquals("[Café mug, Cap, Leather belt]", Flow.texts(grid).toString());
		// a product without options shows its HTML description, its inline image loaded by LoadImage
		Flow.tapRow(grid, 0);
		final TextView desc = (TextView) page().findViewById(R.id.product_description);
		assertEquals("Ceramic mug, 350 ml.", desc.getText().toString().replace("\uFFFC", "").trim());
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spanned) desc.getText()).getSpans(0, desc.length(), ImageSpan.class)[0].getDrawable().getLevel() == 1;
			}
		});
	}

	@Test
	public void searchFiltersCategoriesIgnoringAccentsAndCase() {
		openShop();
		// "ECO" matches "Éco accessories", so the filter ignores both case and accents.
		Flow.search(bar(), "ECO");
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return list().getAdapter().getCount() == 1;
			}
		});
		assertEquals("[Éco accessories]", rows(list()).toString());
	}

	@Test
	public void searchInACategoryKeepsTheSubCategoriesWithMatches() {
		openShop();
		Flow.tapRow(list(), 0);
		// Trousers also holds the Shorts sub-category, which the rows leave out
		Flow.search(bar(), "chino");
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return Flow.texts(content().getView()).toString().equals("[Trousers, Chinos]");
			}
		});
	}

	@Test
	public void turningTheScreenOnAProductPageShowsTheShopAgain() {
		// Builds the shell from the launcher's intent for app 8083, so that its intent can be
		// recreated later.
		ActivityController<FragTabActivity> controller = Robolectric.buildActivity(FragTabActivity.class,
				Flow.tapApp(Flow.launch(), 8083)).setup();
		shell = controller.get();
		shopShown();
		Flow.tapRow(list(), 0);
		clickText(content().getView(), "Blue shirt");
		// Recreating the activity as a rotation would leaves the product page; the catalogue must
		// come back.
		controller.recreate();
		shell = controller.get();
		shopShown();
		assertEquals("[Clothing, Éco accessories, Others]", rows(list()).toString());
	}

	@Test
	public void menuLoadedWhileTheScreenTurnsAndIsLeftShowsOnReturn() {
		Intent intent = Flow.tapApp(Flow.launch(), 8084);
		// Background tasks queue on this executor and run only on runAll, so the loads can finish
		// at a chosen moment.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		try {
			ActivityController<FragMenuActivity> controller = Robolectric.buildActivity(FragMenuActivity.class, intent).setup();
			controller.recreate();
			shell = controller.get();
			// The activity is paused, saved and stopped before the loads finish, as when the user
			// leaves the app.
			controller.pause().saveInstanceState(new Bundle()).stop();
			// both loads, the turned screen's and the new one's, end while the app is left
			background.runAll();
			// Runs the main-thread work that the finished tasks posted while the app was stopped.
			Flow.idle();
			controller.start().resume();
		} finally {
			// Restores the default executor so later tests run their tasks normally, even if this
			// one fails.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return content() instanceof ProductCatDetailsFragment && find(content().getView(), "Croissant") != null;
			}
		});
	}

	@Test
	public void productWithoutDescriptionShowsItsOptions() {
		shell = Flow.openApp(FragMenuActivity.class, 8084);
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return find(shell.getWindow().getDecorView(), "Muffin") != null;
			}
		});
		clickText(content().getView(), "Muffin");
		chooseOption(page(), "Flavour", "Chocolate");
		// The chosen value's text ends in a tab, so "Chocolate\t" is expected.
		assertEquals("[Muffin, 1.80 EUR, Flavour, Chocolate\t]", Flow.texts(page()).toString());
	}

	@Test
	public void productPageAsksForItsOptionBeforeBuying() {
		openShop();
		Flow.tapRow(list(), 0);
		clickText(content().getView(), "Blue shirt");
		final View page = page();
		// Removes the empty text shown for an unset option, so only the labels are compared.
		assertEquals("[Blue shirt, 19.90 EUR, Description, Size]", Flow.texts(page).toString().replace(",  \t", ""));
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) page.findViewById(R.id.product_logo)).getDrawable() != null;
			}
		});
		clickText(bar(), "Buy");
		// Buying before choosing the size shows the missing-option alert and leaves the cart
		// empty.
		assertEquals(shell.getString(R.string.product_properties_not_set), lastMessage());
		assertTrue(Utils.getCart().isEmpty());
		chooseOption(page, "Size", "M");
		// The page now shows the chosen size.
		assertTrue(Flow.texts(page).contains("M\t"));
		clickText(page, "Description");
		WvFragment wv = (WvFragment) content();
		// The Description row opens a WvFragment, and its WebView's HTML must carry the colour and
		// the product text.
		String html = shadowOf((WebView) wv.getView().findViewById(R.id.web_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("background-color: #1E3A5F;") && html.contains("<p>Cotton shirt in navy blue.</p>"));
	}

	@Test
	public void buyingTwiceCountsTwoOnTheBadge() {
		openShop();
		Flow.tapRow(list(), 0);
		clickText(content().getView(), "Blue shirt");
		chooseOption(page(), "Size", "M");
		clickText(bar(), "Buy");
		// Each Buy adds an entry: two clicks give a badge of "2" and two cart items.
		assertEquals(shell.getString(R.string.product_add_to_cart), ShadowToast.getTextOfLatestToast());
		assertEquals("1", badge().getText().toString());
		clickText(bar(), "Buy");
		assertEquals("2", badge().getText().toString());
		assertEquals(View.VISIBLE, badge().getVisibility());
		assertEquals(2, Utils.getCart().size());
	}

	@Test
	public void menuShellBuysIntoTheSideMenuBadge() {
		shell = Flow.openApp(FragMenuActivity.class, 8084);
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return find(shell.getWindow().getDecorView(), "Croissant") != null;
			}
		});
		clickText(content().getView(), "Croissant");
		chooseOption(page(), "Filling", "Chocolate");
		clickText(bar(), "Buy");
		ListView menu = (ListView) shell.findViewById(R.id.lateral_menu);
		// Row 1 of the side list is the Order row; its count shows the single item bought.
		View cartRow = menu.getAdapter().getView(1, null, menu);
		assertEquals("[Order, 1]", Flow.texts(cartRow).toString());
	}

	@Test
	public void cartQuantityEditsUpdateTheTotalAndDeleteRemovesARow() {
		fillCart();
		openCart();
		ListView cart = (ListView) content().getView().findViewById(R.id.cart_list);
		TextView total = (TextView) content().getView().findViewById(R.id.cart_total_label);
		// Starting total: 19.90 + 24.50 = 44.40.
		assertEquals("[Blue shirt, size: M, 19.90 EUR, 1, White shirt, size: L, 24.50 EUR, 1]", Flow.texts(cart).toString());
		assertEquals("Total: 44.40 EUR", total.getText().toString());
		((EditText) cart.getChildAt(0).findViewById(R.id.cart_item_quantity)).setText("3");
		// Quantity 3 on the first row: 3 × 19.90 + 24.50 = 59.70 + 24.50 = 84.20, updated as the
		// text changes.
		assertEquals("Total: 84.20 EUR", total.getText().toString());
		cart.getChildAt(1).findViewById(R.id.cart_item_delete).performClick();
		Flow.idle();
		assertEquals("[Blue shirt, size: M, 19.90 EUR, 3]", Flow.texts(cart).toString());
		// After deleting the second row, 3 × 19.90 = 59.70 remains and the badge counts one entry.
		assertEquals("Total: 59.70 EUR", total.getText().toString());
		assertEquals("1", badge().getText().toString());
	}

	@Test
	public void emptyCartShowsTheEmptyCartAlert() {
		shell = Flow.openApp(FragTabActivity.class, 8083);
		openCart();
		clickText(bar(), "Next");
		assertEquals(shell.getString(R.string.emptycart_text), lastMessage());
		// Next with an empty cart shows the alert and stays on the cart.
		assertFalse(content() instanceof CartDetailFragment);
	}

	@Test
	public void checkoutWithAnUnreadableCartSettingOffersOnlyThePlaceholders() {
		fillCart();
		openCart();
		((CartFragment) content()).getModule().getParam("payment_type_paypal").setValue("yes");
		clickText(bar(), "Next");
		Flow.untilNoProgress();
		assertEquals("[Select…]", items(R.id.cart_delivery).toString());
		assertEquals("[Select a payment method…]", items(R.id.cart_payment).toString());
	}

	@Test
	public void checkoutNamesTheMissingData() {
		fillCart();
		checkout();
		// Fully configured, the payment spinner lists its placeholder followed by all five
		// methods.
		assertEquals("[Select a payment method…, Credit card, Bank transfer, Cash on delivery, Pay at the shop, PayPal]",
				items(R.id.cart_payment).toString());
		clickText(bar(), "Order");
		// Missing data is reported one item at a time: first the buyer, then the payment method,
		// then the delivery address.
		assertEquals("Some information is missing:\nBuyer information", lastMessage());
		buyer();
		pick(R.id.cart_delivery, "Pick up at the store");
		clickText(bar(), "Order");
		assertEquals("Some information is missing:\nPayment method", lastMessage());
		pick(R.id.cart_delivery, "Home delivery");
		pick(R.id.cart_payment, "Bank transfer");
		clickText(bar(), "Order");
		assertEquals("Some information is missing:\nDelivery address", lastMessage());
		// Failed orders leave both items in the cart.
		assertEquals(2, Utils.getCart().size());
	}

	@Test
	public void orderByTransferMailsTheShopWithTheAddress() {
		fillCart();
		checkout();
		buyer();
		pick(R.id.cart_delivery, "Home delivery");
		address("Spain", "Barcelona");
		pick(R.id.cart_payment, "Bank transfer");
		assertEquals("Transfer the total to ES91 2100 0418 4502 0005 1332 quoting your name.", text(R.id.cart_payment_info));
		clickText(bar(), "Order");
		// Total 44.40 + 6.00 shipping + 9.33 tax = 59.73.
		assertEquals(ORDER_HEAD + "Shipping: 6.00 EUR\nTax: 9.33 EUR\nTotal: 59.73 EUR\n\n" + BUYER
				+ "Delivery address:\nAna Ruiz\nCalle Luna 3 2B\n08001 Gracia Barcelona Spain\n\nPayment method: Bank transfer\n", orderMail());
		assertOrdered();
	}

	@Test
	public void orderByPickupMailsTheShopWithTheStore() {
		fillCart();
		checkout();
		buyer();
		pick(R.id.cart_delivery, "Pick up at the store");
		pick(R.id.cart_payment, "Pay at the shop");
		// Products, shipping, tax and total from summary(): pickup has no shipping, so 44.40 +
		// 9.33 = 53.73. Tax stays 9.33, as with home delivery.
		assertEquals("44.40 EUR|Not applicable|9.33 EUR|53.73 EUR", summary());
		clickText(bar(), "Order");
		assertEquals(ORDER_HEAD + "Shipping: 0.00 EUR\nTax: 9.33 EUR\nTotal: 53.73 EUR\n\n" + BUYER
				+ "Pickup at the store:\nDemo shop centre\nCalle Mayor 1\n28013 Madrid, Spain\n\nPayment method: Pay at the shop\n", orderMail());
		assertOrdered();
	}

	@Test
	public void paypalUnpaidKeepsTheCartAndPaidPlacesTheOrder() {
		fillCart();
		checkout();
		buyer();
		pick(R.id.cart_delivery, "Pick up at the store");
		pick(R.id.cart_payment, "PayPal");
		clickText(bar(), "Order");
		payPal();
		// An unpaid PayPal return shows the failure, keeps the cart and leaves the pay view
		// closed.
		assertEquals(shell.getString(R.string.payment_paypal_failed), lastMessage());
		assertEquals(2, Utils.getCart().size());
		assertFalse(((FragTabActivity) shell).isShowPayView);
		// Switches on a successful payment; the finally block switches it off again so other tests
		// see failures.
		PayPal.setTestPaid(true);
		try {
			clickText(bar(), "Order");
			// The pay key returned by the payment screen must appear as the transaction id in the
			// mail.
			String payKey = payPal().getStringExtra(PayPalActivity.EXTRA_PAY_KEY);
			assertTrue(orderMail().endsWith("Payment method: PayPal\nTransaction id: " + payKey + "\n"));
			assertOrdered();
		} finally {
			PayPal.setTestPaid(false);
		}
	}

	@Test
	public void cardDeclinedShowsWhyAndApprovedPlacesTheOrder() {
		fillCart();
		checkout();
		buyer();
		pick(R.id.cart_delivery, "Pick up at the store");
		pick(R.id.cart_payment, "Credit card");
		clickText(bar(), "Order");
		card();
		assertEquals(shell.getString(R.string.payment_card_declined), lastMessage());
		assertEquals(2, Utils.getCart().size());
		// Approves from here on; reset in finally so the declining default holds for other tests.
		Gateway.setApproving(true);
		try {
			clickText(bar(), "Order");
			card();
			List<Map<String, String>> sent = Gateway.transactions();
			Map<String, String> last = sent.get(sent.size() - 1);
			// The last transaction sent carries the pickup total of 53.73 and response code 1.
			assertEquals("demo_login|53.73|EUR|1", last.get("x_login") + "|" + last.get("x_amount") + "|"
					+ last.get("x_currency_code") + "|" + last.get("response_code"));
			assertTrue(orderMail().endsWith("Payment method: Credit card\nTransaction id: " + last.get("trans_id") + "\n"));
			assertOrdered();
		} finally {
			Gateway.setApproving(false);
		}
	}

	@Test
	public void cardFormAnswersWhenItsPaymentIsGone() {
		// the card form brought back after the app's process was restarted: the payment is gone
		Utils.setPaymentInfo(null);
		// Built without a starting intent, after the payment info was cleared, the form must end
		// with TRANSACTION_ERROR.
		Activity form = Robolectric.buildActivity(AuthorizePaymentActivity.class).setup().get();
		assertEquals(AuthorizePaymentActivity.TRANSACTION_ERROR, pay(form));
	}

	@Test
	public void shippingAndTaxFollowTheCountryDivisionAndFreeThreshold() {
		fillCart();
		checkout();
		pick(R.id.cart_delivery, "Home delivery");
		address("Spain", "Barcelona");
		assertEquals("44.40 EUR|6.00 EUR|9.33 EUR|59.73 EUR", summary());
		// The info label shows the free-shipping threshold that applies to Barcelona.
		assertEquals("Free shipping from 50.00 EUR", text(R.id.cart_infolabel));
		// Las Palmas: its own cost and threshold, and no tax
		address("Spain", "Las Palmas");
		// Las Palmas: 44.40 + 15.00 shipping + 0.00 tax = 59.40.
		assertEquals("44.40 EUR|15.00 EUR|0.00 EUR|59.40 EUR", summary());
		// above the country's threshold Barcelona ships free; Las Palmas' own threshold is higher
		shell.onBackPressed();
		Flow.idle();
		((EditText) ((ListView) content().getView().findViewById(R.id.cart_list)).getChildAt(0)
				.findViewById(R.id.cart_item_quantity)).setText("2");
		checkout();
		// 64.30 + 15.00 = 79.30; Las Palmas still charges shipping at 64.30.
		assertEquals("64.30 EUR|15.00 EUR|0.00 EUR|79.30 EUR", summary());
		address("Spain", "Barcelona");
		// 64.30 passes Barcelona's 50.00 threshold, so shipping is free and the total is 64.30 +
		// 13.51 = 77.81.
		assertEquals("64.30 EUR|Free|13.51 EUR|77.81 EUR", summary());
	}

	// --- steps

	private void openShop() {
		shell = Flow.openApp(FragTabActivity.class, 8083);
		shopShown();
	}

	private void shopShown() {
		// The shop counts as shown once a ProductsFragment is the content and its list has at
		// least one row.
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return content() instanceof ProductsFragment && list().getAdapter().getCount() > 0;
			}
		});
	}

	/** Blue shirt in M through the Buy button, then White shirt in L through the buy icon of its page. */
	private void fillCart() {
		openShop();
		Flow.tapRow(list(), 0);
		clickText(content().getView(), "Blue shirt");
		chooseOption(page(), "Size", "M");
		clickText(bar(), "Buy");
		// Moves the pager to the next product without animation, which is the White shirt page.
		pager().setCurrentItem(1, false);
		Flow.idle();
		chooseOption(page(), "Size", "L");
		// The bar's last child holds the page's action icons, and its first child is the buy icon.
		ViewGroup actions = (ViewGroup) bar().getChildAt(bar().getChildCount() - 1);
		actions.getChildAt(0).performClick();
		Flow.idle();
		assertEquals("2", badge().getText().toString());
	}

	private void openCart() {
		((FragTabActivity) shell).getTabHost().setCurrentTab(((FragTabActivity) shell).getCartTabIndex());
		Flow.idle();
	}

	private void checkout() {
		// Opens the cart only when it is not already shown, so checkout() can also be called from
		// the cart itself.
		if (!(content() instanceof CartFragment))
			openCart();
		clickText(bar(), "Next");
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				// Delivery options load after Next, so the helper waits until the spinner has
				// entries.
				return ((Spinner) content().getView().findViewById(R.id.cart_delivery_info)).getCount() > 0;
			}
		});
	}

	private void buyer() {
		content().getView().findViewById(R.id.cart_user_info).performClick();
		Flow.idle();
		type(R.id.user_info_name, "Ana Ruiz");
		type(R.id.user_info_mail, "ana@example.com");
		type(R.id.user_info_phone, "600111222");
		// Accept closes the buyer form and returns to the checkout screen.
		clickText(bar(), "Accept");
	}

	private void address(String country, String city) {
		// The address form opens by clicking the delivery address line, found by its current text.
		clickText(content().getView(), text(R.id.cart_delivery_address));
		type(R.id.fAddressName, "Ana Ruiz");
		type(R.id.fAddressline1, "Calle Luna 3");
		type(R.id.fAddressline2, "2B");
		type(R.id.fAddresspostal, "08001");
		type(R.id.fAddresslocal, "Gracia");
		pick(R.id.cart_country, country);
		// the inactive division (Ceuta) is not offered
		assertEquals("[Select…, Madrid, Barcelona, Las Palmas]", items(R.id.cart_city).toString());
		pick(R.id.cart_city, city);
		clickText(bar(), "Accept");
	}

	/** Runs the PayPal stand-in's screen and hands its answer back to the shell. */
	private Intent payPal() {
		// The shell started the payment screen for a result; that intent is used to build the
		// screen.
		ShadowActivity.IntentForResult started = shadowOf(shell).getNextStartedActivityForResult();
		Activity pp = Robolectric.buildActivity(PayPalActivity.class, started.intent).create().get();
		// Replays the screen's result code and intent into the shell, as the system would on
		// return.
		shadowOf(shell).receiveResult(started.intent, shadowOf(pp).getResultCode(), shadowOf(pp).getResultIntent());
		Flow.idle();
		return shadowOf(pp).getResultIntent();
	}

	/** Fills the card form, pays and hands the form's answer back to the shell. */
	private void card() {
		ShadowActivity.IntentForResult started = shadowOf(shell).getNextStartedActivityForResult();
		Activity form = Robolectric.buildActivity(AuthorizePaymentActivity.class, started.intent).setup().get();
		// pay() closes the form first, so its result code is already set when it is handed back.
		shadowOf(shell).receiveResult(started.intent, pay(form), shadowOf(form).getResultIntent());
		Flow.idle();
	}

	/** Fills the card form, pays and returns the form's result code once it closes. */
	private static int pay(final Activity form) {
		((EditText) form.findViewById(R.id.authnet_fullname_edit)).setText("Ana Ruiz");
		((EditText) form.findViewById(R.id.authnet_card_edit)).setText("4111111111111111");
		((EditText) form.findViewById(R.id.authnet_expiration_edit)).setText("12/2030");
		((EditText) form.findViewById(R.id.authnet_ccv_edit)).setText("123");
		// Submits the card and waits until the form calls finish, so its result code is final.
		form.findViewById(R.id.authnet_auth_login_button).performClick();
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		return shadowOf(form).getResultCode();
	}

	/** The text of the order mail, checked to go to the shop with the buyer in copy. */
	private String orderMail() {
		// The order is sent through a chooser whose EXTRA_INTENT holds the mail intent.
		Intent chooser = shadowOf(shell).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("orders@demoshop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("ana@example.com", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		assertEquals("New order: Demo shop", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		return mail.getStringExtra(Intent.EXTRA_TEXT);
	}

	private void assertOrdered() {
		// A placed order shows the thanks alert, empties the cart, hides the badge and closes the
		// pay view.
		assertEquals("Thank you! Your order has been placed.", lastMessage());
		assertTrue(Utils.getCart().isEmpty());
		assertEquals(View.GONE, badge().getVisibility());
		assertFalse(((FragTabActivity) shell).isShowPayView);
	}

	private void chooseOption(View page, String option, String value) {
		clickText(page, option);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicks the dialog row whose item equals the value; the row's index comes from the
		// adapter.
		choice.getListView().performItemClick(null, items(choice.getListView()).indexOf(value), 0);
		Flow.idle();
	}

	// --- reading and touching the screen

	private Fragment content() {
		// Both shells show their current screen in the fragment placed in R.id.realtabcontent.
		return shell.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private AdapterView<?> list() {
		// The list inside the pull-to-refresh wrapper of the current content.
		return ((PullToRefreshListView) content().getView().findViewById(R.id.product_list)).getRefreshableView();
	}

	/** The product page shown by the pager. */
	private View page() {
		final ViewPager pager = pager();
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getChildCount() > 0;
			}
		});
		// The pager keeps neighbouring pages as children too; the shown one is the child whose
		// left edge equals the scroll position.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	private ViewPager pager() {
		// The content view's first child is assumed to be the pager.
		return (ViewPager) ((ViewGroup) content().getView()).getChildAt(0);
	}

	private ActionBar bar() {
		// The bar is a static field on each shell class, picked by the shell's type.
		return shell instanceof FragTabActivity ? FragTabActivity.actionBar : FragMenuActivity.actionBar;
	}

	private TextView badge() {
		// Casts to FragTabActivity, so the badge can be read only in the tab shell.
		return ((FragTabActivity) shell).getBadge(((FragTabActivity) shell).getCartTabIndex());
	}

	private String text(int id) {
		return ((TextView) shell.findViewById(id)).getText().toString();
	}

	private String summary() {
		// Products, shipping, tax and total joined with "|", as the summary assertions expect.
		return text(R.id.cart_productsvalue) + "|" + text(R.id.cart_gastosvalue) + "|" + text(R.id.cart_impuestosvalue) + "|"
				+ text(R.id.cart_totalvalue);
	}

	private void type(int id, String text) {
		((EditText) shell.findViewById(id)).setText(text);
	}

	private List<String> items(int spinnerId) {
		return items((AdapterView<?>) shell.findViewById(spinnerId));
	}

	private static List<String> items(AdapterView<?> view) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			ret.add(String.valueOf(view.getAdapter().getItem(i)));
		return ret;
	}

	private void pick(int spinnerId, String item) {
		Spinner spinner = (Spinner) shell.findViewById(spinnerId);
		// Selects by the index of the item's text among the spinner's items, then lets the UI
		// settle.
		spinner.setSelection(items(spinner).indexOf(item));
		Flow.idle();
	}

	private static List<String> rows(AdapterView<?> list) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ret.add(Flow.texts(list.getAdapter().getView(i, null, list)).toString().replaceAll("^\\[|\\]$", ""));
		return ret;
	}

	/** Clicks the nearest clickable view holding the text. */
	private static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("no " + text + " in " + Flow.texts(root));
		// Climbs from the matching view to the first ancestor with a click listener, since rows
		// often handle clicks on a parent.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		Flow.idle();
	}

	private static View find(View v, String text) {
		// Invisible or gone views and their subtrees are skipped, so hidden text never matches.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Texts are compared after trimming both sides, so padding or trailing tabs do not matter.
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text.trim()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View ret = find(((ViewGroup) v).getChildAt(i), text);
				if (ret != null)
					return ret;
			}
		return null;
	}

	/** The message of the last alert shown (progress dialogs skipped). */
	private static String lastMessage() {
		AlertDialog alert = Flow.lastAlert();
		// Returns null when no alert has been shown.
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}
}
