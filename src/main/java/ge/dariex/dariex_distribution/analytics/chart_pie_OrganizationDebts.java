/*
 * On each filter refresh, setData writes the period's end date to tmp_viewParameters and then runs
 * sql_OrganizationDebts. It reads each row's name and balance into a pie slice, closes the
 * database and gives the chart new data. Names holds the slice labels in entry order for the toast
 * in onValueSelected.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.ArrayList;

/**
 * Pie chart of the customers' debts (positive balances of v_OrganizationsEx) at the end of the
 * filter's period, largest first; a customer's addresses are added up.
 */
public class chart_pie_OrganizationDebts extends Activity implements OnChartValueSelectedListener {

	private PieChart mChart;
	private Fr_filter Fr_filter;
	/**
	 * Filled in setData and read in onValueSelected; index i names the slice with x index i.
	 */
	private ArrayList<String> Names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cht_organization_debts);
		setTitle(R.string.analyse_organization_debt_chart);

		Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.Fr_filter);
		mChart = (PieChart) findViewById(R.id.chart1);
		mChart.setDescription("");
		mChart.setNoDataText("");
		mChart.setNoDataTextDescription("");
		mChart.setCenterText("დავალიანებების ანალიზი");
		mChart.setOnChartValueSelectedListener(this);

		Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
			@Override
			public void onEvent() {
				Fr_filter.setSyncSpinnerVisible(false);
				setData();
			}
		});
	}

	private void setData() {
		SQLite_Tools db = new SQLite_Tools(this);
		db.open();
		// v_OrganizationsEx counts the documents up to the date in tmp_viewParameters.
		db.db().execSQL("INSERT OR REPLACE INTO tmp_viewParameters ([_id], p1) VALUES (1, ?)", new Object[] { Fr_filter.DateTo });
		// The date is not passed as an argument here; the query gets it from the parameter row
		// written just above.
		Cursor c = db.db().rawQuery(getResources().getString(R.string.sql_OrganizationDebts), null);

		ArrayList<Entry> yVals = new ArrayList<Entry>();
		Names.clear();
		while (c.moveToNext()) {
			Names.add((String) dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")), ""));
			// The slice value is the Balance column, read as double and narrowed to float.
			yVals.add(new Entry((float) c.getDouble(dx_tools.getColumnIndex(c, "Balance")), c.getPosition()));
		}
		c.close();
		db.close();

		PieDataSet dataSet = new PieDataSet(yVals, "დავალიანებების ანალიზი");
		dataSet.setSliceSpace(1f);
		dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
		// The chart gets its own copy of the names, so clearing Names on the next refresh does not
		// touch the labels shown.
		PieData data = new PieData(new ArrayList<String>(Names), dataSet);
		data.setValueFormatter(new MyValueFormatter());
		data.setValueTextColor(Color.BLUE);
		mChart.setData(data);
		// Drops a highlight left from the previous data, whose index may no longer match.
		mChart.highlightValues(null);
		mChart.invalidate();
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// h.getXIndex() picks the slice's name from Names, and e.getVal() gives its balance.
		dxToast.show(getBaseContext(), "დასახელება:" + Names.get(h.getXIndex()) + "\n " + "თანხა: " + e.getVal());
	}

	@Override
	public void onNothingSelected() {
	}
}
