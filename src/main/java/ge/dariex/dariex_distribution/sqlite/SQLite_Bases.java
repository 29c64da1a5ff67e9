/*
 * Keeps a small registry database, bases.db, whose Bases table lists data database files and flags
 * which one is active. Constructing a SQLite_Bases opens it for writing, and the nested helper
 * creates the table on first use. GetCurrent_db picks the active row and seeds a default row when
 * the table is empty. It publishes that row's file name in dx_current.DB_NAME, where
 * SQLite_Tools.open later reads it. SetCurrent_db moves the active flag to another row, and both
 * methods write through insertEntry and editEntryByID.
 */
package ge.dariex.dariex_distribution.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class SQLite_Bases {
	private static Context context;	
	public static String DB_NAME = "bases.db";
    private static String sqlStatement;
    private SQLiteDatabase _db;
    private BasesDB_Helper _DB;
    /**
     * Raising this above the version stored in bases.db makes SQLiteOpenHelper call onUpgrade on
     * the next open.
     */
    private static final int DB_VERSION = 1;
	
	
	public SQLite_Bases(Context c) {
		context = c;
	    _DB = new BasesDB_Helper(c);
	    // Opening for writing runs onCreate the first time bases.db does not exist, so the Bases
	    // table is there before any method below queries it.
	    _db = _DB.getWritableDatabase();
	}
	
	public SQLiteDatabase db(){
		return _db;
	}
	
	
	
	public void SetCurrent_db(long ID) {	 	    	 
	   	     //Remove active db from others 
             Cursor c = _db.rawQuery("SELECT _id, last_active FROM Bases WHERE IFNULL(last_active,0) != 0", null);       	        	
        	 if (c.moveToFirst()) 
        	 {
        	    do {   
        	    	long old_id = c.getInt(dx_tools.getColumnIndex(c, "_id"));
        	        String[][] _Entries = { { "[last_active]", "0" } };
        	        // Each flagged row is cleared by its own update; after the final update, at
        	        // most the row with ID carries the flag. An ID of 0 or below is refused by
        	        // editEntryByID, which leaves no row active.
        	        editEntryByID("[Bases]", old_id, _Entries);             	    	    
        	       } 
        	    while (c.moveToNext());
        	 }
        	 c.close();
        	//set active db
        	String[][] _Entries = { { "[last_active]", "1" } };
	        editEntryByID("[Bases]", ID, _Entries);             	    	    
	}
	
 
	 /**
	  * Returns the _id of the row chosen as current and sets dx_current.DB_NAME to its file_name.
	  * An empty table gets a default row inserted and returned. Otherwise the first flagged row
	  * wins, or else the first row; 0 means no row was read.
	  */
	 public long GetCurrent_db() {
         Cursor c = _db.rawQuery("SELECT name, file_name, last_active FROM Bases", null);
         long return_id = 0;
  	     //if Bases table is empty
	     if (c.getCount() <= 0)
	     {
	       c.close();	 	    	
  	 	   //Initialize current DB
           String[][] _Entries = { { "[name]", "" },
	    		                   { "[file_name]", "dx_Distribution.db" },
		    					   { "[last_active]", "1" }
	            					            };
	   	   return_id = insertEntry("[Bases]", _Entries);
	       dx_current.DB_NAME = "dx_Distribution.db";
	     }
	     else 
	     {
	 	   c.close();	
	       //getting last active db
           c = _db.rawQuery("SELECT _id, name, file_name, last_active FROM Bases WHERE last_active != 0 LIMIT 1", null);
	  	    
	       if (c.getCount() <= 0)
		     {
		       c.close();	
	           // Used when rows exist but none is flagged; the first row becomes current without
	           // its flag being set.
	           c = _db.rawQuery("SELECT _id, name, file_name, last_active FROM Bases LIMIT 1", null);
		       if (c != null)		 
		       if (c.moveToFirst()) {
	    	    	 dx_current.DB_NAME = c.getString(dx_tools.getColumnIndex(c, "file_name"));
	     	    	 return_id = c.getLong(dx_tools.getColumnIndex(c, "_id"));	  
		       }
		     }
		     else 
		     {
			   if (c != null)		 
		       if (c.moveToFirst()) {
	    	    	 dx_current.DB_NAME = c.getString(dx_tools.getColumnIndex(c, "file_name"));
	     	    	 return_id = c.getLong(dx_tools.getColumnIndex(c, "_id"));	  		
		       }
		     }
		     c.close();
	     }
	     return return_id;
	 }
	 
	//------------------------- Insert entry --------------------------------------------------------
	 public long insertEntry(String table, String[][] entry) {
	        long k = -1;
	        ContentValues cv = new ContentValues();
	        
	        for (int i = 0; i < entry.length; i++) {
	            if (entry[i][1] != null && !"".equals(entry[i][1]))
	            	cv.put(entry[i][0], entry[i][1]);
	        }
	        k = _db.insertOrThrow(table, null, cv);
	        return k;
	 }

	 //------------------------------------  Edit Entry by ID  --------------------------------------------
		 public boolean editEntryByID(String table, long id, String[][] entry) {
		        // _where must look this: For example, "_id = '20' "	
			    String _where = "";
		        boolean r = true;
		        
		        // Ids of 0 or below return false without touching the table.
		        if(id > 0) {
		        _where = "_id = '" + id + "'" ;	 		            		        		            	    
		        ContentValues cv = new ContentValues();
		        	for (int i = 0; i < entry.length; i++) {
		            cv.put(entry[i][0], entry[i][1]);	            
		        }
			    // True when at least one row has that _id; unlike insertEntry, null values are
			    // written as NULL.
			    if (_db.update(table, cv, _where, null) != 0) r = true;
			    else r = false;
		       } else
		       {
		        r = false;
		       }
		      return r;
		    }

	
    //------------------------------------------- Database classes --------------------------------------------------
    public static class BasesDB_Helper extends SQLiteOpenHelper {
        	private Context c;

        	public BasesDB_Helper(Context context) {
		    	super(context, DB_NAME, null, DB_VERSION);		    
		    	c=context;
	    	}

        	@Override
        	public void onCreate(SQLiteDatabase db) {
        	 try {

                 sqlStatement = "CREATE TABLE Bases (" +
   			    "[_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
   			    " name TEXT, " +
   			    " file_name TEXT," +
   			    " last_active BOOLEAN, " +
   			    " comment TEXT)";
   	             db.execSQL(sqlStatement); 
	     	           
              } 
          	     catch (SQLException e) {
             		// A failed CREATE is only shown to the user as a toast and is not rethrown.
             		Toast.makeText(c, " " + e,
              				Toast.LENGTH_LONG).show();
              } 
        	}

        	@Override
        	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	            for (int i = (oldVersion + 1); i <= newVersion; i++) {
	            }
	        }

               	  /**
               	   * Runs one statement and passes any exception to the thread's default uncaught
               	   * exception handler instead of throwing it to the caller.
               	   */
               	  private void runSQL(SQLiteDatabase db, String sqlStatement) {
		          try {  
		            db.execSQL(sqlStatement);
		          } catch (Exception ex) {
		          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);  
		          }
	          } // end runSQL
        }     
}
