/*
 * Tests the Offers tab (index 1) of FragTabActivity for app 8083 with a simulated GPS fix.
 * openOffers runs before each test: it sets the location, opens the app, waits out pending
 * progress, switches to tab 1 and waits for the three category rows; leave returns to tab 0
 * afterwards. Tests move through categories, a category's promos and PromoDetailsFragment by
 * tapping rows and pressing back. Rows are read as text through rows(). They check the map and the
 * way-there intent, a coupon use recorded by AppBackend, and that an abandoned or failed download
 * leaves the tab working.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.fragment.LoyaltyCardFragment;
import com.jalmenia.appid8083.fragment.PromoDetailsFragment;
import com.jalmenia.appid8083.fragment.PromoFragment;
import com.jalmenia.appid8083.fragment.WorkaroundMapFragment;
import com.jalmenia.appid8083.utils.net.CloudClient;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.AppBackend;

/** Issue 4, promotions: the Offers tab of app 8083 from the app's start, the device 321 m from the centre store. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
	/**
	 * Set by openOffers and replaced by the rotation test with a rebuilt activity.
	 */
	private FragTabActivity shell;

	@Before
	public void openOffers() {
		// The fix is injected before the app opens, so it is already known when the promos compute
		// their distances.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.4168);
		here.setLongitude(-3.7000);
		// The provider is enabled before the location is simulated, so the fix is reported by an
		// active provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		shell = Flow.openApp(FragTabActivity.class, 8083);
		// the shop tab's download first: it fails when its tab is left before it ends
		Flow.untilNoProgress();
		shell.getTabHost().setCurrentTab(1);
		// Three rows are the categories that hold promos.
		waitRows(3);
	}

	@After
	public void leave() {
		// drops the pushed screens, so the details' static map goes with its view
		shell.getTabHost().setCurrentTab(0);
	}

	private ListView list() {
		return (ListView) shell.findViewById(R.id.listviewPromo);
	}

	/**
	 * Waits for an exact count, which also waits out a list still showing the previous level:
	 * after a category tap, waitRows(2) passes only once the promo list replaced the three
	 * categories.
	 */
	private void waitRows(final int n) {
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return list() != null && list().getAdapter() != null && list().getAdapter().getCount() == n;
			}
		});
	}

	/** The texts of each row of the list on screen. */
	private String rows() {
		// Each row is a bracketed text list joined with ";", for example "[Food];[Others];".
		String ret = "";
		ListView lv = list();
		// A null convertView makes the adapter build a fresh row, so rows outside the visible area
		// are read too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			ret += Flow.texts(lv.getAdapter().getView(i, null, lv)) + ";";
		return ret;
	}

	@Test
	public void categoriesWithPromosThenTheCategoryPromos() {
		// by name, "Travel" (no promo) left out, uncategorised promos in "Others" last
		assertEquals("[Fashion];[Food];[Others];", rows());
		// Row 1 is Food, in the order just checked.
		Flow.tapRow(list(), 1);
		waitRows(2);
		assertTrue(rows(), rows().startsWith("[2x1 pizzas"));
	}

	@Test
	public void rowsShowNameLabelBrandAndDistance() {
		Flow.tapRow(list(), 1);
		waitRows(2);
		// 321 m and 4.78 km away: metres below a kilometre, whole kilometres above
		assertEquals("[2x1 pizzas, Pizza Roma, 2x1, 321 m];[Café gratis, Demo shop, Free, 4 Km];", rows());
		// Back pops the promo list and returns to the three categories.
		shell.onBackPressed();
		waitRows(3);
		// Row 2 is Others.
		Flow.tapRow(list(), 2);
		waitRows(1);
		// no location, no distance; no image, the default one
		assertEquals("[Welcome gift, Demo shop, Gift];", rows());
		ImageView image = (ImageView) list().getAdapter().getView(0, null, list()).findViewById(R.id.promo_image);
		// The drawable's resource id proves the fallback image was used.
		assertEquals(R.drawable.image_default_products, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchFiltersAndTheFilteredCategoryOpens() {
		// The action bar query "fo" leaves only Food among the categories.
		Flow.search(FragTabActivity.actionBar, "fo");
		waitRows(1);
		assertEquals("[Food];", rows());
		Flow.tapRow(list(), 0);
		waitRows(2);
		assertTrue(rows(), rows().startsWith("[2x1 pizzas"));
		// The same search on the promo level filters promos by their name.
		Flow.search(FragTabActivity.actionBar, "caf");
		waitRows(1);
		assertTrue(rows(), rows().startsWith("[Café gratis"));
	}

	@Test
	public void loyaltyPromoWithoutCardAsksForTheCard() {
		Flow.tapRow(list(), 1);
		waitRows(2);
		// Row 1 of Food requires a card; with no "name" in the "loyalty" preferences, tapping it
		// shows the card dialog instead of the details.
		Flow.tapRow(list(), 1);
		AlertDialog d = Flow.lastAlert();
		assertEquals(shell.getString(R.string.tarjeta_fidelidad_title), shadowOf(d).getTitle());
		// The positive button switches to tab 3, whose fragment is replaced asynchronously, hence
		// the wait.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return shell.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof LoyaltyCardFragment;
			}
		});
		assertEquals(3, shell.getTabHost().getCurrentTab());

		// with a card the promo opens
		shell.getSharedPreferences("loyalty", Context.MODE_PRIVATE).edit().putString("name", "Ann").commit();
		shell.getTabHost().setCurrentTab(1);
		Flow.tapRow(list(), 1);
		waitRows(2);
		Flow.tapRow(list(), 1);
		assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof PromoDetailsFragment);

		// the server refuses the use without a card code: no promo message
		shell.findViewById(R.id.promo_canjear_cupon).performClick();
		shell.findViewById(R.id.promo_canjear_cupon_use).performClick();
		Flow.untilNoProgress();
		assertEquals(shell.getString(R.string.tarjeta_fidelidad_title), shadowOf(Flow.lastAlert()).getTitle());
		// A refused use leaves the use screen in place.
		assertTrue(Flow.fragment(shell, "frag_use_promo").isVisible());
	}

	@Test
	public void detailsShowThePromoItsMapAndTheWayThere() {
		Flow.tapRow(list(), 1);
		waitRows(2);
		Flow.tapRow(list(), 0);
		// The details replace the promo list in realtabcontent.
		PromoDetailsFragment details = (PromoDetailsFragment) shell.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		List<String> texts = Flow.texts(details.getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2x1 pizzas", "Pizza Roma", "2x1",
				"Two pizzas for the price of one, every Tuesday.", "Valid until 31/12/2030", "Centre store", "Calle Mayor 1", "Madrid, Spain")));
		// The map object records its markers and camera updates, which the asserts read.
		GoogleMap map = ((WorkaroundMapFragment) shell.getSupportFragmentManager().findFragmentById(R.id.location_map_promo)).getMap();
		assertEquals("Centre store", map.getMarkers().get(0).getTitle());
		assertEquals(40.4168, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		CameraUpdate camera = map.getCameraUpdates().get(0);
		// The camera centres on the store's longitude (-3.7038), not the device's (-3.7000).
		assertEquals(-3.7038, camera.getLatLng().longitude, 1e-9);
		assertEquals(12f, camera.getZoom(), 0f);
		// The way-there button starts a VIEW intent whose daddr is the store's coordinates.
		details.getView().findViewById(R.id.promo_como_llegar).performClick();
		Intent way = shadowOf(shell).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, way.getAction());
		assertEquals("http://maps.google.com/maps?daddr=40.4168,-3.7038", way.getDataString());
		// back to the category's promos
		shell.onBackPressed();
		waitRows(2);
		assertTrue(rows(), rows().startsWith("[2x1 pizzas"));
	}

	@Test
	public void rotationOverAPromoRestartsTheShell() {
		// A second activity built from the same intent gives a controller that can recreate it.
		ActivityController<FragTabActivity> c = Robolectric.buildActivity(FragTabActivity.class, shell.getIntent()).setup();
		shell = c.get();
		shell.getTabHost().setCurrentTab(1);
		Flow.tapRow(list(), 1);
		waitRows(2);
		Flow.tapRow(list(), 0);
		// Opening the use screen makes the recreation happen over a pushed promo screen.
		shell.findViewById(R.id.promo_canjear_cupon).performClick();
		shell = c.recreate().get();
		Flow.idle();
		// After recreation the shell starts on tab 0 instead of restoring the promo.
		assertEquals(0, shell.getTabHost().getCurrentTab());
	}

	@Test
	public void downloadLeftOrFailedNeitherCrashesNorLoops() throws Exception {
		// promociones is a private static cache; setting it to null through reflection forces a
		// new download on the next visit.
		Field cached = PromoFragment.class.getDeclaredField("promociones");
		cached.setAccessible(true);
		cached.set(null, null);
		// Tab 1 is entered and left at once, so its download ends with the tab gone.
		shell.getTabHost().setCurrentTab(0);
		shell.getTabHost().setCurrentTab(1);
		shell.getTabHost().setCurrentTab(0);
		// The download must end cleanly; returning then shows the three categories.
		downloadEnds();
		shell.getTabHost().setCurrentTab(1);
		waitRows(3);

		cached.set(null, null);
		// A wrong password makes the next download fail; afterwards no screen is on the back
		// stack.
		CloudClient.init("demo", "wrong");
		shell.getTabHost().setCurrentTab(0);
		shell.getTabHost().setCurrentTab(1);
		downloadEnds();
		assertEquals(0, shell.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** Waits for the promo download to end and runs what it posted. */
	private static void downloadEnds() {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after the
		// queued download task has finished.
		final AtomicBoolean ended = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				ended.set(true);
			}
		});
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return ended.get();
			}
		});
	}

	@Test
	public void usingAPromoRecordsTheUseAndShowsItsMessage() {
		Flow.tapRow(list(), 1);
		waitRows(2);
		Flow.tapRow(list(), 0);
		shell.findViewById(R.id.promo_canjear_cupon).performClick();
		// The use screen shows the promo's code.
		assertEquals("8412345678905", ((TextView) shell.findViewById(R.id.promo_qr_code_use)).getText().toString());
		// Counting first lets the new use be found by index even if earlier uses are stored.
		final int before = AppBackend.promoUses().size();
		shell.findViewById(R.id.promo_canjear_cupon_use).performClick();
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return Flow.lastAlert() != null;
			}
		});
		Map<String, String> use = AppBackend.promoUses().get(before);
		assertEquals("101", use.get("promo_id"));
		// The use carries the latitude of the simulated fix.
		assertEquals("40.4168", use.get("latitude"));
		assertEquals("Show this screen at the till to get your second pizza free.", shadowOf(Flow.lastAlert()).getMessage());
	}
}
