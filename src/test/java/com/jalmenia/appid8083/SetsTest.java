/*
 * Tests the Sets SDK: session start and object sync, what each track call sends, the retry of a
 * refused post, per-type enable flags, object storage and lookup, impressions, the location
 * listener on repeated starts, and the telephony info activity. start() registers an
 * OnUpdateObjectsListener that sets synced[0], starts a session of app 8083 and waits for the
 * flag, so later calls run on synced objects. sent() advances the main looper ten seconds per poll
 * to flush the send queue and its delayed retries, then returns the latest event of the type
 * SetsBackend holds.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.vellator.sdks.sets.EventHandler;
import com.vellator.sdks.sets.ImprEvent;
import com.vellator.sdks.sets.InfoActivity;
import com.vellator.sdks.sets.ObjStore;
import com.vellator.sdks.sets.ObjectList;
import com.vellator.sdks.sets.Sets;
import com.vellator.sdks.sets.UtilDataBase;
import com.vellator.sdks.sets.listeners.OnUpdateObjectsListener;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubserver.SetsBackend;

/** The Sets SDK against the replacement sets server. */
@RunWith(RobolectricTestRunner.class)
public class SetsTest {

	/**
	 * A one-element array lets the anonymous listener write the flag; start resets it each time.
	 */
	private final boolean[] synced = new boolean[1];

	@Before
	public void setUp() {
		Flow.startServer();
		SetsBackend.reset();
	}

