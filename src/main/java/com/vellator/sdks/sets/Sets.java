/*
 * Holds the whole SDK state in static fields: the context, the four ids and one ObjectList shared
 * by every tracking call. startSession has to run first, because the tracking methods and
 * isNetworkAvailable read the fields and the list it sets. Each tracking call first registers the
 * name in the list, which returns the object id. It then records the event only when the list has
 * that event type enabled for the name. Clicks go through EventHandler, while the other types are
 * written to the database and queued on SetsFIFO.
 */
package com.vellator.sdks.sets;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;

import com.vellator.sdks.sets.listeners.OnUpdateObjectsListener;

/**
 * Entrada de la SDK de SETS.<br>
 * startSession prepara la base de datos, la lista de objetos, los identificadores, el gestor de
 * eventos, la localización y la cola de envío; después sincroniza la lista de objetos con el
 * servidor en segundo plano. Los eventos trackEvent* sólo se registran si el tipo está habilitado
 * para el objeto.
 */
public class Sets {

	private static final String PREFS_SETS = "persistentDataSets";
	private static final String K_DVCE = "DEVICE";
	private static final String K_USER = "USER";
	private static final String K_TESTING = "testing";

	private static Context ctx;
	private static boolean started = false;

	private static long appId;
	private static long userId;
	private static long deviceId;
	private static long sessionId;

	/** Lista de objetos compartida por todos los eventos de la sesión */
	private static ObjectList objectList;

	private static OnUpdateObjectsListener onUpdateObjectsListener;

	/**
	 * Inicio de sesión sin modo de pruebas.
	 */
	public static void startSession(long appId, boolean useLocation, Context ctx) {
		// Passes 0, which stores the testing flag as false.
		startSession(appId, useLocation, ctx, 0);
	}

	/**
	 * Inicio de sesión.
	 * 
	 * @param appId ID de la aplicación
	 * @param useLocation Si se usa la localización del dispositivo
	 * @param ctx Contexto de la aplicación
	 * @param testing 1 para el modo de pruebas
	 */
	public static void startSession(long appId, boolean useLocation, Context ctx, int testing) {
		// Kept in a static field because isNetworkAvailable reads it later.
		Sets.ctx = ctx;
		Sets.appId = appId;

		// Servidor de SETS (res/values/settings.xml)
		UtilComms.setHost(ctx.getString(ctx.getResources().getIdentifier("sets_url", "string",
				ctx.getPackageName())));

		// Base de datos y lista de objetos
		UtilDataBase.setup(ctx);
		ObjStore.SetParams(appId);
		ObjectList.setUpObjectList(ctx);
		// A new list replaces any earlier one, so a second startSession rebuilds it.
		objectList = new ObjectList(true);

		// Identificadores: dispositivo y usuario se guardan, la sesión es nueva en cada inicio
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_SETS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		// getLong returns the default 0 when the key is absent, so 0 means nothing was stored yet,
		// and a random id is drawn and saved.
		deviceId = prefs.getLong(K_DVCE, 0);
		if (deviceId == 0) {
			deviceId = Utilities.getRandomId();
			prefsEdit.putLong(K_DVCE, deviceId);
		}
		userId = prefs.getLong(K_USER, 0);
		if (userId == 0) {
			userId = Utilities.getRandomId();
			prefsEdit.putLong(K_USER, userId);
		}
		sessionId = Utilities.getRandomId();
		// Any testing value other than 1 stores false.
		prefsEdit.putBoolean(K_TESTING, testing == 1);
		// commit writes synchronously, so the ids are on disk before the setup calls below run.
		prefsEdit.commit();

		// Eventos, localización y cola de envío
		EventHandler.setup(ctx, userId, deviceId, appId, sessionId);
		UtilLoc.startUpLocation(ctx, useLocation);
		EventHandler.getInstance();
		SetsFIFO.startFIFO();
		// Set only after all setup, and endSession checks it, so a second endSession or one before
		// any start does nothing.
		started = true;

		// Sincronización de la lista de objetos
		new AsyncObjectsTask().execute(appId, ctx);
	}

