/*
 * Exposes six SQLite tables (applications, modules, params, contents, fields and entities) through
 * one ContentProvider that answers five authorities. A static UriMatcher maps each authority's
 * whole-table path, and each path of the form table/column/value, to an int code. Query, getType,
 * insert, delete, update and bulkInsert each switch on that code to pick the table and, for column
 * paths, an equality test against the escaped last path segment. Every method reads the DBHelper
 * created in onCreate. Insert, delete and update report changes to the ContentResolver, and query
 * registers its cursor on the request URI so the cursor can hear those reports.
 */
package com.jalmenia.appid8083.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * All five authorities share this one class and its static matcher. The authority of a request
 * decides which table group it can reach, because each table's paths are registered under only its
 * own authority.
 */
public class BigCP extends ContentProvider {
	// MODULES

	private static final String MOD_AUTHORITY =
			"com.jalmenia.appid8083.content.modulesprovider";
	/**
	 * Match codes for the modules authority. A code only needs to differ from every other code in
	 * the class and from UriMatcher.NO_MATCH, because each switch compares the codes exactly.
	 * Grouping them by tens is only a numbering habit.
	 */
	private static final int MODULES = 30;
	/**
	 * Codes 31 to 34 stand for paths of the form modules/<column>/<value>, which select the rows
	 * whose column equals the value.
	 */
	private static final int MODULES_ID = 31;
	private static final int MODULES_TYPE = 32;
	private static final int MODULES_APPID = 33;
	private static final int MODULES_ORDER = 34;

	/**
	 * Used both as the SQL table name and as the first path segment of every modules URI, so the
	 * two must stay the same text.
	 */
	private static final String MODULES_TABLE_NAME = "modules";

	/** Modules table fields */
	public static final String MODID = "id";
	/**
	 * Column names double as the second path segment of column URIs and as keys of the projection
	 * map, so renaming one changes both the SQL and the URIs that clients must build.
	 */
	public static final String MODTYPE = "type";
	public static final String MODAPPID = "appid";
	public static final String MODORDER = "order_id";

	public static final Uri MOD_CONTENT_URI =
			Uri.parse("content://" + MOD_AUTHORITY + "/" + MODULES_TABLE_NAME);

	/**
	 * Column URIs like this one are prefixes. A client appends one value segment, for example
	 * .../modules/id/7, and that three-segment path matches the MODULES_ID pattern. The prefix
	 * alone has two segments, matches nothing, and every method rejects it with
	 * IllegalArgumentException.
	 */
	public static final Uri MOD_ID_FIELD_CONTENT_URI =
			Uri.parse("content://" + MOD_AUTHORITY + "/" + MODULES_TABLE_NAME.toLowerCase() + "/" + MODID);

	public static final Uri MOD_TYPE_FIELD_CONTENT_URI =
			Uri.parse("content://" + MOD_AUTHORITY + "/" + MODULES_TABLE_NAME.toLowerCase() + "/" + MODTYPE);

	/**
	 * Appending an app id, for example .../modules/appid/3, selects the rows where appid equals
	 * '3'. The value is always compared as a quoted string literal built from the segment.
	 */
	public static final Uri MOD_APPID_FIELD_CONTENT_URI =
			Uri.parse("content://" + MOD_AUTHORITY + "/" + MODULES_TABLE_NAME.toLowerCase() + "/" + MODAPPID);

	/**
	 * For example, .../modules/order_id/1 selects the rows whose order_id equals '1'. A sort order
	 * still comes from the caller or from the default "id ASC", not from this column.
	 */
	public static final Uri MOD_ORDER_FIELD_CONTENT_URI =
			Uri.parse("content://" + MOD_AUTHORITY + "/" + MODULES_TABLE_NAME.toLowerCase() + "/" + MODORDER);
	// PARAMETERS

	private static final String PARAM_AUTHORITY =
			"com.jalmenia.appid8083.content.paramsprovider";
	/**
	 * Params codes. The literal segments "type" and "type_struct" are matched as exact text, so
	 * params/type/x and params/type_struct/x reach different codes and never collide.
	 */
	private static final int PARAMS = 10;
	private static final int PARAMS_ID = 11;
	private static final int PARAMS_NAME = 12;
	private static final int PARAMS_TYPE = 13;
	private static final int PARAMS_TYPE_STRUCT = 14;
	private static final int PARAMS_VALUE = 15;
	private static final int PARAMS_MODID = 16;

	/**
	 * SQL table name and first path segment for the params authority.
	 */
	private static final String PARAMS_TABLE_NAME = "params";

	/** Parameters table fields */
	public static final String PARAMSID = "id";
	public static final String PARAMSTYPE = "type";
	/**
	 * The type and type_struct columns appear in the matcher and in the projection map, but
	 * bulkInsert for params does not write them.
	 */
	public static final String PARAMSTYPE_STRUCT = "type_struct";
	public static final String PARAMSNAME = "name";
	public static final String PARAMSVALUE = "value";
	public static final String PARAMSMODID = "modid";

	/**
	 * The only params URI accepted by insert and bulkInsert. Query, delete and update on it work
	 * over the whole table.
	 */
	public static final Uri PARAMS_CONTENT_URI =
			Uri.parse("content://" + PARAM_AUTHORITY + "/" + PARAMS_TABLE_NAME);

	public static final Uri PARAMS_ID_FIELD_CONTENT_URI =
			Uri.parse("content://" + PARAM_AUTHORITY + "/" + PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSID);

	public static final Uri PARAMS_NAME_FIELD_CONTENT_URI =
			Uri.parse("content://" + PARAM_AUTHORITY + "/" + PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSNAME);

	public static final Uri PARAMS_TYPE_FIELD_CONTENT_URI =
			Uri.parse("content://" + PARAM_AUTHORITY + "/" + PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSTYPE);

	public static final Uri PARAMS_TYPE_STRUCT_FIELD_CONTENT_URI =
			Uri.parse("content://" + PARAM_AUTHORITY + "/" + PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSTYPE_STRUCT);

	public static final Uri PARAMS_VALUE_FIELD_CONTENT_URI =
			Uri.parse("content://" + PARAM_AUTHORITY + "/" + PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSVALUE);

	/**
	 * For example, .../params/modid/12 selects every parameter row whose modid equals '12'.
	 */
	public static final Uri PARAMS_MODID_FIELD_CONTENT_URI =
			Uri.parse("content://" + PARAM_AUTHORITY + "/" + PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSMODID);
	// ABSCONTENTS

	private static final String CONTENT_AUTHORITY =
			"com.jalmenia.appid8083.content.contentsprovider";
	/**
	 * Contents codes are not in column order: 22 is name, and 23 and 24 are type and type_struct.
	 * Only the pairing made in the static block matters.
	 */
	private static final int CONTENTS = 20;
	private static final int CONTENTS_ID = 21;
	private static final int CONTENTS_TYPE = 23;
	private static final int CONTENTS_TYPE_STRUCT = 24;
	private static final int CONTENTS_NAME = 22;
	private static final int CONTENTS_PARENTID = 25;
	private static final int CONTENTS_SERVERID = 26;

	/**
	 * SQL table name and first path segment for the contents authority.
	 */
	private static final String CONTENTS_TABLE_NAME = "contents";

	/** Abstract contents table fields */
	public static final String CONTENTSID = "id";
	public static final String CONTENTSTYPE = "type";
	public static final String CONTENTSTYPE_STRUCT = "type_struct";
	public static final String CONTENTSNAME = "name";
	public static final String CONTENTSPARENTID = "parentid";
	public static final String CONTENTSSERVERID = "serverid";
	/**
	 * Query uses this for every table when the caller gives no sort order. It relies on each table
	 * having a column named id, and all six column groups here declare one.
	 */
	public static final String DEFAULT_SORT_ORDER = "id ASC";
	/**
	 * Whole-table URI for contents. Insert builds row URIs by appending the new rowid to it.
	 */
	public static final Uri ABSCONTENT_CONTENT_URI =
			Uri.parse("content://" + CONTENT_AUTHORITY + "/" + CONTENTS_TABLE_NAME);

