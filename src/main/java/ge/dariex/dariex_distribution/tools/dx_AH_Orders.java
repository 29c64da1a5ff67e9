/*
 * Deletes one sale quote together with its detail lines and attached images inside a single SQLite
 * transaction, and reports success with a toast.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_AH_Orders
{
    public Context  _context;

    public dx_AH_Orders(Context context)
    {
        this._context = context;
    }



    /**
     * Images are matched by the table name "v_SaleQuote" plus the record ID, details by ID-Sale
     * Quote, and the header by _id. An exception goes to the default handler and returns false;
     * because setTransactionSuccessful was never reached, endTransaction in finally rolls back all
     * three deletes.
     */
    public boolean Delete(long ID)
    {
        SQLite_Tools _SQLite_Tools = null;
        try
        {
            _SQLite_Tools = new SQLite_Tools(_context);
            _SQLite_Tools.open();
            _SQLite_Tools.db().beginTransaction();

            String SQLCommand;

            SQLCommand = String.format(
                    "DELETE FROM [Images] WHERE [Table name] = '%1$s' AND [Record ID] = %2$s",
                    "v_SaleQuote",ID);
            _SQLite_Tools.db().execSQL(SQLCommand);

            SQLCommand = String.format(
                    "DELETE FROM [Sale Quote-Details] WHERE [ID-Sale Quote] = %1$s",ID);
            _SQLite_Tools.db().execSQL(SQLCommand);

            SQLCommand =
                    String.format("DELETE FROM [Sale Quote] WHERE [_id] = %1$s",ID);
            _SQLite_Tools.db().execSQL(SQLCommand);


            // This only marks the transaction for commit; the commit itself happens in the finally
            // block's endTransaction, after the toast is shown.
            _SQLite_Tools.db().setTransactionSuccessful();
            dxToast.show(_context, R.string.Warning_OperationSuccessfullyDeleted,
                    Toast.LENGTH_SHORT);
        }
        catch (Exception ex)
        {
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), ex);
            return false;
        }
        finally
        {
            if (_SQLite_Tools != null){_SQLite_Tools.db().endTransaction();_SQLite_Tools.close();}
        }
        return true;
    }



}
