/*
 * Looks up an organization's balance at one address for the date in Date, reading the local SQLite
 * view v_OrganizationsEx on a background thread. The date is first written to row 1 of
 * tmp_viewParameters, and only then is the balance read. The completed listener then runs on the
 * worker thread.
 */
package ge.dariex.dariex_distribution.bo;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class OrganizationBalanceHelper extends AsyncTask<Void, Void, Void> {
	Context _context;

	public String Date;
	public Double Balance = 0.0;

	public long ID_Organizations;
	public long ID_Organization_addresses;

	// CompletedEventListener
	public SynchronizationHelper.OnCompletedEventListener ClickedListener;

	public void setCompletedEventListener(SynchronizationHelper.OnCompletedEventListener eventListener) {
		ClickedListener = eventListener;
	}

	public OrganizationBalanceHelper(Context context) {
		_context = context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		// Reset so that a missing row yields 0 instead of an earlier result.
		Balance = 0.0;

		// A null address id compares as 0, so ID_Organization_addresses 0 matches organizations
		// without an address; for example, 12 and 0 give WHERE _id = 12 AND IFNULL(...,0) = 0.
		String SQLCommand = "SELECT [Balance] FROM [v_OrganizationsEx] WHERE _id = %1$s AND IFNULL([ID-ANDROID:Organization addresses],0) = %2$s ";

		SQLCommand = String.format(SQLCommand,ID_Organizations, ID_Organization_addresses);

		SQLite_Tools db = new SQLite_Tools(_context);
		db.open();

		// INSERT OR REPLACE keeps a single parameter row with _id 1, overwriting the date from any
		// earlier call.
		db.db().execSQL(
				String.format("INSERT OR REPLACE INTO tmp_viewParameters ([_id], p1) VALUES (1, '%1$s')",
						Date));

		db.close();
		db.open();

		Cursor c = db.db().rawQuery(SQLCommand, null);

		if (c != null && c.moveToFirst()) {
			Balance = (Double) dx_tools.IsNull(
					c.getDouble(dx_tools.getColumnIndex(c, "Balance")), 0);
		}

		if (c != null)
			c.close();

		db.close();

		// Fires even when no row matched, in which case Balance is 0.
		if (ClickedListener != null)
			ClickedListener.onEvent();

		return null;

	}

}
