/*
 * Deletes one sale and the records tied to it inside a single SQLite transaction, then tells the
 * user with a toast. Delete opens its own SQLite_Tools and runs the deletes in dependency order.
 * In finally it ends the transaction and closes the helper, so a failure before
 * setTransactionSuccessful rolls the deletes back.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.bo.Photos;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_AH_Sales {
    public Context _context;
    public dx_AH_Sales(Context context) {
        this._context = context;
    }
    /**
     * Returns true once every step has run. On any exception it returns false and passes the
     * exception to the thread's default uncaught handler instead of throwing it.
     */
    public boolean Delete(long ID) {
        boolean Result = true;
        SQLite_Tools _SQLite_Tools = null;
        try {
            _SQLite_Tools = new SQLite_Tools(_context);
            _SQLite_Tools.open();
            _SQLite_Tools.db().beginTransaction();
            String SQLCommand;

            // Must run before the Sale row is deleted, because the subquery finds the payments
            // through that row's [ID-Payments].
            SQLCommand = String.format("DELETE FROM Payments WHERE _id IN (SELECT [ID-Payments] FROM Sale WHERE _id = %1$s)",ID);
            _SQLite_Tools.db().execSQL(SQLCommand);

            SQLCommand = String.format("DELETE FROM [Sale-Details] WHERE [ID-Sale] = %1$s",ID);
            _SQLite_Tools.db().execSQL(SQLCommand);

            SQLCommand = String.format("DELETE FROM [Invoice report info] WHERE [ID-Sale] = %1$s",ID);
            _SQLite_Tools.db().execSQL(SQLCommand);

            SQLCommand = String.format("DELETE FROM [Sale] WHERE [_id] = %1$s",ID);
            _SQLite_Tools.db().execSQL(SQLCommand);

            Photos bo_photos = new Photos(null);
            bo_photos.TableName = "v_Sale";
            bo_photos.Record_ID =  String.valueOf(ID);
            bo_photos.delete(_context, _SQLite_Tools);

            // Without this mark, endTransaction in finally rolls back the deletes above.
            _SQLite_Tools.db().setTransactionSuccessful();
            dxToast.show(_context, R.string.Warning_OperationSuccessfullyDeleted, Toast.LENGTH_SHORT);

        } catch (Exception ex) {
            Result = false;
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        } finally {
            if (_SQLite_Tools != null) {
                _SQLite_Tools.db().endTransaction();
                _SQLite_Tools.close();
            }
        }
        return Result;
    }
}
