package com.vellator.sdks.refs.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellator.sdks.refs.interfaces.IElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton wrapper over one SQLite file with two tables. Callers pick a table by
 * TABLE_ID_ELEMENTS or TABLE_ID_REFS_FIFO, which index into TABLE_NAMES.
 */
public class UtilDataBase implements IElement
{	
	//******************************************* CLASS CONSTS *************************************************

	private static final String CMD_CREATE_ELEMENT_TABLE = 
	"CREATE TABLE "+"elementsTable"+" ("+
	"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
	"id INTEGER, "+
	"name TEXT, "+
	"type TEXT, "+
	"status TEXT, "+
	"start INTEGER, "+
	"end INTEGER, "+
	"urgent INTEGER, "+
	"session INTEGER, "+
	"lat REAL, "+
	"lon REAL, "+
	"radio INTEGER, "+
	"notified INTEGER DEFAULT 0, "+
	"params TEXT"+
	");";	
	
	private static final String CMD_DROP_ELEMENT_TABLE = 
	"DROP TABLE IF EXISTS "+"elementsTable"	;
	
	private static final String CMD_CREATE_REFS_FIFO_TABLE = 
	"CREATE TABLE "+"refsfifo"+" ("+
	"_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
	"url TEXT, "+
	"params MEDIUMTEXT"+
	");";	
	
	private static final String CMD_DROP_REFS_FIFO_TABLE = 
	"DROP TABLE IF EXISTS "+"refsfifo"	;
	
	private static final String DB_NAME = "refsdatabase.db";
	
	/**
	 * Raising this runs onUpgrade, which drops both tables and recreates them, so every stored row
	 * is lost.
	 */
	private static final int DB_VERSION = 1;
	
	public static final int TABLE_ID_ELEMENTS = 0;
	
	public static final int TABLE_ID_REFS_FIFO = 1;
	
	/**
	 * Order must match the TABLE_ID_* constants (0 is elements, 1 is refs fifo). Any other id
	 * throws ArrayIndexOutOfBoundsException. Only getSize and insert catch it.
	 */
	private static final String[] TABLE_NAMES = {
		"elementsTable",
		"refsfifo"
	};
	
	//******************************************* CLASS VARS ***************************************************
	
	private static Context baseContext = null;
	
	private static UtilDataBase dbHandler = null;
	
	//******************************************* FIELDS *******************************************************
	
	private DataBaseHelper dbHelper = null;

	private SQLiteDatabase database = null;
	
	//******************************************* CONSTRUCTORS *************************************************
	
	protected UtilDataBase()
	{
		//OBTAIN THE DATABASE HELPER
		dbHelper = new DataBaseHelper();
	}

	//*********************************** SINGLETON INSTANCE AND OPERABILITY ***********************************
	
	/**
	 * Prepare the class to work.
	 * @param cntxt Context owner for the SQLiteOpenHelper.
	 */
	public static void setup(Context cntxt)
	{
		// Must be assigned before the constructor runs, because DataBaseHelper reads baseContext
		// when it is built.
		baseContext = cntxt;
		dbHandler = new UtilDataBase();
		dbHandler.open();
	}
	
	/**
	 * Get the shared instance, creating it if needed.
	 */
	public static UtilDataBase getInstance()
	{
		// Without a prior setup the instance is built with whatever baseContext holds and is never
		// opened. database stays null until open() is called.
		if(dbHandler == null)
		{
			dbHandler = new UtilDataBase();
		}
		return dbHandler;
	}
	
