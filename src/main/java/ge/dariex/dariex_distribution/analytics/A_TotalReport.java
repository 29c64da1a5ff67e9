/*
 * Shows a summary report of sales, returns, quotes, stock, organization balance and cash movements
 * over a date range, all read from the local SQLite database. onCreate binds the views, fills the
 * owner name and code once, and registers a refresh listener on the filter fragment. Each refresh
 * event calls GetInfo, which formats the fragment's DateFrom and DateTo into several SQL queries
 * and writes the formatted results into the text views. Document counts go through calc_count,
 * which opens its own connection per query. Separate helpers configure a line chart and fill it
 * with monthly sale totals labelled by MyValueFormatter.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_ItemCard_Operations_Adapter;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.settings.S_Permissions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.ArrayList;

public class A_TotalReport extends Activity {


	/**
	 * Lets the year-start default be applied on the first refresh event only, so later events keep
	 * whatever from-date the user has set.
	 */
	boolean first_time_datatime_enent = false;
	
	/**
	 * The filter fragment raises the refresh event and holds DateFrom and DateTo for every period
	 * query. Because the field shares its class's name, Fr_filter used as an expression in method
	 * bodies refers to this field, while in type positions such as the listener declaration it
	 * refers to the class.
	 */
	private Fr_filter Fr_filter;
	TextView txtSale_quantity;
	TextView txtSale_unit;
	TextView txtSale_amount;
	TextView txtSale_Discount_amount;
	
	TextView txtSaleQuote_quantity;
	TextView txtSaleQuote_unit;
	TextView txtSaleQuote_amount;
	
	TextView txtReturnSold_quantity;
	TextView txtReturnSold_unit;
	TextView txtReturnSold_amount;
	
	TextView txtName;
	TextView txtcode;
	TextView txt_item_balance;
	TextView txt_item_balance_by_sale_price;
	TextView txt_organization_balance;
	TextView txtcash_in_Amount;
	TextView txtcash_out_Amount;
	private TextView View_Sum;
	/**
	 * setChartProperties and setChartData both dereference mChart, so it must reference a chart
	 * before either runs.
	 */
	protected LineChart mChart;
	/**
	 * Loaded in setChartProperties and applied to value labels in setChartData, so
	 * setChartProperties has to run first for the labels to use this font.
	 */
	Typeface mTf;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; reversing these
		// two calls throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.an_total_report);

		txtName = (TextView) findViewById(R.id.txtName_total_report);
		txtcode = (TextView) findViewById(R.id.txtcode_total_report);
		
		// The fragment comes from the inflated layout, so this lookup only works after
		// setContentView.
		Fr_filter = (Fr_filter)getFragmentManager().findFragmentById(R.id.txt_filter);

		txtSale_amount = (TextView) findViewById(R.id.txtSale_Amount_item_card);
		txtSale_Discount_amount = (TextView) findViewById(R.id.txtSale_Discount_Amount_item_card);
		txtReturnSold_amount = (TextView) findViewById(R.id.txtReturnSold_Amount_item_card);
		txtSaleQuote_amount = (TextView) findViewById(R.id.txtsalequote_Amount_item_card);

		txtSale_quantity = (TextView) findViewById(R.id.txtSale_Quantity_item_card);
		txtReturnSold_quantity = (TextView) findViewById(R.id.txtReturnSold_Quantity_item_card);
		txtSaleQuote_quantity = (TextView) findViewById(R.id.txtsalequote_Quantity_item_card);

		txtSale_unit = (TextView) findViewById(R.id.txtSale_Unit_item_card);
		txtReturnSold_unit = (TextView) findViewById(R.id.txtReturnSold_Unit_item_card);
		txtSaleQuote_unit = (TextView) findViewById(R.id.txtsalequote_Unit_item_card);
		
		txt_item_balance = (TextView) findViewById(R.id.txt_item_balance_total_report);
		txt_item_balance_by_sale_price = (TextView) findViewById(R.id.txt_item_balance_by_sale_price_total_report);
		txt_organization_balance = (TextView) findViewById(R.id.txt_organization_balance_by_sale_price_total_report);
		txtcash_in_Amount = (TextView) findViewById(R.id.txtcash_in_Amount_total_report);
		txtcash_out_Amount = (TextView) findViewById(R.id.txtcash_out_Amount_total_report);

		// These count views are declared further down the class, next to calc_count.
		txt_sale_count_total_report = (TextView) findViewById(R.id.txt_sale_count_total_report);
		txt_sale_discount_count_total_report = (TextView) findViewById(R.id.txt_sale_discount_count_total_report);
		txt_return_sold_count_total_report = (TextView) findViewById(R.id.txt_return_sold_count_total_report);
		txt_sale_quote_count_total_report = (TextView) findViewById(R.id.txt_sale_quote_count_total_report);
		txt_cash_in_count_total_report = (TextView) findViewById(R.id.txt_cash_in_count_total_report);
		txt_cash_out_count_total_report = (TextView) findViewById(R.id.txt_cash_out_count_total_report);
		txt_items_count_total_report = (TextView) findViewById(R.id.txt_items_count_total_report);
		txt_organizations_count_total_report = (TextView) findViewById(R.id.txt_organizations_count_total_report);
		
		
		// Owner details are read once at creation and are not re-read when the filter changes.
		getCompanyInfo();

		
		// Hides the indeterminate spinner enabled by the feature requested above.
		this.setProgressBarIndeterminateVisibility(false);

		// GetInfo is called only from this listener, so the totals stay empty until the fragment
		// fires its first refresh event.
		Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener()
		{
			@Override 
			public void onEvent() {
				Fr_filter.setSyncSpinnerVisible(false);
				// on the first refresh the period starts at the beginning of the current year
				if(!first_time_datatime_enent)
				{
					Fr_filter.txt_DateTime_from.setText(dx_current.GetCurrentYearStart());
					// Runs after the from-date text is changed and before GetInfo, which reads
					// Fr_filter.DateFrom when formatting its queries.
					Fr_filter.fillPublicVars();	
					first_time_datatime_enent = true;
				}
				GetInfo();
			}
		});

	}
	/**
	 * Builds one line data set from the grouped monthly sales query: each row adds an x label
	 * "Year-Month" and an entry whose x index is the row's cursor position. Two rows for months 11
	 * and 12 with totals 150.5 and 90 give labels "<year>-11", "<year>-12" and entries (150.5, 0),
	 * (90, 1).
	 */
	private void setChartData() {
		
		
		SQLite_Tools db = new SQLite_Tools(this);
		db.open();
		
		 ArrayList<String> xVals = new ArrayList<String>();
         ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		 
		String SQLCommand = getResources().getString(R.string.sql_GetGrouped_items_sale_by_month);
		Cursor c = db.db().rawQuery(SQLCommand, null);
		// The row count is taken before iterating; when it is zero, no data set is built and the
		// chart keeps what it had.
		int count = c.getCount();
		if (c.moveToFirst())
		{
			 do 
			 {
				 
				 String Year        = c.getString(dx_tools.getColumnIndex(c, "Year"));
				 
				 String Month         = c.getString(dx_tools.getColumnIndex(c, "Month"));
				 
				 
				 // concat is called on Year, so a NULL Year column would throw here.
				 xVals.add(Year.concat("-").concat(Month));
				 float val         = (float) c.getDouble(dx_tools.getColumnIndex(c, "Total_price"));
				 
				 
				 // In this chart library Entry takes the value first and the x index second; the
				 // 0-based cursor position matches the label's index in xVals.
				 yVals1.add(new Entry(val, c.getPosition()));
				 
			 }
			 while (c.moveToNext());
		 }
		c.close();
		db.close(); 
        LineDataSet set1;

        if (count > 0) {

            set1 = new LineDataSet(yVals1, "");
            set1.setColors(ColorTemplate.VORDIPLOM_COLORS);


            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);
            
            // Point values are drawn through MyValueFormatter, the same format the axis labels
            // use.
            data.setValueFormatter(new MyValueFormatter());
            data.setDrawValues(true);
            data.setValueTextColor(Color.YELLOW);
            data.setValueTextSize(14);
            data.setValueTypeface(mTf);
            
            mChart.setData(data);
            
            // Forces a redraw with the new data.
            mChart.invalidate();
        }
    }
	
	/**
	 * Runs four aggregate queries on one connection, writing each column through IsNull with a 0
	 * default and getFormatedAmountStr into its view. It then closes that connection and fills
	 * eight count views through calc_count.
	 */
	private void GetInfo() 
	{

		SQLite_Tools db = new SQLite_Tools(this);
		db.open();
		String SQLCommand = getResources().getString(R.string.sql_GetTotals);
		
		// The sql_GetTotals resource must take the two dates as its first and second format
		// arguments; they are inserted as text into the SQL.
		SQLCommand = String.format(SQLCommand, Fr_filter.DateFrom, Fr_filter.DateTo);
		
		
		Cursor c = db.db().rawQuery(SQLCommand, null);
		// If the query returns no row, the views keep the values from the previous refresh.
		if ((c != null) && c.moveToFirst())
		{
			Double d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Sale_amount")),0);
			txtSale_amount.setText(dx_tools.getFormatedAmountStr(d));
			
			d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Sale_discount_amount")),0);
			txtSale_Discount_amount.setText(dx_tools.getFormatedAmountStr(d));
			
			
			d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Sale_quantity")),0);
			txtSale_quantity.setText(dx_tools.getFormatedAmountStr(d));
			
			
			
			
			d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "ReturnSold_amount")),0);
			txtReturnSold_amount.setText(dx_tools.getFormatedAmountStr(d));
			
			d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "ReturnSold_quantity")),0);
			txtReturnSold_quantity.setText(dx_tools.getFormatedAmountStr(d));
			
			
			d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "SaleQuote_amount")),0);
			txtSaleQuote_amount.setText(dx_tools.getFormatedAmountStr(d));
			
			d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "SaleQuote_quantity")),0);
			txtSaleQuote_quantity.setText(dx_tools.getFormatedAmountStr(d));
			
			
			
			
			d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Quantity")),0);

		}
		c.close();
		
		// Stock totals cover all of v_ItemsEx with no date filter; Amount sums price times
		// quantity, so items with 3 at 2.50 and 4 at 1.00 give Quantity 7 and Amount 11.00.
		SQLCommand = String.format("SELECT SUM(Quantity) AS Quantity, SUM([Sales Price] * Quantity) AS Amount FROM [v_ItemsEx] ");
		
		c = db.db().rawQuery(SQLCommand, null);
		if ((c != null) && c.moveToFirst())
		{
			Double d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Quantity")),0);
			txt_item_balance.setText(dx_tools.getFormatedAmountStr(d));
			
			d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Amount")),0);
			txt_item_balance_by_sale_price.setText(dx_tools.getFormatedAmountStr(d));
		}
		c.close();
		
		
		
		// v_OrganizationsEx counts the documents up to the date in tmp_viewParameters.
		db.db().execSQL("INSERT OR REPLACE INTO tmp_viewParameters ([_id], p1) VALUES (1, ?)", new Object[] { Fr_filter.DateTo });
		SQLCommand = String.format("SELECT SUM(Balance) AS Balance FROM [v_OrganizationsEx] ");
		
		c = db.db().rawQuery(SQLCommand, null);
		if ((c != null) && c.moveToFirst())
		{
			Double d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Balance")),0);
			txt_organization_balance.setText(dx_tools.getFormatedAmountStr(d));
		}
		c.close();
		
		
		
		
		
		// Cash totals for the same period; the two columns read below pair with the Operation 6
		// and Operation 7 counts further down, shown as cash in and cash out.
		SQLCommand = getResources().getString(R.string.sql_GetTotalsPayments);
		SQLCommand = String.format(SQLCommand, Fr_filter.DateFrom, Fr_filter.DateTo);
		c = db.db().rawQuery(SQLCommand, null);
		if ((c != null) && c.moveToFirst())
		{
			Double d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Total price - 6")),0);
			txtcash_in_Amount.setText(dx_tools.getFormatedAmountStr(d));
			
			d  		= (Double)dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Total price - 7")),0);
			txtcash_out_Amount.setText(dx_tools.getFormatedAmountStr(d));
		}
		
		
		
		
		
		
		
		c.close();
		
		
		// The shared connection is closed before the counts because calc_count opens and closes
		// its own.
		db.close();
		
		
		// calc_count fills %1$s with DateFrom and %2$s with DateTo. BETWEEN includes both ends,
		// and IFNULL makes a row with no date compare as 0.
		long _count = calc_count("SELECT COUNT(*) AS cnt FROM [Sale Quote] WHERE ( IFNULL([Order Date],0) BETWEEN '%1$s' AND '%2$s')");
		txt_sale_quote_count_total_report.setText(String.format("%1$s", _count));
		
		_count = calc_count("SELECT COUNT(*) AS cnt FROM [Sale] WHERE ( IFNULL([Date],0) BETWEEN '%1$s' AND '%2$s') ");
		txt_sale_count_total_report.setText(String.format("%1$s", _count));
		
		// Counts sales whose final total differs from the total before discount, i.e. sales with a
		// discount applied.
		_count = calc_count("SELECT COUNT(*) AS cnt FROM [Sale] WHERE IFNULL([Total price],0) <> IFNULL([Total price before discount],0) AND ( IFNULL([Date],0) BETWEEN '%1$s' AND '%2$s') ");
		txt_sale_discount_count_total_report.setText(String.format("%1$s", _count));
		
		_count = calc_count("SELECT COUNT(*) AS cnt FROM [Return sold] WHERE ( IFNULL([Date],0) BETWEEN '%1$s' AND '%2$s') ");
		txt_return_sold_count_total_report.setText(String.format("%1$s", _count));
		
		_count = calc_count("SELECT COUNT(*) AS cnt FROM [Payments] WHERE Operation = 6 AND ( IFNULL([Date],0) BETWEEN '%1$s' AND '%2$s')");
		txt_cash_in_count_total_report.setText(String.format("%1$s", _count));
		
		_count = calc_count("SELECT COUNT(*) AS cnt FROM [Payments] WHERE Operation = 7 AND ( IFNULL([Date],0) BETWEEN '%1$s' AND '%2$s')");
		txt_cash_out_count_total_report.setText(String.format("%1$s", _count));
		
		// These two queries have no placeholders; String.format ignores the extra date arguments,
		// so they count all rows regardless of period.
		_count = calc_count("SELECT COUNT(*) AS cnt FROM [Items]");
		txt_items_count_total_report.setText(String.format("%1$s", _count));
		
		_count = calc_count("SELECT COUNT(*) AS cnt FROM [Organizations]");
		txt_organizations_count_total_report.setText(String.format("%1$s", _count));
	}
	
	TextView txt_sale_count_total_report;
	TextView txt_sale_discount_count_total_report;
	TextView txt_return_sold_count_total_report;
	TextView txt_sale_quote_count_total_report;
	TextView txt_cash_in_count_total_report;
	TextView txt_cash_out_count_total_report;
	TextView txt_items_count_total_report;
	TextView txt_organizations_count_total_report;
	
	
	/**
	 * Returns the cnt column of the first row of a COUNT query after substituting the filter
	 * dates, or 0 if anything throws. COUNT(*) yields exactly one row, so the result of
	 * moveToFirst is not checked.
	 */
	private long calc_count(String SQLCommand) {
		long _result = 0;
		try {
			SQLite_Tools db = new SQLite_Tools(this);
			db.open();

			
			
			SQLCommand = String.format(SQLCommand, Fr_filter.DateFrom, Fr_filter.DateTo);
			
			Cursor mCount = db.db().rawQuery(SQLCommand, null);
			mCount.moveToFirst();
			_result  		= (Long)dx_tools.IsNull(mCount.getLong(dx_tools.getColumnIndex(mCount, "cnt")),0);
			mCount.close();
			db.close();
		} catch (Exception e) {
			_result = 0;
		}
		return _result;
	}
	
	/**
	 * Reads SystemOwner and shows its organization name and identification code. With several rows
	 * the last one wins; with none, both values stay null and are passed to setText as null.
	 */
	private void getCompanyInfo() {
		  
		 String name = null;
		 String Identification_code = null;
		 
			SQLite_Tools _SQLite_Tools = new SQLite_Tools(getBaseContext());
			_SQLite_Tools.open();
			String SQLCommand = String.format("SELECT * FROM [SystemOwner] ");
			Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
			if (c != null) 
			{
				if(c.moveToFirst())
				{
					do
					{
						// IsNull turns a NULL column into an empty string before toString is
						// called on it.
						name  		= dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Organization name")),"").toString();
						Identification_code  		= dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Identification Code")),"").toString();
					}
					while (c.moveToNext());
				}
				c.close();
			}
			
			_SQLite_Tools.close();
         txtName.setText(name);
         txtcode.setText(Identification_code);
 }
	    
	/**
	 * Sets up the chart's look: x labels at the bottom without grid lines, a left axis with six
	 * labels drawn by MyValueFormatter, a hidden right axis and no legend. It must run before
	 * setChartData, which uses mTf.
	 */
	private void setChartProperties() 
	{
		
		
		// createFromAsset throws if OpenSans-Regular.ttf is not in the app's assets.
		mTf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        mChart.setNoDataText("");
        mChart.setNoDataTextDescription("");
        mChart.setDescription("გაყიდვები");
        mChart.setDescriptionTextSize(12);
        
        mChart.setDrawGridBackground(false);
        
        XAxis xAxis = mChart.getXAxis();
        
        
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        
        xAxis.setDrawLabels(true);
        xAxis.setEnabled(true);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false); // no grid lines
        xAxis.setSpaceBetweenLabels(2);
        // Keeps the first and last x labels inside the chart bounds.
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(Color.GREEN);
       
        ValueFormatter custom = new MyValueFormatter();

        // LEFT Y-AXIS

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(6);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceBottom(15f);
        leftAxis.setTextColor(Color.GRAY);


        // RIGHT Y-AXIS
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setTextColor(Color.GRAY);
        // Only the left axis shows labels.
        rightAxis.setEnabled(false);
        

        Legend l = mChart.getLegend();
        l.setEnabled(false);
        

	}
	
	
	
	
	
	

	/**
	 * Opens the shared _SQLite_Tools connection and builds an operations adapter over
	 * sql_GetAllOperationsByItem. The from-column and to-view arrays pair by index: operation_name
	 * goes to the operation name view, Actual_Address to the address view, and so on.
	 */
	public void refresh() {

		_SQLite_Tools = new SQLite_Tools(this);
		_SQLite_Tools.open();
		this.setProgressBarIndeterminateVisibility(true);

		String SQLCommand = this.getResources().getString(
				R.string.sql_GetAllOperationsByItem);

		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		if (c != null) {
			// Once managed, the cursor is deactivated, requeried and closed along with the
			// activity's lifecycle.
			startManagingCursor(c);
			AN_ItemCard_Operations_Adapter a_operations = new AN_ItemCard_Operations_Adapter(
					this,
					R.layout.an_itemcard_operations_item, // Defining layout
															// structure
					c, // Data from source above --
					// databasecursor
					new String[] { "operation_name", "amount", "date",
							"quantity", "unit", "Organization",
							"Actual_Address" }, // Jointing fields from
												// datasource
					new int[] { R.id.txtOperationName_a_item_card_operations_Item,
							R.id.txtAmount_a_item_card_operations_Item,
							R.id.txtDate_a_item_card_operations_Item,
							R.id.txtQuantity_a_item_card_operations_Item,
							R.id.txtUnit_a_item_card_operations_Item,
							R.id.txtOrganization_item_card,
							R.id.txtOrganizationAddress_item_card });

			

			
		}
		this.setProgressBarIndeterminateVisibility(false);
		
	}
	
	
	
	
	IconizedMenu _popup;	
	ActionBar_AddSearch _actionBar;
	SQLite_Tools _SQLite_Tools;
	/**
	 * The action bar helper is created from the first selected item and reused until onStop. After
	 * action() runs, the code branches on the static ActionBar_Responses._AddSearch code; code 2
	 * shows a toast with the item title. It returns true so every item counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		


		if (_actionBar == null) {
			_actionBar = new ActionBar_AddSearch(item);

		}

		_actionBar.action();

		int r = ActionBar_Responses._AddSearch;
		switch (r) {
		case 1:
			if (S_Permissions.Items_AddingAllowed) {
			}
			break;
		case 2: {

			// search item
			Toast.makeText(this, "Selected Item: " + item.getTitle(),
					Toast.LENGTH_SHORT).show();
		}
			break;
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();

		// Clearing the helper on stop makes the next selection build a new one from that item.
		if (_actionBar != null) {
			_actionBar = null;
		}

	}
	
}
