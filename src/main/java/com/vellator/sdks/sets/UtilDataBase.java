package com.vellator.sdks.sets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared SQLite access for the SDK tables. setup() must run before any other use, because
 * DataBaseHelper reads the static baseContext when it is built, and only setup() opens the
 * database.
 */
public class UtilDataBase implements EventInterface, ObjectInterface, DataInterface {

	private static final String DB_NAME = "setsdatabase.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, and update() there only adds missing
	 * columns. It never drops or rebuilds tables.
	 */
	private static final int DB_VERSION = 2;

	/**
	 * These ids are indexes into TABLE_NAMES, so the two must keep the same order.
	 */
	public static final int TABLE_ID_EVENT = 0;
	public static final int TABLE_ID_OBJECT = 1;
	public static final int TABLE_ID_EVCLCK = 2;
	public static final int TABLE_ID_EVIMPR = 3;
	public static final int TABLE_ID_DATA_AGE = 4;
	public static final int TABLE_ID_DATA_GEN = 5;
	public static final int TABLE_ID_DATA_BRW = 6;
	public static final int TABLE_ID_DATA_SYS = 7;

	/**
	 * Shared by the four lookup tables. The leading "(" and trailing ");" are what update() relies
	 * on to split out the table name and the last column.
	 */
	private static final String DATA_TABLE_FIELDS = " (id INTEGER PRIMARY KEY, name TEXT NOT NULL, description TEXT);";
	/**
	 * Valid latitudes never exceed 90, so this matches events stored with a placeholder latitude
	 * such as UtilLoc's starting value of 100.
	 */
	private static final String SELECT_WRONG_LOCATION = "SELECT * FROM eventsTable WHERE lat>=90 AND session_id=?;";

	private static final String[] TABLE_NAMES = {
		// Events Table
		"eventsTable",
		// Objects Table
		"tableObjects",
		// Clicks Table
		"eventsClckTable",
		// Impressions Table
		"eventsImprTable",
		// Ages Table
		"ages",
		// Genders Table
		"genders",
		// Browsers Table
		"browsers",
		// Systems Table
		"systems"
	};

	/**
	 * update() splits each CREATE command on commas, so no column definition may contain a comma,
	 * for example DECIMAL(10,2).
	 */
	private static final String CMD_CREATE_EVENT_TABLE =
			"CREATE TABLE " + TABLE_NAMES[TABLE_ID_EVENT] + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "user_id INTEGER, "
			+ "device_id INTEGER, "
			+ "app_id INTEGER, "
			+ "session_id INTEGER, "
			+ "object_id INTEGER, "
			+ "more_info TEXT, "
			+ "timestamp INTEGER, "
			+ "gmt_zone TEXT, "
			+ "lat REAL, "
			+ "lon REAL, "
			+ "acc REAL, "
			+ "type TEXT, "
			+ "params TEXT);";

	private static final String CMD_CREATE_OBJECT_TABLE =
			"CREATE TABLE " + TABLE_NAMES[TABLE_ID_OBJECT] + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "id INTEGER, "
			+ "name TEXT NOT NULL, "
			+ "description TEXT, "
			+ "app_id INTEGER, "
			+ "text INTEGER, "
			+ "navi INTEGER, "
			+ "impr INTEGER, "
			+ "clck INTEGER, "
			+ "mdia INTEGER, "
			+ "ecom INTEGER, "
			+ "text_supported INTEGER, "
			+ "navi_supported INTEGER, "
			+ "impr_supported INTEGER, "
			+ "clck_supported INTEGER, "
			+ "media_supported INTEGER, "
			+ "more_info TEXT,"
			+ "ecom_supported INTEGER );";

	private static final String CMD_CREATE_EVCLCK_TABLE =
			"CREATE TABLE " + TABLE_NAMES[TABLE_ID_EVCLCK] + " ("
			+ "_id INTEGER PRIMARY KEY, "
			+ "name TEXT NOT NULL, "
			+ "averTime INTEGER, "
			+ "initTime INTEGER, "
			+ "count INTEGER,"
			+ "session_id INTEGER);";

