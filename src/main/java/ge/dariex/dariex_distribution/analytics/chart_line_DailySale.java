/*
 * The filter's refresh event calls setData, which runs sql_DailySale with the period's dates as
 * bound arguments. It turns each row into an x label taken from "Day" and a point taken from
 * "Total_price", then gives the chart a single data set. Points are placed by row order, so days
 * the query does not return have no point.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.ArrayList;

/**
 * Line chart of the sold amount per day of the filter's period; days without sales are left out.
 */
public class chart_line_DailySale extends Activity {

	protected LineChart mChart;
	private Fr_filter Fr_filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cht_daily_sale);
		setTitle(R.string.analyse_daily_sale_chart);

		Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.Fr_filter);
		mChart = (LineChart) findViewById(R.id.chart1);
		mChart.setDescription("გაყიდვები");
		mChart.setNoDataText("");
		mChart.setNoDataTextDescription("");
		mChart.setDrawGridBackground(false);
		mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		// Left-axis labels use the same formatter as the point values; the right axis is hidden.
		mChart.getAxisLeft().setValueFormatter(new MyValueFormatter());
		mChart.getAxisRight().setEnabled(false);
		mChart.getLegend().setEnabled(false);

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
		// Each setData opens and closes its own SQLite_Tools instead of holding one for the
		// activity's life.
		Cursor c = db.db().rawQuery(getResources().getString(R.string.sql_DailySale), new String[] { Fr_filter.DateFrom, Fr_filter.DateTo });

		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		while (c.moveToNext()) {
			xVals.add(c.getString(dx_tools.getColumnIndex(c, "Day")));
			// The cursor position is the x index, so point i stands above label i added on the
			// line before.
			yVals.add(new Entry((float) c.getDouble(dx_tools.getColumnIndex(c, "Total_price")), c.getPosition()));
		}
		c.close();
		db.close();

		// The data-set label is empty because the legend is turned off in onCreate.
		LineDataSet set1 = new LineDataSet(yVals, "");
		set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1);
		LineData data = new LineData(xVals, dataSets);
		data.setValueFormatter(new MyValueFormatter());
		data.setValueTextColor(Color.BLUE);
		mChart.setData(data);
		// Redraws with the new data; unlike the bar and pie charts, no highlight is cleared and no
		// selection listener is set.
		mChart.invalidate();
	}
}
