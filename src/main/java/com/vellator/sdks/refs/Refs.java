/*
 * Static entry point of an Android SDK that keeps a local store of server-defined elements
 * (windows, browser redirects, notifications, buttons, banners) and shows them in the host app.
 * startSession copies the app, user and device ids and the last location from Sets, opens the
 * database and, when a network is available, runs AsyncCommsTask, which fetches elements, upserts
 * them and removes expired ones. The show methods read stored elements by type and turn them into
 * WebViews, browser intents or system notifications, deleting those meant to be shown once. A
 * window requested while `loaded` is false is queued and run when the load finishes. A persisted
 * countdown, raised by resumeSession and lowered by stopSession, decides whether endSession may
 * close the session; the class lock is shared by the save step, database close and the
 * pending-task queue.
 */
package com.vellator.sdks.refs;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vellator.sdks.refs.dto.LocFence;
import com.vellator.sdks.refs.dto.NotificationEvents;
import com.vellator.sdks.refs.geofence.GeofencingRegisterer;
import com.vellator.sdks.refs.geofence.SimpleGeofence;
import com.vellator.sdks.refs.interfaces.IConstant;
import com.vellator.sdks.refs.interfaces.IElement;
import com.vellator.sdks.refs.util.UtilComms;
import com.vellator.sdks.refs.util.UtilDataBase;
import com.vellator.sdks.refs.util.UtilNetwork;
import com.vellator.sdks.refs.util.Utilities;
import com.vellator.sdks.sets.ObjStore;
import com.vellator.sdks.sets.ObjectList;
import com.vellator.sdks.sets.Sets;
import com.vellator.sdks.sets.listeners.OnUpdateObjectsListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Refs implements IElement, IConstant {

	/**
	 * Latest load started by startSession or onMessage; endSession cancels it if it has not
	 * finished. getActivePromosJson starts its own task in a local variable, so that task is not
	 * reachable from here.
	 */
	static AsyncCommsTask asyncInitialGet;

	private static final String TAG = "REFS";
	/**
	 * Set only by startSession, and used for preferences, views and intents, so every other method
	 * needs startSession to have run first or it fails with a NullPointerException.
	 */
	private static Context ctx;
	private static long userId;
	private static long deviceId;
	private static long appId;

	/**
	 * Sent as the "system" parameter of the element request in getElements.
	 */
	private static final int devSystem = 1;

	private static LocationManager locationManager;

	/**
	 * Snapshot of the Sets location taken in startSession; getElements and the window methods use
	 * it, while updateGeoNotification and enterGeofenceRegion read Sets afresh.
	 */
	private static float longitude = 0;
	private static float latitude = 0;

	private static final long PROX_ALERT_EXPIRATION = -1;
	private static final long MINIMUM_DISTANCECHANGE_FOR_UPDATE = 10;
	private static final long MINIMUM_TIME_BETWEEN_UPDATE = 1000;
	private static final long POINT_RADIUS = 1000;
	private static final String PROX_ALERT_INTENT = "com.vellator.sdks.refs.ProximityAlert";

	// Time for expiry

	private static final long GEOFENCE_EXPIRATION_IN_HOURS = 3600;
	private static final long GEOFENCE_EXPIRATION_TIME = -1;

	/**
	 * The first operand is a long, so the product is computed in long arithmetic: 3600 * 60 * 60 *
	 * 1000 = 12,960,000,000.
	 */
	private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS
			* 60 * 60 * 1000;

	/**
	 * Assigned in startSession; if UtilDataBase.setup throws, the exception is only printed and
	 * this keeps its earlier value, which is null on a first start.
	 */
	static UtilDataBase dbHandler;
	/**
	 * Cleared by AsyncCommsTask.onPreExecute and set again in onPostExecute, or set directly when
	 * no network is available; showWindow queues its work while it is false.
	 */
	private static volatile boolean loaded = false;
	/**
	 * Starts true and is set to true by endSession; the five-argument startSession calls
	 * endSession first only when it is false.
	 */
	private static volatile boolean closed = true;

	private static final NumberFormat nf = new DecimalFormat("##.########");

	/**
	 * Deferred window callbacks. The list is created lazily and is only touched under the
	 * Refs.class lock.
	 */
	private static ArrayList<Thread> pendingTasks;

	/**
	 * Receives the list of active promo windows; getActivePromos and getActivePromosJson set it by
	 * casting their Activity, so that Activity must implement UpdateElementsListener or the cast
	 * throws.
	 */
	private static UpdateElementsListener updateElementsListener;

	public static UpdateElementsListener getUpdateElementsListener() {
		return updateElementsListener;
	}

	public static void setUpdateElementsListener(
			UpdateElementsListener updateElementsListener) {
		Refs.updateElementsListener = updateElementsListener;
	}

	/**
	 * Initializes the SDK without a testing mode. See
	 * {@link Refs#startSession(Context, boolean, boolean, long, int)}.
	 * 
	 */
	public static void startSession(Context context,
			boolean useLocation, boolean useNotifications,
			long appID) {
		// init Seketing.
		Sets.startSession(appID, useLocation, context);

		// Unlike the five-argument overload, this one does not end a running session, set the log
		// status, register the geofence listener or start RefsFIFO.
		ctx = context;
		appId = appID;
		userId = Sets.getUserId();
		deviceId = Sets.getDeviceId();
		latitude = Sets.getLocLatt();
		longitude = Sets.getLocLong();

		// A failed database setup is only printed, so later calls that use dbHandler depend on an
		// earlier successful setup.
		try {
			UtilDataBase.setup(ctx);
			dbHandler = UtilDataBase.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Utilities.outLog(TAG, "startSession: Inicializando variables");

		UtilComms.setup(ctx);

		// Without a network nothing is fetched and loaded becomes true at once, so showWindow
		// renders from whatever the database already holds instead of queueing.
		if (UtilNetwork.isNetworkAvailable(ctx)) {
			asyncInitialGet = new AsyncCommsTask();
			asyncInitialGet.execute(new Integer[] { 0 });
		} else
			loaded = true;
	}

	/**
	 * Set the project's Id and initialize the SDK.
	 * 
	 * @param context
	 *            The application context
	 * @param useLocation
	 *            Whether the location is used
	 * @param useNotifications
	 *            Notifications flag
	 * @param appID
	 *            Id of the Seketing's project
	 * @param testing
	 *            Sets the testing mode; 1 enables logging.
	 * */
	public static void startSession(Context context,
			boolean useLocation, boolean useNotifications,
			long appID, int testing) {

		if (!closed)
			endSession();

		// Sets must be started first because the ids and coordinates copied below are read from
		// it.
		Sets.startSession(appID, useLocation, context, testing);

		ctx = context;
		appId = appID;
		userId = Sets.getUserId();
		deviceId = Sets.getDeviceId();
		latitude = Sets.getLocLatt();
		longitude = Sets.getLocLong();

		try {
			UtilDataBase.setup(ctx);
			dbHandler = UtilDataBase.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set before the first outLog so the chosen testing mode already applies to it.
		setLogStatus(testing);

		Utilities.outLog(TAG, "startSession: Inicializando variables");

		UtilComms.setup(ctx);

		if (UtilNetwork.isNetworkAvailable(ctx)) {
			asyncInitialGet = new AsyncCommsTask();
			asyncInitialGet.execute(new Integer[] { 0 });
		} else
			loaded = true;

		// Both objects are created once per session and captured by the listener below. Fences
		// from every update accumulate in geos, and the whole accumulated list is passed to
		// registerGeofences on each call.
		final List<Geofence> geos = new ArrayList<Geofence>();
		final GeofencingRegisterer regis = new GeofencingRegisterer(context);
		Sets.setOnUpdateObjectsListener(new OnUpdateObjectsListener() {
			@Override
			public void onUpdateObjectsListener() {
				ObjectList oObject = new ObjectList(true);
				JSONArray jsonArray = oObject.getJsonArray();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						ObjStore objFromHost = new ObjStore(
								jsonArray.getJSONObject(i));
						if (objFromHost.getMoreInfo() != null) {
							String moreInfo = objFromHost.getMoreInfo();
							// The id is taken by splitting the object's string form on commas and
							// keeping the text after the first colon of the piece that contains
							// the "id" key; for the piece "id":42 this gives 42, while a string
							// value keeps its quotes.
							String[] keys = objFromHost.toString().split(",");
							String id = "";
							for (String key : keys) {
								if (key.contains("\"id\"")) {
									id = key.split(":")[1];
								}
							}
							Gson g = new Gson();
							LocFence oGeofence = g.fromJson(moreInfo,
									LocFence.class);
							// A latitude of 0 counts as having no fence. When no id was found, the
							// array index is used instead, and each fence gets a radius of 100.
							if (oGeofence != null && oGeofence.getLat() != 0) {
								if (id.equals(""))
									id = i + "";
								SimpleGeofence geo = new SimpleGeofence(id,
										new LatLng(oGeofence.getLat(),
												oGeofence.getLon()), 100);
								Geofence geoc = geo.toGeofence();
								geos.add(geoc);
							}
						}
					} catch (JSONException | JsonSyntaxException e) {
						// malformed objects, and those whose more_info is not a fence, are skipped
					}

				}
				regis.registerGeofences(geos);
			}
		});
		// Only this overload starts RefsFIFO, which later carries the events queued by
		// enterGeofenceRegion.
		RefsFIFO.startFIFO();
	}

	/**
	 * Closes the SDK when the session countdown has reached zero.
	 * */
	public static void endSession() {

		// Closes only when the persisted countdown is exactly 0, meaning resumeSession and
		// stopSession calls are balanced or were never made.
		if (canCloseSDK()) {

			// A cancelled AsyncTask does not reach onPostExecute, so the windows queued by
			// showWindow are run here instead of waiting for a load that will never complete.
			if (asyncInitialGet != null
					&& asyncInitialGet.getStatus() != AsyncTask.Status.FINISHED) {
				asyncInitialGet.cancel(true);
				executePendingTasks();
			}

			// Seketing's endSession()
			Sets.endSession();
			// UtilDataBase.close, once a load that is still saving has finished
			synchronized (Refs.class) {
				dbHandler.close();
			}

			closed = true;
		}
	}

	/**
	 * Increases the session countdown.
	 * */
	public static void resumeSession() {
		increaseCountdown();
	}

	/**
	 * Decreases the session countdown.
	 * */
	public static void stopSession() {
		decreaseCountdown();
	}

	// Control de Notificaciones especiales

	protected static void onMessage() {
		// Reloads elements the same way startSession does, so that newly delivered content is
		// fetched.
		if (UtilNetwork.isNetworkAvailable(ctx)) {
			asyncInitialGet = new AsyncCommsTask();
			asyncInitialGet.execute(new Integer[] { 0 });
		} else
			loaded = true;
	}

	// Obtencion de datos

	private static JSONArray getElements() {
		// The "date" parameter sends back the "date" value from the previous OK response, or 0
		// before any such response.
		SharedPreferences prefs = ctx.getSharedPreferences(
				"persistentDataRefs", Context.MODE_PRIVATE);
		JSONObject jsObj;
		JSONArray jsArray = null;

		String Lat = String.valueOf(latitude);
		String Lng = String.valueOf(longitude);

		// PETICION GET A LA PLATAFORMA

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("app_id", "" + appId));
		nameValuePairs.add(new BasicNameValuePair("device_id", "" + deviceId));
		nameValuePairs.add(new BasicNameValuePair("user_id", "" + userId));
		nameValuePairs.add(new BasicNameValuePair("lat", Lat));
		nameValuePairs.add(new BasicNameValuePair("lon", Lng));
		nameValuePairs
				.add(new BasicNameValuePair("system", String.valueOf(devSystem)));

		nameValuePairs.add(new BasicNameValuePair("date", ""
				+ prefs.getLong("elemsDate", 0)));
		nameValuePairs.add(new BasicNameValuePair("conn", UtilNetwork
				.getConnectionType(ctx)));

		jsObj = UtilComms.httpGetJsonObj(UtilComms.GET_ELEMENTS, nameValuePairs);

		// si no hay datos descartar
		if (jsObj.has("status") && jsObj.optString("status").equals("OK")) {
			jsArray = jsObj.optJSONArray("data");
			SharedPreferences.Editor prefEdit = prefs.edit();
			prefEdit.putLong("elemsDate", jsObj.optLong("date", 0));
			prefEdit.commit();

		} else {
			Log.e(TAG, "Error retrieving elements: " + jsObj.toString());
		}
		return jsArray;
	}

	/**
	 * Upserts the elements by element id. An element that already exists takes the row id of the
	 * stored copy so that update rewrites that row, and a JSONException skips only the affected
	 * item.
	 */
	private static void saveElementsOnDB(JSONArray jsArray) {
		for (int i = 0; i < jsArray.length(); i++) {
			try {
				Element elem = new Element(jsArray.getJSONObject(i));
				// Check if it exists or not to update or create
				Cursor c = dbHandler.getElemByElemId(UtilDataBase.TABLE_ID_ELEMENTS,
						elem.getElementId());
				if (c.moveToFirst()) {

					Element dbElem = new Element(c);
					
					elem.setId(dbElem.getId());
					dbHandler.update(UtilDataBase.TABLE_ID_ELEMENTS, elem.toContentValues());
					
					c.close();
					
				} else {
					dbHandler.insert(UtilDataBase.TABLE_ID_ELEMENTS, elem.toContentValues());
				}

				c.close();

				// llamada directa a la apertura de navegador externo

				if (elem.isType("brws")) {
					Refs.showBrowser(ctx, elem);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// GCM

	public static void registerForNotifications(final String googleToken) {

		// The testing flag is read from the preferences file named "persistentDataSets", not from
		// this class's own file.
		final SharedPreferences prefs = ctx.getSharedPreferences(
				"persistentDataSets", Context.MODE_PRIVATE);

		// PETICION GET A LA PLATAFORMA
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", String
				.valueOf(userId)));
		nameValuePairs.add(new BasicNameValuePair("device_id", String
				.valueOf(deviceId)));
		nameValuePairs.add(new BasicNameValuePair("token", googleToken));
		nameValuePairs.add(new BasicNameValuePair("appid", String
				.valueOf(appId)));
		nameValuePairs.add(new BasicNameValuePair("system", "Android"));
		nameValuePairs.add(new BasicNameValuePair("testing", prefs.getBoolean(
				"testing", false) ? "1" : "0"));

		// The request runs on a separate thread and its result is only logged, so the caller gets
		// no success or failure.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = UtilComms.phpInteraction(UtilComms.SET_CLIENT, nameValuePairs);
				Utilities.outLog(TAG, "Reg for notifications: " + res);
			}

		}).start();
	}

	public static void updateGeoNotification() {

		// Reads the current Sets location rather than the snapshot taken at startSession.
		String Lat = String.valueOf(Sets.getLocLatt());
		String Lng = String.valueOf(Sets.getLocLong());
		// PETICION GET A LA PLATAFORMA
		final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("user_id", String
				.valueOf(userId)));
		nameValuePairs.add(new BasicNameValuePair("device_id", String
				.valueOf(deviceId)));
		nameValuePairs.add(new BasicNameValuePair("lat", Lat));
		nameValuePairs.add(new BasicNameValuePair("lon", Lng));
		nameValuePairs.add(new BasicNameValuePair("appid", String
				.valueOf(appId)));
		Utilities.outLog(TAG, "Latitud: " + Lat + " / Longitud: " + Lng);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = UtilComms.phpInteraction(UtilComms.SET_CLIENT_GEO, nameValuePairs);
				Utilities.outLog(TAG, "Update GeoPosition: " + res);
			}

		}).start();
	}

	/**
	 * One list instance is reused: it is cleared and refilled on each call and then passed to the
	 * listener.
	 */
	private static ArrayList<ElemWindow> promoList = new ArrayList<ElemWindow>();

	private static void showActivePromos(Context context, int layoutResId) {

		Intent promoIntent = new Intent(ctx, RefsPromos.class);
		promoIntent.putExtra("layoutID", layoutResId);
		if (context != null) {
			promoIntent.putExtra("packageName", context.getPackageName());
		}
		promoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(promoIntent);
	}

	/**
	 * Synchronous: reports the windows already stored, with nothing fetched from the server.
	 */
	public static void getActivePromos(Activity context) {

		setUpdateElementsListener((UpdateElementsListener) context);
		promoList.clear();
		for (Element promoElem : activeWindows())
			promoList.add(promoElem.getWindow());
		updateElementsListener.updatedElements(promoList);

	}

	/**
	 * The stored window elements that have not expired.
	 */
	private static ArrayList<Element> activeWindows() {
		ArrayList<Element> windows = new ArrayList<Element>();
		Cursor c = dbHandler.getElemByType(UtilDataBase.TABLE_ID_ELEMENTS, "wndw");
		if (c.moveToFirst()) {
			do {
				Element promoElem = new Element(c);
				if (!promoElem.hasExpired()) {
					windows.add(promoElem);
				}
			} while (c.moveToNext());
		}
		c.close();
		return windows;
	}

	/**
	 * Returns the windows stored right now as JSON, then starts a reload. When that reload
	 * finishes, the listener receives the refreshed window list, and the super call also sets
	 * loaded and runs the pending windows.
	 */
	public static String getActivePromosJson(Activity context) {

		setUpdateElementsListener((UpdateElementsListener) context);

		Gson gson = new Gson();
		final ArrayList<Element> promoElems = new ArrayList<Element>();

		AsyncCommsTask asyncInitialGet = new AsyncCommsTask() {
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				Refs.promoList.clear();
				for (Element promoElem : activeWindows())
					Refs.promoList.add(promoElem.getWindow());

				Refs.updateElementsListener.updatedElements(Refs.promoList);

			}
		};

		// The JSON holds the windows stored now; the listener gets them again after the reload.
		promoElems.addAll(activeWindows());

		String jsonPromos = gson.toJson(promoElems);
		asyncInitialGet.execute(new Integer[] { 0 });
		return jsonPromos;

	}

	public static void enterGeofenceRegion(long id) {
		Sets.trackEventText("GeoZone_event",
				"GeoZone_event", id + "");
		NotificationEvents oN = new NotificationEvents();
		oN.setApp_id(appId);
		oN.setNode_id(id);
		oN.setcType_id(1);
		oN.setIP("");
		oN.setGmt_zone("GMT+01:00");
		oN.setLat(Sets.getLocLatt());
		oN.setLon(Sets.getLocLong());
		oN.setEvents(1);

		// The header names the app, the fence node and the location; the gmt zone is a fixed
		// string.
		String header = new Gson().toJson(oN);

		// Converts milliseconds to whole seconds by integer division.
		long ts = new Date().getTime() / 1000;

		int dataBope = -10;
		// An event array: a list of literal field names followed by their values (timestamp,
		// device id, and the others), queued on RefsFIFO rather than sent directly.
		String events = "[6,\"timestamp\",\"device_id\",\"mh\",\"dss\",\"rp\",\"more_info\", "
				+ ts
				+ ","
				+ Sets.getDeviceId()
				+ "," + "\" \""
				+ "," + dataBope
				+ ",\"isConnected=1\"" + "]";

		Log.v(TAG, "Header: " + header);
		Log.v(TAG, "Events: " + events);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("header", header));
		params.add(new BasicNameValuePair("events", events));

		RefsFIFO.addEvent("15", params);

	}

	/**
	 * Same as the three-argument form with no close listener.
	 */
	public static boolean showWindow(final int notifId,
			final ViewGroup rootLayout) {
		return showWindow(notifId, rootLayout, null);
	}
	
	public static boolean showWindow(final int notifId,
			final ViewGroup rootLayout, final OnClickListener closeListener) {
		
		boolean res;
		
		// Returns false for a negative id or a null layout. When loading is still running it
		// returns true at once, even if no matching window turns up later.
		if (notifId < 0 || rootLayout == null) {
			res = false;
		} else {
			
			Log.d("DEBUG", "Showing window: " + notifId + ", " + rootLayout + ", " + closeListener + ", (loaded: " + loaded + ")");
			
			if (!loaded) {
				
				res = true;
				
				// runs once the elements have been loaded
				Thread callback = new Thread() {
					public void run() {
						boolean shown = createWindow(notifId, rootLayout,
								closeListener);
						// When no window matched, the close listener is called with the root
						// layout so the caller can carry on as if the window had been closed.
						if (!shown && closeListener != null) {
							closeListener.onClick(rootLayout);
						}
					};
				};

				addPendingTask(callback);
				
			} else {
				
				res = createWindow(notifId, rootLayout, closeListener);
			}
		}

		return res;
	}
	
	/**
	 * Shows the first stored window whose notification id equals notifId; rows with a different id
	 * are skipped, and the loop stops at the first match. The WebView joins rootLayout only in
	 * onPageFinished, so nothing appears until the page loads.
	 */
	private static boolean createWindow(final int notifId,
			final ViewGroup rootLayout, final OnClickListener closeListener) {

		boolean res = false;

		Cursor c = dbHandler.getElemByWindowNotyId(UtilDataBase.TABLE_ID_ELEMENTS, notifId);

		while (c.moveToNext()) {
			final Element newElem = new Element(c);
			final ElemWindow elemWindow = newElem.getWindow();

			if (elemWindow.getNotificationId()!=notifId) {
				continue;
			}
			
			res = true;
			
			WebView webview = new WebView(ctx);
			RelativeLayout.LayoutParams layParams;

			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);

			if (elemWindow.isFullDisplay()) {
				layParams = new RelativeLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				layParams.leftMargin = 0;
				layParams.topMargin = 0;
			} else {
				layParams = new RelativeLayout.LayoutParams(
						elemWindow.getWidth(), elemWindow.getHeight());
				layParams.leftMargin = elemWindow.getX();
				layParams.topMargin = elemWindow.getY();
			}

			webview.setLayoutParams(layParams);

			String s = "&aid=" + appId + "&did=" + deviceId + "&nid=" + notifId
					+ "&eid=id" + "&lat=" + latitude + "&long=" + longitude;

			// Outside the element's area, the alternative URL is loaded when it is non-empty and
			// the main URL otherwise; inside the area, the main URL is always loaded.
			if (!newElem.isInArea(latitude, longitude)) {
				if (elemWindow.getAlternativeURL().isEmpty()) {
					Log.v(TAG, "loadUrl: " + elemWindow.getURL());
					webview.loadUrl(elemWindow.getURL());
				} else {
					Log.v(TAG, "loadUrl: " + elemWindow.getURL());
					webview.loadUrl(elemWindow.getAlternativeURL());
				}
			} else {
				Log.v(TAG, "loadUrl: " + elemWindow.getURL());
				webview.loadUrl(elemWindow.getURL());
			}
			
			
			webview.setWebViewClient(new WebViewClient() {
				
				ProgressBar pb;
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String urlNewString) {
					Log.v(TAG, "shouldOverrideUrlLoading: " + urlNewString);
					// Keeps every navigation inside this WebView. onPageFinished then fires for
					// each page, so the view is detached from its parent before being added again,
					// which avoids the IllegalStateException for a child that already has a
					// parent.
					view.loadUrl(urlNewString);
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					Log.v(TAG, "onReceivedError");
					Log.v(TAG, description);
					Log.v(TAG, failingUrl);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					dbHandler.open();
					Log.v(TAG, "onPageFinished");
					if (view.getParent() != null) {
						((ViewGroup) view.getParent()).removeView(view);
					}
					rootLayout.addView(view);

					// An expired or non-storable window is deleted after it is shown, so a later
					// createWindow for the same id returns false.
					if (newElem.hasExpired() || !elemWindow.isStorable()) {
						dbHandler.delete(UtilDataBase.TABLE_ID_ELEMENTS, newElem.getId());
					}

					addCloseButton(rootLayout, view, closeListener);
					
					// The progress bar exists here because onPageStarted runs before
					// onPageFinished for each load.
					pb.setVisibility(View.GONE);
					rootLayout.removeView(pb);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					Log.v(TAG, "onPageStart " + view + url);
					
					// The progress bar is created once for each client and is added centred in the
					// root layout.
					if (pb == null) {
						pb = new ProgressBar(ctx);
						RelativeLayout.LayoutParams layoutParams =
								new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						rootLayout.addView(pb, layoutParams);
					}
				}
			});
			
			break;
		}
		c.close();

		return res;
	}

	/**
	 * Reuses a Button tagged "close_button" if the layout already has one, keeping the last match.
	 * A reused button is removed and added again, which makes it the newest child and draws it
	 * above the view that was just added. Its click listener still removes the component it was
	 * first created with.
	 */
	private static void addCloseButton(final ViewGroup rootLayout, final View component, final OnClickListener closeListener) {
		Button b = null;
		// the last close button found in the layout is reused
		for (int i = 0; i < rootLayout.getChildCount(); i++) {

			View nextChild = rootLayout.getChildAt(i);
			if (nextChild != null && nextChild.getClass().equals(Button.class)) {
				Button auxb = (Button) nextChild;
				if ("close_button".equals(auxb.getTag())) {
					b = auxb;
				}
			}
		}
		if (b == null) {
			final Button closeBtn = new Button(ctx);
			closeBtn.setTag("close_button");
			closeBtn.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
			RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The margins come from the component's current bounds; for a view not yet laid out
			// these are 0, giving a right margin of 3 and a top margin of -3.
			layParam.rightMargin = component.getRight() + 3;
			layParam.topMargin = component.getTop() - 3;
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					rootLayout.removeView(closeBtn);
					rootLayout.removeView(component);
					
					if (closeListener != null) {
						closeListener.onClick(v);
					}
				}
			});
			rootLayout.addView(closeBtn, layParam);
		} else {

			rootLayout.removeView(b);
			rootLayout.addView(b, b.getLayoutParams());

		}
	}

	private static void showBrowser(final Context context, Element elem) {

		try {

			ElemBrowser elemBrw = elem.getBrowser();
			String url = elemBrw.getUrl() + "?app_redir=" + elemBrw
					.getSchema();

			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(i);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Errores", e.getMessage());
		} finally {
			
			// In the finally block, so the element is deleted even when the intent fails, and each
			// browser element is tried only once.
			dbHandler.delete(UtilDataBase.TABLE_ID_ELEMENTS, elem.getId());
		}

	}

	/**
	 * Opens every stored browser element, calling finish on the activity after each one; does
	 * nothing when the activity is null.
	 */
	public static void showExternalBrowser(Activity activity) {
		if (activity != null) {

			Cursor c = dbHandler.getElemByType(UtilDataBase.TABLE_ID_ELEMENTS, "brws");
			if (c.moveToFirst()) {
				do {
					Element newElem = new Element(c);

					showBrowser(activity, newElem);
					
					activity.finish();
					
				} while (c.moveToNext());
			}
			
			c.close();
		}
	}

	/**
	 * Posts each stored notification under its own notification id and then deletes it, so each
	 * one is posted only once. Tapping a notification opens returnClass on top of its declared
	 * parent stack.
	 */
	public static void allowNotifications(Class<?> returnClass) {

		Cursor c = dbHandler.getElemByType(UtilDataBase.TABLE_ID_ELEMENTS, "ntfc");

		if (c.moveToFirst()) {
			do {
				Element newElem = new Element(c);
				ElemNotification elemNtf = newElem.getNotification();

				Uri defaultSound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						ctx).setWhen(elemNtf.getTime())
						.setContentTitle(elemNtf.getTitle())
						.setContentText(elemNtf.getText()).setSound(defaultSound)
						.setAutoCancel(true);

				Intent resultIntent = new Intent(ctx, returnClass);
				TaskStackBuilder stackBuilder = TaskStackBuilder.from(ctx);
				stackBuilder.addParentStack(returnClass);
				stackBuilder.addNextIntent(resultIntent);

				// Each pass uses request code 0 with the same intent, so all the notifications
				// share one PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
				PendingIntent resultPendingIntent = stackBuilder
						.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

				mBuilder.setContentIntent(resultPendingIntent);

				NotificationManager mNotificationManager = (NotificationManager) ctx
						.getSystemService(Context.NOTIFICATION_SERVICE);

				int notifId = elemNtf.getNotifId();

				mNotificationManager.notify(notifId, mBuilder.getNotification());

				dbHandler.delete(UtilDataBase.TABLE_ID_ELEMENTS, newElem.getId());

			} while (c.moveToNext());
		}
		c.close();
	}
	
	// SHOW FUNCTIONALITY

	private static void showButton(ViewGroup parentLayout) {

		if (parentLayout != null) {

			Cursor c = dbHandler.getElemByType(UtilDataBase.TABLE_ID_ELEMENTS, "btnn");

			if (c.moveToFirst()) {

				final ArrayList<Element> lista = new ArrayList<Element>();

				do {
					Element newElem = new Element(c);
					lista.add(newElem);
				} while (c.moveToNext());

				Button serverBtn = new Button(ctx);
				final ElemButton elemBtn = lista.get(0).getButton();

				serverBtn.setText(elemBtn.getText());

				RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
						elemBtn.getWidth(), elemBtn.getHeight());

				layParam.leftMargin = elemBtn.getX();
				layParam.topMargin = elemBtn.getY();

				serverBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Sets.trackEventClck(null, lista.get(0).getName());

						Intent i = new Intent(Intent.ACTION_VIEW, elemBtn
								.getUrl());
						ctx.startActivity(i);
					}
				});

				parentLayout.addView(serverBtn, layParam);
			}

			c.close();
		}

	}

	/**
	 * Shows only the first row of type "wndw", whether or not it has expired. The alternative URL
	 * is used only when it is non-empty and the location is outside the element's area.
	 */
	public static void showWindow(final ViewGroup rootLayout) {

		if (rootLayout != null) {

			Cursor c = dbHandler.getElemByType(UtilDataBase.TABLE_ID_ELEMENTS, "wndw");

			if (c.moveToFirst()) {

				final ArrayList<Element> lista = new ArrayList<Element>();

				do {
					Element newElem = new Element(c);
					lista.add(newElem);
				} while (c.moveToNext());

				WebView webview = new WebView(ctx);
				final ElemWindow elemWindow = lista.get(0).getWindow();

				RelativeLayout.LayoutParams layParams;

				if (elemWindow.isFullDisplay()) {
					layParams = new RelativeLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
					layParams.leftMargin = 0;
					layParams.topMargin = 0;
				} else {
					layParams = new RelativeLayout.LayoutParams(
							elemWindow.getWidth(), elemWindow
									.getHeight());
					layParams.leftMargin = elemWindow.getX();
					layParams.topMargin = elemWindow.getY();
				}

				webview.setLayoutParams(layParams);

				if (!elemWindow.getAlternativeURL().equals("")
						&& !lista.get(0).isInArea(latitude, longitude))
					webview.loadUrl(elemWindow.getAlternativeURL());
				else
					webview.loadUrl(elemWindow.getURL());

				webview.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						// fires again for each page the view navigates to
						if (view.getParent() != null)
							((ViewGroup) view.getParent()).removeView(view);
						rootLayout.addView(view);

						// Runs for every page the view finishes loading, so the view and the close
						// button are re-added each time; the delete is a no-op once the row is
						// gone.
						if (lista.get(0).hasExpired()
								|| !elemWindow.isStorable())
							dbHandler.delete(UtilDataBase.TABLE_ID_ELEMENTS, lista.get(0).getId());

						addCloseButton(rootLayout, view, null);

						super.onPageFinished(view, url);
					}
				});
			}

			c.close();
		}

	}

	private static void showBanner(final ViewGroup rootLayout) {

		if (rootLayout != null) {

			Cursor c = dbHandler.getElemByType(UtilDataBase.TABLE_ID_ELEMENTS, "bnnr");

			if (c.moveToFirst()) {

				final ArrayList<Element> lista = new ArrayList<Element>();

				do {
					Element newElem = new Element(c);
					lista.add(newElem);
				} while (c.moveToNext());

				ImageView bannerView = new ImageView(ctx);
				final ElemBanner elemBanner = lista.get(0).getBanner();

				bannerView.setImageURI(Uri.parse(elemBanner.getImage()));

				RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
						elemBanner.getWidth(), elemBanner
								.getHeight());

				layParam.leftMargin = elemBanner.getX();
				layParam.topMargin = elemBanner.getY();

				addCloseButton(rootLayout, bannerView, null);

				bannerView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Sets.trackEventClck(null, lista.get(0).getName());

						Intent i = new Intent(Intent.ACTION_VIEW, Uri
								.parse(elemBanner.getURL()));
						ctx.startActivity(i);

					}
				});

				rootLayout.addView(bannerView, layParam);

			}

			c.close();
		}

	}

	/**
	 * Scans every row of the elements table and deletes those that have expired; it runs under the
	 * class lock inside AsyncCommsTask.
	 */
	private static void clearExpiredElements() {
		Cursor c = dbHandler.getCursor(UtilDataBase.TABLE_ID_ELEMENTS, null);

		if (c.moveToFirst()) {

			do {

				Element elem = new Element(c);
				if (elem.hasExpired()) {
					dbHandler.delete(UtilDataBase.TABLE_ID_ELEMENTS, elem.getId());
				}

			} while (c.moveToNext());
			c.close();
		}
		c.close();
	}

	/**
	 * Parameter 0 runs the fetch, save and cleanup sequence; 1 only writes log lines. onPreExecute
	 * clears loaded on the main thread before the background work begins.
	 */
	static class AsyncCommsTask extends AsyncTask<Integer, Void, Void> {

		protected void onPreExecute() {

			Refs.loaded = false;
		}

		@Override
		protected Void doInBackground(Integer... params) {

			JSONArray jsArray;
			int estado = params[0];

			// initial get
			if (estado == 0) {
				Utilities.outLog(TAG,
						"init background process 0.0: Get data from server");

				// PETICION GET A LA PLATAFORMA
				jsArray = getElements();

				Utilities
						.outLog(TAG,
								"init background process 0.1: Save elements on BBDD");
				// GUARDADO DE DATOS EN LA BBDD
				// A load that endSession cancelled leaves the database it closes alone.
				synchronized (Refs.class) {
					// Checked inside the lock, so a load cancelled by endSession, which closes the
					// database under the same lock, does not write to it.
					if (isCancelled())
						return null;
					if (jsArray != null) {
						saveElementsOnDB(jsArray);
					}

					Utilities.outLog(TAG,
							"init background process 0.2: Removing expired elements");

					clearExpiredElements();
				}

				Utilities.outLog(TAG, "End background process");

			}

			else if (estado == 1) {

				Utilities.outLog(TAG, "init background process 1.0");

				Utilities.outLog(TAG, "end background process");
			}

			return null;

		}

		/**
		 * Not reached for a cancelled task; in that case endSession drains the pending windows
		 * itself.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			loaded = true;
			executePendingTasks();
		}

	}

	private static void addPendingTask(Thread callback) {
		synchronized (Refs.class) {
			if (pendingTasks == null) {
				Log.d("DEBUG", "creating pending tasks list...");
				pendingTasks = new ArrayList<Thread>();
			}
			pendingTasks.add(callback);
			Log.d("DEBUG", "added task " + callback);
		}
	}

	/**
	 * Runs each callback through run() on the calling thread while holding the class lock, then
	 * empties the queue, so every deferred window is attempted once.
	 */
	private static void executePendingTasks() {
		synchronized (Refs.class) {
			if (pendingTasks != null) {
				for (int i = 0; i < pendingTasks.size(); i++) {
					pendingTasks.get(i).run();
				}
				pendingTasks.clear();
			}
		}
	}

	/**
	 * Only testing == 1 enables logging; 0 and every other value disable it.
	 */
	private static void setLogStatus(int testing) {

		switch (testing) {

		case 0:
			Utilities.setLogStatus(false);
			break;

		case 1:
			Utilities.setLogStatus(true);
			break;

		default:
			Utilities.setLogStatus(false);
			break;
		}
	}

	/**
	 * The count defaults to 0. A value below zero, for example -2 after two stopSession calls with
	 * no resumeSession, blocks closing until resumeSession brings it back to 0.
	 */
	private static boolean canCloseSDK() {

		int countdown = ctx.getSharedPreferences("PREFS_COUNTDOWN_REFS",
				Context.MODE_PRIVATE).getInt("countdown", 0);

		return (countdown == 0);
	}

	/**
	 * The count lives in preferences, so it persists across process restarts.
	 */
	private static void increaseCountdown() {
		SharedPreferences sharedPref = ctx.getSharedPreferences(
				"PREFS_COUNTDOWN_REFS", Context.MODE_PRIVATE);
		int countdown = sharedPref.getInt("countdown", 0);

		countdown++;

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("countdown", countdown);
		editor.commit();
	}

	/**
	 * Nothing stops the count from going below zero.
	 */
	private static void decreaseCountdown() {
		SharedPreferences sharedPref = ctx.getSharedPreferences(
				"PREFS_COUNTDOWN_REFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		int countdown = sharedPref.getInt("countdown", 0);

		countdown--;
		editor.putInt("countdown", countdown);
		editor.commit();
	}
}
