/*
 * Tests the two app shells opened through Flow.openApp. FragTabActivity (id 8083) has a tab bar,
 * and FragMenuActivity (id 8084) has a side list opened from the first child of its action bar.
 * The tests read tab indicators, list rows and the action bar title to check which fragment is
 * shown. PromoFragment keeps downloaded promos in a static field, so the @After method clears it
 * after every test. cafeOffers also clears it before opening, so each of those tests downloads the
 * offers again. Shared helpers build the shop, open the side list, collect row texts and search
 * the bar for the settings button.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.fragment.AboutFragment;
import com.jalmenia.appid8083.fragment.LoyaltyCardFragment;
import com.jalmenia.appid8083.fragment.PromoFragment;
import com.jalmenia.appid8083.fragment.SettingsFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Test
	public void tabShellShowsFourTabsAndMoreWithTheRest() {
		FragTabActivity shell = shop();
		List<String> tabs = new ArrayList<String>();
		// Tabs are tagged "tab0" to "tab4"; each indicator view's texts are collected in order.
		for (int i = 0; i < 5; i++)
			tabs.addAll(Flow.texts(shadowOf(shadowOf(shell.getTabHost()).getSpecByTag("tab" + i)).getIndicatorAsView()));
		assertEquals(Arrays.asList("Shop", "Offers", "Cart", "Club card", "More"), tabs);
		// No sixth tab exists; entries past the fourth go under More instead.
		assertNull(shadowOf(shell.getTabHost()).getSpecByTag("tab5"));
		// Index 4 is the More tab.
		shell.getTabHost().setCurrentTab(4);
		Flow.idle();
		assertEquals(Arrays.asList("About us", "Outlet", "Contact"), rows((ListView) shell.findViewById(R.id.more_list)));
	}

	@Test
	public void menuShellListsItsFiveModules() {
		final FragMenuActivity shell = Flow.openApp(FragMenuActivity.class, 8084);
		// Waits until the first module's products, which include "Croissant", are on screen.
		Flow.until(() -> Flow.screen(shell).contains("Croissant"));
		// The bar's first child is the button that opens the side list.
		FragMenuActivity.actionBar.getChildAt(0).performClick();
		ListView side = (ListView) shell.findViewById(R.id.lateral_menu);
		assertEquals(View.VISIBLE, side.getVisibility());
		assertEquals(Arrays.asList("Menu", "Order", "About", "Offers", "Cafe card"), rows(side));
		Flow.tapRow(side, 2);
		// Row 2 is About, and its fragment is registered under the tag "module2".
		assertTrue(Flow.fragment(shell, "module2") instanceof AboutFragment);
		assertEquals("About", FragMenuActivity.actionBar.getTitle());
	}

	@Test
	public void tappingTheShownModuleKeepsIt() throws Exception {
		FragMenuActivity shell = cafeOffers();
		// Tapping row 3 (Offers) while Offers is already shown must keep the promos and the title.
		tapSideRow(shell, 3);
		assertTrue(Flow.screen(shell).contains("Free pastry"));
		assertEquals("Offers", FragMenuActivity.actionBar.getTitle());
	}

	@Test
	public void loyaltyGateOpensTheCardOnTheFirstVisit() throws Exception {
		FragMenuActivity shell = cafeOffers();
		ListView list = (ListView) shell.findViewById(R.id.listviewPromo);
		Flow.tapRow(list, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.idle();
		assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof LoyaltyCardFragment);
		assertEquals("Cafe card", FragMenuActivity.actionBar.getTitle());
	}

	@After
	public void dropCachedPromos() throws Exception {
		// Reflection reaches the private static promo cache; setting it to null forces the next
		// open to download again.
		Field cached = PromoFragment.class.getDeclaredField("promociones");
		cached.setAccessible(true);
		cached.set(null, null);
	}

	@Test
	public void aboutFromMoreShowsItsDescription() {
		FragTabActivity shell = shop();
		shell.getTabHost().setCurrentTab(4);
		Flow.idle();
		ListView more = (ListView) shell.findViewById(R.id.more_list);
		Flow.tapRow(more, 0);
		WebView web = (WebView) shell.findViewById(R.id.web_webview);
		// The About page is loaded as HTML data into the WebView, so the last loaded data is
		// inspected.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<p>Demo shop has sold clothes and accessories in Madrid since 1990.</p>"));
		assertTrue(page, page.contains("images/about.png") && page.contains("#1E3A5F"));
		// No template marker may be left unreplaced in the page.
		assertFalse(page, page.contains("_PLACEHOLDER__"));
	}

	@Test
	public void settingsToggleIsStored() {
		FragTabActivity shell = shop();
		// The bar button opens the options menu; the settings entry is then run from that menu.
		settingsButton(FragTabActivity.actionBar).performClick();
		Flow.idle();
		shadowOf(shell).getOptionsMenu().performIdentifierAction(R.id.settings_menu_item, 0);
		Flow.idle();
		assertTrue(Flow.fragment(shell, "settingsFragment") instanceof SettingsFragment);
		shell.findViewById(R.id.checkedText_push).performClick();
		// One click on the push row stores true under "isPushEnabled" in the "settings"
		// preferences.
		assertTrue(shell.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("isPushEnabled", false));
	}

	/** The demo shop in its tab shell, once its first tab has loaded its products. */
	private static FragTabActivity shop() {
		final FragTabActivity shell = Flow.openApp(FragTabActivity.class, 8083);
		Flow.until(() -> Flow.screen(shell).contains("Clothing"));
		return shell;
	}

	/** The cafe's offers from its side list, downloaded on this first visit (no promos cached). */
	private FragMenuActivity cafeOffers() throws Exception {
		// Clears the promo cache first, so this visit downloads the offers.
		dropCachedPromos();
		final FragMenuActivity shell = Flow.openApp(FragMenuActivity.class, 8084);
		Flow.until(() -> Flow.screen(shell).contains("Croissant"));
		// Row 3 of the side list is Offers.
		tapSideRow(shell, 3);
		Flow.until(() -> Flow.screen(shell).contains("Free pastry"));
		return shell;
	}

	/** Opens the side list from the bar and taps its row. */
	private static void tapSideRow(FragMenuActivity shell, int pos) {
		FragMenuActivity.actionBar.getChildAt(0).performClick();
		ListView side = (ListView) shell.findViewById(R.id.lateral_menu);
		Flow.tapRow(side, pos);
	}

	/** The texts of the list's rows. */
	private static List<String> rows(ListView list) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			ret.addAll(Flow.texts(list.getAdapter().getView(i, null, list)));
		return ret;
	}

	/** The bar's button that opens the options menu (its icon is the settings one). */
	private static View settingsButton(ViewGroup bar) {
		// Depth-first search through the bar. A match is an ImageButton whose drawable came from
		// the platform preferences icon. Child groups are searched recursively, and null is
		// returned when nothing matches.
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof ImageButton && ((ImageButton) v).getDrawable() != null && shadowOf(((ImageButton) v)
					.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_menu_preferences)
				return v;
			if (v instanceof ViewGroup && settingsButton((ViewGroup) v) != null)
				return settingsButton((ViewGroup) v);
		}
		return null;
	}
}
