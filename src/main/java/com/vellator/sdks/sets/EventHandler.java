package com.vellator.sdks.sets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase EventHandler.<br>
 * Gestor de eventos de interés que se producen durante la interacción del
 * usuario.
 */
public class EventHandler implements EventInterface
{
	/**
	 * With RECOVER_LOST_EVENTS set, rows still in the click and impression tables are moved into
	 * the main events table before the impression timer starts.
	 */
	protected EventHandler()
	{
		enqueueEventClck(RECOVER_LOST_EVENTS);
		enqueueEventImpr(RECOVER_LOST_EVENTS);
		timerEventImprStart(INTERVALO_INICIAL, INTERVALO_TIEMPO);
	}

	/**
	 * Returns null until setup() has supplied a context. The first call after that builds the
	 * instance, and building it runs the recovery and starts the timer.
	 */
	public static EventHandler getInstance()
	{
		if (ctx == null)
			return null;
		else
		{
			if (eventHandler == null)
				eventHandler = new EventHandler();
			return eventHandler;
		}
	}

	/**
	 * Ids are static, so every event created afterwards takes them. endSession is cleared here, so
	 * impression rows are held back again until close().
	 */
	public static void setup(Context c, long uId, long dId, long aId, long sId)
	{
		ctx = c;
		usrId = uId;
		devId = dId;
		appId = aId;
		sesId = sId;
		endSession = false;
	}

	/**
	 * Finalización de la sesión del usuario.
	 */
	public void close()
	{
		// The timer is stopped before the tables are drained so that no tick rewrites an
		// impression row while it is being moved.
		processEventImprTimer.cancel();
		processEventImprTimer.purge();
		taskRunning = false;
		// endSession must be true before the next send, otherwise the impression rows queued below
		// are skipped by sendEventToServerOptimized().
		endSession = true;
		Log.v("SETS", "End: " + (endSession ? 1 : 0));
		SetsFIFO.addEvent("sets_endSession");
		updateLocationData(UtilLoc.getLatitud(), UtilLoc.getLongitud(),
				UtilLoc.getAccuracy());
		// Última impresión
		enqueueEventImpr(false); 
		// Última pulsación
		enqueueEventClck(false); 
	}

	/**
	 * Evento de impresión de un objeto de Android. A partir de este momento se
	 * empieza a controlar si el objeto está o no en pantalla.
	 * 
	 * @param objPtr
	 *            El objeto a controlar (View o alguna de sus derivadas)
	 * @param objId
	 *            ID del objeto
	 * @param name
	 *            Nombre indicativo del objeto
	 * @param words
	 *            Array de palabras asociadas
	 */
	public void addEventImpr(Object objPtr, long objId, String name,
			String[] words)
	{
		ImprEvent tmpIE;
		long posdb;

		// The name is the key, so a second registration with the same name is ignored even if it
		// comes with a different view.
		if (!imprTable.containsKey(name))
		{
			// Si no existe ya este evento de impresión con este nombre
			Utilities.outLog("SETS_IMPR", "addEventImpr " + name);
			tmpIE = new ImprEvent(objPtr, objId, name, words, sesId);
			imprTable.put(tmpIE.getName(), tmpIE);
			posdb = UtilDataBase.getInstance().insert(
					UtilDataBase.TABLE_ID_EVIMPR, tmpIE.toContentValues());
			Utilities.outLog("SETS_IMPR", "addEventImpr: pos=" + posdb);
			Log.v("EventHandler", processEventImprTimer.toString());
			// Restarts the timer after close() has cancelled it.
			if (!taskRunning)
				timerEventImprStart(INTERVALO_INICIAL, INTERVALO_TIEMPO);
		}
	}
	
