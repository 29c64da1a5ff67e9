/*
 * Reads all rows of a given table through the supplied database manager on a background thread. On
 * the UI thread it then binds them to the activity's list with a plain cursor adapter, or shows a
 * table-empty toast when no cursor comes back. The caller supplies the activity, table name,
 * column list and database manager.
 */
package ge.dariex.dariex_distribution.tables.items;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class T_Items_Helper extends AsyncTask<Void, Void, Void>{
	
	Activity _MainActivity;
	String[] myColumns;
	String myTable;
	SQLite_Tools myDB_Manager;
	
	public T_Items_Helper(Activity pMainActivity, String pTable, String[] pColumns, SQLite_Tools pDB_Manager) {
		_MainActivity = pMainActivity;
		myTable = pTable;
		myColumns = pColumns;
		myDB_Manager = pDB_Manager;
	}


	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(Void result) {
	
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// View ids are matched to myColumns by position, so column i fills view i and both
			// arrays must be in the same order.
			final int[] toViewIDs = new int[]{R.id.tvName_tItemsItem, R.id.tvCode_tItemsItem, R.id.tvSalesPrice_tItemsItem, R.id.tvBalance_tItemsItem, R.id.tvUnit_tItemsItem};
			final Cursor c = myDB_Manager.getAllEntries(myTable, myColumns, null);
			// The list and the toast belong to the UI thread, not to this worker.
			_MainActivity.runOnUiThread(new Runnable() { public void run() {
			if (c != null) {
				// The activity takes over the cursor's lifecycle.
				_MainActivity.startManagingCursor(c);
				SimpleCursorAdapter myCursorAdapter = new SimpleCursorAdapter(_MainActivity, R.layout.t_items_item, c, myColumns, toViewIDs);
				final ListView myList  = (ListView) _MainActivity.findViewById(R.id.lvList_tItemGroups);
				myList.setAdapter(myCursorAdapter);
			} else {
				Toast.makeText(_MainActivity, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();
			}
			}});
		} catch (Exception ex) {
			// Failures are passed to the thread's default uncaught-exception handler instead of
			// being dropped.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        }
		return null;
	}
	
}
