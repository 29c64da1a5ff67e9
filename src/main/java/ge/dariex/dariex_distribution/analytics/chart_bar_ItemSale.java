/*
 * onCreate sets up a bar chart with no legend and no no-data text, and the filter's refresh event
 * calls setData. setData opens its own SQLite_Tools, formats the dates into the query chosen by
 * sqlCommandID, sorts the rows, turns them into entries, closes the database and gives the chart
 * new data. Names keeps the bar labels in entry order so onValueSelected can find the touched
 * bar's name. Subclasses change only sqlCommandID and titleID.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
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
 * Bar chart of the sold amount per item in the filter's period, largest first. The filter's
 * refresh queries again.
 */
public class chart_bar_ItemSale extends Activity implements OnChartValueSelectedListener {

	protected BarChart mChart;
	private Fr_filter Fr_filter;
	/**
	 * Filled by setData and read by onValueSelected; index i is the name of the bar with x index
	 * i.
	 */
	private ArrayList<String> Names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cht_item_sale);
		setTitle(titleID());

		Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.Fr_filter);
		mChart = (BarChart) findViewById(R.id.chart1);
		mChart.setDescription(getString(titleID()));
		mChart.setNoDataText("");
		mChart.setNoDataTextDescription("");
		mChart.setOnChartValueSelectedListener(this);
		mChart.getLegend().setEnabled(false);

		Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
			@Override
			public void onEvent() {
				Fr_filter.setSyncSpinnerVisible(false);
				setData();
			}
		});
	}

	/** The per-item query of the analysis this chart draws (placeholders: DateFrom, DateTo). */
	protected int sqlCommandID() {
		return R.string.sql_Sale_DetailsEx;
	}

	protected int titleID() {
		return R.string.analyse_sold_items_chart;
	}

	private void setData() {
		SQLite_Tools db = new SQLite_Tools(this);
		db.open();
		// The dates are written into the SQL text with String.format rather than bound as
		// arguments.
		String SQLCommand = String.format(getResources().getString(sqlCommandID()), Fr_filter.DateFrom, Fr_filter.DateTo);
		// Wrapping the query as a subquery sorts any per-item query without changing it, but every
		// such query needs a column named "Total price".
		Cursor c = db.db().rawQuery("SELECT * FROM (" + SQLCommand + ") ORDER BY [Total price] DESC", null);

		ArrayList<Entry> yVals = new ArrayList<Entry>();
		// Without this, a second refresh would append names after the old ones and shift the
		// lookup in onValueSelected.
		Names.clear();
		int NameIndex = dx_tools.getColumnIndex(c, "Name");
		int AmountIndex = dx_tools.getColumnIndex(c, "Total price");
		while (c.moveToNext()) {
			Names.add((String) dx_tools.IsNull(c.getString(NameIndex), ""));
			// The x index is the cursor position (0, 1, 2…), which matches each name's index in
			// Names.
			yVals.add(new Entry((float) c.getDouble(AmountIndex), c.getPosition()));
		}
		c.close();
		db.close();

		BarDataSet dataSet = new BarDataSet(yVals, getString(titleID()));
		dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
		// The chart gets its own copy of the labels, so a later Names.clear() in setData does not
		// empty the chart's x labels.
		BarData data = new BarData(new ArrayList<String>(Names), dataSet);
		data.setValueFormatter(new MyValueFormatter());
		data.setValueTextColor(Color.BLUE);
		mChart.setData(data);
		// Clears any earlier highlight, whose index belonged to the previous data.
		mChart.highlightValues(null);
		mChart.invalidate();
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// The touched bar's x index picks its name from Names, and e.getVal() gives its amount.
		dxToast.show(getBaseContext(), "დასახელება:" + Names.get(h.getXIndex()) + "\n " + "თანხა: " + e.getVal());
	}

	@Override
	public void onNothingSelected() {
	}
}
