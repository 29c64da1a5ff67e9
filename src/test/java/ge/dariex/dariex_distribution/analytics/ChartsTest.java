/*
 * Checks the Analysis menu's chart screens against documents the Analysis helpers create, first
 * under today's period and then after the period filter moves to March 2020. Each chart's first
 * data set is read back as "label=value" strings, so the expected lists fix both the values and
 * their order. The payments pie also gets a synthetic tap whose toast must name a customer.
 */
package ge.dariex.dariex_distribution.analytics;

import static ge.dariex.dariex_distribution.analytics.Analysis.MARCH_2020;
import static ge.dariex.dariex_distribution.analytics.Analysis.PAST_SHOWN;
import static ge.dariex.dariex_distribution.analytics.Analysis.cashIn;
import static ge.dariex.dariex_distribution.analytics.Analysis.cashOut;
import static ge.dariex.dariex_distribution.analytics.Analysis.order;
import static ge.dariex.dariex_distribution.analytics.Analysis.returnSold;
import static ge.dariex.dariex_distribution.analytics.Analysis.sale;
import static ge.dariex.dariex_distribution.analytics.Analysis.TODAY;
import static ge.dariex.dariex_distribution.analytics.Analysis.open;
import static ge.dariex.dariex_distribution.analytics.Analysis.period;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tables.Flow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The five charts of the Analysis menu: the values they are given, and their filter's refresh. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	@Before
	public void logIn() {
		Analysis.logIn();
	}

	@After
	public void logOut() {
		Flow.logOut();
	}

	/** The chart's labels, each with its value: "name=value". */
	static List<String> shown(Activity a) {
		// Only data set 0 is read; each entry's x index picks its label from the chart's x values.
		Chart chart = (Chart) a.findViewById(R.id.chart1);
		List<String> shown = new ArrayList<String>();
		for (Entry e : chart.getData().getDataSetByIndex(0).getYVals()) {
			// Locale.ENGLISH keeps a dot as the decimal separator, so a value of 10 always reads
			// "10.00".
			shown.add(chart.getData().getXVals().get(e.getXIndex()) + "=" + String.format(java.util.Locale.ENGLISH, "%.2f", e.getVal()));
		}
		return shown;
	}

	/**
	 * Reads one activity twice, so the second assertion passes only if choosing the period redraws
	 * the open chart in place.
	 */
	static void assertChart(int title, List<String> today, List<String> march2020) {
		Activity a = open(title, R.string.chart);
		assertEquals(today, shown(a));
		period(a, R.id.Fr_filter, MARCH_2020);
		assertEquals(march2020, shown(a));
	}

	@Test
	public void paymentsPiePerCustomerAndATapNamesTheCustomer() {
		// The test expects the documents dated null under today's period and the PAST_SHOWN one
		// only under March 2020.
		cashIn(null, "204000001", "10");
		cashIn(null, "204000002", "4");
		cashIn(PAST_SHOWN, "204000003", "7");

		Activity a = open(R.string.analyse_organization_payments_chart, R.string.chart);
		assertEquals(Arrays.asList("Corner Shop LLC=10.00", "Green Market LLC=4.00"), shown(a));

		View chart = a.findViewById(R.id.chart1);
		long t = SystemClock.uptimeMillis();
		// An ACTION_UP 20 px right of and below the chart's centre; the test expects that point on
		// the Corner Shop slice and the toast it raises to carry that name.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, chart.getWidth() / 2f + 20, chart.getHeight() / 2f + 20, 0));
		assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("Corner Shop LLC"));

		period(a, R.id.Fr_filter, MARCH_2020);
		assertEquals(Arrays.asList("Cafe Aragvi LLC=7.00"), shown(a));
	}

	/**
	 * Works depth first; a view that is neither a TextView nor a ViewGroup adds nothing, so a
	 * layout with no text yields "".
	 */
	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	@Test
	public void salesAsBarsPerItemAndAsALinePerDay() {
		// Water 1.20 × (10 + 5) = 18.00 and lemonade 2 × 2.50 = 5.00; the daily line sums them to
		// 23.00 on today's point.
		sale(null, "Corner", "1001", "10", "1002", "2");
		sale(null, "Green", "1001", "5");
		sale(PAST_SHOWN, "Cafe", "2001", "1");

		assertChart(R.string.analyse_sold_items_chart, Arrays.asList("Mineral water 0.5 l=18.00", "Lemonade 1 l=5.00"),
				Arrays.asList("Potato chips 150 g=2.55"));
		assertChart(R.string.analyse_daily_sale_chart, Arrays.asList(TODAY.substring(0, 10) + "=23.00"), Arrays.asList("2020-03-10=2.55"));
	}

	@Test
	public void ordersAsBarsPerItem() {
		order(null, "Corner", "1003", "4");
		order(PAST_SHOWN, "Green", "2002", "3");

		assertChart(R.string.analyse_sold_quote_items_chart, Arrays.asList("Orange juice 1 l=15.20"), Arrays.asList("Chocolate bar 100 g=9.60"));
	}

	/** Debts: the synchronised balances (125.50, 48.00 + 12.30, 310.00) and the documents up to the period's end. */
	@Test
	public void debtsPieAtThePeriodsEnd() {
		// Corner 125.50 + sale 17.00 − cash in 10.00 = 132.50; Cafe 310.00 + 2.55 + cash out 3.00
		// = 315.55; Green 60.30 − return 2.50 = 57.80. At March 2020's end today's documents drop
		// out, leaving 125.50 and 312.55.
		sale(null, "Corner", "1001", "10", "1002", "2");
		sale(PAST_SHOWN, "Cafe", "2001", "1");
		returnSold(PAST_SHOWN, "Green", "1002", "1");
		cashIn(null, "204000001", "10");
		cashOut(null, "204000003", "3");

		assertChart(R.string.analyse_organization_debt_chart,
				Arrays.asList("Cafe Aragvi LLC=315.55", "Corner Shop LLC=132.50", "Green Market LLC=57.80"),
				Arrays.asList("Cafe Aragvi LLC=312.55", "Corner Shop LLC=125.50", "Green Market LLC=57.80"));
	}
}
