/*
 * Column and key names for stored elements and for the request FIFO table. Extending BaseColumns
 * adds _ID, which REFSRequest uses as its row id. Element fields are grouped by type code and
 * mostly prefixed by it, so implementers can use these names unqualified.
 */
package com.vellator.sdks.refs.interfaces;

import android.provider.BaseColumns;

public interface IElement extends BaseColumns  {
	
	public final static String ELEM_ID = "id";
	public final static String ELEM_STATUS = "status";
	public final static String ELEM_SESSION = "session";
	public final static String ELEM_NAME = "name";
	public final static String ELEM_TYPE = "type";
	public final static String ELEM_START= "start";
	public final static String ELEM_END = "end";
	public final static String ELEM_RADIO = "radio";
	/**
	 * These are the same strings as IConstant.K_LATITUDE and K_LONGITUDE.
	 */
	public final static String ELEM_LAT = "lat";
	public final static String ELEM_LON = "lon";
	public final static String ELEM_PARAMS= "params";
	public final static String ELEM_URGENT = "urgent";
	public final static String ELEM_NOTIFIED = "notified";

	//TYPES
	public final static String TYPE_NTFC = "ntfc";
	public final static String TYPE_BRWS = "brws";
	/**
	 * The value "btnn" differs from the "bttn_" prefix of the button fields below, so match on the
	 * value, not on the constant name.
	 */
	public final static String TYPE_BTTN = "btnn";
	public final static String TYPE_WNDN = "wndw";
	public final static String TYPE_BNNR = "bnnr";
	public final static String TYPE_MDIA = "mdia";
	
	//NOTFICATION
	public final static String NTFC_ID = "ntfc_id";
	public final static String NTFC_TEXT = "ntfc_text";


	//NOTFICATION
	public final static String NTFC_TITLE = "ntfc_title";

	public final static String NTFC_TIME = "ntfc_time";
	
	
	//WINDOW
	public final static String WNDW_ALT_URL = "wndw_url_alt";
	
	//BANNER
	public final static String BNNR_IMAGE = "bnnr_img";
	public final static String BNNR_FRAME = "bnnr_frame";
	public final static String BNNR_URL = "bnnr_url";
	
	//MEDIA
	public final static String MDIA_TYPE = "media_type";
	public final static String MDIA_FRAME = "media_frame";
	public final static String MDIA_ID = "media_id";
	public final static String MDIA_URL = "media_url";
	
	//RETRY FIFO
	public final static String REFS_FIFO_URL = "url";
	public final static String REFS_FIFO_PARAMS = "params";
	
	//TABLE NAMES
	public final static String TABLE_REFS_FIFO = "refsfifo";
	public final static String TABLE_ELEMENTS = "elementsTable";
	//BUTTON 
	public final static String BTTN_TEXT = "bttn_text";
	public final static String BTTN_IMAGE = "bttn_image";
	public final static String BTTN_FRAME = "bttn_frame";
	public final static String BTTN_URL = "bttn_url";
	
	//BROWSER
	public final static String BRWS_SCHEMA = "brws_schema";
	public final static String BRWS_URL = "brws_url";

	public final static String WNDW_NOTIF_ID = "wndw_nid";
	public final static String WNDW_TITLE = "wndw_title";
	public final static String WNDW_FRAME = "wndw_frame";
	public final static String WNDW_URL = "wndw_url";
	public final static String NTFC_SOUND = "ntfc_sound";
	public final static String WNDW_STORAGE = "wndw_storage";
	public final static String WNDW_MSG = "wndw_msg";
	
	
}
