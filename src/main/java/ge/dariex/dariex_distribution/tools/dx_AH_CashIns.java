/*
 * Deletes one row from the Payments table inside a transaction and shows a success toast. Any
 * exception goes to the default uncaught-exception handler and the method returns false.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_AH_CashIns {
	public Context _context;
	
	public dx_AH_CashIns(Context context) {
		_context = context;
	}
	
	public boolean Delete(long ID){
		
		SQLite_Tools _s = null;
		
		try{
			_s = new SQLite_Tools(_context);
			_s.open();
	 		_s.db().beginTransaction();
			
			String SQLCommand = "";
			
			// The numeric ID is formatted straight into the SQL text.
			SQLCommand = String.format("DELETE FROM [Payments] WHERE [_id] = %1$s", ID);
			_s.db().execSQL(SQLCommand);

			_s.db().setTransactionSuccessful();

	        dxToast.show(_context, R.string.Warning_OperationSuccessfullyDeleted, Toast.LENGTH_SHORT);
			

		}catch(Exception ex){
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
			return false;
		}finally{
			// Runs on success and on failure; if setTransactionSuccessful was not reached,
			// endTransaction rolls the delete back.
			if (_s!=null){
				_s.db().endTransaction();
				_s.close();
			}
		}	 	
		return true;
	}	
}
