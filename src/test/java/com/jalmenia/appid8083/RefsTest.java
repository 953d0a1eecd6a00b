/*
 * Exercises the marketing SDK Refs inside app 8083: element download and storage in UtilDataBase,
 * push registration and messages through the GCM services, windows shown as WebViews, the promos
 * list and JSON, and geofence entries tracked as Sets events. setUp clears the collected WebViews,
 * starts the server through Flow and resets RefsBackend and SetsBackend before each test. The
 * LoadedWebViews shadow collects every WebView that loads a URL, so window(n) can find windows
 * Refs builds without holding a reference. shell() opens the app and waits until two "wndw"
 * elements and one "ntfc" element are stored, which most tests need before acting.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrationService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.vellator.sdks.refs.ElemWindow;
import com.vellator.sdks.refs.Refs;
import com.vellator.sdks.refs.RefsPromos;
import com.vellator.sdks.refs.UpdateElementsListener;
import com.vellator.sdks.refs.dto.REFSRequest;
import com.vellator.sdks.refs.util.UtilDataBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import stubserver.RefsBackend;
import stubserver.SetsBackend;

/** The marketing SDK (Refs) as the app runs it: elements, push, windows, promos, geofences. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RefsTest.LoadedWebViews.class)
public class RefsTest {

	/** Keeps every WebView asked to load a page (a test finds the window Refs builds) and "loads" it. */
	@Implements(WebView.class)
	public static class LoadedWebViews extends ShadowWebView {
		/**
		 * Static, so it spans the whole run; setUp clears it. The load order gives the index
		 * window(n) uses.
		 */
		static final List<WebView> views = new ArrayList<WebView>();
		@RealObject
		WebView real;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Runs the page client's start and finish callbacks, so Refs' page handlers fire as on
			// a real load.
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
			// Added after the load, so once window(n) sees it, its last loaded URL is already set.
			views.add(real);
		}
	}

	/** A caller of getActivePromosJson: it must be the UpdateElementsListener. */
	public static class PromoCaller extends Activity implements UpdateElementsListener {
		/**
		 * Null until Refs calls back; the promos test waits for it.
		 */
		ArrayList<ElemWindow> got;

		public void updatedElements(ArrayList<ElemWindow> newElements) {
			got = newElements;
		}
	}

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LoadedWebViews.views.clear();
		Flow.startServer();
		RefsBackend.reset();
		SetsBackend.reset();
	}

	private static int stored(String type) {
		// Counts the rows of the given type in table 0, closing the cursor before returning.
		Cursor c = UtilDataBase.getInstance().getElemByType(0, type);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The tab shell of app 8083 once its session has stored the two windows and the notification. */
	private static FragTabActivity shell() {
		FragTabActivity shell = Flow.openApp(FragTabActivity.class, 8083);
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return stored("wndw") == 2 && stored("ntfc") == 1;
			}
		});
		return shell;
	}

	/** The n-th window Refs built, once its page has loaded. */
	private static WebView window(final int n) {
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return LoadedWebViews.views.size() > n;
			}
		});
		// Idling after the load runs what was posted, such as attaching the view to its parent.
		Flow.idle();
		return LoadedWebViews.views.get(n);
	}

	private static String url(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	private static ViewGroup root(Activity a) {
		// tab_root is where Refs attaches the windows it shows over the shell.
		return (ViewGroup) a.findViewById(R.id.tab_root);
	}

	@Test
	public void sessionLoadsAndStoresTheElements() {
		shell();
		Map<String, String> req = RefsBackend.getElementRequests().get(0);
		assertEquals("8083", req.get("app_id"));
		assertEquals("0", req.get("date"));
		// the browser element is opened at once
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("welcome.html?app_redir=appid8083"));
	}

	/** The next service intent started with this action (others, as the cache cleaner, are passed over). */
	private Intent started(String action) {
		Intent i;
		// Service intents are taken in start order; ones with other actions are skipped.
		do
			i = shadowOf((Application) app).getNextStartedService();
		while (!action.equals(i.getAction()));
		return i;
	}

	/** Answers the intent the toggle started the way GCM does, up to GCMIntentService. */
	private void answerGcm(String action) {
		// Runs the registration service with the toggle's intent; it starts the callback intent,
		// which is handed straight to the app's GCMIntentService so the reply is handled
		// synchronously.
		Robolectric.buildService(GCMRegistrationService.class, started(action)).create().startCommand(0, 1);
		Intent answer = started(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		Robolectric.buildService(GCMIntentService.class, answer).create().get().onHandleIntent(answer);
	}

	private static void untilToken(final String token) {
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				List<Map<String, String>> c = RefsBackend.getClients();
				return c.size() == 1 && token.equals(c.get(0).get("token"));
			}
		});
	}

	@Test
	public void pushToggleRegistersAndUnregistersTheDevice() {
		FragTabActivity shell = shell();
		shadowOf(shell).clickMenuItem(R.id.settings_menu_item);
		View toggle = shell.findViewById(R.id.checkedText_push);
		toggle.performClick();
		answerGcm(GCMRegistrationService.INTENT_TO_GCM_REGISTRATION);
		// The expected token joins a fixed prefix, the sender id and the hex hash of
		// "package:sender", for the one client row stored.
		untilToken("APA91b-" + app.getString(R.string.c2dm_sender_id) + "-"
				+ Integer.toHexString((app.getPackageName() + ":" + app.getString(R.string.c2dm_sender_id)).hashCode()));
		assertEquals("8083", RefsBackend.getClients().get(0).get("appid"));
		toggle.performClick();
		answerGcm(GCMRegistrationService.INTENT_TO_GCM_UNREGISTRATION);
		// Unregistering empties that same client's token instead of adding a row.
		untilToken("");
	}

	@Test
	public void pushMessageOpensTheShellOnItsWindow() {
		shell();
		// The push carries the message text and an id; the notification is read back as id 1.
		Intent push = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_MESSAGE);
		push.putExtra("msg", "20% off every product this week");
		push.putExtra("id", "1");
		Robolectric.buildService(GCMIntentService.class, push).create().get().onHandleIntent(push);

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals("20% off every product this week", shadowOf(n).getContentText());
		// The content intent holds a stack of intents; the last one is the screen opened.
		Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
		Intent open = stack[stack.length - 1];
		assertEquals(FragTabActivity.class.getName(), open.getComponent().getClassName());

		FragTabActivity opened = Robolectric.buildActivity(FragTabActivity.class, open).setup().get();
		WebView w = window(0);
		assertTrue(url(w).endsWith("summer_sale.html"));
		// The window from the push is attached to the new shell's tab_root.
		assertEquals(root(opened), w.getParent());
	}

	@Test
	public void showWindowShowsTheFirstOfTwoWindows() {
		FragTabActivity shell = shell();
		// Of the two stored windows, the first is shown, and both stay stored.
		Refs.showWindow(root(shell));
		WebView w = window(0);
		assertTrue(url(w).endsWith("summer_sale.html"));
		assertEquals(root(shell), w.getParent());
		assertEquals(2, stored("wndw"));
		// a link followed in the window finishes a page again
		shadowOf(w).getWebViewClient().onPageFinished(w, url(w));
		assertEquals(root(shell), w.getParent());
	}

	@Test
	public void windowLookupMatchesTheWholeNotificationId() {
		UtilDataBase.setup(app);
		// Nid 125 is inserted before 12, so a prefix match on "12" would count two rows; the
		// lookup must return one.
		for (String nid : new String[] { "125", "12" }) {
			ContentValues row = new ContentValues();
			row.put("type", "wndw");
			row.put("params", "{\"wndw_nid\":" + nid + "}");
			UtilDataBase.getInstance().insert(0, row);
		}
		Cursor c = UtilDataBase.getInstance().getElemByWindowNotyId(0, 12);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void queuedEventsKeepEmptyOrSeparatorHoldingParams() {
		UtilDataBase.setup(app);
		// One request has no params; the other has an empty header and events holding "->" and
		// ";". After a round trip through table 1 the first has none and the second keeps both,
		// empty value included, in order.
		REFSRequest none = new REFSRequest();
		none.setUrl("15");
		REFSRequest event = new REFSRequest();
		event.setUrl("15");
		event.getParams().add(new BasicNameValuePair("header", ""));
		event.getParams().add(new BasicNameValuePair("events", "a->b;c"));
		UtilDataBase.getInstance().insert(1, none.toContentValues());
		UtilDataBase.getInstance().insert(1, event.toContentValues());
		Cursor c = UtilDataBase.getInstance().getCursor(1, null);
		c.moveToFirst();
		assertEquals(0, new REFSRequest(c).getParams().size());
		c.moveToNext();
		assertEquals("[header=, events=a->b;c]", new REFSRequest(c).getParams().toString());
		c.close();
	}

	@Test
	public void promosJsonHoldsTheStoredWindowsAndTheListenerGetsThem() throws Exception {
		shell();
		// PromoCaller is built as a started activity because getActivePromosJson is called with
		// it.
		final PromoCaller caller = Robolectric.buildActivity(PromoCaller.class).setup().get();
		// The JSON comes back at once, while the listener is called later, hence the wait.
		JSONArray json = new JSONArray(Refs.getActivePromosJson(caller));
		assertEquals(2, json.length());
		assertTrue(json.toString().contains("summer_sale.html"));
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return caller.got != null;
			}
		});
		assertEquals(2, caller.got.size());
		assertEquals("Summer sale", caller.got.get(0).getTitle());
	}

	@Test
	public void promosListTheWindowsAndATapShowsOneInItsFrame() {
		shell();
		final RefsPromos promos = Robolectric.buildActivity(RefsPromos.class).setup().get();
		final ListView list = (ListView) promos.findViewById(com.vellator.sdks.refs.R.id.promoList);
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for two child views too, since performItemClick below needs row 1 to
				// exist on screen.
				return list.getAdapter().getCount() == 2 && list.getChildCount() == 2;
			}
		});
		assertEquals("[Summer sale, 20% off every product this week, Loyalty week, Double points on every order]",
				Flow.texts(list).toString());
		// Tapping row 1 opens loyalty_week in the list screen's promoContainer.
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		WebView w = window(0);
		assertTrue(url(w).endsWith("loyalty_week.html"));
		assertEquals(promos.findViewById(com.vellator.sdks.refs.R.id.promoContainer), w.getParent());
		// "wndw_frame": "10%|10%|80%|60%|0|0" is a share of the display
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// Width is 80 percent of the display, multiplied first in integers: a 480 px display gives
		// 384.
		assertEquals(width * 80 / 100, w.getLayoutParams().width);
	}

	@Test
	public void enteringAStoreZoneQueuesTheGeoZoneEvent() {
		// Captured so the wait below sees a newly registered pending intent.
		final PendingIntent before = LocationServices.GeofencingApi.getPendingIntent();
		// an object whose more_info is plain text gets no fence
		SetsBackend.changeObject(8083, "Products", "more_info", "Products tab");
		shell();
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return LocationServices.GeofencingApi.getPendingIntent() != before;
			}
		});
		List<Geofence> fences = LocationServices.GeofencingApi.getGeofences();
		// The store's fence is the last one registered.
		Geofence store = fences.get(fences.size() - 1);
		assertEquals(40.4168, store.getLatitude(), 1e-6);
		final String id = store.getRequestId();
		// Entering the store's fence triggers the event the next wait looks for.
		LocationServices.GeofencingApi.fireTransition(Geofence.GEOFENCE_TRANSITION_ENTER, id);
		// tracked as a Sets text event and queued to events_node2.php
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return SetsBackend.node2Events().size() > 0 && SetsBackend.events().toString()
						.contains("\"more_info\":\"GeoZone_event\",") && SetsBackend.events().toString().contains(id);
			}
		});
		Map<String, String> post = SetsBackend.node2Events().get(0);
		// The queued post's header names the fence's request id as node_id, and app 8083.
		assertTrue(post.get("header"), post.get("header").contains("\"node_id\":" + id));
		assertTrue(post.get("header").contains("\"app_id\":8083"));
	}
}
