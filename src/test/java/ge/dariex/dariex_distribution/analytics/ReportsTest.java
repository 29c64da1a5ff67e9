package ge.dariex.dariex_distribution.analytics;

import static ge.dariex.dariex_distribution.analytics.Analysis.column;
import static ge.dariex.dariex_distribution.analytics.Analysis.open;
import static ge.dariex.dariex_distribution.analytics.Analysis.period;
import static ge.dariex.dariex_distribution.analytics.Analysis.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.Arrays;
import java.util.List;

/** The reports of the Analysis menu: the sums of the documents of a period, and the period filter. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	@Before
	public void documents() {
		Analysis.logIn();
		Analysis.documents();
	}

	static String amount(double d) {
		return dx_tools.getFormatedAmountStr(d);
	}

	static List<String> amounts(double... values) {
		String[] s = new String[values.length];
		for (int i = 0; i < values.length; i++) s[i] = amount(values[i]);
		return Arrays.asList(s);
	}

	/** The rows' names and amounts and the sum of a list screen, as the user sees them. */
	static void assertList(Activity a, int list, int name, int amount, List<String> names, List<String> amounts, double sum) {
		ListView l = (ListView) a.findViewById(list);
		assertEquals(names, column(l, name));
		assertEquals(amounts, column(l, amount));
		assertEquals(amount(sum), text(a, R.id.txtSum_OperItem));
	}

	static void assertDetails(Activity a, List<String> names, List<String> amounts, double sum) {
		assertList(a, R.id.lvList_an_sale_details_ex, R.id.tvItemName_a_sale_details_ex_Item, R.id.tvTotalAmount_a_sale_details_ex_Item, names, amounts, sum);
	}

	@Test
	public void salesByItemsSumTheDaysSalesAndThePeriodNarrowsThem() {
		Activity a = open(R.string.sales_analysis, R.string.items);
		assertDetails(a, Arrays.asList("Lemonade 1 l", "Mineral water 0.5 l"), amounts(5, 18), 23);

		period(a, R.id.txt_filter, Analysis.MARCH_2020);
		assertDetails(a, Arrays.asList("Potato chips 150 g"), amounts(2.90), 2.90);
	}

	@Test
	public void ordersByItems() {
		Activity a = open(R.string.orders_analysis, R.string.items);
		ListView l = (ListView) a.findViewById(R.id.lvList_an_sale_quote_details_ex);
		assertEquals(Arrays.asList("Orange juice 1 l"), column(l, R.id.tvItemName_a_sale_quote_details_ex_Item));
		assertEquals(amounts(15.20), column(l, R.id.tvTotalAmount_a_sale_quote_details_ex_Item));
		assertEquals(amount(15.20), text(a, R.id.txtSum_OperItem));

		period(a, R.id.txt_filter, Analysis.MARCH_2020);
		assertEquals(Arrays.asList("Chocolate bar 100 g"), column(l, R.id.tvItemName_a_sale_quote_details_ex_Item));
		assertEquals(amount(9.60), text(a, R.id.txtSum_OperItem));
	}

	@Test
	public void salesAndOrdersByCustomers() {
		Activity a = open(R.string.sales_analysis, R.string.customers);
		assertList(a, R.id.lvList_an_sale_by_organizations, R.id.tvItemName_a_sale_by_organizations_Item, R.id.tvTotalAmount_a_sale_by_organizations_Item,
				Arrays.asList("Corner Shop LLC", "Green Market LLC"), amounts(17, 6), 23);
		period(a, R.id.txt_filter_an_sale_by_organizations, Analysis.MARCH_2020);
		assertList(a, R.id.lvList_an_sale_by_organizations, R.id.tvItemName_a_sale_by_organizations_Item, R.id.tvTotalAmount_a_sale_by_organizations_Item,
				Arrays.asList("Cafe Aragvi LLC"), amounts(2.90), 2.90);

		a = open(R.string.orders_analysis, R.string.customers);
		assertList(a, R.id.lvList_an_sale_quote_by_organizations, R.id.tvItemName_a_sale_quote_by_organizations_Item, R.id.tvTotalAmount_a_sale_quote_by_organizations_Item,
				Arrays.asList("Corner Shop LLC"), amounts(15.20), 15.20);
		period(a, R.id.txt_filter_an_sale_quote_by_organizations, Analysis.MARCH_2020);
		assertList(a, R.id.lvList_an_sale_quote_by_organizations, R.id.tvItemName_a_sale_quote_by_organizations_Item, R.id.tvTotalAmount_a_sale_quote_by_organizations_Item,
				Arrays.asList("Green Market LLC"), amounts(9.60), 9.60);
	}

	@Test
	public void returnsByItems() {
		Activity a = open(R.string.return_sold_analysis, 0);
		assertDetails(a, Arrays.asList("Mineral water 0.5 l"), amounts(2.40), 2.40);
		period(a, R.id.txt_filter, Analysis.MARCH_2020);
		assertDetails(a, Arrays.asList("Lemonade 1 l"), amounts(2.50), 2.50);
	}

	static void assertPayments(Activity a, List<String> names, List<String> amounts, double sum) {
		assertList(a, R.id.lvList_an_sale_details_ex, R.id.tvItemName_a_sale_by_organizations_Item, R.id.tvTotalAmount_a_sale_by_organizations_Item, names, amounts, sum);
	}

	@Test
	public void cashInsAndCashOutsEachShowTheirOwnPayments() {
		Activity a = open(R.string.cash_ins_analysis, 0);
		assertPayments(a, Arrays.asList("Corner Shop LLC", "Green Market LLC"), amounts(10, 4), 14);
		period(a, R.id.txt_filter, Analysis.MARCH_2020);
		assertPayments(a, Arrays.asList("Cafe Aragvi LLC"), amounts(7), 7);

		a = open(R.string.cash_outs_analysis, 0);
		assertPayments(a, Arrays.asList("Cafe Aragvi LLC"), amounts(3), 3);
	}

	@Test
	public void totalReportStartsAtTheYearsStartAndFollowsThePeriod() {
		Activity a = open(R.string.report_of_total_values, 0);
		assertEquals("Demo Distribution LLC", text(a, R.id.txtName_total_report));
		assertEquals(amount(23), text(a, R.id.txtSale_Amount_item_card));
		assertEquals(amount(17), text(a, R.id.txtSale_Quantity_item_card));
		assertEquals(amount(2.40), text(a, R.id.txtReturnSold_Amount_item_card));
		assertEquals(amount(15.20), text(a, R.id.txtsalequote_Amount_item_card));
		assertEquals(amount(14), text(a, R.id.txtcash_in_Amount_total_report));
		assertEquals(amount(3), text(a, R.id.txtcash_out_Amount_total_report));
		assertEquals("2", text(a, R.id.txt_sale_count_total_report));
		assertEquals("2", text(a, R.id.txt_cash_in_count_total_report));
		assertEquals("8", text(a, R.id.txt_items_count_total_report));

		period(a, R.id.txt_filter, Analysis.MARCH_2020);
		assertEquals(amount(2.90), text(a, R.id.txtSale_Amount_item_card));
		assertEquals(amount(9.60), text(a, R.id.txtsalequote_Amount_item_card));
		assertEquals(amount(7), text(a, R.id.txtcash_in_Amount_total_report));
		assertEquals("1", text(a, R.id.txt_sale_count_total_report));
		assertEquals("0", text(a, R.id.txt_cash_out_count_total_report));
	}

	@Test
	public void anEmptyPeriodShowsNothingOnEveryReport() {
		int[][] rows = { { R.string.sales_analysis, R.string.items }, { R.string.sales_analysis, R.string.customers },
				{ R.string.orders_analysis, R.string.items }, { R.string.orders_analysis, R.string.customers },
				{ R.string.return_sold_analysis, 0 }, { R.string.cash_ins_analysis, 0 }, { R.string.cash_outs_analysis, 0 } };
		int[] filters = { R.id.txt_filter, R.id.txt_filter_an_sale_by_organizations, R.id.txt_filter, R.id.txt_filter_an_sale_quote_by_organizations,
				R.id.txt_filter, R.id.txt_filter, R.id.txt_filter };
		int[] lists = { R.id.lvList_an_sale_details_ex, R.id.lvList_an_sale_by_organizations, R.id.lvList_an_sale_quote_details_ex,
				R.id.lvList_an_sale_quote_by_organizations, R.id.lvList_an_sale_details_ex, R.id.lvList_an_sale_details_ex, R.id.lvList_an_sale_details_ex };
		for (int i = 0; i < rows.length; i++) {
			Activity a = open(rows[i][0], rows[i][1]);
			period(a, filters[i], Analysis.YEAR_2019);
			assertEquals(0, ((ListView) a.findViewById(lists[i])).getAdapter().getCount());
			assertEquals(amount(0), text(a, R.id.txtSum_OperItem));
		}
		Activity a = open(R.string.report_of_total_values, 0);
		period(a, R.id.txt_filter, Analysis.YEAR_2019);
		assertEquals(amount(0), text(a, R.id.txtSale_Amount_item_card));
		assertEquals("0", text(a, R.id.txt_sale_quote_count_total_report));
	}

	@Test
	public void thePeriodIncludesBothBoundsAndDeletedDocumentsAreLeftOut() {
		Analysis.sale("2021-05-01 00:00:00", 1, 7, 1, 4.50);
		Analysis.sale("2021-05-31 23:59:59", 1, 8, 1, 5.60);
		Analysis.sale("2021-06-01 00:00:00", 1, 6, 1, 18);
		long deleted = Analysis.sale("2021-05-15 12:00:00", 1, 1, 1, 1.20);
		SQLite_Tools db = new SQLite_Tools(org.robolectric.RuntimeEnvironment.getApplication()).open();
		db.db().execSQL("UPDATE [Sale] SET [intent_delete] = 1 WHERE _id = ?", new Object[] { deleted });
		db.close();

		Activity a = open(R.string.sales_analysis, R.string.items);
		period(a, R.id.txt_filter, "01.05.2021 00:00:00", "31.05.2021 23:59:59");
		assertDetails(a, Arrays.asList("Dish soap 0.5 l", "Paper towels"), amounts(4.50, 5.60), 10.10);
	}
}
