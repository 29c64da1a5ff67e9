/*
 * Robolectric tests for dx_vatCalculator that seed the app's SQLite database with three VAT types
 * and one unit relation, then build a calculator for one invoice line and check the fields
 * Calculate fills. vatTypes writes the database name and the owner's VAT type into dx_current,
 * which is static state shared with the code under test. database runs it before each test and
 * adds item 1's box-to-piece relation. line sets the customer and item VAT types, the quantity and
 * the gross unit price, with no excise, so each test changes only what it checks. The tests expect
 * an empty result from Calculate on success and a non-empty one when a VAT type is missing.
 */
package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_vatCalculator.CalculationTypeEnum;
import ge.dariex.dariex_distribution.tools.dx_vatCalculator.OperationTypeEnum;

@RunWith(RobolectricTestRunner.class)
public class dx_vatCalculatorTest {

	/**
	 * Ids of the three VAT type rows that vatTypes inserts, so tests can compare them with
	 * ID_VATTypesCalculated.
	 */
	private static final long VAT18 = 1, ZERO = 2, EXEMPT = 3;
	private Context context;

	/** A database with the demo VAT types (1: 18 %, 2: 0 %, 3: exempt), the owner's being 1. */
	public static Context vatTypes() {
		Context context = RuntimeEnvironment.getApplication();
		// The database name is set before the database is opened, because it is static state
		// shared with the calculator.
		dx_current.DB_NAME = "rules.db";
		SQLite_Tools db = new SQLite_Tools(context).open();
		db.db().execSQL("INSERT INTO [VATTypes] ([_id], [_id_DX], [Code], [Name], [Percent], [Exempted]) VALUES"
				+ " (1, 1, '0', 'VAT 18%', 18, 'false'), (2, 2, '1', 'VAT 0%', 0, 'false'), (3, 3, '2', 'VAT exempt', 0, 'true')");
		db.close();
		dx_current.ID_VATTypesOwner = (int) VAT18;
		return context;
	}

	@Before
	public void database() {
		context = vatTypes();
		SQLite_Tools db = new SQLite_Tools(context).open();
		// item 1: a box is 12 pieces (unit 1 the base, unit 4 the box)
		db.db().execSQL("INSERT INTO [UnitsRelations] ([_id], [_id_DX], [ID-Items], [ID-Units], [Value-Related], [Value-Base]) VALUES (1, 1, 1, 4, 1, 12)");
		db.close();
	}

	private dx_vatCalculator line(long customer, long item, double quantity, double grossUnitPrice) {
		dx_vatCalculator c = new dx_vatCalculator(context);
		c.ID_VATTypesCustomer = customer;
		c.ID_VATTypesItem = item;
		c.Quantity = quantity;
		c.UnitPriceIncludeVATExcise = grossUnitPrice;
		// Both price fields get the gross price, because FromItem resets UnitPriceIncludeVATExcise
		// from UnitPriceBeforeDiscount, as aPickedItemStartsFromItsListPrice shows.
		c.UnitPriceBeforeDiscount = grossUnitPrice;
		c.ExcisePrice = 0.0;
		return c;
	}

	@Test
	public void vatIsTakenOutOfTheLineTotalOfAGrossPrice() {
		dx_vatCalculator c = line(VAT18, VAT18, 3, 1.18);
		assertEquals("", c.Calculate(CalculationTypeEnum.FromQuantity, OperationTypeEnum.FromSale, false, false));
		assertEquals(VAT18, c.ID_VATTypesCalculated);
		// 3 × 1.18 = 3.54 gross. The 18 % VAT in it is 3.54 × 18 / 118 = 0.54, which leaves 3.00
		// net, or 1.00 a piece.
		assertEquals(3.54, c.AmountIncludeVATExcise, 1e-9);
		assertEquals(0.54, c.VATAmount, 1e-9);
		assertEquals(3.00, c.AmountWithoutVATExcise, 1e-9);
		assertEquals(1.00, c.UnitPriceWithoutVATExcise, 1e-9);

		// from a net price with excise: (100 + 5) * 1.18
		c.UnitPriceWithoutVATExcise = 100.0;
		c.ExcisePrice = 5.0;
		c.Quantity = 1.0;
		c.Calculate(CalculationTypeEnum.FromUnitPriceWithoutVATExcise, OperationTypeEnum.FromSale, false, false);
		// 105 × 1.18 = 123.90 and the VAT is 105 × 0.18 = 18.90, while AmountWithoutVATExcise
		// stays at 100, so the excise is left out of that amount.
		assertEquals(123.90, c.UnitPriceIncludeVATExcise, 1e-9);
		assertEquals(18.90, c.VATAmount, 1e-9);
		assertEquals(100.0, c.AmountWithoutVATExcise, 1e-9);
	}

