package ge.dariex.dariex_distribution.analytics;

import android.database.Cursor;
import android.os.Bundle;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_Sale_ByOrganizations_Adapter;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_tools;

/**
 * Cash ins or cash outs (the OperationsType extra) of the filter's period, one row per customer
 * with the paid amount, and their sum, on the screen of A_Return_sold_DetailsEx.
 */
public class A_PaymentsEx extends A_Return_sold_DetailsEx {

	private int OperationsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		OperationsType = getIntent().getIntExtra("OperationsType", dxEnums.OperationsTypeENUM.PaymentIn.getValue());
		super.onCreate(savedInstanceState);
		setTitle(OperationsType == dxEnums.OperationsTypeENUM.PaymentOut.getValue() ? R.string.cash_outs_analysis : R.string.cash_ins_analysis);
	}

	// ======================================
	@Override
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
		View_Sum.setText(dx_tools.getFormatedAmountStr(sum(c, "Amount")));
	}
}