	/**
	 * Actualización de la posición de los registros sin localizar.<br>
	 * Desde aquí se hace mediante un Thread independiente para que no influya
	 * en el rendimiento de la Aplicación del usuario.
	 * @param lat Latitud actual (Global para la SDK).
	 * @param lng Longitud actual (Global para la SDK).
	 * @param acc Accuracy (Global para la SDK).
	 */
	public void updateLocationData(final float lat, final float lng, final float acc)
	{
		// Runs off the caller's thread. The same ContentValues is reused for every row; only
		// KEY_MAIN_ID changes between updates.
		new Thread(new Runnable()
		{			
			@Override
			public void run()
			{
				UtilDataBase dbHandler = UtilDataBase.getInstance();
				Cursor curs = dbHandler.getCursorWrongLoc(sesId);

				if (curs.moveToFirst())
				{
					Utilities.outLog("EVENTS_UPDATE", "Actualizando la localizaci\ufffdn de "
							+ curs.getCount() + " eventos");
					
					ContentValues values = new ContentValues();
					values.put(K_EV_LCLAT, lat);
					values.put(K_EV_LCLON, lng);
					values.put(K_EV_LCACC, acc);

					do
					{
						Utilities.outLog("EVENTS_UPDATE", "Evento I: " + 
								curs.getString(curs.getColumnIndex(K_EV_MOREINFO)) + 
								" Lat:" +  curs.getString(curs.getColumnIndex(K_EV_LCLAT)) +
								" Lon:" +  curs.getString(curs.getColumnIndex(K_EV_LCLON)) +
								" Acc:" +  curs.getString(curs.getColumnIndex(K_EV_LCACC)));
						
						values.put(KEY_MAIN_ID, curs.getString(
								curs.getColumnIndex(KEY_MAIN_ID)));
						dbHandler.update(UtilDataBase.TABLE_ID_EVENT, values);
					} while (curs.moveToNext());
				}
				curs.close();
			}
		}).start();
	}

