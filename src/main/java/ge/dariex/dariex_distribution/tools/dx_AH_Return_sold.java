/*
 * Deletes one return-sold operation together with its linked payments, detail lines and
 * invoice-report rows in a single SQLite transaction, shows a toast on success and reports the
 * outcome as a boolean.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_AH_Return_sold
{
    public Context _context;

    public dx_AH_Return_sold(Context c)
    {
       this._context =  c;
       
    }


    public boolean Delete( long ID )
 {
     boolean result = false;
     SQLite_Tools db = null;
     try
     {

         db = new SQLite_Tools(this._context);
         db.open();
         db.db().beginTransaction();
         // Delete Payments according to return sold operation

         String SQLCommand = String.format("DELETE FROM Payments WHERE _id IN (SELECT [ID-Payments] FROM [Return sold] WHERE _id = %1$s)",ID );
         db.db().execSQL(SQLCommand);

         // Delete Return sold details
         SQLCommand = String.format("DELETE FROM [Return sold-Details] WHERE [ID-Return sold] = %1$s",ID );
         db.db().execSQL(SQLCommand);

         // Delete info from [Invoice report info]
         SQLCommand = String.format(
                 "DELETE FROM [Invoice report info] WHERE [ID-Return sold] = %1$s",
                 ID);
         db.db().execSQL(SQLCommand);

         // Delete Return sold
         SQLCommand = String.format("DELETE FROM [Return sold] WHERE [_id] = %1$s",ID);
         db.db().execSQL(SQLCommand);

         db.db().setTransactionSuccessful();
         // The toast appears only after all four deletes succeed.
         dxToast.show(_context,R.string.Warning_OperationSuccessfullyDeleted, Toast.LENGTH_SHORT);
         result = true;
     }
     catch (Exception ex)
     {
         // The transaction is not marked successful on this path, so endTransaction in finally
         // rolls back all four deletes.
         Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
         result = false;
     }
     finally
     {
         if ( db != null)
         {
             db.db().endTransaction();
             db.close(); db = null;
         }
     }

     return result;
 }


}
