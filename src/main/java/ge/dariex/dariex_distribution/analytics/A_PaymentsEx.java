package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_Sale_ByOrganizations_Adapter;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_tools;

/**
 * Cash ins or cash outs (the OperationsType extra) of the filter's period, one row per customer
 * with the paid amount, and their sum.
 */
public class A_PaymentsEx extends Activity {

	private ListView listView;
	private Fr_filter Fr_filter;
	private TextView View_Sum;
	private int OperationsType;
	SQLite_Tools _SQLite_Tools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.an_sale_details_ex);

		OperationsType = getIntent().getIntExtra("OperationsType", dxEnums.OperationsTypeENUM.PaymentIn.getValue());
		setTitle(OperationsType == dxEnums.OperationsTypeENUM.PaymentOut.getValue() ? R.string.cash_outs_analysis : R.string.cash_ins_analysis);

		Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_filter);
		listView = (ListView) findViewById(R.id.lvList_an_sale_details_ex);
		View_Sum = (TextView) findViewById(R.id.txtSum_OperItem);

		_SQLite_Tools = new SQLite_Tools(this);
		_SQLite_Tools.open();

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
		// The resource's placeholders: DateFrom, DateTo, then the operation, as in chart_pie_OrganizationPayments.
		String SQLCommand = String.format(getResources().getString(R.string.sql_PaymentsEx),
				Fr_filter.DateFrom, Fr_filter.DateTo, OperationsType) + " ORDER BY [Name]";
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		startManagingCursor(c);
		listView.setAdapter(new AN_Sale_ByOrganizations_Adapter(
				this,
				R.layout.an_sale_by_organizasions_item,
				c,
				new String[] {"Name", "Identification code", "Amount"},
				new int[] {R.id.tvItemName_a_sale_by_organizations_Item, R.id.tvItemCode_a_sale_by_organizations_Item,
						   R.id.tvTotalAmount_a_sale_by_organizations_Item}
				));
		View_Sum.setText(dx_tools.getFormatedAmountStr(A_Return_sold_DetailsEx.sum(c, "Amount")));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_SQLite_Tools.close();
	}
}
