/*
 * Turns add, edit and delete choices into actions on one table entry. Add and edit start the
 * activity named by an action string, put the entry id under the bundle key (0 for add), and
 * finish the current screen. Delete removes the row by id.
 */
package ge.dariex.dariex_distribution.popup_menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class PopupMenu_AddEditDelete_Actions
{

	private static Context _context;	
	private String _dbTable;
	private long _id;
	private String _bundleKey;
	
	public PopupMenu_AddEditDelete_Actions(Context context, String dbTable, long entryID, String bundleKey)
	{
		_context = context;
		_dbTable = dbTable;		
		_id = entryID;
		_bundleKey = bundleKey;	
	}
	
	public void onAdd_Clicked(String action)
	{
		Bundle b = new Bundle();  
			   
		b.putLong(_bundleKey, 0);  
				
		Intent i = new Intent(action);  
			   
		i.putExtras(b);  
				
		// _context must be an Activity, since it is cast to one to finish the caller once the new
		// screen is started.
		_context.startActivity(i);
			
		((Activity) _context).finish();	
	}	
	
    public void onEdit_Clicked(String action)
    {
    	Bundle b = new Bundle();  
		   
		b.putLong(_bundleKey, _id);  
			
		Intent i = new Intent(action);  
		   
		i.putExtras(b);  
			
		_context.startActivity(i);					
		
		((Activity) _context).finish();			
    }

    public void onDelete_Clicked()
   	{	
		SQLite_Tools dba = new SQLite_Tools(_context);
		dba.open();					
		dba.deleteEntryByID(_dbTable, _id);					
		dba.close();	   	
   	}
}
