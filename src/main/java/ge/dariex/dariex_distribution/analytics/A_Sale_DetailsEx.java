/*
 * Shows a sale-details report for the date range chosen in a filter fragment. refresh() fills a
 * format string from the resources with the filter's DateFrom and DateTo, runs the query, and
 * binds the cursor to the list through an adapter. CalcSums() then totals the cursor's "Total
 * price" column into the sum view. A refresh runs on the filter's refresh event and on an OK
 * result for request code 1. The database helper opens on the first refresh and closes in
 * onDestroy.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_Sale_DetailsEx_Adapter;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.settings.S_Permissions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class A_Sale_DetailsEx extends Activity {

	private ListView listView;
	private Fr_filter Fr_filter;
	private TextView View_Sum;
	private TextView View_SumUnpaid;
	
	ActionBar_AddSearch _actionBar;
	SQLite_Tools _SQLite_Tools;
	IconizedMenu _popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.an_sale_details_ex);

		// fragments
		Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_filter);
		// views
		listView = (ListView)findViewById(R.id.lvList_an_sale_details_ex);
		View_Sum = (TextView)findViewById(R.id.txtSum_OperItem);
		View_SumUnpaid = (TextView)findViewById(R.id.txtSumUnpaid_OperItem_sale);
		
		setProgressBarIndeterminateVisibility(false);  
		// ======================================
		Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
			@Override
			public void onEvent() {
				// Hides the filter's sync spinner before the list is reloaded.
				Fr_filter.setSyncSpinnerVisible(false);
				refresh();
			}
		});
		// ======================================
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
            }
        });
		// ======================================
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return true;
			}
		});
		// ======================================
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) 
			{
				refresh();
			}
		}
	}
	// ======================================
	public void refresh(){
		// The helper is created and opened once, then reused by later refreshes until onDestroy
		// closes it.
		if (_SQLite_Tools == null) {
			_SQLite_Tools = new SQLite_Tools(this);
			_SQLite_Tools.open();
		}

		this.setProgressBarIndeterminateVisibility(true);

		String SQLCommand = getResources().getString(R.string.sql_Sale_DetailsEx);
		// The format arguments go in order: DateFrom, then DateTo.
		SQLCommand = String.format(SQLCommand, Fr_filter.DateFrom, Fr_filter.DateTo);
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		if (c != null) {
			// Lets the activity manage the cursor's lifecycle along with its own.
			startManagingCursor(c);
			// Column names and view ids pair up by position, so both arrays must keep the same
			// order.
			AN_Sale_DetailsEx_Adapter sca = new AN_Sale_DetailsEx_Adapter(
					this,
					R.layout.an_sale_details_ex_item,
					c,
					new String[] {"Name", "Total price", "Code", "Quantity", "Unit"},
					new int[] {R.id.tvItemName_a_sale_details_ex_Item, R.id.tvTotalAmount_a_sale_details_ex_Item, 
							   R.id.tvItemCode_a_sale_details_ex_Item, R.id.tvQuantity_a_sale_details_ex_Item,
							   R.id.tvUnit_a_sale_details_ex_Item}
					);
			listView.setAdapter(sca);
			// Runs after setAdapter because CalcSums reads the cursor back from the list's
			// adapter.
			CalcSums();
		}
		this.setProgressBarIndeterminateVisibility(false);
	}
	// ======================================
	private void CalcSums(){
		// Any exception, such as a null or non-numeric price, is swallowed and leaves the sum
		// view's text as it was.
		try{
			AN_Sale_DetailsEx_Adapter adapter = (AN_Sale_DetailsEx_Adapter)listView.getAdapter();
			Cursor c = adapter.getCursor();
			double sum_Total_price = 0;

			int ci_Total_price = dx_tools.getColumnIndex(c, "Total price");
					
			// setAdapter has already moved the cursor to the first row, so the loop starts over.
			c.moveToPosition(-1);
			// An empty cursor skips the loop and shows 0. For prices "12.5" and "7.5", the sum
			// 20.0 is passed to the formatter.
			while (c.moveToNext()) {
				sum_Total_price += Double.parseDouble( c.getString (ci_Total_price) );
			}
			
			View_Sum.setText(dx_tools.getFormatedAmountStr(sum_Total_price));
		} catch (Exception e) {}
	}
	// ======================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ======================================
		if(_actionBar == null){
			// Built from the first selected item and reused until onStop clears it.
			_actionBar = new ActionBar_AddSearch(item);
		}
		// ======================================
		_actionBar.action();
		// The branch depends on the value ActionBar_Responses holds after action() runs; case 2
		// shows a toast with the item's title.
		int responseId = ActionBar_Responses._AddSearch;
		switch(responseId){
		case 1:{
			boolean addingAllowed = S_Permissions.Items_AddingAllowed;
			break;
		}
		case 2:{
			Toast toast = Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT);
			toast.show();
			break;
		}
		}
		// Every item selection is reported as handled.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing it means the next selection after a stop builds a new ActionBar_AddSearch.
		if(_actionBar != null){
			_actionBar = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is null if refresh never ran, so there is nothing to close then.
		if (_SQLite_Tools != null) {
			_SQLite_Tools.close();
		}
	}
}
