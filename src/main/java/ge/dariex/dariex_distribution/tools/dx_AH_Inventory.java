/*
 * Deletes one inventory document in a single transaction: its detail rows first, then the header
 * row, so both deletes are kept or neither is. Failures go to the default uncaught-exception
 * handler and make the method return false.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_AH_Inventory {
	public Context _context;
	
	public dx_AH_Inventory(Context context) {
		_context = context;
	}
	
	public boolean Delete(long ID){
		
		SQLite_Tools _s = null;
		
		try{
			_s = new SQLite_Tools(_context);
			_s.open();
	 		_s.db().beginTransaction();
			
			String SQLCommand = "";

			// Detail rows are linked to the header through [ID-Inventory], which holds the
			// header's _id.
			SQLCommand = String.format("DELETE FROM [Inventory-Details] WHERE [ID-Inventory] = %1$s", ID);
			_s.db().execSQL(SQLCommand);

			SQLCommand = String.format("DELETE FROM [Inventory] WHERE [_id] = %1$s", ID);
			_s.db().execSQL(SQLCommand);

			_s.db().setTransactionSuccessful();

	        dxToast.show(_context, R.string.Warning_OperationSuccessfullyDeleted, Toast.LENGTH_SHORT);
			

		}catch(Exception ex){
			// The finally block still runs after this return and rolls the transaction back.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
			return false;
		}finally{
			if (_s!=null){
				_s.db().endTransaction();
				_s.close();
			}
		}	 	
		return true;
	}	
}