	/**
	 * Open the Database for Write/Read.
	 */
	public UtilDataBase open()
	{
		// Only SQLException is caught. If opening fails, database keeps its previous value, which
		// is null on the first call.
		try {
			//CHECK IF THE HELPER IS STILL ACTIVE
			if(dbHelper == null){
				//CREATE THE HELPER IF IT WAS RELEASED
				dbHelper = new DataBaseHelper();
			}
			//OPEN THE BASE FOR WRITE
			this.database = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 * Close the Database.
	 */
	public void close()
	{
		// The helper is released, but the database field is not reset. Call open() before querying
		// again; it rebuilds the helper.
		try {
			if(dbHelper!=null)
			{
				dbHelper.close();
				dbHelper = null;
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	//************************************* DEFAULT STORE AND RETRIEVES ****************************************
	
	/**
	 * This method get the number of rows of a given table.
	 * @param	dbTableId	Id of the table to be accessed.
	 * @return	size	Number of rows in the table, 0 on error. 
	 */
	public long getSize(int dbTableId)
	{
		// 0 is returned both for an empty table and for any failure, so the two cannot be told
		// apart.
		long size = 0;
		try {
			size = DatabaseUtils.queryNumEntries(
					this.database,										//the database to query
					TABLE_NAMES[dbTableId]								//name of the table to query 
					);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * This method saves the content values given in order to persist.
	 * @param	dbTableId	Id of the table to be accessed.
	 * @param	dbData		Data to be inserted on the dataBase.
	 * @return	newId		Id of the new registered data on DB.
	 */
	public long insert(int dbTableId, ContentValues dbData)
	{
		// Stays 0 if an exception is thrown. SQLiteDatabase.insert itself returns -1 when the row
		// cannot be inserted.
		long newId = 0;
		try
		{
			 //PERFORM THE INSERT
			 newId = this.database.insert(
					 TABLE_NAMES[dbTableId], 							//table to insert into
					 null,												//row nullable
					 dbData												//data to be inserted
					 );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return newId;
	}

	/**
	 * This method is in charge to perform the updates on DB.
	 * @param	dbTableId	Id of the table to be accessed.
	 * @param	dbData		Data to be updated on the dataBase.
	 * @return	updatedRows Number of rows updated.
	 */
	public int update(int dbTableId, ContentValues dbData)
	{
		//COUNT THE UPDATED ROWS
		int updatedRows =
				this.database.update(
				TABLE_NAMES[dbTableId],				//table to be updated
				dbData,								//content to replace the current data
				"_id"+"="+
				dbData.getAsInteger("_id"),			//row to be modified
				null								//condition args
				); 
		// The row is matched by the "_id" inside dbData. Without that key the clause becomes
		// "_id=null", which matches nothing, so 0 is returned.
		return updatedRows;
	}
	
	/**
	 * This method is in charge to delete the application data from the DB.
	 * @param	dbTableId	Id of the table to be accessed.
	 * @param	rowId		Id of the row to be deleted.
	 * @return	isDeleted	Boolean informing whether the delete was executed or not.
	 */
	public boolean delete(int dbTableId, long rowId)
	{
		// True only if at least one row was removed.
		return this.database.delete(
				TABLE_NAMES[dbTableId],				//table to delete from
				"_id"+
				"="+ //is equal to
				rowId,								//row to be deleted
				null								//condition args
				) >0;	
	}
	
	/**
	 * This method is in charge to delete the application data from the DB.
	 * @param	dbTableId	Id of the table to be accessed.
	 * @param	rowId		Ids of the rows to be deleted.
	 * @return	datosBorrados	Number of rows deleted.
	 */
	public int delete(int dbTableId, String[] rowId)
	{
		// Runs one DELETE per id. Ids that match nothing add 0, and an empty array returns 0.
		int datosBorrados = 0;
		for (String row_Id : rowId) {
			datosBorrados += this.database.delete(
					TABLE_NAMES[dbTableId],				//table to delete from
					"_id"+
					"="+ //is equal to
					"?",								//row to be deleted
					new String[]{String.valueOf(row_Id)}	//condition args
					);				
		}
		return datosBorrados;	
	}
	
	/**
	 * This method is in charge to perform the database access.
	 * @param	dbTableId	Id of the table to be accessed.
	 * @param	dbColumns 	Columns to be retrieved from the data base.
	 * @return	dataCursor 	Cursor for navigation over the obtained data.
	 */
	public Cursor getCursor(int dbTableId, String[] dbColumns)
	{
		//PERFORM THE QUERY
		Cursor dataCursor = this.database.query(
				TABLE_NAMES[dbTableId],									//table queryed
				dbColumns,											//columns to be retrieved
				null,												//parameterized conditions (?)
				null,
				null,												//groupby
				null,												//filter by row groups
				null												//sorting order
				);
		// The caller owns this cursor and must close it.
		return dataCursor;
	}

	/**
	 * Copies every row of the table into its own ContentValues. An empty table gives an empty
	 * list.
	 */
	public List<ContentValues> getList(int dbTableId, String[] dbColumns)
	{
		List<ContentValues> lista = new ArrayList<ContentValues>();
		//PERFORM THE QUERY
		Cursor dataCursor = getCursor(dbTableId, dbColumns);
		// moveToFirst returns false on an empty result, so the loop is skipped.
		if(dataCursor.moveToFirst())
		{
			do
			{
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(dataCursor, row);
				lista.add(row);
			}
			while(dataCursor.moveToNext());
		}
		//en cualquier caso cerramos y soltamos el cursor
		if(dataCursor!=null && !dataCursor.isClosed())
		{
			dataCursor.close();
		}
		return lista;
	}

	public Cursor getElemById(int dbTableId, int qryId)
	{
		Cursor dataCursor = this.database.query(
				TABLE_NAMES[dbTableId],									//table queryed
				null,													//columns to be retrieved
				"_id"+"="+String.valueOf(qryId),						//row selection
				null,
				null,													//groupby
				null,													//filter by row groups
				null,													//sorting order
				null													//limit
		);
		// Matches the autoincrement "_id" column, not the "id" column used by getElemByElemId.
		return dataCursor;
	}

	public Cursor getElemByType(int dbTableId, String qryType)
	{
		Cursor dataCursor = this.database.query(
				TABLE_NAMES[dbTableId],									//table queryed
				null,													//columns to be retrieved
				"type"+"="+"?",											//parameterized conditions
				new String[]{String.valueOf(qryType)},
				null,													//groupby
				null,													//filter by row groups
				null,													//sorting order
				null													//limit
		);
		return dataCursor;
	}

	public Cursor getElemByWindowNotyId(int dbTableId, long notyIdValue)
	{
		String notyVal = "type"+"="+"'"+"wndw"+"'";
		// The whole number after "wndw_nid": in the params text must match, so 12 does not
		// match "wndw_nid":125.
		notyVal += " AND "+"params"+" GLOB ?";
		Cursor dataCursor = this.database.query(
				TABLE_NAMES[dbTableId],									//table queryed
				null,													//columns to be retrieved
				notyVal,												//row selection
				new String[]{"*\""+"wndw_nid"+"\":"+notyIdValue+"[,}]*"},
				null,													//groupby
				null,													//filter by row groups
				null,													//sorting order
				null													//limit
		);
		return dataCursor;
	}

	public Cursor getElemByElemId(int dbTableId, long qryElementValue)
	{
		// Matches the "id" column, not the autoincrement "_id".
		Cursor dataCursor = this.database.query(
				TABLE_NAMES[dbTableId],									//table queryed
				null,													//columns to be retrieved
				"id"+"="+qryElementValue,								//row selection
				null,
				null,													//groupby
				null,													//filter by row groups
				null,													//sorting order
				null													//limit
		);
		return dataCursor;
	}

	
	//****************************************** HELPER INNER CLASS ********************************************
	
	public static class DataBaseHelper extends SQLiteOpenHelper 
	{

		/**
		 * Reads the static baseContext at construction time, so setup must assign it first.
		 */
		public DataBaseHelper() {
			super(
					baseContext,	//the context for actions over the database
					DB_NAME, 			//the name of the database to be used
					null, 				//the cursor factory
					DB_VERSION 			//the current version of the bases
					);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Called only when the database file does not exist yet.
			this.create(db);			
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drop must run before create, since the CREATE TABLE statements have no IF NOT EXISTS
			// and would fail on existing tables.
			this.delete(db);
			this.create(db);
		}
		
		//************************************ DEFAULT CRUD ************************************
		
		/**
		 * This method will create the given tables at creation or first call.
		 * @param db			Database that will be used.
		 */
		public void create(SQLiteDatabase db){
			
			//CREATE THE ELEMENTS TABLE IF WAS NOT CREATED BEFORE
			db.execSQL(CMD_CREATE_ELEMENT_TABLE);

			//CREATE THE REFS FIFO TABLE IF WAS NOT CREATED BEFORE
			db.execSQL(CMD_CREATE_REFS_FIFO_TABLE);
		}

		/**
		 * This method drops the tables if they exist.
		 * @param db			Database that will be used.
		 */
		public void delete(SQLiteDatabase db){
			
			//DROP THE ELEMENTS TABLE IF EXISTS
			db.execSQL(CMD_DROP_ELEMENT_TABLE);

			//DROP THE REFS FIFO TABLE IF EXISTS
			db.execSQL(CMD_DROP_REFS_FIFO_TABLE);
		}
	}

}