	/**
	 * Método temporizado para comprobar si los objetos se imprimieron.
	 * Comprueba con un cierto intervalo la visibilidad (o la URL, en el caso
	 * de los WebView) de los objetos registrados y actualiza su estado en BD.
	 */
	// TODO Personalizar el delay
	private void timerEventImprStart(int delay, int intervalo)
	{
		// taskRunning is static, so it is shared by every instance.
		taskRunning = true;
		processEventImprTimer = new Timer();
		processEventImprTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				// Hashtable methods lock the table itself, so put() and remove() from other
				// threads wait for the whole tick.
				synchronized (imprTable)
				{
					UtilDataBase dbHandler;
					Enumeration<ImprEvent> iter;
					ImprEvent strdEvent;

					dbHandler = UtilDataBase.getInstance();
					iter = imprTable.elements();
					while (iter.hasMoreElements())
					{
						strdEvent = iter.nextElement();
						// TODO Utilizar el número de percentage como indicador
						if (strdEvent.getUrl() != null)
							strdEvent.checkUrl();
						else
							strdEvent.checkVisibility();
						Utilities.outLog("SETS_IMPR", "update event:"
								+ strdEvent.toString());
						// The count is written back on every tick, so the constructor's recovery
						// can rebuild the event if the process dies.
						dbHandler.update(UtilDataBase.TABLE_ID_EVIMPR,
								strdEvent.toContentValues());
					}
				}
			}
		}, delay, intervalo);
	}

	/**
	 * Evento de pulsación en un objeto de Android. Si ya existe un evento con
	 * el mismo nombre se registra una nueva pulsación sobre él.
	 * 
	 * @param objeto
	 *            ID del objeto clicado.
	 * @param name
	 *            Nombre del evento ligado al objeto clicado.
	 */
	protected void addEventClick(long objeto, String name)
	{
		ClckEvent tmpCE;

		// Se mira si ya existe el evento para actualizar el contador
		if (!clickTable.containsKey(name))
		{
			tmpCE = new ClckEvent(objeto, name, sesId);
			clickTable.put(name, tmpCE);
			UtilDataBase.getInstance().insert(UtilDataBase.TABLE_ID_EVCLCK,
					tmpCE.toContentValues());
		}
		else
		{
			tmpCE = clickTable.get(name);
			tmpCE.newClick();
			clickTable.put(name, tmpCE);
			UtilDataBase.getInstance().update(UtilDataBase.TABLE_ID_EVCLCK,
					tmpCE.toContentValues());
		}
	}

	/**
	 * Encolado de eventos por pulsación en la tabla principal de eventos para
	 * ser enviados al servidor.<br>
	 * 
	 * @param recoverFromDb
	 *            Si es true se recuperan los eventos pendientes guardados en
	 *            BD; si es false se encolan los que hay en memoria.
	 */
	private void enqueueEventClck(boolean recoverFromDb)
	{
		Enumeration<ClckEvent> iterator;
		UtilDataBase dbHandler;
		ClckEvent strdEvent;
		Event event;
		ContentValues eventClk;
		Cursor cursor;
		long evID;

		dbHandler = UtilDataBase.getInstance();

		// Each stored row is copied into the main table and then deleted from its source table, so
		// it is moved only once.
		if (recoverFromDb)
		{
			cursor = dbHandler.getCursor(UtilDataBase.TABLE_ID_EVCLCK, null);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					// Por cada evento registrado sobre pulsaciones se lee
					// el registro de eventos clck de la BD
					evID = cursor.getLong(cursor.getColumnIndex(KEY_MAIN_ID));
					event = new Event(
							usrId,
							devId,
							appId,
							cursor.getLong(cursor
									.getColumnIndex(KEY_CLCK_SESSION)),
							evID,
							cursor.getString(cursor.getColumnIndex(KEY_CLCK_NAME)),
							cursor.getLong(cursor
									.getColumnIndex(KEY_CLCK_INI_T)),
							cursor.getInt(cursor.getColumnIndex(KEY_CLCK_COUNT)) + 1,
							cursor.getInt(cursor.getColumnIndex(KEY_CLCK_AVE_T)));
					eventClk = event.toContentValues();
					dbHandler.insert(UtilDataBase.TABLE_ID_EVENT, eventClk);
					dbHandler.delete(UtilDataBase.TABLE_ID_EVCLCK, evID);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}
		else
		{
			if (!clickTable.isEmpty())
			{
				iterator = clickTable.elements();
				dbHandler = UtilDataBase.getInstance();
				while (iterator.hasMoreElements())
				{
					strdEvent = iterator.nextElement();
					// Events are built from the in-memory table and removed from it, so a later
					// call does not enqueue them again.
					event = new Event(usrId, devId, appId,
							strdEvent.getSession(), strdEvent.getObjId(),
							strdEvent.getName(), strdEvent.getInitTime(),
							strdEvent.getCount() + 1,
							(int) strdEvent.getAverTime());
					clickTable.remove(strdEvent.getName());
					eventClk = event.toContentValues();
					dbHandler.insert(UtilDataBase.TABLE_ID_EVENT, eventClk);
					dbHandler.delete(UtilDataBase.TABLE_ID_EVCLCK,
							strdEvent.getObjId());
				}
			}
		}
	}

	/**
	 * Encolado de eventos por impresión en la tabla principal de eventos para
	 * ser enviados al servidor.<br>
	 * 
	 * @param recoverFromDb
	 *            Si es true se recuperan los eventos pendientes guardados en
	 *            BD; si es false se encolan los que hay en memoria.
	 */
	private void enqueueEventImpr(boolean recoverFromDb)
	{
		Enumeration<ImprEvent> iterator;
		UtilDataBase dbHandler;
		ImprEvent strdEvent;
		Event event;
		ContentValues eventImp;
		Cursor cursor;
		long evID;

		dbHandler = UtilDataBase.getInstance();

		if (recoverFromDb)
		{
			// Se recupera el cursor con los datos de la tabla de impresiones
			cursor = dbHandler.getCursor(UtilDataBase.TABLE_ID_EVIMPR, null);
			if (cursor.moveToFirst())
			{
				do
				{
					// Por cada evento registrado sobre impresiones se lee
					// el registro de eventos impr de la BD
					evID = cursor.getLong(cursor
							.getColumnIndex(KEY_MAIN_ID));
					event = new Event(
							usrId,
							devId,
							appId,
							cursor.getLong(cursor
									.getColumnIndex(KEY_IMPR_SESSION)),
							evID,
							cursor.getString(cursor.getColumnIndex(KEY_IMPR_NAME)),
							cursor.getLong(cursor
									.getColumnIndex(KEY_IMPR_INI_T)),
							cursor.getFloat(cursor
									.getColumnIndex(KEY_IMPR_PERC)),
							cursor.getInt(cursor
									.getColumnIndex(KEY_IMPR_TOT_T))*TIME_IN_SECONDS,
							cursor.getString(cursor
									.getColumnIndex(KEY_IMPR_WORDS)));
					eventImp = event.toContentValues();
					dbHandler.insert(UtilDataBase.TABLE_ID_EVENT, eventImp);
					dbHandler.delete(UtilDataBase.TABLE_ID_EVIMPR, evID);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
		}
		else
		{
			if (!imprTable.isEmpty())
			{
				iterator = imprTable.elements();
				while (iterator.hasMoreElements())
				{
					strdEvent = iterator.nextElement();
					event = new Event(usrId, devId, appId,
							strdEvent.getSession(), strdEvent.getObjId(),
							strdEvent.getName(), strdEvent.getObjInitTime(),
							strdEvent.getPercent(),
							strdEvent.getCount()*TIME_IN_SECONDS, strdEvent.getWords());
					dbHandler.insert(UtilDataBase.TABLE_ID_EVENT,
							event.toContentValues());
					dbHandler.delete(UtilDataBase.TABLE_ID_EVIMPR,
							strdEvent.getObjId());
					imprTable.remove(strdEvent.getName());
				}
			}
		}
	}

	/**
	 * Envío de los eventos almacenados en la tabla principal al servidor remoto
	 * de SETS.
	 * @return Respuesta del servidor remoto.
	 */
	public String sendEventToServerOptimized()
	{
		JSONArray jsa = new JSONArray();
		JSONObject jso;
		ContentValues cv;
		Iterator<ContentValues> itCV;
		UtilDataBase dbHandler = UtilDataBase.getInstance();
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		// Lista de elementos a borrar en caso de éxito de envío
		ArrayList<String> elemToDelete = new ArrayList<String>();
		List<ContentValues> lista = dbHandler.getList(
				UtilDataBase.TABLE_ID_EVENT, null);
		
		itCV = lista.iterator();
		while (itCV.hasNext())
		{
			cv = itCV.next();
			String type = cv.getAsString(K_EV_ETYPE);
			Log.v("SETS","Type: " + type + " & End: " + (endSession ? 1 : 0));
			
			//Con este filtro quitamos las impresiones que no han terminado.
			if(type.equals("impr") && !endSession)
			{
				continue;
			}
			// Only the ids of rows actually serialized are collected, so held-back rows survive
			// the delete.
			elemToDelete.add(cv.getAsString(KEY_MAIN_ID));
			jso = serializeEvent(cv);
			jsa.put(jso);
		}
		Log.v("SETS", jsa.toString());		
		pairs.add(new BasicNameValuePair("eventos", jsa.toString()));
		String response = UtilComms.phpInteraction(UtilComms.SEND_EVENTS, pairs);
		
		Utilities.outLog("SETS", "response:" + response);
		// Rows are deleted only when the response contains "OK" in quotes. Otherwise they stay and
		// are sent again on the next call.
		if (response.contains("\"OK\""))
		{
			// Borramos los eventos que ya están enviados al servidor.
			dbHandler.delete(UtilDataBase.TABLE_ID_EVENT, elemToDelete.toArray(new String[0]));
		}
		
		return response;
	}
	
	//TODO para operar con el SETSender
	public ArrayList<String> getEventList()
	{
		UtilDataBase dbHandler = UtilDataBase.getInstance();
		ArrayList<String> elemToDelete = new ArrayList<String>();
		List<ContentValues> lista = dbHandler.getList(
				UtilDataBase.TABLE_ID_EVENT, null);
		
		ContentValues cv;
		Iterator<ContentValues> itCV;
		itCV = lista.iterator();
		while (itCV.hasNext())
		{
			cv = itCV.next();
			elemToDelete.add(cv.getAsString(KEY_MAIN_ID));
		}
		
		return elemToDelete;
	}
	
	public void sendEventToServerUnattended()
	{
		//TODO Completar técnica de envío.
		this.sendEventToServerOptimized();
	}

	/**
	 * Serializar un evento.<br>
	 * Trabaja sobre el ContentValues y lo pasa a JSONObject
	 * 
	 * @param cv
	 *        ContentValues del evento a serializar
	 * @return El JSONObject
	 */
	public JSONObject serializeEvent(ContentValues cv)
	{
		JSONObject jsonEvent = new JSONObject();
		try
		{
			jsonEvent.put(K_EV_USRID, cv.getAsLong(K_EV_USRID));
			jsonEvent.put(K_EV_DEVID, cv.getAsLong(K_EV_DEVID));	
			jsonEvent.put(K_EV_APPID, cv.getAsLong(K_EV_APPID));
			jsonEvent.put(K_EV_SESID, cv.getAsLong(K_EV_SESID));
			jsonEvent.put(K_EV_OBJID, cv.getAsLong(K_EV_OBJID));
			jsonEvent.put(K_EV_MOREINFO, cv.getAsString(K_EV_MOREINFO));
			jsonEvent.put(K_EV_ETIME, cv.getAsLong(K_EV_ETIME));

			jsonEvent.put(K_EV_LCGMT, cv.getAsString(K_EV_LCGMT));
			jsonEvent.put(K_EV_LCLAT, cv.getAsFloat(K_EV_LCLAT));
			jsonEvent.put(K_EV_LCLON, cv.getAsFloat(K_EV_LCLON));
			jsonEvent.put(K_EV_LCACC, cv.getAsFloat(K_EV_LCACC));
			
			jsonEvent.put(K_EV_ETYPE, cv.getAsString(K_EV_ETYPE));
			
			// The params column must hold the text of a JSON object. If any put or this parse
			// fails, the whole event becomes an empty object.
			JSONObject params = new JSONObject(cv.getAsString(K_EV_PARAM));
			jsonEvent.put(K_EV_PARAM, params);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			jsonEvent = new JSONObject();
		}
		return jsonEvent;
	}

	private static long usrId, devId, appId, sesId;
	private static boolean endSession;

	private static EventHandler eventHandler = null;
	private static Context ctx;

	private Hashtable<String, ImprEvent> imprTable = new Hashtable<String, ImprEvent>();
	private Hashtable<String, ClckEvent> clickTable = new Hashtable<String, ClckEvent>();

	private Timer processEventImprTimer;

	private static final boolean ENQUEUE_ONLY_LISTS = false;
	private static boolean taskRunning;

	/* 
	 * La constante RECOVER_LOST_EVENTS a cierto habilita la recuperación de
	 * los eventos por pulsación y por impresión pendientes en la BD.
	 */
	private static final boolean RECOVER_LOST_EVENTS = true;

	/* Intervalo, en segundos, de comprobación de las impresiones. */
	private static final int TIME_IN_SECONDS = 5;
	/**
	 * Fixed-rate period of the visibility checks, in milliseconds.
	 */
	private static final int INTERVALO_TIEMPO = TIME_IN_SECONDS * 1000;
	/**
	 * Delay before the first visibility check, in milliseconds.
	 */
	private static final int INTERVALO_INICIAL = TIME_IN_SECONDS * 2 * 1000;
}
