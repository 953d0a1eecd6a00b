package com.vellator.sdks.sets;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns also brings in the _ID and _COUNT column names.
 */
public interface DataInterface extends BaseColumns {
	String TABLE_AGES = "ages";
	String TABLE_GENDERS = "genders";
	String TABLE_BROWSERS = "browsers";
	String TABLE_SYSTEMS = "systems";
	// Columnas de las tablas de Ages, Genders, Browsers y Sistems
	String K_DATA_ID = "id";
	String K_DATA_NAME = "name";
	String K_DATA_DESC = "description";
}
