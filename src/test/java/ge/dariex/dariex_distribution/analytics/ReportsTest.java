/*
 * Checks the Analysis menu's list reports and total report. Each test creates sales, orders,
 * returns and payments through the Analysis helpers, opens a screen and compares the names,
 * amounts and sum the user sees, first for today and then after the period filter moves to March
 * 2020. Every expected amount goes through the app's own formatter. The helpers locate the list,
 * the row fields and the sum by view id, and the per-customer screens build their ids from a kind
 * string. Further tests cover an empty period on every report, the inclusive period bounds, and
 * the total report after a period is chosen on the debt chart.
 */
package ge.dariex.dariex_distribution.analytics;

import static ge.dariex.dariex_distribution.analytics.Analysis.MARCH_2020;
import static ge.dariex.dariex_distribution.analytics.Analysis.PAST_SHOWN;
import static ge.dariex.dariex_distribution.analytics.Analysis.YEAR_2019;
import static ge.dariex.dariex_distribution.analytics.Analysis.cashIn;
import static ge.dariex.dariex_distribution.analytics.Analysis.cashOut;
import static ge.dariex.dariex_distribution.analytics.Analysis.column;
import static ge.dariex.dariex_distribution.analytics.Analysis.open;
import static ge.dariex.dariex_distribution.analytics.Analysis.order;
import static ge.dariex.dariex_distribution.analytics.Analysis.period;
import static ge.dariex.dariex_distribution.analytics.Analysis.returnSold;
import static ge.dariex.dariex_distribution.analytics.Analysis.sale;
import static ge.dariex.dariex_distribution.analytics.Analysis.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tables.Flow;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.Arrays;
import java.util.List;

