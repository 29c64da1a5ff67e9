/*
 * Sells one item to a customer whose VAT type was changed in the database and checks the line
 * total. It then switches the price type away and back, confirming each recalculation, and checks
 * that the total is unchanged.
 */
package ge.dariex.dariex_distribution.operations;

import static ge.dariex.dariex_distribution.operations.DocumentScreens.SALE;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.operations.sales.O_Sale;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

/** A sale's lines repriced when its price type changes and the user agrees. */
@RunWith(RobolectricTestRunner.class)
public class PriceRecalculationTest {

	/**
	 * Selecting a new position makes the screen ask whether to reprice; idling the looper lets
	 * that dialog appear before its positive button agrees.
	 */
	private static void priceType(Spinner types, int position) {
		types.setSelection(position);
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aZeroRatedCustomersPriceLosesTheItemsVatOnceHoweverOftenItIsRepriced() throws Exception {
		DocumentScreens.logIn();
		SQLite_Tools db = new SQLite_Tools(RuntimeEnvironment.getApplication()).open();
		// Changed after the log-in and before the sale opens, so the screen reads the new VAT type
		// when the customer is chosen.
		db.db().execSQL("UPDATE [Organizations] SET [_id_VATTypes] = 2 WHERE [Name] = ?", new Object[] { "Corner Shop LLC" });
		db.close();
		O_Sale sale = (O_Sale) DocumentScreens.open(SALE, 0, 0);
		DocumentScreens.customer(sale, SALE, "Corner");
		DocumentScreens.addItems(sale, SALE, "1001", "1").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TextView sum = (TextView) sale.findViewById(R.id.txtSum_OperItem_sale);
		// 1.20 less its 18 % VAT
		assertEquals("1.02", sum.getText().toString());

		// the screen takes a changed price type once its loading time is over
		CompanyService.waitFor(() -> !sale.load_in_progress);
		Spinner types = (Spinner) sale.findViewById(R.id.txtPriceType_sale);
		int retail = types.getSelectedItemPosition();
		// The modulo wraps to position 0 when retail is the last type, so the first switch moves
		// to another type whenever there is more than one.
		priceType(types, (retail + 1) % types.getCount());
		priceType(types, retail);
		// Taking the VAT off a second time would give 1.02 / 1.18 ≈ 0.86.
		assertEquals("1.02", sum.getText().toString());
	}
}