	/**
	 * Fin de sesión: encola las últimas pulsaciones e impresiones, las envía y detiene la
	 * localización.
	 */
	public static void endSession() {
		if (!started)
			return;
		// Cleared first so that a repeated call returns early.
		started = false;
		EventHandler.getInstance().close();
		// close() pide el envío antes de encolar las últimas pulsaciones e impresiones
		SetsFIFO.addEvent("sets_endSession");
		UtilLoc.stopLocationService();
	}

	public static long getUserId() {
		return userId;
	}

	public static long getDeviceId() {
		return deviceId;
	}

	public static float getLocLatt() {
		return UtilLoc.getLatitud();
	}

	public static float getLocLong() {
		return UtilLoc.getLongitud();
	}

	public static boolean isNetworkAvailable() {
		// Uses the context kept by startSession, so it fails before a session has been started.
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * El listener se llama en el hilo principal cuando termina la sincronización de objetos.
	 */
	public static void setOnUpdateObjectsListener(OnUpdateObjectsListener listener) {
		onUpdateObjectsListener = listener;
	}

	// EVENTOS

	public static void trackEventClck(String name) {
		// A click uses its name as both the object name and its description.
		long objId = objectList.add(name, name);
		if (objectList.checkClck(name)) {
			EventHandler.getInstance().addEventClick(objId, name);
		}
	}

	/**
	 * La vista no se usa: la pulsación se registra por su nombre.
	 */
	public static void trackEventClck(View view, String name) {
		trackEventClck(name);
	}

	public static void trackEventText(String name, String description, String text) {
		// The object is registered whether or not text events are enabled for it; only the event
		// itself depends on checkText.
		long objId = objectList.add(name, description);
		if (objectList.checkText(name)) {
			saveEvent(name, new Event(userId, deviceId, appId, sessionId, objId, name, text));
		}
	}

	public static void trackEventEcom(String name, String url, String orderId, String description) {
		long objId = objectList.add(name, description);
		if (objectList.checkEcom(name)) {
			saveEvent(name, new Event(userId, deviceId, appId, sessionId, objId, name, url, orderId));
		}
	}

	public static void trackEventNavi(String name, int level, String description) {
		// The level is stored with the object and also, cast to float, inside the event.
		long objId = objectList.add(name, description, level);
		if (objectList.checkNavi(name)) {
			saveEvent(name, new Event(userId, deviceId, appId, sessionId, objId, name, (float) level));
		}
	}

	public static void trackEventMdia(String name, String url, int mediaId, String type, String description) {
		long objId = objectList.add(name, description);
		if (objectList.checkMdia(name)) {
			saveEvent(name, new Event(userId, deviceId, appId, sessionId, objId, name, url, mediaId, type));
		}
	}

	/**
	 * Guarda el evento en la tabla principal y lo pasa a la cola de envío.
	 */
	private static void saveEvent(String name, Event event) {
		// The row is inserted first, and only then is SetsFIFO told about an event with the same
		// name.
		UtilDataBase.getInstance().insert(UtilDataBase.TABLE_ID_EVENT, event.toContentValues());
		SetsFIFO.addEvent(name);
	}

	/**
	 * Descarga los objetos modificados en el servidor, sube los nuevos y avisa al listener en el
	 * hilo principal.
	 */
	static class AsyncObjectsTask extends AsyncTask<Object, Void, String> {

		/**
		 * execute receives plain Objects, so the autoboxed Long appId must come first and the
		 * context second for these casts. The download from the host runs before the upload.
		 */
		protected String doInBackground(Object... params) {
			long app = (Long) params[0];
			Context context = (Context) params[1];
			String res = objectList.updateFromHost(app, context);
			Utilities.outLog("SETS_OBJECTS", "updateFromHost: " + res);
			objectList.uploadToHost(app);
			// The result string is only logged above; onPostExecute receives it but ignores it.
			return res;
		}

		protected void onPostExecute(String result) {
			// The listener is read when the task ends, so one set after startSession but before
			// the sync finishes is still called.
			if (onUpdateObjectsListener != null) {
				onUpdateObjectsListener.onUpdateObjectsListener();
			}
		}
	}
}
