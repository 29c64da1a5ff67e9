/*
 * onCreate builds the screen and opens the SQLite helper, which stays open until onDestroy. The
 * filter fragment's refresh event hides its sync spinner and calls refresh. refresh queries with
 * the date range as bound arguments, installs a new adapter and shows the column total from sum.
 * A_PaymentsEx overrides refresh and reuses these protected fields and sum.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_Sale_DetailsEx_Adapter;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

/**
 * Returned items of the filter's period, one row per item with its quantity and amount, and the
 * summed amount; laid out as A_Sale_DetailsEx. A_PaymentsEx lists its payments on the same screen.
 */
public class A_Return_sold_DetailsEx extends Activity {

	/**
	 * Protected so that subclasses' refresh can fill the same list and total view.
	 */
	protected ListView listView;
	protected Fr_filter Fr_filter;
	protected TextView View_Sum;
	SQLite_Tools _SQLite_Tools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.an_sale_details_ex);
		setTitle(R.string.return_sold_analysis);

		Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_filter);
		listView = (ListView) findViewById(R.id.lvList_an_sale_details_ex);
		View_Sum = (TextView) findViewById(R.id.txtSum_OperItem);

		_SQLite_Tools = new SQLite_Tools(this);
		_SQLite_Tools.open();

		// refresh runs only from this listener; onCreate itself does not query.
		Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
			@Override
			public void onEvent() {
				Fr_filter.setSyncSpinnerVisible(false);
				refresh();
			}
		});
	}

	// ======================================
	public void refresh() {
		Cursor c = _SQLite_Tools.db().rawQuery(getResources().getString(R.string.sql_Return_sold_DetailsEx),
				new String[] { Fr_filter.DateFrom, Fr_filter.DateTo });
		// The activity manages the cursor's life, so it is not closed here even though sum also
		// reads it.
		startManagingCursor(c);
		listView.setAdapter(new AN_Sale_DetailsEx_Adapter(
				this,
				R.layout.an_sale_details_ex_item,
				c,
				new String[] {"Name", "Total price", "Code", "Quantity", "Unit"},
				new int[] {R.id.tvItemName_a_sale_details_ex_Item, R.id.tvTotalAmount_a_sale_details_ex_Item,
						   R.id.tvItemCode_a_sale_details_ex_Item, R.id.tvQuantity_a_sale_details_ex_Item,
						   R.id.tvUnit_a_sale_details_ex_Item}
				));
		View_Sum.setText(dx_tools.getFormatedAmountStr(sum(c, "Total price")));
	}

	/** The column's total over all rows of the cursor. */
	static double sum(Cursor c, String column) {
		double sum = 0;
		int ci = dx_tools.getColumnIndex(c, column);
		// Rewinds to before the first row so the sum covers every row, wherever the adapter left
		// the cursor; an empty cursor gives 0, and rows of 10.5 and 4 give 14.5.
		for (c.moveToPosition(-1); c.moveToNext();) {
			sum += c.getDouble(ci);
		}
		return sum;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper opened in onCreate is closed here, after super.onDestroy.
		_SQLite_Tools.close();
	}
}
