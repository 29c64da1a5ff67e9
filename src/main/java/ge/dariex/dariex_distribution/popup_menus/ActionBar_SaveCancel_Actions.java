/*
 * Writes one entry to a table when save is clicked: id 0 inserts a new row, and a positive id
 * edits the row with that id. A flag records success. A failed insert shows a toast, a thrown
 * exception shows its text in a dialog, and a flag still true at the end shows a confirmation
 * dialog.
 */
package ge.dariex.dariex_distribution.popup_menus;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.Toasts;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class ActionBar_SaveCancel_Actions
{

	private static Context _context;	
	private String _table;
	private long _id;
	private String[][] _entry;

	SQLite_Tools _db;	
	private boolean _r;
	Toasts _toast = new Toasts();
	
	public ActionBar_SaveCancel_Actions(Context context, String table, long id, String[][] entry)
	{
		_context = context;
		_table = table;		
		_id = id;
		_entry = entry;
	}	
	
	public void onSave_Clicked()
	{
	    SQLite_Tools _db = new SQLite_Tools(_context);
		_db.open();
		
		_r = true;
		
		try
		{
			if(_id == 0)
			{
				long id = _db.insertEntry(_table, _entry);					
				// A negative returned id counts as a failed insert and clears the flag.
				if(id < 0)
				{	
					_toast.Was_Not_Inserted(_context);
					_r = false;
				}
				else
				{						
					_toast.Successfully_Inserted(_context);		
				}
			}
			else if (_id > 0)
			{
				_db.editEntryByID(_table, _id, _entry);
			}
			else
			{
				// A negative id writes nothing and clears the flag, so no dialog appears.
				_r = false;
			}
		} 
		catch (Exception e)
		{
			_r = false;
			
			String error = e.toString();  
        	
        	Dialog d = new Dialog(_context);  
        	
        	d.setTitle(R.string.attention_EE);  
        	
        	TextView tv = new TextView(_context);  
        	
        	tv.setText(error);  
        	
        	d.setContentView(tv);  
        	
        	d.show();  

		}
		finally
		{
			if(_r)
        	{
        		Dialog d = new Dialog(_context);  
	        	
	        	d.setTitle(R.string.short_name);  
	        	
	        	TextView tv = new TextView(_context);  
	        	
	        	tv.setText("Added Successfully!");  
	        	
	        	d.setContentView(tv);  
	        	
	        	d.show();  
        	}
		}
		
		
			
	    // Reached after a caught exception too, so the database is closed on both paths.
	    _db.close();			
	}	
}