	@Test
	public void theCustomersVatTypeDecidesTheRate() {
		// zero-rated customer: the item's VAT comes off the price, under the customer's type
		dx_vatCalculator zero = line(ZERO, VAT18, 1, 118);
		zero.Calculate(CalculationTypeEnum.FromQuantity, OperationTypeEnum.FromSale, false, false);
		assertEquals(ZERO, zero.ID_VATTypesCalculated);
		// 118 gross at the item's 18 % is 100 net, and a 0 % customer pays that net figure as the
		// gross price.
		assertEquals(100.0, zero.UnitPriceIncludeVATExcise, 1e-9);
		assertEquals(0.0, zero.VATAmount, 1e-9);

		// exempt customer: a sale charges the item's rate, a purchase takes the customer's exemption
		dx_vatCalculator sale = line(EXEMPT, VAT18, 1, 118);
		sale.Calculate(CalculationTypeEnum.FromQuantity, OperationTypeEnum.FromSale, false, false);
		assertEquals(VAT18, sale.ID_VATTypesCalculated);
		assertEquals(18.0, sale.VATAmount, 1e-9);
		dx_vatCalculator purchase = line(EXEMPT, VAT18, 1, 118);
		purchase.Calculate(CalculationTypeEnum.FromQuantity, OperationTypeEnum.FromPurchase, false, false);
		assertEquals(EXEMPT, purchase.ID_VATTypesCalculated);
		assertTrue(purchase.VATExempted);
		assertEquals(0.0, purchase.VATAmount, 1e-9);

		// an item kept out of the e-invoice has no VAT split
		dx_vatCalculator outside = line(VAT18, VAT18, 2, 59);
		outside.IsUploadableIneInvoice = false;
		outside.Calculate(CalculationTypeEnum.FromQuantity, OperationTypeEnum.FromSale, false, false);
		assertEquals(0.0, outside.VATAmount, 1e-9);
		assertEquals(118.0, outside.AmountWithoutVATExcise, 1e-9);
	}

	@Test
	public void aPickedItemStartsFromItsListPrice() {
		dx_vatCalculator c = line(VAT18, VAT18, 2, 1.18);
		c.UnitPriceIncludeVATExcise = 5.0;
		c.Calculate(CalculationTypeEnum.FromItem, OperationTypeEnum.FromSale, false, false);
		assertEquals(1.18, c.UnitPriceIncludeVATExcise, 1e-9);
		assertEquals(2.36, c.AmountIncludeVATExcise, 1e-9);
	}

	@Test
	public void aMissingVatTypeIsReportedAndNothingIsCalculated() {
		dx_vatCalculator c = line(VAT18, 0, 3, 1.18);
		c.AmountIncludeVATExcise = 7.0;
		// Item VAT type 0 matches no row, so a message comes back and the amount set to 7.0 is
		// left untouched.
		assertFalse(c.Calculate(CalculationTypeEnum.FromQuantity, OperationTypeEnum.FromSale, false, false).isEmpty());
		assertEquals(7.0, c.AmountIncludeVATExcise, 0);
		assertEquals(0, c.ID_VATTypesCalculated);
		c.ID_VATTypesItem = VAT18;
		c.ID_VATTypesCustomer = 0;
		// A missing customer VAT type fails the same way.
		assertFalse(c.Calculate(CalculationTypeEnum.FromQuantity, OperationTypeEnum.FromSale, false, false).isEmpty());
	}

	@Test
	public void excisePerPieceBecomesExcisePerBox() {
		dx_vatCalculator c = new dx_vatCalculator(context);
		// For item 1, unit 4 is a box of 12 pieces in the relation that database adds, so 0.10 a
		// piece becomes 12 × 0.10 = 1.20, while unit 1, the base unit, keeps 0.10.
		assertEquals(1.20, c.GetExcisePrice(context, 1, 4, 1, 0.10), 1e-9);
		assertEquals(0.10, c.GetExcisePrice(context, 1, 1, 1, 0.10), 1e-9);
	}
}