	@Test
	public void openingTheShellStartsSetsAndSyncsItsObjects() {
		Flow.openApp(FragTabActivity.class, 8083);
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				// ObjectList(true) reads the database, so this waits for the object's position to
				// be stored.
				ObjStore stored = new ObjectList(true).getList().get("Store Madrid");
				if (stored == null || !stored.getMoreInfo().contains("40.4168"))
					return false;
				// Refs' objects listener registers a fence for the object with a position
				for (Geofence g : LocationServices.GeofencingApi.getGeofences())
					if (g.getLatitude() == 40.4168)
						return true;
				return false;
			}
		});
		List<Map<String, String>> requests = SetsBackend.objectRequests();
		// The last request is used because a session can ask for objects more than once.
		Map<String, String> asked = requests.get(requests.size() - 1);
		assertEquals("8083", asked.get("app_id"));
		assertEquals(String.valueOf(Sets.getDeviceId()), asked.get("device_id"));
		// The device id must also be kept in the "persistentDataSets" preferences under "DEVICE".
		assertNotEquals(0, Sets.getUserId());
		assertEquals(Sets.getDeviceId(), RuntimeEnvironment.getApplication()
				.getSharedPreferences("persistentDataSets", Context.MODE_PRIVATE).getLong("DEVICE", 0));
	}

	@Test
	public void eachTrackCallSendsItsEventWithItsParams() {
		// a session with only clicks: they are sent at its end
		start();
		Sets.trackEventClck("Banner");
		Sets.trackEventClck(null, "Banner");
		// Ten seconds of looper time pass with no event request, showing clicks wait for the
		// session's end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, SetsBackend.eventRequests());
		Sets.endSession();
		// Both calls, with and without the first argument, count toward one click event of 2.
		assertEquals(2, sent("clck").getAsJsonObject("params").get("click_num").getAsInt());

		// the object the clicks named is uploaded at the next start
		start();
		assertTrue(SetsBackend.uploads().toString().contains("\"name\":\"Banner\""));
		Sets.trackEventText("Products", "Products", "hello");
		JsonObject text = sent("text");
		assertEquals("hello", text.getAsJsonObject("params").get("text_str").getAsString());
		assertEquals(Sets.getUserId(), text.get("user_id").getAsLong());
		assertEquals(Sets.getDeviceId(), text.get("device_id").getAsLong());
		assertEquals(8083, text.get("app_id").getAsLong());
		// The event's object_id is the id the server assigned to the app's first object.
		assertEquals(SetsBackend.objects(8083).get(0).get("id").getAsLong(), text.get("object_id").getAsLong());
		Sets.trackEventEcom("Products", "http://shop/order", "A-1", "Order");
		assertEquals("A-1", sent("ecom").getAsJsonObject("params").get("ecomm_id").getAsString());
		Sets.trackEventNavi("Products", 2, "Products");
		assertEquals(2, sent("navi").getAsJsonObject("params").get("navi_lvl").getAsInt());
		Sets.trackEventMdia("Products", "http://shop/a.mp4", 7, "video", "Clip");
		// Media events are sent with type "medi".
		JsonObject mdia = sent("medi").getAsJsonObject("params");
		assertEquals("http://shop/a.mp4 7 video", mdia.get("media_url").getAsString() + " "
				+ mdia.get("media_id").getAsInt() + " " + mdia.get("media_type").getAsString());
	}

	@Test
	public void aRefusedEventIsKeptAndSentAgain() {
		start();
		SetsBackend.refuseNextEventPost();
		Sets.trackEventText("Products", "Products", "kept");
		assertEquals("kept", sent("text").getAsJsonObject("params").get("text_str").getAsString());
		// Two event requests mean one refused post and one resend of the same event.
		assertEquals(2, SetsBackend.eventRequests());
	}

	@Test
	public void anObjectTheServerChangedIsStoredAndItsDisabledTypeRecordsNothing() {
		start();
		SetsBackend.changeObject(8083, "Products", "enabled", "0|1|1|1|1|1|0");
		// The second start downloads the changed enable flags into the database.
		start();
		// what Refs reads: the database
		assertFalse(new ObjectList(true).getList().get("Products").isTextEnab());
		Sets.trackEventText("Products", "Products", "hidden");
		Sets.trackEventNavi("Products", 1, "Products");
		// Flushing until the navi event arrives means an allowed text event would have arrived
		// too; only one event is stored.
		sent("navi");
		assertEquals(1, SetsBackend.events().size());
	}

	@Test
	public void anObjectKeepsTheDescriptionItWasTrackedWith() {
		start();
		Sets.trackEventText("Offers", "Offers tab", "hi");
		// An ecom event with a null last argument must still store its object with ecom enabled.
		Sets.trackEventEcom("Cart", "http://shop/order", "A-2", null);
		// uploaded at the next start, sent back by the server at the one after
		start();
		assertTrue(SetsBackend.uploads().toString().contains("\"description\":\"Offers tab\""));
		// Three starts are needed: track, upload at the next start, and get the object back at the
		// one after.
		start();
		Map<String, ObjStore> stored = new ObjectList(true).getList();
		assertEquals("Offers tab", stored.get("Offers").getDescription());
		assertTrue(stored.get("Cart").isEcomEnab());
	}

	@Test
	public void aStoredObjectIsFoundByItsQueryAndObjectsSortByNameHash() {
		// The database is set up directly, with no session; SetParams(8083) runs before any
		// ObjStore is built.
		UtilDataBase.setup(RuntimeEnvironment.getApplication());
		ObjStore.SetParams(8083);
		ObjStore banner = new ObjStore("Banner", "Home banner");
		UtilDataBase.getInstance().insert(UtilDataBase.TABLE_ID_OBJECT, banner.toContentValues());
		SQLiteDatabase db = new UtilDataBase.DataBaseHelper().getReadableDatabase();
		// Both query forms, with the same arguments, must find the single inserted row.
		for (String where : new String[] { banner.toQueryString(), banner.toQueryStringUnd() })
			assertEquals(1, db.query(ObjStore.TABLE_OBJECTS, null, where, banner.toQueryStringArray(),
					null, null, null).getCount());
		// compare gives a positive value for this pair.
		assertTrue(banner.compare(banner, new ObjStore("Offers", "Offers")) > 0);
	}

	@Test
	public void impressionsOfNoViewAreSentAndThoseOfOneViewAreEqual() {
		start();
		// An impression with a null view is still sent when the session ends.
		EventHandler.getInstance().addEventImpr(null, 7, "Hidden", null);
		Sets.endSession();
		assertEquals("Hidden", sent("impr").get("more_info").getAsString());
		View view = new View(RuntimeEnvironment.getApplication());
		// Two impressions with the same view and fields are equal.
		assertEquals(new ImprEvent(view, 1, "Banner", null, 0), new ImprEvent(view, 1, "Banner", null, 0));
	}

	@Test
	public void startingAgainKeepsOneLocationListener() {
		// Starting twice with location must leave one listener registered.
		start(true);
		start(true);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void infoActivityIsDeclaredAndReadsACdmaPhoneLoggingNoIds() {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		// A CDMA cell location and known identifiers let the logs be searched for them below.
		tm.setCellLocation(new CdmaCellLocation());
		tm.setDeviceId("356938035643809");
		tm.setLine1Number("+34600111222");
		tm.setSimSerialNumber("8934071100001234567");
		tm.setSubscriberId("214070123456789");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
		// A resolved activity shows InfoActivity is declared for the app.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		Robolectric.buildActivity(InfoActivity.class, intent).setup().get().trackTelephony();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.matches(".*(356938035643809|600111222|8934071100001234567|214070123456789).*"));
	}

	private void start() {
		start(false);
	}

	/** Starts a session of app 8083 and waits for its objects to be synced. */
	private void start(boolean useLocation) {
		// Cleared before the listener is replaced, so a flag left by an earlier session cannot end
		// the wait.
		synced[0] = false;
		Sets.setOnUpdateObjectsListener(new OnUpdateObjectsListener() {
			public void onUpdateObjectsListener() {
				synced[0] = true;
			}
		});
		Sets.startSession(8083, useLocation, RuntimeEnvironment.getApplication());
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return synced[0];
			}
		});
	}

	/** Runs the send queue (its delayed retries too) until the server holds an event of the type. */
	private static JsonObject sent(final String type) {
		final JsonObject[] ret = new JsonObject[1];
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll advances the main looper ten seconds, so delayed retries run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
				for (JsonObject e : SetsBackend.events())
					if (e.get("type").getAsString().equals(type))
						ret[0] = e;
				return ret[0] != null;
			}
		});
		return ret[0];
	}
}