	private static final String CMD_CREATE_EVIMPR_TABLE =
			"CREATE TABLE " + TABLE_NAMES[TABLE_ID_EVIMPR] + " ("
			+ "_id INTEGER PRIMARY KEY, "
			+ "name TEXT NOT NULL, "
			+ "initTime INTEGER, "
			+ "totalTime INTEGER, "
			+ "percentage INTEGER, "
			+ "words TEXT,"
			+ "session_id INTEGER);";


	private static final String CMD_CREATE_DATA_AGES_TABLE =
			"CREATE TABLE " + TABLE_NAMES[UtilDataBase.TABLE_ID_DATA_AGE] + DATA_TABLE_FIELDS;
	private static final String CMD_CREATE_DATA_GEND_TABLE =
			"CREATE TABLE " + TABLE_NAMES[UtilDataBase.TABLE_ID_DATA_GEN] + DATA_TABLE_FIELDS;
	private static final String CMD_CREATE_DATA_BRWS_TABLE =
			"CREATE TABLE " + TABLE_NAMES[UtilDataBase.TABLE_ID_DATA_BRW] + DATA_TABLE_FIELDS;
	private static final String CMD_CREATE_DATA_SYST_TABLE =
			"CREATE TABLE " + TABLE_NAMES[UtilDataBase.TABLE_ID_DATA_SYS] + DATA_TABLE_FIELDS;

	private static final String CMD_DROP_EVENT_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAMES[TABLE_ID_EVENT];

	private static final String CMD_DROP_OBJECT_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAMES[TABLE_ID_OBJECT];

	private static final String CMD_DROP_EVCLCK_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAMES[TABLE_ID_EVCLCK];

	private static final String CMD_DROP_EVIMPR_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAMES[TABLE_ID_EVIMPR];

	private static final String CMD_DROP_AGES_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAMES[UtilDataBase.TABLE_ID_DATA_AGE];

	private static final String CMD_DROP_GEND_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAMES[UtilDataBase.TABLE_ID_DATA_GEN];

	private static final String CMD_DROP_BRWS_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAMES[UtilDataBase.TABLE_ID_DATA_BRW];

	private static final String CMD_DROP_SYST_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAMES[UtilDataBase.TABLE_ID_DATA_SYS];

	/**
	 * Must be set before the first DataBaseHelper is constructed.
	 */
	private static Context baseContext = null;  // El contexto será la vista principal de la actividad
	private static UtilDataBase dbHandler = null; // Manejador global de base de datos
	private DataBaseHelper dbHelper = null;
	private SQLiteDatabase database = null;

	/**
	 * Sets the context, then replaces the global instance with one whose database is already open.
	 */
	public static void setup(Context ctx) {
		baseContext = ctx;
		// Crea una global instancia para obtener el mismo objeto desde cualquier lugar
		dbHandler = new UtilDataBase();
		dbHandler.open();
	}

	/**
	 * An instance created here is not opened, so database stays null until open() is called.
	 */
	public static UtilDataBase getInstance() {
		if (dbHandler == null) {
			dbHandler = new UtilDataBase();
		}
		return dbHandler;
	}

	protected UtilDataBase() {
		dbHelper = new DataBaseHelper();
	}

	/**
	 * If the database cannot be opened, database keeps its previous value (null the first time).
	 * Returns this so calls can be chained.
	 */
	public UtilDataBase open() {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (SQLException es) {
			es.printStackTrace();
		}
		return this;
	}

	/**
	 * dbHelper is nulled here, so this instance cannot be opened again.
	 */
	public void close() {
		try {
			dbHelper.close(); // Cierra el objeto abierto del tipo DBHelper
			dbHelper = null;
		} catch (SQLException es) {
			es.printStackTrace();
		}
	}

