package com.vellator.sdks.sets;

import android.content.ContentValues;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONArray;

/**
 * Clase ImprEvent.
 */
public class ImprEvent implements EventInterface
{
	/**
	 * objPtr is cast to View, so anything else throws a ClassCastException here. Null words are
	 * stored as [""]; {"a","b"} becomes ["a","b"].
	 */
	public ImprEvent(Object objPtr, long objId, String name, String[] words,
			long session)
	{
		this.objPtr = (View) objPtr;
		this.objId = objId;
		this.name = name;
		try
		{
			if (objPtr != null)
				ctx = this.objPtr.getContext();
		}
		catch (Exception e)
		{
		}
		this.session = session;
		JSONArray jsa = new JSONArray();
		if (words != null)
		{
			for (int i = 0; i < words.length; i++)
				jsa.put(words[i]);
		}
		else
			jsa.put("");
		this.words = jsa.toString();
		Log.v("Class", "Class: " + (objPtr != null ? objPtr.getClass().getName() : null));
		// The test matches on the class name text, so a WebView subclass whose name lacks
		// "WebView" takes the visibility path.
		if (objPtr != null && objPtr.getClass().getName().contains("WebView"))
		{
			((WebView)objPtr).post(new Runnable()
			{
				@Override
				public void run()
				{
					url = ((WebView) objPtr).getUrl();
				}
			});
			// The URL is read at once and again on the UI thread, and the posted read overwrites
			// it when it runs.
			this.url = ((WebView) objPtr).getUrl();
			checkUrl();
		}
		else
			checkVisibility();
			
		// The count is reset after the first check, so a cycle counted during construction is
		// discarded.
		time = 0;
		this.initTime = Utilities.getTimeStamp();
		Utilities.outLog("SETS_IMPR", "object: " + this.toString());
	}

	/**
	 * The size is cached once both sides are non-zero. Until layout gives real sizes, it is read
	 * again on every call.
	 */
	private void calcSize()
	{
		if (this.ancho == 0 || this.alto == 0)
		{
			this.ancho = this.objPtr.getWidth();
			this.alto = this.objPtr.getHeight();
			Utilities.outLog("SETS_IMPR", "calcSize: V=" + this.alto + " S="
					+ this.ancho);
		}
	}

	/**
	 * Computed once, the first time the result is non-zero. For example, a 540×480 view on a
	 * 1080×1920 screen gives 259200 / 2073600 × 100 = 12.5.
	 */
	private void calcPerc(DisplayMetrics dm)
	{
		// Se calcula el tamaño ocupando en la pantalla
		if (this.perc == 0)
		{
			int screenArea = dm.widthPixels * dm.heightPixels;
			if (screenArea != 0)
				this.perc = 100.0F * (this.objPtr.getWidth() * this.objPtr.getHeight())
						/ screenArea;
			else
				this.perc = 0;
			Utilities.outLog("SETS_IMPR", "calcPerc: scrArea=" + screenArea
					+ " %=" + this.perc);
		}
	}

	/**
	 * Verificación de la visibilidad en pantalla de un objeto.<br>
	 *  
	 * @return true si el objeto está visible en pantalla, false si no lo está.
	 */
	public boolean checkVisibility()
	{
		try
		{
			DisplayMetrics dm = this.ctx.getResources().getDisplayMetrics();

			// Se calcula el tamaño del objeto
			calcSize();
			// Se calcula el tamaño ocupando en la pantalla
			calcPerc(dm);
			int visibility = this.objPtr.getWindowVisibility();
			boolean shown = this.objPtr.isShown();
			Utilities.outLog("SETS_IMPR", "checkVisibility: V=" + visibility + " S=" + shown);
			if (visibility == View.VISIBLE && shown)
			{
				int[] location = new int[2];
				// position of view in screen 
				this.objPtr.getLocationOnScreen(location);
				// Condiciones para true:
				// top < pantalla height && left < pantalla width &&
				// (top+alto)>0 && (left+ancho)>0
				Utilities.outLog("SETS_IMPR", "checkVisibility: H=" + location[0]
						+ " V=" + location[1]);
				// Any partial overlap with the screen counts as visible; it uses the cached size,
				// not the current one.
				if (location[1] < dm.heightPixels && location[0] < dm.widthPixels
						&& (location[1] + this.alto) > 0 && (location[0] + this.ancho) > 0)
				{
					// Ha estado presente en esta llamada
					this.time++;
					return true;
				}
				else
				{
					// No lo está ahora
					return false;
				}
			}
			else
				return false;
		}
		catch (Exception e)
		{
			// Any failure, including a missing context, counts as not visible and adds no cycle.
			return false;
		}
	}
	
