/*
 * Holds the app's connection settings in static fields, loaded from and saved to the single
 * AppParameters row. The constructor must run first, because it stores the context that Get, save
 * and rs_ge_URL use to reach the database and settings. Get copies every column, turning nulls
 * into empty strings, and remembers the row's _id. save writes the fields back, inserting a row
 * while that id is 0.
 */
package ge.dariex.dariex_distribution.settings;

import android.content.Context;
import android.database.Cursor;

import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class s_connection
{
	/**
	 * 0 means no AppParameters row is known, which makes save insert.
	 */
	public static long id;
	public static String webServiceURL;
	public static String webServiceURL_LAN;
	public static String serverName;
	public static String databaseName;
	public static String username;
	public static String password;
	public static String ServerCommandTimeout;
	
	/**
	 * Both flags are saved as the text String.valueOf gives, "true" or "false", and are read back
	 * through dx_tools.getBoolean.
	 */
	public static boolean LAN_Mode;
	public static boolean upload_waybill_directly_from_android;
	
	public static String rs_ge_username;
	public static String rs_ge_password;
	
	/**
	 * Static, so the last constructed instance sets the context for all calls.
	 */
	private static Context _context;

	/**
	 * The revenue service's waybill web service: the Settings row Connections / rs_ge_URL, by
	 * default the service's own address.
	 */
	public static String rs_ge_URL()
	{
		return dx_tools.GetSettings(_context, "Connections", "rs_ge_URL", "https://services.rs.ge/WayBillService/WayBillService.asmx");
	}
	
	public s_connection(Context context)
	{
		_context = context;		
	}
	
	public static void Get()
	{
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
  	   	_SQLite_Tools.open();
  	   	
  	   	
		// LIMIT 1 makes the loop below run at most once.
		String SQLCommand = String.format("SELECT * FROM [AppParameters] LIMIT 1");		
		// Reset before reading, so an empty table leaves id at 0 while the string fields keep
		// their previous values.
		id = 0;
		
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		
		if (c != null)
		{
			if (c.moveToFirst())
			{
				do
				{
					webServiceURL = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "webServiceURL")), "").toString();
					webServiceURL_LAN = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "webServiceURL_LAN")), "").toString();
					serverName = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "serverName")), "").toString();
					databaseName = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "databaseName")), "").toString();
					username = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "username")), "").toString();
					password = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "password")), "").toString();
					ServerCommandTimeout = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "ServerCommandTimeout")), "").toString();	
					
					rs_ge_username = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "rs_ge_username")), "").toString();	
					rs_ge_password = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "rs_ge_password")), "").toString();
					LAN_Mode = dx_tools.getBoolean(c, "LAN_Mode");
					upload_waybill_directly_from_android = dx_tools.getBoolean(c, "upload_waybill_directly_from_android");
		        	
					// The _id column is read as text and parsed, so a non-numeric value would
					// throw NumberFormatException here.
					id = Long.valueOf(c.getString(dx_tools.getColumnIndex(c, "_id"))); 
				}
				while (c.moveToNext());
			}
			c.close();			
		}	
		_SQLite_Tools.close();
	}
	
	public static void save()
	{
		SQLite_Tools db = null;
		
		try
		{
			db = new SQLite_Tools(_context);
			db.open();
			
			String[][] _Entries = new String[][]
			{
				{"[webServiceURL]", webServiceURL},
				{"[webServiceURL_LAN]", webServiceURL_LAN},
				{"[serverName]", serverName},
				{"[databaseName]", databaseName}, 
				{"[username]", username},  
				{"[password]", password},
				{"[ServerCommandTimeout]", ServerCommandTimeout},
				{"[LAN_Mode]", String.valueOf(LAN_Mode)},
				{"[rs_ge_username]", rs_ge_username},
				{"[rs_ge_password]", rs_ge_password},
				{"[upload_waybill_directly_from_android]", String.valueOf(upload_waybill_directly_from_android)}
			};						
			
			// A new database has no AppParameters row yet: the first save makes it.
			if (id == 0)
				id = db.insertEntry("[AppParameters]", _Entries);
			else
				db.editEntryByID("[AppParameters]", id, _Entries);
			
		} 
		catch (Exception ex) 
		{
			// Errors go to the default uncaught-exception handler instead of being rethrown here.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),ex);
		}
		finally
		{
			// db stays null when creating SQLite_Tools threw, so only a helper that was actually
			// created is closed.
			if(db != null)
				db.close();
		}
	}
}
