package com.jalmenia.appid8083.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database behind BigCP and creates its six tables. The column names are the ones BigCP
 * queries and binds. Each table has an id column, since BigCP sorts by id when no order is given.
 * Applications, contents and fields take their id from the caller (the bulk inserts bind it);
 * modules, params and entities let the table number their rows.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "paas.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE applications ("
				+ "id INTEGER PRIMARY KEY, "
				+ "name TEXT, "
				+ "pribgcol TEXT, "
				+ "prifontcol TEXT, "
				+ "secbgcol TEXT, "
				+ "secfontcol TEXT, "
				+ "icon TEXT, "
				+ "logo TEXT, "
				+ "splash TEXT, "
				+ "version TEXT, "
				+ "language TEXT, "
				+ "currency TEXT, "
				+ "layout TEXT)");
		db.execSQL("CREATE TABLE modules ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "appid INTEGER, "
				+ "type TEXT, "
				+ "order_id INTEGER)");
		// The params bulk insert writes only modid, name and value, so type and type_struct
		// default to an empty string.
		db.execSQL("CREATE TABLE params ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "modid INTEGER, "
				+ "name TEXT, "
				+ "type TEXT DEFAULT '', "
				+ "type_struct TEXT DEFAULT '', "
				+ "value TEXT)");
		db.execSQL("CREATE TABLE contents ("
				+ "id INTEGER PRIMARY KEY, "
				+ "name TEXT, "
				+ "type INTEGER, "
				+ "type_struct TEXT, "
				+ "serverid INTEGER, "
				+ "parentid INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE fields ("
				+ "id INTEGER PRIMARY KEY, "
				+ "name TEXT, "
				+ "value TEXT, "
				+ "contentid INTEGER)");
		db.execSQL("CREATE TABLE entities ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "class_name TEXT, "
				+ "object_serialization TEXT)");
	}

	/**
	 * The tables only cache what the server sends, so an upgrade drops them and starts empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS applications");
		db.execSQL("DROP TABLE IF EXISTS modules");
		db.execSQL("DROP TABLE IF EXISTS params");
		db.execSQL("DROP TABLE IF EXISTS contents");
		db.execSQL("DROP TABLE IF EXISTS fields");
		db.execSQL("DROP TABLE IF EXISTS entities");
		onCreate(db);
	}
}
