/*
 * Reads the available quantity of one item at one location for a given date on a background thread
 * and stores it in Balance with its Unit. Callers set ID_Items, ID_Locations, _Date and the
 * listeners before executing. The completed listener fires when a balance is returned. The failed
 * listener fires when none is returned or an exception is thrown. Both run on the worker thread.
 */
package ge.dariex.dariex_distribution.bo;

import android.content.Context;
import android.os.AsyncTask;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.operations.sync.SoapCaller;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class IBHelper extends AsyncTask<Void, Void, Void> {
	Context _context;

	public String Unit;

	/**
	 * Stays 0 unless a balance is returned.
	 */
	public double Balance = 0;

	public String _Date;
	public long ID_Locations;
	public long ID_Items;

	// CompletedEventListener
	public SynchronizationHelper.OnCompletedEventListener ClickedListener;

	public void setCompletedEventListener(SynchronizationHelper.OnCompletedEventListener eventListener) {
		ClickedListener = eventListener;
	}

	// FailedEventListener
	public SynchronizationHelper.OnFailedEventListener FailedListener;

	public void setFailedEventListener(SynchronizationHelper.OnFailedEventListener eventListener) {
		FailedListener = eventListener;
	}

	public boolean rs_ge_datetime_mode = false;

	public IBHelper(Context context) {
		_context = context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {

			dx_main_services dx_main_services = new dx_main_services(_context);

			// A location id of 0 means the current location from dx_current is used; for example,
			// ID_Locations 0 with current location 7 queries location 7.
			dx_main_services.ItemBalance_RETURN ItemBalance = dx_main_services.GetItemBalance(
					_context, ID_Items, (ID_Locations == 0) ? dx_current.ID_Locations
							: ID_Locations, _Date, true);

			if (ItemBalance != null) {

				Balance = ItemBalance.Available_quantity_for_customer_quote;
				// A null unit becomes an empty string, so readers of Unit need no null check.
				Unit = (String) dx_tools.IsNull(ItemBalance.Unit, "");

				String.format("%1$s:", _context.getResources().getString(
						R.string.available_balance));

				if (ClickedListener != null)
					ClickedListener.onEvent();

			} else

				if (FailedListener != null)
					FailedListener.onEvent();

			SoapCaller sc = new SoapCaller();
			sc.context = _context;
			sc.isErrorSilent = true;

		} catch (Exception e) {
			// Any exception, including one thrown inside the completed listener, is reported only
			// through the failed listener.
			if (FailedListener != null)
				FailedListener.onEvent();
		}

		return null;
	}

}