/**
 * The reports of the Analysis menu: the sums of the documents made through their screens (today
 * and in March 2020), and the period filter. Customers: Corner Shop, Green Market, Cafe Aragvi
 * (price type 2); items 1001 water 1.20, 1002 lemonade 2.50, 1003 juice 3.80, 2001 chips 2.90
 * (2.55 for Cafe Aragvi), 2002 chocolate 3.20.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	@Before
	public void logIn() {
		Analysis.logIn();
	}

	@After
	public void logOut() {
		Flow.logOut();
	}

	/**
	 * Uses the same formatter as the screens, so expected strings match the displayed ones
	 * character for character.
	 */
	static String amount(double d) {
		return dx_tools.getFormatedAmountStr(d);
	}

	/**
	 * Produces one formatted string per value, in the given order, to match a list column row by
	 * row.
	 */
	static List<String> amounts(double... values) {
		String[] s = new String[values.length];
		for (int i = 0; i < values.length; i++) s[i] = amount(values[i]);
		return Arrays.asList(s);
	}

	/** The rows' names and amounts and the sum of a list screen, as the user sees them. */
	static void assertList(Activity a, int list, int name, int amount, List<String> names, List<String> amounts, double sum) {
		// names and amounts are compared in row order, so callers must list them as the screen
		// sorts its rows; the sum is always read from txtSum_OperItem.
		ListView l = (ListView) a.findViewById(list);
		assertEquals(names, column(l, name));
		assertEquals(amounts, column(l, amount));
		assertEquals(amount(sum), text(a, R.id.txtSum_OperItem));
	}

	static void assertDetails(Activity a, List<String> names, List<String> amounts, double sum) {
		assertList(a, R.id.lvList_an_sale_details_ex, R.id.tvItemName_a_sale_details_ex_Item, R.id.tvTotalAmount_a_sale_details_ex_Item, names, amounts, sum);
	}

	static void assertByCustomers(Activity a, String kind, List<String> names, List<String> amounts, double sum) {
		// For kind "sale" this builds lvList_an_sale_by_organizations,
		// tvItemName_a_sale_by_organizations_Item and tvTotalAmount_a_sale_by_organizations_Item;
		// "sale_quote" builds the order screens' ids the same way.
		String suffix = "_a_" + kind + "_by_organizations_Item";
		assertList(a, id(a, "lvList_an_" + kind + "_by_organizations"), id(a, "tvItemName" + suffix), id(a, "tvTotalAmount" + suffix), names, amounts, sum);
	}

	static int id(Activity a, String name) {
		// Looks an id up by its resource name in the app's package; Resources.getIdentifier
		// returns 0 when no id has that name.
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	@Test
	public void salesByItemsAndByCustomers() {
		// Corner buys 10 water and 2 lemonade for 12.00 + 5.00 = 17.00, and Green buys 5 water for
		// 6.00. The items screen therefore shows 5.00 and 18.00, the customers screen 17.00 and
		// 6.00, and both sum to 23.00.
		sale(null, "Corner", "1001", "10", "1002", "2");
		sale(null, "Green", "1001", "5");
		// Cafe Aragvi pays its own price of 2.55 rather than 2.90.
		sale(PAST_SHOWN, "Cafe", "2001", "1");

		Activity a = open(R.string.sales_analysis, R.string.items);
		assertDetails(a, Arrays.asList("Lemonade 1 l", "Mineral water 0.5 l"), amounts(5, 18), 23);
		period(a, R.id.txt_filter, MARCH_2020);
		assertDetails(a, Arrays.asList("Potato chips 150 g"), amounts(2.55), 2.55);

		a = open(R.string.sales_analysis, R.string.customers);
		assertByCustomers(a, "sale", Arrays.asList("Corner Shop LLC", "Green Market LLC"), amounts(17, 6), 23);
		// The per-customer screen has its own filter view, not txt_filter.
		period(a, R.id.txt_filter_an_sale_by_organizations, MARCH_2020);
		assertByCustomers(a, "sale", Arrays.asList("Cafe Aragvi LLC"), amounts(2.55), 2.55);
	}

	@Test
	public void ordersByItemsAndByCustomers() {
		order(null, "Corner", "1003", "4");
		order(PAST_SHOWN, "Green", "2002", "3");

		Activity a = open(R.string.orders_analysis, R.string.items);
		// l is looked up once and read again after the filter change, so the later assertions
		// check that the same ListView is refilled.
		ListView l = (ListView) a.findViewById(R.id.lvList_an_sale_quote_details_ex);
		assertEquals(Arrays.asList("Orange juice 1 l"), column(l, R.id.tvItemName_a_sale_quote_details_ex_Item));
		assertEquals(amounts(15.20), column(l, R.id.tvTotalAmount_a_sale_quote_details_ex_Item));
		assertEquals(amount(15.20), text(a, R.id.txtSum_OperItem));
		period(a, R.id.txt_filter, MARCH_2020);
		assertEquals(Arrays.asList("Chocolate bar 100 g"), column(l, R.id.tvItemName_a_sale_quote_details_ex_Item));
		assertEquals(amount(9.60), text(a, R.id.txtSum_OperItem));

		a = open(R.string.orders_analysis, R.string.customers);
		assertByCustomers(a, "sale_quote", Arrays.asList("Corner Shop LLC"), amounts(15.20), 15.20);
		period(a, R.id.txt_filter_an_sale_quote_by_organizations, MARCH_2020);
		assertByCustomers(a, "sale_quote", Arrays.asList("Green Market LLC"), amounts(9.60), 9.60);
	}

	@Test
	public void returnsByItems() {
		// 2 × 1.20 = 2.40 today; 1 × 2.50 = 2.50 in March 2020.
		returnSold(null, "Corner", "1001", "2");
		returnSold(PAST_SHOWN, "Green", "1002", "1");

		Activity a = open(R.string.return_sold_analysis, 0);
		assertDetails(a, Arrays.asList("Mineral water 0.5 l"), amounts(2.40), 2.40);
		period(a, R.id.txt_filter, MARCH_2020);
		assertDetails(a, Arrays.asList("Lemonade 1 l"), amounts(2.50), 2.50);
	}

	static void assertPayments(Activity a, List<String> names, List<String> amounts, double sum) {
		// The payment screens are read with the details list id and the per-customer row field
		// ids.
		assertList(a, R.id.lvList_an_sale_details_ex, R.id.tvItemName_a_sale_by_organizations_Item, R.id.tvTotalAmount_a_sale_by_organizations_Item, names, amounts, sum);
	}

	@Test
	public void cashInsAndCashOutsEachShowTheirOwnPayments() {
		cashIn(null, "204000001", "10");
		cashIn(null, "204000002", "4");
		cashIn(PAST_SHOWN, "204000003", "7");
		// Cash outs go to Cafe (3) and Corner (2). The cash-in screen must not show them, and the
		// cash-out screen lists exactly these two, summing to 5.
		cashOut(null, "204000003", "3");
		cashOut(null, "204000001", "2");

		Activity a = open(R.string.cash_ins_analysis, 0);
		// The title tells the cash-in screen from the cash-out one, since both are read through
		// the same ids.
		assertEquals(a.getString(R.string.cash_ins_analysis), a.getTitle().toString());
		assertPayments(a, Arrays.asList("Corner Shop LLC", "Green Market LLC"), amounts(10, 4), 14);
		period(a, R.id.txt_filter, MARCH_2020);
		assertPayments(a, Arrays.asList("Cafe Aragvi LLC"), amounts(7), 7);

		a = open(R.string.cash_outs_analysis, 0);
		assertPayments(a, Arrays.asList("Cafe Aragvi LLC", "Corner Shop LLC"), amounts(3, 2), 5);
	}

	@Test
	public void totalReportStartsAtTheYearsStartAndFollowsThePeriod() {
		// Expected opening figures: sales 17.00 from 10 + 2 = 12 units, the return 2.40, the order
		// 15.20, cash in 10 and cash out 3. The March 2020 sale is left out, so the sale count is
		// 1.
		sale(null, "Corner", "1001", "10", "1002", "2");
		sale(PAST_SHOWN, "Cafe", "2001", "1");
		order(null, "Corner", "1003", "4");
		returnSold(null, "Corner", "1001", "2");
		cashIn(null, "204000001", "10");
		cashOut(null, "204000003", "3");

		Activity a = open(R.string.report_of_total_values, 0);
		assertEquals("Demo Distribution LLC", text(a, R.id.txtName_total_report));
		assertEquals(amount(17), text(a, R.id.txtSale_Amount_item_card));
		assertEquals(amount(12), text(a, R.id.txtSale_Quantity_item_card));
		assertEquals(amount(2.40), text(a, R.id.txtReturnSold_Amount_item_card));
		assertEquals(amount(15.20), text(a, R.id.txtsalequote_Amount_item_card));
		assertEquals(amount(10), text(a, R.id.txtcash_in_Amount_total_report));
		assertEquals(amount(3), text(a, R.id.txtcash_out_Amount_total_report));
		assertEquals("1", text(a, R.id.txt_sale_count_total_report));
		assertEquals("1", text(a, R.id.txt_cash_in_count_total_report));
		assertEquals("8", text(a, R.id.txt_items_count_total_report));

		// Under March 2020 only the Cafe sale of 2.55 remains, and today's order and cash out drop
		// to zero.
		period(a, R.id.txt_filter, MARCH_2020);
		assertEquals(amount(2.55), text(a, R.id.txtSale_Amount_item_card));
		assertEquals(amount(0), text(a, R.id.txtsalequote_Amount_item_card));
		assertEquals("1", text(a, R.id.txt_sale_count_total_report));
		assertEquals("0", text(a, R.id.txt_cash_out_count_total_report));
	}

	/** Synchronised balances 125.50 + 48.00 + 12.30 + 310.00, and today's sale of 17: not cut at the debt chart's period. */
	@Test
	public void totalReportsCustomerBalanceIsAtItsOwnPeriodsEndAfterTheDebtChart() {
		sale(null, "Corner", "1001", "10", "1002", "2");
		period(open(R.string.analyse_organization_debt_chart, R.string.chart), R.id.Fr_filter, MARCH_2020);

		Activity a = open(R.string.report_of_total_values, 0);
		// 125.50 + 48.00 + 12.30 + 310.00 = 495.80, and today's 17.00 sale brings it to 512.80.
		assertEquals(amount(512.80), text(a, R.id.txt_organization_balance_by_sale_price_total_report));
	}

	@Test
	public void anEmptyPeriodShowsNothingOnEveryReport() {
		sale(null, "Corner", "1001", "1");
		cashIn(null, "204000001", "5");

		// rows, filters and lists are parallel: entry i gives the screen and sub-item, its filter
		// view and its list, so all three need the same length and order.
		int[][] rows = { { R.string.sales_analysis, R.string.items }, { R.string.sales_analysis, R.string.customers },
				{ R.string.orders_analysis, R.string.items }, { R.string.orders_analysis, R.string.customers },
				{ R.string.return_sold_analysis, 0 }, { R.string.cash_ins_analysis, 0 }, { R.string.cash_outs_analysis, 0 } };
		int[] filters = { R.id.txt_filter, R.id.txt_filter_an_sale_by_organizations, R.id.txt_filter, R.id.txt_filter_an_sale_quote_by_organizations,
				R.id.txt_filter, R.id.txt_filter, R.id.txt_filter };
		int[] lists = { R.id.lvList_an_sale_details_ex, R.id.lvList_an_sale_by_organizations, R.id.lvList_an_sale_quote_details_ex,
				R.id.lvList_an_sale_quote_by_organizations, R.id.lvList_an_sale_details_ex, R.id.lvList_an_sale_details_ex, R.id.lvList_an_sale_details_ex };
		for (int i = 0; i < rows.length; i++) {
			Activity a = open(rows[i][0], rows[i][1]);
			// YEAR_2019 is expected to hold none of the documents made above, so every list must
			// be empty and every sum zero.
			period(a, filters[i], YEAR_2019);
			assertEquals(0, ((ListView) a.findViewById(lists[i])).getAdapter().getCount());
			assertEquals(amount(0), text(a, R.id.txtSum_OperItem));
		}
		Activity a = open(R.string.report_of_total_values, 0);
		period(a, R.id.txt_filter, YEAR_2019);
		assertEquals(amount(0), text(a, R.id.txtSale_Amount_item_card));
		assertEquals(amount(0), text(a, R.id.txtcash_in_Amount_total_report));
		assertEquals("0", text(a, R.id.txt_sale_count_total_report));
	}

	@Test
	public void thePeriodIncludesBothOfItsBounds() {
		// The first two sales lie exactly on the period's bounds and the third falls one second
		// past its end. Dish soap 4.50 + juice 3.80 = 8.30 shows that both bounds are included and
		// the later sale is not.
		sale("01.05.2021 00:00:00", "Corner", "3001", "1");
		sale("31.05.2021 23:59:59", "Corner", "1003", "1");
		sale("01.06.2021 00:00:00", "Corner", "2003", "1");
		Activity a = open(R.string.sales_analysis, R.string.items);
		period(a, R.id.txt_filter, "01.05.2021 00:00:00", "31.05.2021 23:59:59");
		assertDetails(a, Arrays.asList("Dish soap 0.5 l", "Orange juice 1 l"), amounts(4.50, 3.80), 8.30);
	}
}