	public static final Uri ABSCONTENT_ID_FIELD_CONTENT_URI =
			Uri.parse("content://" + CONTENT_AUTHORITY + "/" + CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSID);

	public static final Uri ABSCONTENT_NAME_FIELD_CONTENT_URI =
			Uri.parse("content://" + CONTENT_AUTHORITY + "/" + CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSNAME);

	public static final Uri ABSCONTENT_TYPE_FIELD_CONTENT_URI =
			Uri.parse("content://" + CONTENT_AUTHORITY + "/" + CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSTYPE);

	public static final Uri ABSCONTENT_TYPESTRUCT_FIELD_CONTENT_URI =
			Uri.parse("content://" + CONTENT_AUTHORITY + "/" + CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSTYPE_STRUCT);

	/**
	 * For example, .../contents/parentid/4 selects the contents rows whose parentid equals '4'.
	 */
	public static final Uri ABSCONTENT_PARENTID_FIELD_CONTENT_URI =
			Uri.parse("content://" + CONTENT_AUTHORITY + "/" + CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSPARENTID);

	/**
	 * For example, .../contents/serverid/abc selects rows whose serverid equals 'abc'. Like every
	 * column match, it uses text equality on the escaped segment.
	 */
	public static final Uri ABSCONTENT_SERVERID_FIELD_CONTENT_URI =
			Uri.parse("content://" + CONTENT_AUTHORITY + "/" + CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSSERVERID);

	// FIELDS
	private static final String FIELD_AUTHORITY =
			"com.jalmenia.appid8083.content.fieldsprovider";
	/**
	 * Fields codes 50 to 54 are registered under the fields authority only.
	 */
	private static final int FIELDS = 50;
	private static final int FIELDS_ID = 51;
	private static final int FIELDS_NAME = 52;
	private static final int FIELDS_VALUE = 53;
	private static final int FIELDS_CONTENTID = 54;

	private static final String FIELDS_TABLE_NAME = "fields";

	/** Fields table fields */
	public static final String FIELDSID = "id";
	public static final String FIELDSNAME = "name";
	public static final String FIELDSVALUE = "value";
	/**
	 * Through FIELD_CONTENTID_FIELD_CONTENT_URI, this column lets a client select every fields row
	 * that carries a given contentid.
	 */
	public static final String FIELDSCONTENTID = "contentid";

	/**
	 * The only fields URI accepted by insert and bulkInsert.
	 */
	public static final Uri FIELD_CONTENT_URI =
			Uri.parse("content://" + FIELD_AUTHORITY + "/" + FIELDS_TABLE_NAME);

	public static final Uri FIELD_ID_FIELD_CONTENT_URI =
			Uri.parse("content://" + FIELD_AUTHORITY + "/" + FIELDS_TABLE_NAME.toLowerCase() + "/" + FIELDSID);

	public static final Uri FIELD_NAME_FIELD_CONTENT_URI =
			Uri.parse("content://" + FIELD_AUTHORITY + "/" + FIELDS_TABLE_NAME.toLowerCase() + "/" + FIELDSNAME);

	public static final Uri FIELD_VALUE_FIELD_CONTENT_URI =
			Uri.parse("content://" + FIELD_AUTHORITY + "/" + FIELDS_TABLE_NAME.toLowerCase() + "/" + FIELDSVALUE);

	/**
	 * For example, .../fields/contentid/9 selects every fields row whose contentid equals '9'.
	 */
	public static final Uri FIELD_CONTENTID_FIELD_CONTENT_URI =
			Uri.parse("content://" + FIELD_AUTHORITY + "/" + FIELDS_TABLE_NAME.toLowerCase() + "/" + FIELDSCONTENTID);

	// APPLICATIONS
	private static final String APP_AUTHORITY = "com.jalmenia.appid8083.content.applicationsprovider";
	/**
	 * Applications uses codes 41 to 47, then 49, then 410 to 414; 48 is unused. Each code only has
	 * to differ from every other code in this class, including the contents and fields ranges.
	 */
	private static final int APPLICATIONS = 40;
	private static final int APPLICATIONS_ID = 41;
	private static final int APPLICATIONS_NAME = 42;
	private static final int APPLICATIONS_PRIBGCOL = 43;
	private static final int APPLICATIONS_PRIFONTCOL = 44;
	private static final int APPLICATIONS_SECBGCOL = 45;
	private static final int APPLICATIONS_SECFONTCOL = 46;
	private static final int APPLICATIONS_ICON = 47;
	private static final int APPLICATIONS_VERSION = 49;
	private static final int APPLICATIONS_LOGO = 410;
	private static final int APPLICATIONS_SPLASH = 411;
	private static final int APPLICATIONS_LANG = 412;
	private static final int APPLICATIONS_CURRENCY = 413;
	private static final int APPLICATIONS_LAYOUT = 414;

	/**
	 * SQL table name and first path segment for the applications authority.
	 */
	private static final String APPLICATION_TABLE_NAME = "applications";

	/** Applications table fields */
	public static final String APPID = "id";
	public static final String APPNAME = "name";
	public static final String APPPRIBGCOL = "pribgcol";
	public static final String APPPRIFONTCOL = "prifontcol";
	public static final String APPSECBGCOL = "secbgcol";
	public static final String APPSECFONTCOL = "secfontcol";
	public static final String APPICON = "icon";
	public static final String APPSPLASH = "splash";
	public static final String APPLOGO = "logo";
	public static final String APPVERSION = "version";
	public static final String APPLANGUAGE = "language";
	public static final String APPCURRENCY = "currency";
	public static final String APPLAYOUT = "layout";

