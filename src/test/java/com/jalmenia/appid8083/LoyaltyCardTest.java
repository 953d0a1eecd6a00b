/*
 * Tests the loyalty card tab (index 3) of FragTabActivity for app 8083: the form's e-mail check,
 * card creation against AppBackend, the card kept in the "loyalty" preferences after leaving and
 * returning, the promo icon's jump to tab 1, and the fragment's e-mail pattern. Each UI test calls
 * openCard first; it sets the shell field that the type and text helpers read, and it waits out
 * pending progress before switching tabs.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.fragment.LoyaltyCardFragment;
import com.jalmenia.appid8083.fragment.PromoFragment;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppBackend;

/** Issue 4, the "Club card" tab of app 8083 from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardTest {
	/**
	 * Null until openCard runs; the helpers below assume it is set.
	 */
	private FragTabActivity shell;

	private void openCard() {
		shell = Flow.openApp(FragTabActivity.class, 8083);
		// the shop tab's download first: it fails when its tab is left before it ends
		Flow.untilNoProgress();
		// Index 3 is the card tab; the tests switch to 0 and back to force the tab to rebuild from
		// stored data.
		shell.getTabHost().setCurrentTab(3);
	}

	private void type(int id, String text) {
		((EditText) shell.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) shell.findViewById(id)).getText().toString();
	}

	@Test
	public void theFormChecksTheMailThenStoresAndShowsTheCard() {
		openCard();
		type(R.id.name_input, "Ann");
		type(R.id.surname_input, "Lee");
		// "ann@example" has no dot after the "@", so the pattern rejects it and the click only
		// shows the emailincorrect dialog.
		type(R.id.email_input, "ann@example");
		type(R.id.phone_input, "600000000");
		shell.findViewById(R.id.ok_button).performClick();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(shell.getString(R.string.emailincorrect), shadowOf(error).getMessage());
		// Dismissed before the mail is corrected and the form submitted again.
		error.dismiss();

		type(R.id.email_input, "ann@example.com");
		shell.findViewById(R.id.ok_button).performClick();
		// Both conditions are needed: the name text becoming visible and the card image being set
		// mark a finished reply.
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return shell.findViewById(R.id.name_text).getVisibility() == View.VISIBLE
						&& ((ImageView) shell.findViewById(R.id.loyalty_image)).getDrawable() != null;
			}
		});
		// The newest card AppBackend holds is taken as the one this submit created; its code must
		// be what the screen shows.
		Map<String, String> card = AppBackend.cards().get(AppBackend.cards().size() - 1);
		assertEquals("ann@example.com", card.get("email"));
		assertEquals("Ann Lee", text(R.id.name_text));
		assertEquals(card.get("code"), text(R.id.desc_text));
		// After a successful submit the form's fields are hidden, shown here by the e-mail input.
		assertEquals(View.INVISIBLE, shell.findViewById(R.id.email_input).getVisibility());

		// a later visit shows the card
		shell.getTabHost().setCurrentTab(0);
		// Coming back rebuilds the tab from the stored card: the card layout shows and the OK
		// button stays hidden.
		shell.getTabHost().setCurrentTab(3);
		assertEquals(card.get("code"), text(R.id.desc_text));
		assertEquals(View.VISIBLE, shell.findViewById(R.id.card_layout).getVisibility());
		assertEquals(View.INVISIBLE, shell.findViewById(R.id.ok_button).getVisibility());
	}

	@Test
	public void theCardIsStoredWhenTheScreenWasLeftBeforeTheReply() {
		openCard();
		type(R.id.name_input, "Ann");
		type(R.id.email_input, "ann@example.com");
		shell.findViewById(R.id.ok_button).performClick();
		// Leaving the tab right after the click means the reply arrives with the fragment off
		// screen.
		shell.getTabHost().setCurrentTab(0);
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				// The "code" key appearing proves the reply was still saved without the screen.
				return shell.getSharedPreferences("loyalty", Context.MODE_PRIVATE).contains("code");
			}
		});
		shell.getTabHost().setCurrentTab(3);
		assertEquals(View.VISIBLE, shell.findViewById(R.id.card_layout).getVisibility());
	}

	@Test
	public void theCardsPromoIconOpensThePromos() {
		// Preset before openCard so the tab finds an existing card; commit writes synchronously,
		// so the values are there when the fragment reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("loyalty", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstLaunch", false).putString("name", "Ann").putString("code", "808300000001").commit();
		openCard();
		shell.findViewById(R.id.promoiconImage).performClick();
		// The icon switches to tab 1 and puts PromoFragment in realtabcontent.
		assertEquals(1, shell.getTabHost().getCurrentTab());
		assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof PromoFragment);
		// the promos shown (their download ends within this test)
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) shell.findViewById(R.id.listviewPromo);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
	}

	@Test
	public void mailCheck() {
		// EMAIL_ADDRESS_PATTERN is an instance field, so a fragment is built just to read it.
		Pattern mail = new LoyaltyCardFragment().EMAIL_ADDRESS_PATTERN;
		assertTrue(mail.matcher("ann.lee+club_1@mail-box.example.co.uk").matches());
		// Each bad address is the assertion's message, so a failure names it: no dot in the
		// domain, a space, an empty local part, an empty domain label, a trailing dot.
		for (String bad : new String[] { "ann@example", "ann lee@example.com", "@example.com", "ann@.com", "ann@example.com." })
			assertFalse(bad, mail.matcher(bad).matches());
	}
}
