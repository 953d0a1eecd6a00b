package com.vellator.sdks.sets;

import android.provider.BaseColumns;

/**
 * El 'interface' de los eventos.<br>
 * 
 */
public interface EventInterface extends BaseColumns
{
	/** Identificador de fila de la colección de eventos. */
	public static final String KEY_MAIN_ID = "_id";

	/** Nombre de la tabla de eventos principal */
	public static final String TABLE_EVENTS = "eventsTable";
	
	/** Identificador de Usuario */
	public static final String K_EV_USRID = "user_id";
	/** Identificador de Aplicación */
	public static final String K_EV_APPID = "app_id";
	/** Identificador de Dispositivo */
	public static final String K_EV_DEVID = "device_id";
	/** Identificador de sesión */
	public static final String K_EV_SESID = "session_id";
	/** Identificador de objeto Android */
	public static final String K_EV_OBJID = "object_id";

	/** Información adicional configurable */
	public static final String K_EV_MOREINFO = "more_info";

	/** Identificador de objeto MediaTools */
	public static final String K_EV_MD_ID = "media_id";
	/** URL del media en CDN */
	public static final String K_EV_MDURL = "media_url";
	/** Tipo de Vista. */
	public static final String K_EV_MD_TP = "media_type";
	/** Número de clicks */
	public static final String K_EV_CLCKN = "click_num";
	/** Tiempo medio de pulsación */
	public static final String K_EV_CLCKT = "click_media";
	/** Porcentaje de objeto en pantalla */
	public static final String K_EV_IMPPE = "impr_percen";
	/** Duración de la impresión */
	public static final String K_EV_IMPTM = "impr_duration";
	/** Palabras 1, 2 y 3 asociadas a la impresión */
	public static final String K_EV_IMPW1 = "impr_word1";
	/**
	 * impr_word2 and impr_word3 continue the numbered word columns. ImprEvent itself keeps all its
	 * words as one JSON array string under KEY_IMPR_WORDS.
	 */
	public static final String K_EV_IMPW2 = "impr_word2";
	public static final String K_EV_IMPW3 = "impr_word3";
	/** Array de palabras. */
	public static final String K_EV_IMWRD = "words";
	/** Texto asociado al evento. */
	public static final String K_EV_TXSTR = "text_str";
	/** Nivel de navegación */
	public static final String K_EV_NAVLV = "navi_lvl";
	/** URL asociada a la entrada que se produce, para ecommerce. */
	public static final String K_EV_ECURL = "ecomm_url";
	/** ID de la venta para ecommerce. */
	public static final String K_EV_EC_ID = "ecomm_id";
	/** Marca de tiempo del evento */
	public static final String K_EV_ETIME = "timestamp";

	/** GMT_Zone. Se pone para así saber en qué zona estaba cuando se registró el hecho */
	public static final String K_EV_LCGMT = "gmt_zone";
	/** Localización */
	public static final String K_EV_LCLAT = "lat";
	/**
	 * lat, lon and acc are rewritten for the session's pending rows by updateLocationData() and
	 * are read back as floats in serializeEvent().
	 */
	public static final String K_EV_LCLON = "lon";
	public static final String K_EV_LCACC = "acc";
	
	/** Key para obtener el tipo de evento */
	public static final String K_EV_ETYPE = "type";
	/** Key para obtener el objeto JSON con los parámetros */
	public static final String K_EV_PARAM = "params";
	
	/** Evento serializado */
	public static final String KEY_EVENT = "eventSerialized";

	/****************************************************************
	 **                                                            **
	 **                   CLASES DE EVENTOS                        **
	 **                                                            **
	 ***************************************************************/

	/** ImprEvent <--> eventsImprTable */
	// Nombre de la tabla
	public static final String TABLE_IMPR_EVENTS = "eventsImprTable";

	// Columnas de la tabla
	/** Palabra identificativa */
	public static final String KEY_IMPR_NAME = "name";
	/** Timestamp de inicio del evento */
	public static final String KEY_IMPR_INI_T = "initTime";
	/** Tiempo acumulado en pantalla (ciclos) */
	public static final String KEY_IMPR_TOT_T = "totalTime";
	/** Porcentaje de impresión en la pantalla */
	public static final String KEY_IMPR_PERC = "percentage";
	/** Listado de palabras asociadas al evento */
	public static final String KEY_IMPR_WORDS = "words";
	/** Identificador numérico del objeto Android */
	public static final String KEY_IMPR_ID = "objId";
	/** Identificador de la session asociada al evento */
	public static final String KEY_IMPR_SESSION = "session_id";

	/** ClckEvent <--> eventsClckTable */
	// Nombre de la tabla
	public static final String TABLE_CLCK_EVENTS = "eventsClckTable";

	// Columnas de la tabla
	/** Palabra identificativa */
	public static final String KEY_CLCK_NAME = "name";
	/** Timestamp del primer CLICK del evento */
	public static final String KEY_CLCK_INI_T = "initTime";
	/** Tiempo medio de pulsación */
	public static final String KEY_CLCK_AVE_T = "averTime";
	/** Número de eventos de este concepto */
	public static final String KEY_CLCK_COUNT = "count";
	/** Identificador numérico de objeto */
	public static final String KEY_CLCK_ID = "objId";
	/** Identificador de la session asociada al evento */
	public static final String KEY_CLCK_SESSION = "session_id";
}