	/**
	 * Whole-table applications URI. Insert appends the new rowid to it to build the URI that it
	 * returns and uses for its change report.
	 */
	public static final Uri APP_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME);

	/**
	 * For example, .../applications/id/5 selects the row whose id equals '5'. Without the trailing
	 * value, the path matches no pattern.
	 */
	public static final Uri APP_ID_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPID);

	public static final Uri APP_NAME_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPNAME);
	public static final Uri APP_PRIBGCOL_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPPRIBGCOL);
	public static final Uri APP_PRIFONTCOL_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPPRIFONTCOL);

	public static final Uri APP_SECBGCOL_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPSECBGCOL);
	public static final Uri APP_SECFONTCOL_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPSECFONTCOL);
	public static final Uri APP_ICON_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPICON);
	public static final Uri APP_LOGO_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPLOGO);
	public static final Uri APP_SPLASH_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPSPLASH);
	/**
	 * For example, .../applications/version/2 selects every row whose version equals '2'. Several
	 * rows can match, because nothing here makes version unique.
	 */
	public static final Uri APP_VERSION_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPVERSION);
	public static final Uri APP_LANG_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPLANGUAGE);
	public static final Uri APP_CURRENCY_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPCURRENCY);
	public static final Uri APP_LAYOUT_FIELD_CONTENT_URI =
			Uri.parse("content://" + APP_AUTHORITY + "/" + APPLICATION_TABLE_NAME.toLowerCase() + "/" + APPLAYOUT);
	// ENTITIES
	private static final String ENTITY_AUTHORITY =
			"com.jalmenia.appid8083.content.entitiesprovider";
	/**
	 * Entities codes 60 to 63, registered under the entities authority only.
	 */
	private static final int ENTITIES = 60;
	private static final int ENTITIES_ID = 61;
	private static final int ENTITIES_CLASS = 62;
	private static final int ENTITIES_OBJECT = 63;

	private static final String ENTITIES_TABLE_NAME = "entities";

	/** Entities table fields */
	public static final String ENTITIESID = "id";
	/**
	 * bulkInsert binds both class_name and object_serialization as strings.
	 */
	public static final String ENTITIESCLASS = "class_name";
	public static final String ENTITIESOBJECT = "object_serialization";

	/**
	 * The only entities URI accepted by insert and bulkInsert.
	 */
	public static final Uri ENTITIES_CONTENT_URI =
			Uri.parse("content://" + ENTITY_AUTHORITY + "/" + ENTITIES_TABLE_NAME);

	public static final Uri ENTITIES_ID_FIELD_CONTENT_URI =
			Uri.parse("content://" + ENTITY_AUTHORITY + "/" + ENTITIES_TABLE_NAME.toLowerCase() + "/" + ENTITIESID);

	public static final Uri ENTITIES_CLASS_FIELD_CONTENT_URI =
			Uri.parse("content://" + ENTITY_AUTHORITY + "/" + ENTITIES_TABLE_NAME.toLowerCase() + "/" + ENTITIESCLASS);

	/**
	 * Matching on object_serialization compares the whole stored value with the last path segment.
	 * The serialized value must therefore fit into one path segment, with any slash
	 * percent-encoded by the caller.
	 */
	public static final Uri ENTITIES_OBJECT_FIELD_CONTENT_URI =
			Uri.parse("content://" + ENTITY_AUTHORITY + "/" + ENTITIES_TABLE_NAME.toLowerCase() + "/" + ENTITIESOBJECT);

	/** The match */
	private static final UriMatcher URL_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Projection maps are identity maps from requested column to real column. Query installs one
	 * only for whole-table URIs. With a map set, a null projection selects exactly the mapped
	 * columns, and SQLiteQueryBuilder throws IllegalArgumentException for a plain requested column
	 * name that is missing from the map.
	 */
	private static HashMap<String, String> APPLICATIONS_PROJECTION_MAP;

	/**
	 * Same identity scheme as APPLICATIONS_PROJECTION_MAP, for the modules columns.
	 */
	private static HashMap<String, String> MODULES_PROJECTION_MAP;
	private static HashMap<String, String> PARAMS_PROJECTION_MAP;
	private static HashMap<String, String> CONTENTS_PROJECTION_MAP;
	private static HashMap<String, String> FIELDS_PROJECTION_MAP;
	private static HashMap<String, String> ENTITIES_PROJECTION_MAP;

	static {
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase(),
				APPLICATIONS);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPID + "/*", APPLICATIONS_ID);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPNAME + "/*", APPLICATIONS_NAME);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPPRIBGCOL + "/*", APPLICATIONS_PRIBGCOL);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPPRIFONTCOL + "/*", APPLICATIONS_PRIFONTCOL);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPSECBGCOL + "/*", APPLICATIONS_SECBGCOL);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPSECFONTCOL + "/*", APPLICATIONS_SECFONTCOL);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPICON + "/*", APPLICATIONS_ICON);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPVERSION + "/*", APPLICATIONS_VERSION);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPLOGO + "/*", APPLICATIONS_LOGO);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPSPLASH + "/*", APPLICATIONS_SPLASH);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPLANGUAGE + "/*", APPLICATIONS_LANG);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPCURRENCY + "/*", APPLICATIONS_CURRENCY);
		URL_MATCHER.addURI(APP_AUTHORITY, APPLICATION_TABLE_NAME.toLowerCase()
				+ "/" + APPLAYOUT + "/*", APPLICATIONS_LAYOUT);

		// The map lists all thirteen applications columns. A whole-table query may name any of
		// them, and a null projection returns all thirteen.
		APPLICATIONS_PROJECTION_MAP = new HashMap<String, String>();
		APPLICATIONS_PROJECTION_MAP.put(APPID, APPID);
		APPLICATIONS_PROJECTION_MAP.put(APPNAME, APPNAME);
		APPLICATIONS_PROJECTION_MAP.put(APPPRIBGCOL, APPPRIBGCOL);
		APPLICATIONS_PROJECTION_MAP.put(APPPRIFONTCOL, APPPRIFONTCOL);
		APPLICATIONS_PROJECTION_MAP.put(APPSECBGCOL, APPSECBGCOL);
		APPLICATIONS_PROJECTION_MAP.put(APPSECFONTCOL, APPSECFONTCOL);
		APPLICATIONS_PROJECTION_MAP.put(APPICON, APPICON);
		APPLICATIONS_PROJECTION_MAP.put(APPSPLASH, APPSPLASH);
		APPLICATIONS_PROJECTION_MAP.put(APPLOGO, APPLOGO);
		APPLICATIONS_PROJECTION_MAP.put(APPVERSION, APPVERSION);
		APPLICATIONS_PROJECTION_MAP.put(APPLANGUAGE, APPLANGUAGE);
		APPLICATIONS_PROJECTION_MAP.put(APPCURRENCY, APPCURRENCY);
		APPLICATIONS_PROJECTION_MAP.put(APPLAYOUT, APPLAYOUT);

		// Modules patterns belong to the modules authority. The same path text sent to another
		// authority does not reach them.
		URL_MATCHER.addURI(MOD_AUTHORITY, MODULES_TABLE_NAME.toLowerCase(), MODULES);
		URL_MATCHER.addURI(MOD_AUTHORITY, MODULES_TABLE_NAME.toLowerCase() + "/" + MODID + "/*", MODULES_ID);
		URL_MATCHER.addURI(MOD_AUTHORITY, MODULES_TABLE_NAME.toLowerCase() + "/" + MODTYPE + "/*", MODULES_TYPE);
		URL_MATCHER.addURI(MOD_AUTHORITY, MODULES_TABLE_NAME.toLowerCase() + "/" + MODAPPID + "/*", MODULES_APPID);
		URL_MATCHER.addURI(MOD_AUTHORITY, MODULES_TABLE_NAME.toLowerCase() + "/" + MODORDER + "/*", MODULES_ORDER);

		// A whole-table modules query with a null projection returns exactly these four columns.
		MODULES_PROJECTION_MAP = new HashMap<String, String>();
		MODULES_PROJECTION_MAP.put(MODID, MODID);
		MODULES_PROJECTION_MAP.put(MODTYPE, MODTYPE);
		MODULES_PROJECTION_MAP.put(MODAPPID, MODAPPID);
		MODULES_PROJECTION_MAP.put(MODORDER, MODORDER);

		// Params registers one whole-table pattern and six column patterns, one for each declared
		// params column.
		URL_MATCHER.addURI(PARAM_AUTHORITY, PARAMS_TABLE_NAME.toLowerCase(), PARAMS);
		URL_MATCHER.addURI(PARAM_AUTHORITY, PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSID + "/*", PARAMS_ID);
		URL_MATCHER.addURI(PARAM_AUTHORITY, PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSNAME + "/*", PARAMS_NAME);
		URL_MATCHER.addURI(PARAM_AUTHORITY, PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSTYPE + "/*", PARAMS_TYPE);
		URL_MATCHER.addURI(PARAM_AUTHORITY, PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSTYPE_STRUCT + "/*", PARAMS_TYPE_STRUCT);
		URL_MATCHER.addURI(PARAM_AUTHORITY, PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSVALUE + "/*", PARAMS_VALUE);
		URL_MATCHER.addURI(PARAM_AUTHORITY, PARAMS_TABLE_NAME.toLowerCase() + "/" + PARAMSMODID + "/*", PARAMS_MODID);

		// All six params columns are mapped, including type and type_struct, which bulkInsert does
		// not fill.
		PARAMS_PROJECTION_MAP = new HashMap<String, String>();
		PARAMS_PROJECTION_MAP.put(PARAMSID, PARAMSID);
		PARAMS_PROJECTION_MAP.put(PARAMSNAME, PARAMSNAME);
		PARAMS_PROJECTION_MAP.put(PARAMSTYPE, PARAMSTYPE);
		PARAMS_PROJECTION_MAP.put(PARAMSTYPE_STRUCT, PARAMSTYPE_STRUCT);
		PARAMS_PROJECTION_MAP.put(PARAMSVALUE, PARAMSVALUE);
		PARAMS_PROJECTION_MAP.put(PARAMSMODID, PARAMSMODID);

		// Contents patterns: the whole table plus one pattern for each of the six contents
		// columns.
		URL_MATCHER.addURI(CONTENT_AUTHORITY, CONTENTS_TABLE_NAME.toLowerCase(), CONTENTS);
		URL_MATCHER.addURI(CONTENT_AUTHORITY, CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSID + "/*", CONTENTS_ID);
		URL_MATCHER.addURI(CONTENT_AUTHORITY, CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSNAME + "/*", CONTENTS_NAME);
		URL_MATCHER.addURI(CONTENT_AUTHORITY, CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSTYPE + "/*", CONTENTS_TYPE);
		URL_MATCHER.addURI(CONTENT_AUTHORITY, CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSTYPE_STRUCT + "/*", CONTENTS_TYPE_STRUCT);
		URL_MATCHER.addURI(CONTENT_AUTHORITY, CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSPARENTID + "/*", CONTENTS_PARENTID);
		URL_MATCHER.addURI(CONTENT_AUTHORITY, CONTENTS_TABLE_NAME.toLowerCase() + "/" + CONTENTSSERVERID + "/*", CONTENTS_SERVERID);

		// Whole-table contents queries may request any of these six columns by their plain names.
		CONTENTS_PROJECTION_MAP = new HashMap<String, String>();
		CONTENTS_PROJECTION_MAP.put(CONTENTSID, CONTENTSID);
		CONTENTS_PROJECTION_MAP.put(CONTENTSNAME, CONTENTSNAME);
		CONTENTS_PROJECTION_MAP.put(CONTENTSTYPE, CONTENTSTYPE);
		CONTENTS_PROJECTION_MAP.put(CONTENTSTYPE_STRUCT, CONTENTSTYPE_STRUCT);
		CONTENTS_PROJECTION_MAP.put(CONTENTSPARENTID, CONTENTSPARENTID);
		CONTENTS_PROJECTION_MAP.put(CONTENTSSERVERID, CONTENTSSERVERID);

		// Fields patterns: the whole table plus one pattern for each of the four fields columns.
		URL_MATCHER.addURI(FIELD_AUTHORITY, FIELDS_TABLE_NAME.toLowerCase(), FIELDS);
		URL_MATCHER.addURI(FIELD_AUTHORITY, FIELDS_TABLE_NAME.toLowerCase() + "/" + FIELDSID + "/*", FIELDS_ID);
		URL_MATCHER.addURI(FIELD_AUTHORITY, FIELDS_TABLE_NAME.toLowerCase() + "/" + FIELDSNAME + "/*", FIELDS_NAME);
		URL_MATCHER.addURI(FIELD_AUTHORITY, FIELDS_TABLE_NAME.toLowerCase() + "/" + FIELDSVALUE + "/*", FIELDS_VALUE);
		URL_MATCHER.addURI(FIELD_AUTHORITY, FIELDS_TABLE_NAME.toLowerCase() + "/" + FIELDSCONTENTID + "/*", FIELDS_CONTENTID);

		// A whole-table fields query with a null projection returns these four columns.
		FIELDS_PROJECTION_MAP = new HashMap<String, String>();
		FIELDS_PROJECTION_MAP.put(FIELDSID, FIELDSID);
		FIELDS_PROJECTION_MAP.put(FIELDSNAME, FIELDSNAME);
		FIELDS_PROJECTION_MAP.put(FIELDSVALUE, FIELDSVALUE);
		FIELDS_PROJECTION_MAP.put(FIELDSCONTENTID, FIELDSCONTENTID);

		// Entities patterns: the whole table plus id, class_name and object_serialization matches.
		URL_MATCHER.addURI(ENTITY_AUTHORITY, ENTITIES_TABLE_NAME.toLowerCase(), ENTITIES);
		URL_MATCHER.addURI(ENTITY_AUTHORITY, ENTITIES_TABLE_NAME.toLowerCase() + "/" + ENTITIESID + "/*", ENTITIES_ID);
		URL_MATCHER.addURI(ENTITY_AUTHORITY, ENTITIES_TABLE_NAME.toLowerCase() + "/" + ENTITIESCLASS + "/*", ENTITIES_CLASS);
		URL_MATCHER.addURI(ENTITY_AUTHORITY, ENTITIES_TABLE_NAME.toLowerCase() + "/" + ENTITIESOBJECT + "/*", ENTITIES_OBJECT);

		// Last map filled. After this point the static state is only read, never changed, by the
		// methods below.
		ENTITIES_PROJECTION_MAP = new HashMap<String, String>();
		ENTITIES_PROJECTION_MAP.put(ENTITIESID, ENTITIESID);
		ENTITIES_PROJECTION_MAP.put(ENTITIESCLASS, ENTITIESCLASS);
		ENTITIES_PROJECTION_MAP.put(ENTITIESOBJECT, ENTITIESOBJECT);
	}

	/**
	 * Created in onCreate and shared by every request. Each method asks it for a readable or
	 * writable database on every call instead of keeping one in a field.
	 */
	private DBHelper dbHelper;

	/** Create the DB */
	@Override
	public boolean onCreate() {
		// Every other method dereferences this helper, so the provider can serve requests only
		// after this assignment has run.
		this.dbHelper = new DBHelper(getContext());
		// A new expression never yields null, so this reports true whenever the DBHelper
		// constructor returns without throwing.
		return (dbHelper == null) ? false : true;
	}

	/** Handles <b>query</b> requests from clients */
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// A readable database is enough because query never writes. The builder starts empty, and
		// each case gives it a table and either a projection map or a WHERE fragment.
		SQLiteDatabase mDB = this.dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URL_MATCHER.match(url)) {
			case APPLICATIONS:
				/** "applications" */
				qb.setTables(APPLICATION_TABLE_NAME); //from
				// Only whole-table cases set a projection map. Column-match cases leave it unset,
				// so the caller's projection reaches SQLite as given.
				qb.setProjectionMap(APPLICATIONS_PROJECTION_MAP); // select
				break;

			case APPLICATIONS_ID:
				/** "applications/id/ *" */
				qb.setTables(APPLICATION_TABLE_NAME);
				// appendWhere stores this literal, and the builder later joins it to the caller's
				// selection with AND, so a selection can only narrow the match. sqlEscapeString
				// wraps the segment in single quotes and doubles any quote inside it: O'Hara
				// becomes 'O''Hara', which keeps the value inside one literal.
				qb.appendWhere(APPID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case APPLICATIONS_NAME:
				/** "applications/name/ *" */
				qb.setTables(APPLICATION_TABLE_NAME);
				// This is an exact equality test. SQLite's = on text is case-sensitive unless the
				// column declares another collation, so name Demo does not find demo.
				qb.appendWhere(APPNAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case APPLICATIONS_PRIBGCOL:
				/** "applications/pribgcol/ *" */
				qb.setTables(APPLICATION_TABLE_NAME);
				// The colour value arrives as a path segment. getPathSegments returns it decoded,
				// so a value that contains a slash must be percent-encoded by the caller to stay
				// one segment.
				qb.appendWhere(APPPRIBGCOL + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case APPLICATIONS_PRIFONTCOL:
				/** "applications/prifontcol/ *" */
				qb.setTables(APPLICATION_TABLE_NAME);
				qb.appendWhere(APPPRIFONTCOL + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case APPLICATIONS_SECBGCOL:
				/** "applications/secbgcol/ *" */
				qb.setTables(APPLICATION_TABLE_NAME);
				qb.appendWhere(APPSECBGCOL + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case APPLICATIONS_SECFONTCOL:
				/** "applications/secfontcol/ *" */
				qb.setTables(APPLICATION_TABLE_NAME);
				qb.appendWhere(APPSECFONTCOL + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case APPLICATIONS_ICON:
				/** "applications/icon/ *" */
				qb.setTables(APPLICATION_TABLE_NAME);
				qb.appendWhere(APPICON + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case APPLICATIONS_VERSION:
				/** "applications/version/ *" */
				qb.setTables(APPLICATION_TABLE_NAME);
				// Version is compared as text here too, so .../applications/version/2 and
				// .../applications/version/2.0 select different rows.
				qb.appendWhere(APPVERSION + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case APPLICATIONS_LOGO:
				/** "applications/logo/ *" */
				qb.setTables(APPLICATION_TABLE_NAME);
				qb.appendWhere(APPLOGO + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case APPLICATIONS_SPLASH:
				/** "applications/splash/ *" */
				qb.setTables(APPLICATION_TABLE_NAME);
				qb.appendWhere(APPSPLASH + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			// Language, currency and layout follow the same single-column equality pattern as the
			// application columns above.
			case APPLICATIONS_LANG:
				qb.setTables(APPLICATION_TABLE_NAME);
				qb.appendWhere(APPLANGUAGE + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case APPLICATIONS_CURRENCY:
				qb.setTables(APPLICATION_TABLE_NAME);
				qb.appendWhere(APPCURRENCY + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case APPLICATIONS_LAYOUT:
				qb.setTables(APPLICATION_TABLE_NAME);
				qb.appendWhere(APPLAYOUT + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			// With the modules map installed, id, type, appid and order_id are the only plain
			// column names a whole-table projection may request.
			case MODULES:
				/** "modules" */
				qb.setTables(MODULES_TABLE_NAME);
				qb.setProjectionMap(MODULES_PROJECTION_MAP);
				break;

			case MODULES_ID:
				/** "modules/id/ *" */
				qb.setTables(MODULES_TABLE_NAME);
				qb.appendWhere(MODID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case MODULES_TYPE:
				qb.setTables(MODULES_TABLE_NAME);
				qb.appendWhere(MODTYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case MODULES_APPID:
				/** "modules/appid/ *" */
				qb.setTables(MODULES_TABLE_NAME);
				// For example, .../modules/appid/2 yields appid='2'. A caller may narrow it
				// further with a selection such as type=? and selectionArgs, because the args bind
				// only the placeholders in the selection, not this already quoted segment.
				qb.appendWhere(MODAPPID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case MODULES_ORDER:
				qb.setTables(MODULES_TABLE_NAME);
				// order_id is matched by equality, not by range, so each value selects only the
				// modules at that exact position.
				qb.appendWhere(MODORDER + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			// Whole-table params query: the params map decides which plain column names the
			// projection may use.
			case PARAMS:
				qb.setTables(PARAMS_TABLE_NAME);
				qb.setProjectionMap(PARAMS_PROJECTION_MAP);
				break;

			case PARAMS_ID:
				qb.setTables(PARAMS_TABLE_NAME);
				qb.appendWhere(PARAMSID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case PARAMS_NAME:
				qb.setTables(PARAMS_TABLE_NAME);
				qb.appendWhere(PARAMSNAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case PARAMS_VALUE:
				qb.setTables(PARAMS_TABLE_NAME);
				qb.appendWhere(PARAMSVALUE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case PARAMS_TYPE:
				qb.setTables(PARAMS_TABLE_NAME);
				qb.appendWhere(PARAMSTYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case PARAMS_TYPE_STRUCT:
				qb.setTables(PARAMS_TABLE_NAME);
				qb.appendWhere(PARAMSTYPE_STRUCT + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			// For example, .../params/modid/4 returns every parameter whose modid equals '4'. The
			// sort order is still "id ASC" unless the caller passes another.
			case PARAMS_MODID:
				qb.setTables(PARAMS_TABLE_NAME);
				qb.appendWhere(PARAMSMODID + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			// Whole-table contents query, limited to the six mapped columns.
			case CONTENTS: /** "contents" */
				qb.setTables(CONTENTS_TABLE_NAME);
				qb.setProjectionMap(CONTENTS_PROJECTION_MAP);
				break;

			case CONTENTS_ID: /** "contents/id/ *" */
				qb.setTables(CONTENTS_TABLE_NAME);
				qb.appendWhere(CONTENTSID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case CONTENTS_NAME: /** "contents/name/ *" */
				qb.setTables(CONTENTS_TABLE_NAME);
				qb.appendWhere(CONTENTSNAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case CONTENTS_TYPE: /** "contents/type/ *" */
				qb.setTables(CONTENTS_TABLE_NAME);
				qb.appendWhere(CONTENTSTYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case CONTENTS_TYPE_STRUCT:
				qb.setTables(CONTENTS_TABLE_NAME);
				qb.appendWhere(CONTENTSTYPE_STRUCT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			// For example, .../contents/parentid/0 selects the rows whose parentid text equals
			// '0'. It does not select rows whose parentid is NULL, because = never matches NULL.
			case CONTENTS_PARENTID:
				qb.setTables(CONTENTS_TABLE_NAME);
				qb.appendWhere(CONTENTSPARENTID + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case CONTENTS_SERVERID:
				qb.setTables(CONTENTS_TABLE_NAME);
				qb.appendWhere(CONTENTSSERVERID + "="
						+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			// Whole-table fields query, limited to the four mapped columns.
			case FIELDS: /** "fields" */
				qb.setTables(FIELDS_TABLE_NAME);
				qb.setProjectionMap(FIELDS_PROJECTION_MAP);
				break;

			case FIELDS_ID: /** "fields/id/ *" */
				qb.setTables(FIELDS_TABLE_NAME);
				qb.appendWhere(FIELDSID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case FIELDS_NAME: /** "fields/name/ *" */
				qb.setTables(FIELDS_TABLE_NAME);
				qb.appendWhere(FIELDSNAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case FIELDS_VALUE: /** "fields/value/ *" */
				qb.setTables(FIELDS_TABLE_NAME);
				qb.appendWhere(FIELDSVALUE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			// Selects the fields rows that belong to one contentid value, taken from the third
			// path segment.
			case FIELDS_CONTENTID: /** "fields/contentid/ *" */
				qb.setTables(FIELDS_TABLE_NAME);
				qb.appendWhere(FIELDSCONTENTID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			// Whole-table entities query; the map allows id, class_name and object_serialization.
			case ENTITIES: /** "entities" */
				qb.setTables(ENTITIES_TABLE_NAME);
				qb.setProjectionMap(ENTITIES_PROJECTION_MAP);
				break;

			case ENTITIES_ID: /** "entities/id/ *" */
				qb.setTables(ENTITIES_TABLE_NAME);
				qb.appendWhere(ENTITIESID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			case ENTITIES_CLASS:
				qb.setTables(ENTITIES_TABLE_NAME);
				qb.appendWhere(ENTITIESCLASS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			// A stored serialization is found only when the whole value equals the decoded
			// segment.
			case ENTITIES_OBJECT:
				qb.setTables(ENTITIES_TABLE_NAME);
				qb.appendWhere(ENTITIESOBJECT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;

			// Both an unregistered path and a two-segment prefix such as .../params/name with no
			// value end up here.
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}

		// If no sort order is specified use the default
		String orderBy;
		// A null or empty sortOrder falls back to "id ASC"; any other string goes into the ORDER
		// BY clause unchanged.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// Run the query
		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), url);
		// The cursor is returned open, so the caller owns it and must close it. Its registration
		// is on the exact request URI, so it reacts to notifyChange calls made on that URI.
		return c;
	}

	/** Handled <b>getType</b> request from clients */
	@Override
	public String getType(Uri url) {
		// Whole-table URIs report a dir type, column-match URIs an item type.
		switch (URL_MATCHER.match(url)) {

			// Only the cursor prefix and the last dotted word change between cases, so a new table
			// needs its own pair of dir and item strings.
			case APPLICATIONS:
				/** "applications" */
				return "vnd.android.cursor.dir/vnd.com.neosono.paas.content.applications";
			// Column URIs report an item type even though a column such as version can match many
			// rows. Query still returns every matching row, whatever this label says.
			case APPLICATIONS_ID:
				/** "applications/id/ *" */
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_NAME:
				/** "applications/name/ *" */
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_PRIBGCOL:
				/** "applications/pribgcol/ *" */
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_PRIFONTCOL:
				/** "applications/prifontcol/ *" */
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_SECBGCOL:
				/** "applications/secbgcol/ *" */
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_SECFONTCOL:
				/** "applications/secfontcol/ *" */
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_ICON:
				/** "applications/icon/ *" */
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_VERSION:
				/** "applications/version/ *" */
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			// Logo, splash, language, currency and layout report the same item type as the other
			// application columns.
			case APPLICATIONS_LOGO:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_SPLASH:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_LANG:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_CURRENCY:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			case APPLICATIONS_LAYOUT:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.applications";
			// Modules whole-table type; the four modules column codes below all share one item
			// type.
			case MODULES:
			/** "modules" */
				return "vnd.android.cursor.dir/vnd.com.neosono.paas.content.modules";
			case MODULES_ID:
			/** "modules/id/ *" */
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.modules";
			case MODULES_TYPE:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.modules";
			case MODULES_APPID:
			/** "modules/appid/ *" */
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.modules";
			case MODULES_ORDER:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.modules";
			// Params whole-table type; the six params column codes share the item type that
			// follows.
			case PARAMS:
				return "vnd.android.cursor.dir/vnd.com.neosono.paas.content.params";
			case PARAMS_ID:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.params";
			case PARAMS_NAME:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.params";
			case PARAMS_TYPE:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.params";
			case PARAMS_TYPE_STRUCT:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.params";
			case PARAMS_VALUE:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.params";
			case PARAMS_MODID:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.params";
			// Contents whole-table type; the six contents column codes all return the same item
			// string.
			case CONTENTS:
				return "vnd.android.cursor.dir/vnd.com.neosono.paas.content.contents";
			case CONTENTS_ID:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.contents";
			case CONTENTS_TYPE_STRUCT:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.contents";
			case CONTENTS_TYPE:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.contents";
			case CONTENTS_NAME:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.contents";
			case CONTENTS_PARENTID:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.contents";
			case CONTENTS_SERVERID:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.contents";
			// Fields whole-table type; the four fields column codes return the matching item
			// string.
			case FIELDS:
				return "vnd.android.cursor.dir/vnd.com.neosono.paas.content.fields";
			case FIELDS_ID:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.fields";
			case FIELDS_NAME:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.fields";
			case FIELDS_VALUE:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.fields";
			case FIELDS_CONTENTID:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.fields";
			// Entities whole-table type.
			case ENTITIES:
				return "vnd.android.cursor.dir/vnd.com.neosono.paas.content.entities";
			// Fall-through puts the three entities column codes on one item type, where the other
			// tables use one return per case.
			case ENTITIES_ID:
			case ENTITIES_CLASS:
			case ENTITIES_OBJECT:
				return "vnd.android.cursor.item/vnd.com.neosono.paas.content.entities";
			// Unknown paths throw instead of returning null, so callers of getType see an
			// IllegalArgumentException for any URI that query would also reject.
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	/** Handles <b>insert</b> requests from clients */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Holds a copy of the caller's values, or an empty set when none were given.
		ContentValues values;
		// A writable database is opened first, so an unknown URL still opens it before the switch
		// throws.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		// Copying means values can be changed here without touching the caller's ContentValues; a
		// null argument becomes an empty set.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// SQLiteDatabase.insert returns the new rowid, or -1 on failure. The > 0 tests below
		// therefore treat -1 as failure, along with 0 and the initial value.
		long rowID = 0;
		// Only the six whole-table codes are accepted. A column URI such as .../fields/name/x
		// matches a known code but still reaches default and throws IllegalArgumentException.
		switch (URL_MATCHER.match(url)) {
			case APPLICATIONS:
				// The second argument is SQLiteDatabase's nullColumnHack, which the library
				// consults only when values is empty.
				rowID = mDB.insert(APPLICATION_TABLE_NAME, APPLICATION_TABLE_NAME, values);
				if (rowID > 0) {
					Uri uri = ContentUris.withAppendedId(APP_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(uri, null);
					return uri;
				}
				break;

			case CONTENTS:
				// Same flow for contents: insert, build the row URI from ABSCONTENT_CONTENT_URI,
				// notify, and return it.
				rowID = mDB.insert(CONTENTS_TABLE_NAME, CONTENTS_TABLE_NAME, values);
				if (rowID > 0) {
					Uri uri = ContentUris.withAppendedId(ABSCONTENT_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(uri, null);
					return uri;
				}
				break;

			case PARAMS:
				// Params rows get their URI from PARAMS_CONTENT_URI plus the new rowid.
				rowID = mDB.insert(PARAMS_TABLE_NAME, PARAMS_TABLE_NAME, values);
				if (rowID > 0) {
					Uri uri = ContentUris.withAppendedId(PARAMS_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(uri, null);
					return uri;
				}
				break;

			case MODULES:
				// Modules rows get their URI from MOD_CONTENT_URI plus the new rowid.
				rowID = mDB.insert(MODULES_TABLE_NAME, MODULES_TABLE_NAME, values);
				if (rowID > 0) {
					Uri uri = ContentUris.withAppendedId(MOD_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(uri, null);
					return uri;
				}
				break;

			case FIELDS:
				// Fields rows get their URI from FIELD_CONTENT_URI plus the new rowid.
				rowID = mDB.insert(FIELDS_TABLE_NAME, FIELDS_TABLE_NAME, values);
				if (rowID > 0) {
					Uri uri = ContentUris.withAppendedId(FIELD_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(uri, null);
					return uri;
				}
				break;

			case ENTITIES:
				// Entities rows get their URI from ENTITIES_CONTENT_URI plus the new rowid.
				rowID = mDB.insert(ENTITIES_TABLE_NAME, ENTITIES_TABLE_NAME, values);
				if (rowID > 0) {
					Uri uri = ContentUris.withAppendedId(ENTITIES_CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(uri, null);
					return uri;
				}
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Reached only when a matched case broke out because insert returned no positive rowid.
		// The caller then gets an SQLException instead of a null Uri, and no change is reported.
		throw new SQLException("Failed to insert row into " + url);
	}

	/** Handles <b>delete</b> requests from clients */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		// A writable database is opened before the URL is checked, just as in insert.
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		// Holds the quoted value from the third path segment for column-match cases; whole-table
		// cases never set it.
		String segment;

		switch (URL_MATCHER.match(url)) {
			// Whole-table cases pass where and whereArgs straight to SQLiteDatabase.delete, where
			// a null where removes every row of the table.
			case APPLICATIONS:
			/** "applications" */
				count = mDB.delete(APPLICATION_TABLE_NAME, where, whereArgs);
				break;

			case APPLICATIONS_ID:
			/** "applications/id/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, url .../applications/id/5 with where "version=?" and whereArgs
				// {"2"} deletes with "id='5' AND (version=?)". The parentheses keep an OR inside
				// where from bypassing the id test. With a null or empty where, only "id='5'" is
				// used.
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case APPLICATIONS_NAME:
			/** "applications/name/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, deleting through .../applications/name/Demo removes every row named
				// 'Demo', not just one, because name is matched by equality.
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPNAME
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case APPLICATIONS_PRIBGCOL:
			/** "applications/pribgcol/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPPRIBGCOL
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case APPLICATIONS_PRIFONTCOL:
			/** "applications/prifontcol/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPPRIFONTCOL
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case APPLICATIONS_SECBGCOL:
			/** "applications/secbgcol/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPSECBGCOL
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case APPLICATIONS_SECFONTCOL:
			/** "applications/secfontcol/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPSECFONTCOL
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_ICON:
			/** "applications/icon/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPICON
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_VERSION:
			/** "applications/version/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../applications/version/1 removes all application rows whose
				// version text equals '1'.
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPVERSION
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_LOGO:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPLOGO
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_SPLASH:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPSPLASH
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_LANG:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPLANGUAGE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_CURRENCY:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPCURRENCY
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_LAYOUT:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(APPLICATION_TABLE_NAME,
						APPLAYOUT
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			// A whole-table modules delete with a null where empties the modules table.
			case MODULES:
			/** "modules" */
				count = mDB.delete(MODULES_TABLE_NAME, where, whereArgs);
				break;

			case MODULES_ID:
			/** "modules/id/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../modules/id/3 removes the module whose id equals '3'. Params
				// rows whose modid is 3 are left alone here.
				count = mDB.delete(MODULES_TABLE_NAME,
						MODID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case MODULES_TYPE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(MODULES_TABLE_NAME,
						MODTYPE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case MODULES_APPID:
			/** "modules/appid/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../modules/appid/2 removes every module whose appid equals '2',
				// further limited by where when one is given.
				count = mDB.delete(MODULES_TABLE_NAME,
						MODAPPID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case MODULES_ORDER:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(MODULES_TABLE_NAME,
						MODORDER
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			// A whole-table params delete applies the caller's where to all params rows.
			case PARAMS:
				count = mDB.delete(PARAMS_TABLE_NAME, where, whereArgs);
				break;

			case PARAMS_ID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(PARAMS_TABLE_NAME,
						PARAMSID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case PARAMS_NAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(PARAMS_TABLE_NAME,
						PARAMSNAME
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case PARAMS_TYPE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(PARAMS_TABLE_NAME,
						PARAMSTYPE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case PARAMS_TYPE_STRUCT:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(PARAMS_TABLE_NAME,
						PARAMSTYPE_STRUCT
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case PARAMS_VALUE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(PARAMS_TABLE_NAME,
						PARAMSVALUE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case PARAMS_MODID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../params/modid/3 removes the parameters whose modid equals '3'.
				count = mDB.delete(PARAMS_TABLE_NAME,
						PARAMSMODID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			// A whole-table contents delete with a null where empties the table.
			case CONTENTS:
				count = mDB.delete(CONTENTS_TABLE_NAME, where, whereArgs);
				break;

			case CONTENTS_ID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(CONTENTS_TABLE_NAME,
						CONTENTSID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case CONTENTS_NAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(CONTENTS_TABLE_NAME,
						CONTENTSNAME
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case CONTENTS_TYPE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(CONTENTS_TABLE_NAME,
						CONTENTSTYPE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case CONTENTS_TYPE_STRUCT:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(CONTENTS_TABLE_NAME,
						CONTENTSTYPE_STRUCT
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case CONTENTS_PARENTID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../contents/parentid/4 removes the rows whose parentid equals '4'.
				// Rows whose own parentid points at a removed row are left untouched.
				count = mDB.delete(CONTENTS_TABLE_NAME,
						CONTENTSPARENTID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case CONTENTS_SERVERID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(CONTENTS_TABLE_NAME,
						CONTENTSSERVERID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			// A whole-table fields delete applies the caller's where to all fields rows.
			case FIELDS:
			/** "fields" */
				count = mDB.delete(FIELDS_TABLE_NAME, where, whereArgs);
				break;

			case FIELDS_ID:
			/** "fields/id/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(FIELDS_TABLE_NAME,
						FIELDSID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case FIELDS_NAME:
				/** "fields/name/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(FIELDS_TABLE_NAME,
						FIELDSNAME
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case FIELDS_VALUE:
			/** "fields/value/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(FIELDS_TABLE_NAME,
						FIELDSVALUE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case FIELDS_CONTENTID:
			/** "fields/contentid/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../fields/contentid/9 removes every field attached to contentid
				// '9'.
				count = mDB.delete(FIELDS_TABLE_NAME,
						FIELDSCONTENTID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			// A whole-table entities delete with a null where removes all entities.
			case ENTITIES:
			/** "entities" */
				count = mDB.delete(ENTITIES_TABLE_NAME, where, whereArgs);
				break;

			case ENTITIES_ID:
			/** "entities/id/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(ENTITIES_TABLE_NAME,
						ENTITIESID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case ENTITIES_CLASS:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(ENTITIES_TABLE_NAME,
						ENTITIESCLASS
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case ENTITIES_OBJECT:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.delete(ENTITIES_TABLE_NAME,
						ENTITIESOBJECT
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			// Unknown paths throw before any row is touched and before any change is reported.
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		// The change is reported on the request URI even when count is 0, so observers may hear
		// about a delete that removed nothing.
		getContext().getContentResolver().notifyChange(url, null);
		// The number of rows removed, as returned by SQLiteDatabase.delete.
		return count;
	}

	/** Handles <b>update</b> requests from clients */
	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		// The WHERE composition matches delete: the column condition, then " AND (" where ")" when
		// a where is given.
		SQLiteDatabase mDB = this.dbHelper.getWritableDatabase();
		int count;
		String segment;
		switch (URL_MATCHER.match(url)) {
			// SQLiteDatabase.update throws IllegalArgumentException when values is null or empty,
			// so every branch needs at least one column to set. In whole-table cases, a null where
			// updates every row.
			case APPLICATIONS:
			/** "applications" */
				count = mDB.update(APPLICATION_TABLE_NAME, values, where, whereArgs);
				break;

			case APPLICATIONS_ID:
			/** "applications/id/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, url .../applications/id/5 with values name=Demo and a null where
				// runs an update with "id='5'" and returns 1 if that row exists, or 0 if it does
				// not.
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case APPLICATIONS_NAME:
			/** "applications/name/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPNAME
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case APPLICATIONS_PRIBGCOL:
			/** "applications/pribgcol/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPPRIBGCOL
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case APPLICATIONS_PRIFONTCOL:
			/** "applications/prifontcol/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPPRIFONTCOL
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case APPLICATIONS_SECBGCOL:
			/** "applications/secbgcol/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPSECBGCOL
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case APPLICATIONS_SECFONTCOL:
			/** "applications/secfontcol/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPSECFONTCOL
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_ICON:
			/** "applications/icon/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPICON
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_VERSION:
			/** "applications/version/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// An update can change the very column its URI matched on. Setting version=2
				// through .../applications/version/1 moves those rows out of that URI's match,
				// while the notification still goes to the old URI.
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPVERSION
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_LOGO:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPLOGO
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_SPLASH:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPSPLASH
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_LANG:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPLANGUAGE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_CURRENCY:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPCURRENCY
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			case APPLICATIONS_LAYOUT:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(APPLICATION_TABLE_NAME, values,
						APPLAYOUT
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			// Whole-table modules update: values apply to every row chosen by where.
			case MODULES:
			/** "modules" */
				count = mDB.update(MODULES_TABLE_NAME, values, where, whereArgs);
				break;

			case MODULES_ID:
			/** "modules/id/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(MODULES_TABLE_NAME, values,
						MODID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case MODULES_TYPE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(MODULES_TABLE_NAME, values,
						MODTYPE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case MODULES_APPID:
			/** "modules/appid/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../modules/appid/2 with values order_id=0 resets order_id on every
				// module of appid '2'.
				count = mDB.update(MODULES_TABLE_NAME, values,
						MODAPPID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case MODULES_ORDER:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(MODULES_TABLE_NAME, values,
						MODORDER
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			// Whole-table params update: values apply to every row chosen by where.
			case PARAMS:
				count = mDB.update(PARAMS_TABLE_NAME, values, where, whereArgs);
				break;

			case PARAMS_ID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(PARAMS_TABLE_NAME, values,
						PARAMSID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case PARAMS_NAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(PARAMS_TABLE_NAME, values,
						PARAMSNAME
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case PARAMS_TYPE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(PARAMS_TABLE_NAME, values,
						PARAMSTYPE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case PARAMS_TYPE_STRUCT:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(PARAMS_TABLE_NAME, values,
						PARAMSTYPE_STRUCT
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case PARAMS_VALUE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(PARAMS_TABLE_NAME, values,
						PARAMSVALUE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case PARAMS_MODID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../params/modid/4 with values value=x sets value on every
				// parameter whose modid equals '4'.
				count = mDB.update(PARAMS_TABLE_NAME, values,
						PARAMSMODID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			// Whole-table contents update: values apply to every row chosen by where.
			case CONTENTS:
				count = mDB.update(CONTENTS_TABLE_NAME, values, where, whereArgs);
				break;

			case CONTENTS_ID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(CONTENTS_TABLE_NAME, values,
						CONTENTSID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case CONTENTS_NAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(CONTENTS_TABLE_NAME, values,
						CONTENTSNAME
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case CONTENTS_TYPE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(CONTENTS_TABLE_NAME, values,
						CONTENTSTYPE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case CONTENTS_TYPE_STRUCT:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(CONTENTS_TABLE_NAME, values,
						CONTENTSTYPE_STRUCT
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case CONTENTS_PARENTID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../contents/parentid/4 with values parentid=7 moves every row with
				// parentid '4' under '7'.
				count = mDB.update(CONTENTS_TABLE_NAME, values,
						CONTENTSPARENTID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case CONTENTS_SERVERID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(CONTENTS_TABLE_NAME, values,
						CONTENTSSERVERID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			// Whole-table fields update: values apply to every row chosen by where.
			case FIELDS:
				count = mDB.update(FIELDS_TABLE_NAME, values, where, whereArgs);
				break;

			case FIELDS_ID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(FIELDS_TABLE_NAME, values,
						FIELDSID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case FIELDS_NAME:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(FIELDS_TABLE_NAME, values,
						FIELDSNAME
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case FIELDS_VALUE:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(FIELDS_TABLE_NAME, values,
						FIELDSVALUE
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case FIELDS_CONTENTID:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// For example, .../fields/contentid/9 with values value=x changes value on every
				// field of contentid '9'.
				count = mDB.update(FIELDS_TABLE_NAME, values,
						FIELDSCONTENTID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			// Whole-table entities update: values apply to every row chosen by where.
			case ENTITIES:
			/** "entities" */
				count = mDB.update(ENTITIES_TABLE_NAME, values, where, whereArgs);
				break;

			case ENTITIES_ID:
			/** "entities/id/ *" */
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(ENTITIES_TABLE_NAME, values,
						ENTITIESID
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case ENTITIES_CLASS:
				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(ENTITIES_TABLE_NAME, values,
						ENTITIESCLASS
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			case ENTITIES_OBJECT:

				segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				// Matches the row whose whole serialization equals the segment and then applies
				// values to it, which can include a new object_serialization.
				count = mDB.update(ENTITIES_TABLE_NAME, values,
						ENTITIESOBJECT
								+ "="
								+ segment
								+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;

			// Unknown paths throw before any update runs and before any change is reported.
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		// As in delete, the change is reported on the request URI even when count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		// The number of rows changed, as returned by SQLiteDatabase.update.
		return count;
	}

	/**
	 * Inserts an array of rows for one whole-table URI inside a single transaction, using one
	 * compiled statement that is rebound for each row. Every row must carry every key its
	 * statement lists, because getAsString returns null for a missing key and bindString rejects
	 * null. No change is reported to the ContentResolver here.
	 */
	@Override
	public int bulkInsert(Uri url, ContentValues[] values) {
		// Opened before the switch, so an unknown URL still opens the writable database before
		// throwing.
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String sql;
		// Stays 0 unless a transaction commits. It then equals the length of the array, not a
		// count returned by SQLite.
		int numInserted = 0;
		// Only the six whole-table codes are handled; column URIs throw in default.
		switch (URL_MATCHER.match(url)) {
			case APPLICATIONS:
				// Each case wraps all of its inserts in one transaction, so either every row of
				// the array is kept or none is.
				db.beginTransaction();
				try {
					// Placeholder order must match the bindString indexes below: name is 1 and id
					// is 10. Moving a column in this text without renumbering its bind puts values
					// into the wrong columns.
					sql = "insert into applications(name,pribgcol,prifontcol,secbgcol,secfontcol,icon,logo,splash,version,id,language,currency,layout) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
					// Compiled once and reused for every row. Each pass rebinds all thirteen
					// indexes, so no value carries over from the row before.
					SQLiteStatement insert = db.compileStatement(sql);
					// For example, an array of 3 rows runs execute 3 times. An empty array runs no
					// inserts, commits the empty transaction, and returns 0.
					for (ContentValues value : values) {
						// bindString stores the value as text, whatever the type held in the
						// ContentValues.
						insert.bindString(1, value.getAsString("name"));
						insert.bindString(2, value.getAsString("pribgcol"));
						insert.bindString(3,
								value.getAsString("prifontcol"));
						insert.bindString(4, value.getAsString("secbgcol"));
						insert.bindString(5,
								value.getAsString("secfontcol"));
						insert.bindString(6, value.getAsString("icon"));
						insert.bindString(7, value.getAsString("logo"));
						insert.bindString(8, value.getAsString("splash"));
						insert.bindString(9,
								value.getAsString("version"));
						// The caller supplies id explicitly for applications rows, unlike modules
						// and entities, whose statements omit id.
						insert.bindString(10, value.getAsString("id"));
						insert.bindString(11,
								value.getAsString("language"));
						insert.bindString(12,
								value.getAsString("currency"));
						insert.bindString(13,
								value.getAsString("layout"));
						// If any execute throws, the loop stops before setTransactionSuccessful,
						// so endTransaction in finally rolls back the rows already executed and
						// the exception reaches the caller.
						insert.execute();
					}
					// Marks the transaction to commit. The commit itself happens in endTransaction
					// below.
					db.setTransactionSuccessful();
					// Set only after every row succeeded, so a rolled-back batch never reports a
					// count.
					numInserted = values.length;
				} finally {
					// Runs on both success and failure. Without it the database would be left
					// inside an open transaction.
					db.endTransaction();
				}
				break;
			case MODULES:
				db.beginTransaction();
				try {
					// Binds appid, type and order_id in that order. The statement omits id, so the
					// table must supply a value for it.
					sql = "insert into modules(appid,type,order_id) values (?,?,?)";
					SQLiteStatement insert = db.compileStatement(sql);
					for (ContentValues value : values) {
						insert.bindString(1, value.getAsString("appid"));
						insert.bindString(2, value.getAsString("type"));
						insert.bindString(3, value.getAsString("order_id"));
						insert.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;
			case PARAMS:
				db.beginTransaction();
				try {
					// Binds modid, name and value. The statement omits type and type_struct, so
					// those columns get whatever the table gives unlisted columns.
					sql = "insert into params(modid,name,value) values (?,?,?)";
					SQLiteStatement insert = db.compileStatement(sql);
					for (ContentValues value : values) {
						insert.bindString(1, value.getAsString("modid"));
						insert.bindString(2, value.getAsString("name"));
						insert.bindString(3, value.getAsString("value"));
						insert.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case CONTENTS:
				db.beginTransaction();
				try {
					// Six placeholders in the order id, name, type, type_struct, serverid,
					// parentid, matching bind indexes 1 to 6 below.
					sql = "insert into contents(id,name,type,type_struct,serverid,parentid) values (?,?,?,?,?,?)";
					SQLiteStatement insert = db.compileStatement(sql);
					for (ContentValues value : values) {
						insert.bindString(1, value.getAsString("id"));
						insert.bindString(2, value.getAsString("name"));
						insert.bindString(3, value.getAsString("type"));
						insert.bindString(4, value.getAsString("type_struct"));
						insert.bindString(5, value.getAsString("serverid"));
						insert.bindString(6, value.getAsString("parentid"));
						insert.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case FIELDS:
				db.beginTransaction();
				try {
					// Four placeholders in the order id, name, value, contentid, matching bind
					// indexes 1 to 4 below.
					sql = "insert into fields(id,name,value,contentid) values (?,?,?,?)";
					SQLiteStatement insert = db.compileStatement(sql);
					for (ContentValues value : values) {
						insert.bindString(1, value.getAsString("id"));
						insert.bindString(2, value.getAsString("name"));
						insert.bindString(3, value.getAsString("value"));
						insert.bindString(4, value.getAsString("contentid"));
						insert.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			case ENTITIES:
				db.beginTransaction();
				try {
					// Two placeholders: class_name first, object_serialization second. The
					// statement omits id, so the table supplies it.
					sql = "insert into entities(class_name,object_serialization) values (?,?)";
					SQLiteStatement insert = db.compileStatement(sql);
					for (ContentValues value : values) {
						insert.bindString(1, value.getAsString("class_name"));
						insert.bindString(2, value.getAsString("object_serialization"));
						insert.execute();
					}
					db.setTransactionSuccessful();
					numInserted = values.length;
				} finally {
					db.endTransaction();
				}
				break;

			// Unknown paths and column URIs throw before any transaction begins.
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Either the full array length after a commit, or 0 when the code never reached one of the
		// six cases' success paths.
		return numInserted;
	}
}
