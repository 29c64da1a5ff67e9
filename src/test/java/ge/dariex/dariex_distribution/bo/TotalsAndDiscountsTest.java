/*
 * Checks the totals and the document discount of Sale and SaleQuote on lines built in memory,
 * using the VAT types that dx_vatCalculatorTest sets up. CalcTotals rounds each line before adding
 * it and keeps unpaid lines in a total of their own. SumCalcDiscount turns a typed total into a
 * discount percentage spread over the lines, and SpreadDiscountToItems spreads a typed percentage.
 */
package ge.dariex.dariex_distribution.bo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.tools.dx_vatCalculatorTest;
import ge.dariex.dariex_distribution.tools.dx_vatCalculator.CalculationTypeEnum;

/** The totals and the document discount the bo classes compute. */
@RunWith(RobolectricTestRunner.class)
public class TotalsAndDiscountsTest {

	private Context context;

	@Before
	public void vatTypes() {
		// Returns the context that the bo constructors take.
		context = dx_vatCalculatorTest.vatTypes();
	}

	private static Oper_ItemObj line(double quantity, double price, double priceBeforeDiscount, boolean unpaid) {
		Oper_ItemObj d = new Oper_ItemObj();
		d.Quantity = quantity;
		d.Unit_Price = price;
		d.Unit_Price_Before_Discount = priceBeforeDiscount;
		// Line_Total is left unrounded, for example 3 × 1.117 = 3.351, so the test checks the
		// rounding that CalcTotals does itself.
		d.Line_Total = quantity * price;
		d.Unpaid = unpaid;
		d.ID_VATTypes = 1;
		d.Unit_Excise_Price = 0.0;
		d.Is_uploadable_in_eInvoice = true;
		return d;
	}

	@Test
	public void unpaidLinesCountApartAndEachLineIsRoundedBeforeItIsAdded() {
		Sale sale = new Sale(context);
		sale.SaleItemsArrayList = new ArrayList<Oper_ItemObj>();
		sale.SaleItemsArrayList.add(line(3, 1.117, 1.117, false));
		sale.SaleItemsArrayList.add(line(2, 4.5, 5, false));
		sale.SaleItemsArrayList.add(line(1, 2, 2, true));
		sale.CalcTotals();
		// 3.351 -> 3.35, + 9.00
		assertEquals(12.35, sale.Total_price, 1e-9);
		assertEquals(12.351, sale.Total_price_UNROUNDED, 1e-9);
		// 3.35 + 2 × 5 = 13.35, using the prices before discount; the unpaid line is left out here
		// as well.
		assertEquals(13.35, sale.Total_price_before_discount, 1e-9);
		assertEquals(2.0, sale.Total_unpaid, 1e-9);
		// A price of 4.5 against 5.0 before discount is a 10 % discount.
		assertEquals(10.0, sale.SaleItemsArrayList.get(1).GetDiscount(), 1e-9);
	}

	@Test
	public void aTypedTotalBecomesADiscountSpreadOverTheLinesWithTheirVat() {
		SaleQuote quote = new SaleQuote(context);
		quote.CreateVATClass(context);
		quote.SaleQuoteItemsArrayList = new ArrayList<Oper_ItemObj>();
		quote.SaleQuoteItemsArrayList.add(line(2, 10, 10, false));
		quote.SaleQuoteItemsArrayList.add(line(4, 5, 5, false));
		quote.id_VATTypesCustomer = 1;
		quote.CalcTotals();
		assertEquals(40.0, quote.Total_price, 1e-9);

		// the items page's total typed as 36
		quote.Total_price = 36.0;
		quote.Total_price_UNROUNDED = 36.0;
		// 36 of 40 is a 10 % discount, so 10 becomes 9 (a line of 18) and 5 becomes 4.5.
		quote.SumCalcDiscount(context, true, CalculationTypeEnum.FromQuantity);
		assertEquals(10.0, quote.Total_Discount, 1e-9);
		Oper_ItemObj first = quote.SaleQuoteItemsArrayList.get(0);
		assertEquals(9.0, first.Unit_Price, 1e-9);
		assertEquals(18.0, first.Line_Total, 1e-9);
		assertEquals(2.75, first.VAT_Amount, 1e-9);
		assertEquals(4.5, quote.SaleQuoteItemsArrayList.get(1).Unit_Price, 1e-9);
		quote.CalcTotals();
		assertEquals(36.0, quote.Total_price, 1e-9);
		assertEquals(40.0, quote.Total_price_before_discount, 1e-9);

		// the discount typed as 25 %
		quote.Total_Discount = 25.0;
		// The 25 % applies to the prices before discount: 10 × 0.75 = 7.5, not 9 × 0.75, and 2 ×
		// 7.5 + 4 × 3.75 = 30.
		quote.SpreadDiscountToItems(context, true, CalculationTypeEnum.FromQuantity);
		quote.CalcTotals();
		assertEquals(30.0, quote.Total_price, 1e-9);
		assertEquals(7.5, first.Unit_Price, 1e-9);
	}
}
