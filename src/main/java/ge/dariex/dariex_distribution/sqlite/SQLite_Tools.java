/*
 * Wraps one writable SQLite database, chosen from dx_current.DB_NAME when open is called, with
 * table-generic helpers. They insert, update and delete rows and read them back as cursors or as
 * text joined by spaces and newlines. open must run before any other instance method, since it
 * creates the helper and the _db handle they all use. Row filters come from formWhere, which turns
 * a column-to-values array into an AND of OR groups, or are built as _id = 'n' for single rows;
 * each goes into the static _where. Most failures surface as toasts, and exportDB and importDB
 * copy database files byte for byte.
 */
package ge.dariex.dariex_distribution.sqlite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.tools.dx_current;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class SQLite_Tools {
	public String DB_NAME;
	/**
	 * Static, so each new SQLite_Tools replaces the context used by every instance for toasts, the
	 * helper and dbRefresh.
	 */
	private static Context _context;
	/**
	 * Holds the filter of the call in progress; each method that uses it assigns it first, and all
	 * instances share it.
	 */
	private static String _where;
    private SQLiteDatabase _db;
	  SQLite_OpenHelper.DB_Helper _DB_Helper;
	
	public SQLite_Tools(Context c) {
     _context = c;		 
	}
	
	public SQLiteDatabase db() {
		return _db;
	}	
	
	public SQLite_Tools open() {
		if (_context == null) throw new RuntimeException(
		"SQLite_Tools open _context is null!");
		// The name is copied at open time, so the database opened is the one
		// SQLite_Bases.GetCurrent_db last published. A later change to dx_current.DB_NAME takes
		// effect only on the next open.
		DB_NAME = dx_current.DB_NAME;
		_DB_Helper = new SQLite_OpenHelper.DB_Helper(_context, DB_NAME);
	    _db = _DB_Helper.getWritableDatabase();		
		return this;
	}
	
	
    public void close() {
		// Reassigns _db from the helper before closing it, so afterwards _db holds the handle that
		// close has just shut.
		_db = _DB_Helper.getWritableDatabase();
        _DB_Helper.close();
    }	
	
    public void getDBTableNames() {  
 	    Cursor c = _db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);     
 	   
 	    // iterate over tables
 	    if (c .moveToFirst()) {        
 	        while ( !c.isAfterLast() ) {
 	           // One long toast per table name, including SQLite's own sqlite_sequence table once
 	           // any table uses AUTOINCREMENT.
 	           Toast.makeText(_context, "Table Name=> "+c.getString(0), Toast.LENGTH_LONG).show();
 	           
 	            c.moveToNext();
 	        }
 	    }
 	    c .close();
 	}

    public String[] getDBTableColumns(String tableName) {  
	    // Only the column names are read; SQLite supplies them from the statement even when the
	    // table has no rows.
	    Cursor c = _db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);     
	    String[] r = c.getColumnNames();
	 	c .close();
	return r;
	}		

	
	//------------------------- Insert entry --------------------------------------------------------
	 public long insertEntry(String table, String[][] entry) {
	        // Pairs whose value is null or empty are skipped, so those columns keep their
	        // defaults. Returns the new row id; insertOrThrow throws SQLException on failure.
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
	        boolean r = true;
	        
	        // An id of 0 or below shows the invalid-selection toast and returns false without an
	        // update.
	        if(id > 0) {
	        _where = "_id = '" + id + "'" ;	 		            		        		            	    
	        ContentValues cv = new ContentValues();
	        	for (int i = 0; i < entry.length; i++) {
	            cv.put(entry[i][0], entry[i][1]);	            
	        }
		    // False when no row has that _id; null values in entry are written as NULL.
		    if (_db.update(table, cv, _where, null) != 0) r = true;
		    else r = false;
	       } else
	       {
	    	Toast.makeText(_context, R.string.invalid_selection_EE, Toast.LENGTH_LONG).show();
	        r = false;
	       }
	      return r;
	    }
	//------------------------------------   Edit Entries Selected   --------------------------------------------------------
	    public boolean editEntries(String table, String[][][] selection, String[][] entry) {
        // _where must look this: For example, "(b = '19' OR b = '21') AND (c = '10' )"	   
		   boolean r = true;
		   
	       // Same update as editEntryByID, but over every row that matches the formWhere filter.
	       // For example, {{{"b"},{"19","21"}}} updates the rows where b is 19 or 21.
	       _where = formWhere(selection);
	       if (_where != "") {
	        ContentValues cv = new ContentValues();
	        	for (int i = 0; i < entry.length; i++) {
	            cv.put(entry[i][0], entry[i][1]);            	           	          
	        }
		    if (_db.update(table, cv, _where, null) != 0) r = true;
		    else r = false;
	       } else
	       {
	    	Toast.makeText(_context, R.string.invalid_selection_EE, Toast.LENGTH_LONG).show();
	        r = false;
	       }
	      return r;
	    }	

	//------------------------------------  Delete Entry by ID --------------------------------------------
	    public boolean deleteEntryByID(String table, long id) {
	    	// _where must look this: For example, "_id = '20' "   
	    	 Boolean r;
		    _where = "_id = '" + id + "'";
		    // performs the query
			Cursor c = _db.query(true, table, null, _where, null, null,null, null, null); 
	    	if (c != null) 
	    	{   _db.delete(table, _where, null);
	    	   r = true;
	    	}
	    	else {
	    	   Toast.makeText(_context, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();
	    	   r = false;
	    	}
	    	c.close();
	        return r;
	    }
	    
	    
	   //------------------------------------  Delete Selected Entries --------------------------------------------
	    public boolean deleteSelectedEntries(String table, String[][][] selection) {
	    // selection must look this: For example, "String[][][] selection = {{{"_id"},{"20","21"}}, 
   		//                                                               {{"Nomenclature_ID"},{"10",null,"8"}}} "	
		     Boolean r;
	    	 // Reads every column of the matching rows and deletes them one _id at a time. The
	    	 // table therefore needs an _id column, and each row costs one query and one delete.
	    	 Cursor c = getSelectedEntries(table, selection, null, null);
	    	 
	    	 if (c != null) 
	    	 {  r = true;
	    	    if ( c.moveToFirst() )
	    	        {   do {

                            deleteEntryByID(table, c.getLong(
                            		                        c.getColumnIndexOrThrow("_id") ) 
                            		                        );             	    	    
	    	            	} 
	    	            	while (c.moveToNext());
	    	       }	    		
	    	 }
	    	else {
	    		Toast.makeText(_context, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();
	    	    r = false;
	    	}
	        c.close();
	        return r;
	    }
	    
	     //------------------------------------  Delete All Entries --------------------------------------------
	    	    public void deleteAllEntries(String table) {
	    		     // Same per-row loop as deleteSelectedEntries, over the whole table.
	    		     Cursor c = getAllEntries(table, null, null); 
	    		     
	    		     if ( c.moveToFirst() )
	    		        {   do {

	                           deleteEntryByID(table, c.getLong(
	                           		                        c.getColumnIndexOrThrow("_id") ) 
	                           		                       );             	    	    
	    		            	} 
	    		            	while (c.moveToNext());
	    		        }
	    		     c.close();
	    	 }	    
	    
   //------------------------------------  Get Entry by ID  --------------------------------------------
	    public Cursor getEntryByID(String table, long id, String[] columns) {
    //Columns must look this: For example, "[code], [name], [comment] "	
   	    Cursor c = null;
       // Returns a cursor positioned on the first matching row, or null when id is 0 or below; the
       // caller must close it.
       if(id > 0) {
	   _where = "_id = '" + id + "'" ;	    	    	
	   // performs the query
		  c = _db.query(true, table, columns, _where, null, null,null, null, null); 
   	    if (c != null) 
   	      {
   	          c.moveToFirst();
   	      }
         else {
   	    	 Toast.makeText(_context, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();
   	       }
      } else
      {
   	    Toast.makeText(_context, R.string.invalid_selection_EE, Toast.LENGTH_LONG).show();
       }
       return c; 
   }	    	    
	    
	//------------------------------------  Get Selected Entries --------------------------------------------------------
	    public Cursor getSelectedEntries(String table, String[][][] selection, String[] columns, String limit) {
	    // selection must look this: For example, "String[][][] selection = {{{"a"},{"23",null,"28"}}, 
   		//                                                               {{"b"},{"19","21"}},
   		//                                                               {{"c"},{"10"}}} "
   	     Cursor c = null;
         // A rejected filter gives a toast and null. Otherwise the DISTINCT query returns a cursor
         // already on its first row, with limit capping the row count.
         _where = formWhere(selection);
   	     if (_where != "") {
   	    	   		    	    	    	
   	    	// performs the query
   	    	  c = _db.query(true, table, columns, _where, null, null,null, null, limit); 
   	    	if (c != null) 
   	    	{
   	    		c.moveToFirst();
   	    	}
   	    	else {
   	    		Toast.makeText(_context, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();
   	    	}
   	    } else
   	    {
   	    	Toast.makeText(_context, R.string.invalid_selection_EE, Toast.LENGTH_LONG).show();
   	    	c = null;
   	    }	      
   	    return c;
	    }
	    
	    //------------------------------------  Get All Entries --------------------------------------------
	    public Cursor getAllEntries(String table, String[] columns, String limit) {    	    	    	
	    // performs the query
	    	Cursor c = _db.query(true, table, null, null, null, null,null, null, limit); 
	    	if (c != null) 
	    	{
	    		c.moveToFirst();
	    	}
	    	else {
	    		Toast.makeText(_context, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();
	    	}
	    return c;
	    }
	    
// 	----------------------------------------------------------------------------------------------------
	    public List<String> getTableAllData(String table) 
		{  
	    	// collects the fourth column of every row
	    	List<String> _list = new ArrayList<String>();	    	
	    	// There is no ORDER BY, so rows come back in the order SQLite scans them; the table
	    	// needs at least four columns for getString(3).
	    	Cursor c = _db.query(true, table, null, null, null, null,null, null, null); 
	    	
	    	// iterate 
	    	if ( c .moveToFirst() ) 
	    	{   	    		
	    	    do { 	    	    	
	    	    	_list.add(c.getString(3)); 	    	    	    	  
	    	    
	    	} while (c.moveToNext());
	    	
	    	}
	    	c.close();
	        return _list;
	    }	    
	    
	  //------------------------------------  Get Entry Data --------------------------------------------
	    public String getEntryDataByID(String table, long id, String[] columns) {    	    	    	
	    // columns must look this: For example, "[_id], [date],[code] "   		
	    String r = "";
	    // Each name in columns must carry one wrapping character on each side, which substring
	    // strips, so "[code]" looks up code. Values are joined by a space and rows by a newline. A
	    // NULL value appears as the text null.
	    int i = 0;
	    // With columns {"[date]","[code]"} and one matching row, the result reads like "d1 c1".
	    // With no match, moveToFirst fails and isAfterLast is true at once, so r stays empty.
	    _where = "_id = '" + id + "'";    		       
	    Cursor c = _db.query(true, table, columns, _where, null, null,null, null, null); 
	    if (c != null) 
	    {
	    	c.moveToFirst();	    	
	    	 c.moveToFirst();	    	 
	    	 while (!c.isAfterLast())
	    	    { i++;	    		 
	    		 if (i>1) r += "\n";
	    		 for (int j=0; j<columns.length;j++) 
	    		 { 
	    			 if (j==0) { r += c.getString(c.getColumnIndex(columns[j].substring(1,columns[j].length()-1))); }
	    			 else r += " " + c.getString(c.getColumnIndex(columns[j].substring(1,columns[j].length()-1)));
	    		 }	    		 
	    		 c.moveToNext();
	    	    }
	    }
	    else {
	    	 Toast.makeText(_context, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();
	     }
	    c.close();    return r;
	    }
	    
	    //------------------------------------  Get Selected Entries Data --------------------------------------------------------
	    public String getSelectedEntriesData(String table, String[][][] selection, String[] columns, String limit) {
	    // columns and selection must look this: For example, " String[] columns = {"[date]", "[code]", "[size]"} ",
   		//                                                    "String[][][] selection = {{{"a"},{"23",null,"28"}}, 
   		//                                                                              {{"b"},{"19","21"}},
   		//                                                                              {{"c"},{"10"}}} "
  	    // limit may be null
	    String r = "";
	    int i = 0;
   	    Cursor c = null;
         // Returns null rather than an empty string when the filter is rejected, so callers can
         // tell that case from a match with no rows. Two matching rows with columns
         // {"[date]","[code]"} give "d1 c1\nd2 c2".
         _where = formWhere(selection);
   	     if (_where != "") {
   	    	   		    	    	    	
   	    	// performs the query
   	    	  c = _db.query(true, table, columns, _where, null, null,null, null, limit); 
   	    	if (c != null) 
   	    	{
   	    		c.moveToFirst();
   	    	 c.moveToFirst();	    	 
   	    	 while (!c.isAfterLast())
   	    	    { i++;	    		 
   	    		 if (i>1) r += "\n";
   	    		 for (int j=0; j<columns.length;j++) 
   	    		 { 
   	    			 if (j==0) { r += c.getString(c.getColumnIndex(columns[j].substring(1,columns[j].length()-1))).toString(); }
   	    			 else r += " " + c.getString(c.getColumnIndex(columns[j].substring(1,columns[j].length()-1))).toString();
   	    		 }
   	    		 c.moveToNext();
   	    	    }
   	    	}
   	    	else {
   	    		Toast.makeText(_context, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();
   	    	}
   	    	c.close();   	    
   	    } else
   	    {
   	    	Toast.makeText(_context, R.string.invalid_selection_EE, Toast.LENGTH_LONG).show();
   	    	r = null;
   	    } 	    	
	    return r;
	    }
	    
	  //------------------------------------  Get All Entries Data --------------------------------------------
	    public String getAllEntriesData(String table, String[] columns, String limit) {  
   		//Columns must look this: For example, "[_id], [date], [code], [comment] "
	    String r = "";
	    int i = 0;
	    // performs the query
	    	Cursor c = _db.query(true, table, columns, null, null, null,null, null, limit); 
	    	if (c != null) 
	    	{
	    		c.moveToFirst();	    	
	    	 c.moveToFirst();	    	 
	    	 while (!c.isAfterLast())
	    	    { i++;	    		 
	    		 if (i>1) r += "\n";
	    		 for (int j=0; j<columns.length;j++) 
	    		 { 
	    			 if (j==0) { r += c.getString(c.getColumnIndex(columns[j].substring(1,columns[j].length()-1))).toString(); }
	    			 else r += " " + c.getString(c.getColumnIndex(columns[j].substring(1,columns[j].length()-1))).toString();
	    		 }
	    		 c.moveToNext();
	    	    }
	    	}
	    	else {
	    		Toast.makeText(_context, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();
	    	}
	    	c.close();	    return r;
	    }	    
	//------------------------------------  Get Entry value by column Name  --------------------------------------------
	    public String getEntryValue(String table, long id, String column, String[] columns) {
	    // column must look this: For example, "code "	
	    // columns must look this: For example, "[code], [name], [comment] "	    
	    String r = null;
   	    // column is a bare name, while columns uses the bracketed form. Reads the first matching
   	    // row. With no match, returns null.
   	    Cursor c = null;
	    _where = "_id = '" + id + "'"; 
	    
	    // performs the query
	    	 c = _db.query(true, table, columns, _where, null, null,null, null, null); 
	    	if (c != null) 
	    	{
	    		// column must be one of the queried columns for getColumnIndex to find it.
	    		if (c.moveToFirst())
	    		r = c.getString(c.getColumnIndex(column));
	    	}
	       c.close();
	    return r;
	    }
	    
	    

	//---------------------------------- Form WHERE ----------------------------------------------------------     
	    public String formWhere(String[][][] selection) {
	    // selection must look this: For example, "String[][][] selection = {{{"a"},{"23",null,"28"}}, 
  		//                                                               {{"b"},{"19","21"}},
  		//                                                               {{"c"},{"10"}}} "	 
	    
   	     // _where must look this: For example, "(a = '23' OR a IS NULL OR a = '28') AND (b = '19' OR b = '21') AND (c = '10' )"	    
	     // columnName = selection[i][0][0]
	     // ColumnValue = selection[i][1][j]	
	    _where = "";	    
   	    
        	// Groups are joined with AND and the values within a group with OR; null or empty
        	// values become IS NULL, and single quotes in values are doubled. For example,
        	// {{{"a"},{"23",null}},{{"b"},{"O'K"}}} gives "(a = '23' OR a IS NULL) AND (b = 'O''K'
        	// )". Column names are inserted as given.
        	if (selection.length > 0)
   		  {    	
        	 for (int i = 0; i < selection.length; i++) 
        	 {
        		if (i==0) {_where += "("; }
        		else {_where  += ") AND (";}
    	        for (int j = 0; j < selection[i][1].length; j++) 
    	        {
    	            if (j==0)
    	            {
    	               if (selection[i][1][j] != null && !"".equals(selection[i][1][j])) 
    		              { _where  += selection[i][0][0] + " = '" + selection[i][1][j].replace("'", "''") + "'"; }
    	               else { _where  += selection[i][0][0] + " IS NULL"; }
    	            }
    	            else   
    	            {
    	               if (selection[i][1][j] != null && !"".equals(selection[i][1][j])) 
    		              { _where  += " OR " + selection[i][0][0] + " = '" + selection[i][1][j].replace("'", "''") + "'"; }
    	               else { _where  += " OR " + selection[i][0][0] + " IS NULL"; }
    	            }
    	        }
        	 }
       	   _where  += " )";  		          
   		  }
        	else if (selection.length == 0)
        	{
	    	 // An empty selection yields null, which the query, update and delete methods treat as
	    	 // no WHERE clause, so the callers' != "" checks let it through and they act on the
	    	 // whole table.
	    	 _where = null;
	          }
	     else _where = "";
        	return _where;
	    }	    	    
	//------------------------------------------------------------------------------------------------
	        
	//------------------------------------------  Refresh ListView  -----------------------------------------------------------  
	        public void dbRefresh(int layoutRes, int listViewRes, String dbTable, String[] fromTableColumns, int[] toViewIDs) {	    			     
    		     // Get all of the rows from the database and create the item cursor
	    		 Cursor c = getAllEntries(dbTable, fromTableColumns, null); 
	    		 if (c != null) {
	    			// Let the Activity to manage the cursor lifecycle for us 
	    		 Activity myActivity = (Activity) _context;
	    		 myActivity.startManagingCursor(c);
	             
	    		 // Now create a simple cursor adapter and set it to display
	    		 SimpleCursorAdapter myCursorAdapter  =
	    				              new SimpleCursorAdapter(_context, 
	    								                      layoutRes, 
	    								                      c, 
	    								                      fromTableColumns, 
	    								                      toViewIDs);
	    					
	    		 //Find the ListView resource 
	    		 ListView myList = (ListView) myActivity.findViewById(listViewRes);
	    					
	    		 // set the adapter for the list view
	    		 myList.setAdapter(myCursorAdapter);		 		    	    
	   	        }
	   	    else
	   	       {
		        Toast.makeText(_context, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();	      	    	
	   	       }	    		 
	        }	    
	//---------------------------------------------------------------------------------------------------	        
		    
	//------------------------------------------  Get Sqlite DB version  -----------------------------------------------------------
            public String GetSqliteVersion() {
 	           // sqlite_version() returns a single row, so the loop appends one value: the version
 	           // of the SQLite library on the device.
 	           Cursor c = _db.rawQuery("select sqlite_version() AS sqlite_version",null);
 	           String sqliteVersion = "";
 	           while(c.moveToNext()){
 	    	            sqliteVersion+=c.getString(0);
 	            	    }
 	           c.close();
 	               return sqliteVersion;
 	      }
//------------------------------------------ End getSqliteVersion ---------------------------------------------------    	
//--------------------------------------------------------------------------------------------------------------------------	        
	        	        	        	        	        
	//------------------------------------------ exportDB ---------------------------------------------------------------------	       
            public static void exportDB(Context _context, String source_file_name, String destination_file_path, String destination_file_name) {	    	    
	    	      // Copies the app database named source_file_name to
	    	      // destination_file_path/destination_file_name. The copy runs only when external
	    	      // storage reports writable; otherwise the method returns with no toast.
	    	      try {
	              File sd = Environment.getExternalStorageDirectory();
	              File data = Environment.getDataDirectory();
	              String currentDBPath;
                  
	              if (sd.canWrite()) {
	                 // currentDB path
	            	currentDBPath = "//data//ge.dariex.dariex_distribution//databases//" + source_file_name; 
	                // The file of that name where Android keeps the app's databases.
	                File currentDB = _context.getDatabasePath(source_file_name);
	                
	                // backupDB path
	                File backupDB = new File(destination_file_path, destination_file_name);
                   	                  
	                FileChannel src = new FileInputStream(currentDB).getChannel();
	                try {
	                FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                try {
		            // transferFrom copies src.size() bytes from position 0. The nested finally
		            // blocks close the output channel and then the input channel even if the copy
		            // throws.
		            dst.transferFrom(src, 0, src.size()); 
	                } finally {
	                dst.close(); 
	                }
	                } finally {
	                src.close();
	                }
        	                
                dxToast.show(_context, _context.getResources().getString(R.string.backup_successfully_completed), Toast.LENGTH_SHORT);
	             }
	    	   	      }
	    	      catch (Exception ex) {
	                // Any failure, such as a missing source file, goes to the thread's default
	                // uncaught exception handler instead of back to the caller.
	                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);  
	    	      }
           }	        
	   
	//------------------------------  end exportDB ---------------------------------------------------------------------------------	        
	        
	
	//------------------------------------------ importDB ---------------------------------------------------------------------	       
            public static void importDB(Context _context, String source_file_name, String backup_db_filename) {	    	    
	    	      // The reverse of exportDB: backup_db_filename is taken as a full path and copied
	    	      // over the app database named source_file_name. In this method backupDB is the
	    	      // write target and currentDB is the source.
	    	      try {
	              File sd = Environment.getExternalStorageDirectory();
	              File data = Environment.getDataDirectory();
	              String currentDBPath;
	              String backupDBPath;
                  
	              if (sd.canWrite()) {
	                 // currentDB path
	            	currentDBPath = "//data//ge.dariex.dariex_distribution//databases//" + source_file_name; 
	                File backupDB = _context.getDatabasePath(source_file_name);
	                
	                // backupDB path
	                backupDBPath = backup_db_filename; 
                    File currentDB = new File(backupDBPath);
                   	                  
	                FileChannel src = new FileInputStream(currentDB).getChannel();
	                try {
	                FileChannel dst = new FileOutputStream(backupDB).getChannel();
	                try {
		            // The database file is overwritten in place, and the success toast appears
		            // only after both channels have closed.
		            dst.transferFrom(src, 0, src.size()); 
	                } finally {
	                dst.close(); 
	                }
	                } finally {
	                src.close();
	                }
        	                
                dxToast.show(_context, _context.getResources().getString(R.string.restore_successfully_completed), Toast.LENGTH_SHORT);
	             }
	    	   	      }
	    	      catch (Exception ex) {
	                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);  
	    	      }
           }	        
	   
	//------------------------------  end importDB ---------------------------------------------------------------------------------	        
	        	        	    
	}