	/**
	 * Verificación de que el WebView sigue mostrando la misma URL.<br>
	 * 
	 * Si es así, se suma un ciclo al tiempo de impresión del objeto.
	 */
	
	public void checkUrl()
	{
		try
		{			
			final WebView webView = ((WebView) objPtr);
			// The comparison runs later on the UI thread. The cycle may therefore land after the
			// timer tick has already written the row.
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					Log.v("IMPR_EVENT", "checkUrl: " + url + " - " + webView.getUrl());
					// A cycle counts only while the page matches the URL captured at construction;
					// after navigating away, nothing accumulates.
					if (url != null && url.equals(webView.getUrl()))
						time++;
				}
			});
		}
		catch (Exception e)
		{}
	}
	

	/** Identificador numérico del objeto Android */
	public long getObjId()
	{
		return objId;
	}
	/** Nombre identificativo del objeto */
	public String getName()
	{
		return name;
	}
	/** Marca de tiempo de creación del evento */
	public long getObjInitTime()
	{
		return initTime;
	}
	/** Número de intervalos que lleva visible en la pantalla. */
	public int getCount()
	{
		return time;
	}
	/** Porcentaje de pantalla que ocupa */
	public float getPercent()
	{
		return perc;
	}
	/** Lista de palabras asociadas al objeto */
	public String getWords()
	{
		return words;
	}
	/** Identificador de la sesión de usuario */
	public long getSession()
	{
		return session;
	}
	/** URL de la página web del objeto WebView */
	public String getUrl()
	{
		return url;
	}
	/** Setter para la url del objeto WebView */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/** Evaluación de igualdad de objetos */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Non-null views compare by the views' own equals.
		ImprEvent other = (ImprEvent) obj;
		if (objPtr == null)
		{
			if (other.objPtr != null)
				return false;
		}
		else if (!objPtr.equals(other.objPtr))
			return false;
		return true;
	}

	/** ContentValues para el almacenamiento en la tabla. */
	public ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		// The row id is objId, so objId must be unique within the table; the in-memory drain
		// deletes rows by objId.
		values.put(KEY_MAIN_ID, this.objId);
		values.put(KEY_IMPR_NAME, this.name);
		values.put(KEY_IMPR_INI_T, this.initTime);
		values.put(KEY_IMPR_TOT_T, this.time);
		values.put(KEY_IMPR_PERC, this.perc);
		values.put(KEY_IMPR_WORDS, this.words);
		values.put(KEY_IMPR_SESSION, this.session);
		return values;
	}

	/** Formatea la salida */
	@Override
	public String toString()
	{
		return "IMPR_OBJ: " + this.name + " IT:" + this.initTime + " TM:" + this.time
				+ " %:" + this.perc + " [W]:" + this.words;
	}

	/************************************************************
	 * ATRIBUTOS DEL OBJETO **
	 *********************************************************** 
	 */

	/**
	 * Identificador numérico del objeto.
	 */
	private long objId;
	
	/**
	 * Objeto Android representante del evento.
	 */
	public View objPtr;
	
	/**
	 * Cadena descriptora del evento de impresión. Debe ser único en el seno
	 * de la aplicación Android del cliente.
	 */
	private String name;
	/**
	 * Momento en que se creó el evento de impresión.
	 */
	private long initTime;
	/** Tiempo total de impresión (ciclos que ha estado en pantalla) */
	private int time;
	/** Porcentaje de pantalla que ocupa */
	private float perc;
	/** Identificador de la sesión asociada a este evento */
	private long session;
	/**
	 * Palabras relacionadas con este evento (estructura JsonArray)
	 */
	private String words;

	/** Tamaño vertical del objeto en pixels */
	private int alto;
	/** Tamaño horizontal del objeto en pixels */
	private int ancho;

	/** Contexto del objeto */
	private Context ctx;

	/** Este campo Url es específico de los objetos WebView */
	private String url;
	
}
