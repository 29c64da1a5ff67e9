/*
 * Shows a pie chart of incoming payment amounts per organization for the date range held by the
 * filter fragment. A refresh runs the payments SQL resource and keeps its cursor open. The seek
 * bar then picks how many of the top rows become slices and redraws from that same cursor. A
 * filter refresh closes the cursor, resets the slice count to five and forces a new query, and
 * onDestroy closes any cursor left open.
 */
package ge.dariex.dariex_distribution.analytics;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.app.Activity;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.github.mikephil.charting.animation.AnimationEasing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.ArrayList;

public class chart_pie_OrganizationPayments extends Activity implements
		SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

	private PieChart mChart;
	private SeekBar mSeekBar;

	private Typeface tf;

	private Fr_filter Fr_filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.cht_organization_payments);

		Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(
				R.id.Fr_filter);

		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);

		mChart = (PieChart) findViewById(R.id.chart1);
		// Slice labels show each amount as a share of the total of the drawn entries, and the
		// PercentFormatter set on the data adds the percent sign.
		mChart.setUsePercentValues(true);
		tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		mChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(),
				"OpenSans-Light.ttf"));
		mChart.setDescription("");
		mChart.setNoDataText("");
		mChart.setNoDataTextDescription("");

		mChart.setDrawCenterText(true);

		mChart.setRotationAngle(0);
		mChart.setRotationEnabled(true);

		mChart.setOnChartValueSelectedListener(this);

		mChart.setCenterText("შემოსული თანხების  ანალიზი");

		mSeekBar.setOnSeekBarChangeListener(this);

		final ViewTreeObserver vto = mChart.getViewTreeObserver();
		// This listener removes itself on the first layout pass, so the filter range is set to the
		// current month start and the current day's absolute end only once. Errors from the date
		// helpers are logged.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				try {
					Fr_filter.DateFrom = dx_current.GetCurrentMonthStart();
					Fr_filter.DateTo = dx_current
							.GetCurrentDateTimeAbsoluteEnd();

				} catch (Exception e) {
					Log.e("PieChart", "date range init failed", e);
				}

			}
		});

		// Each filter refresh drops the old cursor, so setData queries again with the new DateFrom
		// and DateTo instead of reusing old rows, and it restarts at five slices.
		Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {

			@Override
			public void onEvent() {

				Fr_filter.setSyncSpinnerVisible(false);

				if (c != null) {
					c.close();
					c = null;
				}

				currentProgressValue = 5;
				setData(true);

			}
		});

	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// setData sets this flag before it changes the bar's max or progress, so those changes
		// made in code do not call setData again; the flag is cleared after one skipped callback.
		if (!DONOT_refresh_progress) {
			currentProgressValue = mSeekBar.getProgress();
			setData(false);
		}
		DONOT_refresh_progress = false;

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDestroy() {
		if (c != null) {
			c.close();
			c = null;
		}
		super.onDestroy();
	}

	/**
	 * Open result of the payments query, sorted by amount descending. It outlives setData so seek
	 * bar moves can redraw without a new query, and it is closed on refresh and in onDestroy.
	 */
	Cursor c;
	/**
	 * Names of the slices drawn last, in x-index order, so onValueSelected can look up the
	 * selected slice's name.
	 */
	private ArrayList<String> Names = new ArrayList<String>();
	private boolean DONOT_refresh_progress = false;
	/**
	 * Number of top rows to draw as slices: five at first and after each filter refresh, otherwise
	 * the seek bar's position.
	 */
	private int currentProgressValue = 5;

	/**
	 * Builds pie data from the first currentProgressValue rows of the cursor, and queries again
	 * only when there is no cursor or forceRefresh is true.
	 */
	private void setData(boolean forceRefresh) {

		SQLite_Tools db = new SQLite_Tools(this);
		db.open();

		if (c == null || forceRefresh) {

			String SQLCommand = getResources().getString(
					R.string.sql_PaymentsEx);

			// The resource string is a format template filled with the filter's date bounds and a
			// third argument of 6. The amount ordering is appended after it, so the template must
			// end where an ORDER BY clause can follow.
			SQLCommand = String.format(SQLCommand,
					Fr_filter.DateFrom, Fr_filter.DateTo, 6);

			SQLCommand += " ORDER BY [Amount] DESC";
			c = db.db().rawQuery(SQLCommand, null);

			DONOT_refresh_progress = true;
			// The bar's maximum is the row count, so the user can pick from zero slices up to
			// every row.
			mSeekBar.setMax(c.getCount());

		}

		if (currentProgressValue != mSeekBar.getProgress()) {
			DONOT_refresh_progress = true;
			mSeekBar.setProgress(currentProgressValue);
		}
		DONOT_refresh_progress = false;
		mChart.animateXY(1500, 1500, AnimationEasing.EasingOption.EaseOutBack);

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();

		String Name, Code;

		Names.clear();

		float val;

		int NameIndex = dx_tools.getColumnIndex(c, "Name");
		int CodeIndex = dx_tools
				.getColumnIndex(c, "Identification code");
		int AmountIndex = dx_tools.getColumnIndex(c, "Amount");

		int shownRows = 0;

		// Example: with progress 5 and 8 rows, rows 1 to 5 are added and the loop stops when
		// shownRows reaches 6, so the five largest amounts are drawn.
		if (c.moveToFirst()) {

			do {

				shownRows++;

				if (currentProgressValue < shownRows)
					break;

				Name = (String) dx_tools.IsNull(c.getString(NameIndex), "");
				Names.add(Name);

				Code = c.getString(CodeIndex);

				xVals.add(Name);

				val = (float) c.getDouble(AmountIndex);

				// The cursor position is the x index. Rows are read from position 0 without gaps,
				// so it matches the index of the same row in xVals and Names.
				yVals1.add(new Entry(val, c.getPosition()));

			} while (c.moveToNext());

		}

		db.close();

		PieDataSet dataSet = new PieDataSet(yVals1,
				"შემოსული თანხების ანალიზი");
		dataSet.setSliceSpace(1f);
		dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(9f);
		data.setValueTextColor(Color.BLUE);
		data.setValueTypeface(tf);

		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		mChart.invalidate();
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		// h.getXIndex() indexes Names, which holds one name per drawn slice in the same order as
		// the entries.
		if (e == null)
			return;

		dxToast.show(getBaseContext(), "დასახელება:" + Names.get(h.getXIndex())
				+ "\n " + "თანხა: " + e.getVal());

	}

	@Override
	public void onNothingSelected() {
		Log.i("PieChart", "nothing selected");
	}

}