	/**
	 * Returns 0 on any failure, including an out-of-range tableId or an unopened database, so 0
	 * does not always mean an empty table.
	 */
	public long getSize(int tableId) {
		long dataCount = 0;
		try {
			dataCount = DatabaseUtils.queryNumEntries(database, TABLE_NAMES[tableId]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataCount;
	}

	public static class DataBaseHelper extends SQLiteOpenHelper {

		public DataBaseHelper() {
			super(baseContext, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			create(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			update(db);
		}

		/**
		 * Runs only when no database file exists yet.
		 */
		public void create(SQLiteDatabase db) {
			db.execSQL(CMD_CREATE_EVENT_TABLE);
			db.execSQL(CMD_CREATE_OBJECT_TABLE);
			db.execSQL(CMD_CREATE_EVCLCK_TABLE);
			db.execSQL(CMD_CREATE_EVIMPR_TABLE);
			db.execSQL(CMD_CREATE_DATA_AGES_TABLE);
			db.execSQL(CMD_CREATE_DATA_GEND_TABLE);
			db.execSQL(CMD_CREATE_DATA_BRWS_TABLE);
			db.execSQL(CMD_CREATE_DATA_SYST_TABLE);
		}

		public void delete(SQLiteDatabase db) {
			db.execSQL(CMD_DROP_EVENT_TABLE);
			db.execSQL(CMD_DROP_OBJECT_TABLE);
			db.execSQL(CMD_DROP_EVCLCK_TABLE);
			db.execSQL(CMD_DROP_EVIMPR_TABLE);
			db.execSQL(CMD_DROP_AGES_TABLE);
			db.execSQL(CMD_DROP_GEND_TABLE);
			db.execSQL(CMD_DROP_BRWS_TABLE);
			db.execSQL(CMD_DROP_SYST_TABLE);
		}

		/** Metodo que añade a las tablas existentes las columnas de los comandos de creacion
		 *
		 * @param db Base de datos a actualizar
		 */
		public void update(SQLiteDatabase db) {
			String[] tables = {
				CMD_CREATE_EVENT_TABLE,
				CMD_CREATE_OBJECT_TABLE,
				CMD_CREATE_EVCLCK_TABLE,
				CMD_CREATE_EVIMPR_TABLE,
				CMD_CREATE_DATA_AGES_TABLE,
				CMD_CREATE_DATA_GEND_TABLE,
				CMD_CREATE_DATA_BRWS_TABLE,
				CMD_CREATE_DATA_SYST_TABLE
			};
			for (String createCmd : tables) {
				// For example, "CREATE TABLE ages (id INTEGER PRIMARY KEY, name TEXT NOT NULL,
				// description TEXT);" splits into three pieces. The first piece gives the table
				// name " ages " and drops its primary key column, which ALTER TABLE could not add
				// anyway.
				String[] allFields = createCmd.split(",");
				String tableName = null;
				ArrayList<String> cleanFields = new ArrayList<String>();
				for (String field : allFields) {
					if (field.contains("CREATE TABLE")) {
						Log.v("DataBase", String.valueOf(field.split("\\(").length));
						tableName = field.split("\\(")[0].split("CREATE TABLE")[1];
					} else if (field.contains(");")) {
						// Strips the closing ");" so that " description TEXT" can be used directly
						// as an ADD clause.
						cleanFields.add(field.split("\\);")[0]);
					} else {
						cleanFields.add(field);
					}
				}
				for (String oneField : cleanFields) {
					Log.v("DataBase", "ALTER TABLE " + tableName + " ADD " + oneField);
					try {
						db.execSQL("ALTER TABLE " + tableName + " ADD " + oneField);
					} catch (Exception e) {
						// La columna ya existe o no se puede añadir
					}
				}
			}
		}
	}

	/** Metodo que inserta un registro en una tabla
	 *
	 * @param tableId ID de la tabla en la que se inserta
	 * @param data	Objeto que encapsula clave y valor
	 * @return ID de la fila insertada, -1 si falla la insercion o 0 si se produce una excepcion
	 */
	public long insert(int tableId, ContentValues data) {
		// Starts at 0 so that an exception gives 0, while a failed insert without an exception
		// returns -1 from SQLiteDatabase.insert.
		long result = 0;
		try {
			result = database.insert(TABLE_NAMES[tableId], null, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** Metodo para actualizar un registro en una tabla
	 *
	 * @param tableId	ID de la tabla
	 * @param data		Nuevos datos (debe contener el ID para actualizar)
	 * @return Numero de filas actualizadas
	 */
	public int update(int tableId, ContentValues data) {
		// The row is chosen by the _id inside data. If data has no _id, the clause becomes
		// "_id=null", which matches nothing, and 0 is returned.
		return database.update(TABLE_NAMES[tableId], data,
				"_id=" + data.getAsString("_id"), null);
	}

	/** Metodo para actualizar los registros cuya columna key tiene el valor de data */
	public int update(int tableId, ContentValues data, String key) {
		return database.update(TABLE_NAMES[tableId], data, key + "=?",
				new String[] { data.getAsString(key) });
	}

	/** Metodo para eliminar los datos de una tabla
	 *
	 * @param tableId ID de la tabla a eliminar datos
	 * @param rowId	ID de la fila a eliminar
	 * @return true si se ha eliminado alguna fila
	 */
	public boolean delete(int tableId, long rowId) {
		return (database.delete(TABLE_NAMES[tableId], "_id=" + rowId, null) > 0);
	}

	/** Metodo para eliminar N datos de una tabla
	 *
	 * @param tableId ID de la tabla a eliminar datos
	 * @param rowId	Lista de ID de la fila a eliminar
	 * @return Numero de filas eliminadas
	 */
	public int delete(int tableId, String[] rowId) {
		int result = 0;
		// Each id is deleted in its own statement without a transaction. An empty array returns 0.
		for (String row_Id : rowId) {
			result += database.delete(TABLE_NAMES[tableId], "_id=" + row_Id, null);
		}
		return result;
	}

	/** Metodo que obtiene los datos de una tabla por medio de un cursor
	 *
	 * @param tableId ID de la tabla de datos a retornar
	 * @param columns Columnas de datos a retornar
	 * @return Estructura cursor de datos
	 */
	public Cursor getCursor(int tableId, String[] columns) {
		return database.query(TABLE_NAMES[tableId], columns, null, null, null, null, null);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getCursorWrongLoc(long ses) {
		Cursor result = database.rawQuery(SELECT_WRONG_LOCATION, new String[] { String.valueOf(ses) });
		Utilities.outLog("EVENTS_UPDATE", "Sesi\ufffdn: " + ses);
		Utilities.outLog("EVENTS_UPDATE", "b\ufffdsqueda: " + result.getCount());
		return result;
	}

	/** Metodo que obtiene los datos de una tabla por medio de una lista
	 *
	 * @param tableId ID de la tabla a consultar
	 * @param columns Columnas de datos a retornar
	 * @return Lista con los registros de la tabla
	 */
	public List<ContentValues> getList(int tableId, String[] columns) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		Cursor cursor = getCursor(tableId, columns);
		// An empty table gives an empty list.
		if (cursor.moveToFirst()) {
			do {
				ContentValues camposDeActividad = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, camposDeActividad);
				list.add(camposDeActividad);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	/** Metodo para actualizar una tabla
	 *
	 * @param tableId ID de la tabla de datos
	 * @param listaObj Lista de nuevos datos (Consistente con el esquema de la tabla)
	 * @return true si los datos han cambiado y la tabla se ha reescrito
	 */
	public boolean updateDataTable(int tableId, JSONArray listaObj) {
		// The table counts as changed only when some incoming object has no row with the same id,
		// name and description. Rows that exist only in the table do not count. When changed, the
		// whole table is replaced by listaObj. Objects missing a field are skipped in both passes.
		// An empty array returns false and leaves the table untouched.
		boolean dataChanged = false;
		Cursor cursor = null;
		JSONObject dbObj = null;

		for (int objItr = 0; objItr < listaObj.length(); objItr++) {
			try {
				dbObj = listaObj.getJSONObject(objItr);
				cursor = database.query(
					TABLE_NAMES[tableId], null,
					"id=? and name=? and description=?;",
					new String[] {
						String.valueOf(dbObj.getInt("id")),
						dbObj.getString("name"),
						dbObj.getString("description")
					}, null, null, null);
				if (!cursor.moveToFirst()) {
					dataChanged = true;
					cursor.close();
					// One missing row is enough to trigger a rewrite, so the remaining objects are
					// not checked.
					break;
				}
				cursor.close();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (dataChanged) {
			// Deletes every row before reinserting. This is not done in a transaction, so a
			// failure part way through leaves the table partly filled.
			database.delete(TABLE_NAMES[tableId], null, null);
			for (int objItr = 0; objItr < listaObj.length(); objItr++) {
				try {
					dbObj = listaObj.getJSONObject(objItr);
					ContentValues values = new ContentValues();
					values.put("id", dbObj.getInt("id"));
					values.put("name", dbObj.getString("name"));
					values.put("description", dbObj.getString("description"));
					database.insert(TABLE_NAMES[tableId], null, values);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return dataChanged;
	}

	/** Metodo para obtener los nombres de los datos de una tabla (Consistente con el esquema de datos)
	 *
	 * @param tableId ID de la tabla de datos a consultar
	 * @return Lista de strings con los datos de una tabla
	 */
	public String[] getDataNames(int tableId) {
		String names[];
		int i = 0;
		Cursor cursor = database.query(TABLE_NAMES[tableId],
				new String[] {
					"id",
					"name"
				}, null, null, null, null, "id ASC");
		// The array is sized by row count and filled in ascending id order, so an index is not the
		// row's id.
		names = new String[cursor.getCount()];
		if (cursor.moveToFirst()) {
			do {
				names[i++] = cursor.getString(cursor.getColumnIndex("name"));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return names;
	}

	/** Metodo para obtener el ID del dato (nombre) de una tabla
	 *
	 * @param tableId ID de la tabla de datos
	 * @param dataName Nombre del dato
	 * @return ID del dato, o -1 si no existe
	 */
	public int getDataId(int tableId, String dataName) {
		// Returns -1 when absent. With duplicate names, the first row returned wins.
		int id = -1;
		Cursor cursor = database.query(TABLE_NAMES[tableId], null, "name=?;",
				new String[] {
					dataName
				}, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex("id"));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return id;
	}

	/** Metodo para obtener un cursor con los datos de un registro de una tabla
	 *
	 * @param storeId ID de la tabla
	 * @param objId ID del registro a buscar
	 * @return Cursor con el registro encontrado
	 */
	public Cursor getObjStore(int storeId, int objId) {
		// Matches the _id column, not id. The caller must close the cursor.
		return database.query(TABLE_NAMES[storeId], null, "_id=" + objId,
				null, null, null, null, null);
	}

	/** Metodo para obtener un dato (nombre) de una tabla dado su ID
	 *
	 * @param tableId ID de la tabla de datos
	 * @param id ID del dato a buscar
	 * @return Nombre del dato, o null si no existe
	 */
	public String getDataName(int tableId, int id) {
		String result = null;
		// Matches the lookup id column, not _id. Returns null when no row has that id.
		Cursor cursor = database.query(TABLE_NAMES[tableId], null, "id=" + id, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex("name"));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		 return result;
	}

}
