package ge.dariex.dariex_distribution.operations.sales;

import static ge.dariex.dariex_distribution.operations.DocumentScreens.SALE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.operations.DocumentScreens;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

@RunWith(RobolectricTestRunner.class)
public class O_SaleTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void saleWithItsPaymentIsSavedAndOpensAgain() throws InterruptedException {
		DocumentScreens.logIn();
		O_Sale sale = (O_Sale) DocumentScreens.open(SALE, 0, 0);
		DocumentScreens.customer(sale, SALE, "Corner");
		// the customer's balance comes from a background task
		for (int i = 0; i < 50 && text(sale, R.id.sale_txtOrganizationBalance).isEmpty(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("125.50", text(sale, R.id.sale_txtOrganizationBalance));

		DocumentScreens.addItems(sale, SALE, "1001", "3", "2001", "2").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("9.40", text(sale, R.id.txtSum_OperItem_sale));

		shadowOf(sale).clickMenuItem(R.id.save_actionBarOperation);
		ShadowLooper.idleMainLooper();
		AlertDialog redeem = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Corner Shop LLC", ((TextView) redeem.findViewById(R.id.txtName_redeem)).getText().toString());
		assertEquals("9.40", ((TextView) redeem.findViewById(R.id.redeem_txtLINE_TOTAL)).getText().toString());
		((TextView) redeem.findViewById(R.id.redeem_txtPAID_AMOUNT)).setText("5");
		// debt 125.50 - paid 5 + sale 9.40
		assertEquals("129.90", ((TextView) redeem.findViewById(R.id.txt_new_debt_redeem)).getText().toString());
		redeem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// the waybill dialog a saved sale opens is left
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", text(sale, R.id.txtCustomer_sale));

		SQLite_Tools db = new SQLite_Tools(sale).open();
		Cursor c = db.db().rawQuery("SELECT s.[_id], s.[ID-ANDROID:Organizations], s.[Total price], p.[Amount]"
				+ " FROM [Sale] s JOIN [Payments] p ON p.[_id] = s.[ID-Payments]", null);
		assertTrue(c.moveToFirst());
		long id = c.getLong(0);
		assertEquals(1, c.getLong(1));
		assertEquals(9.40, c.getDouble(2), 0.001);
		assertEquals(5, c.getDouble(3), 0.001);
		c.close();
		c = db.db().rawQuery("SELECT COUNT(*), SUM([VAT Amount]) FROM [Sale-Details] WHERE [ID-Sale] = " + id, null);
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		assertEquals(1.43, c.getDouble(1), 0.001);
		c.close();
		db.close();

		O_Sale again = (O_Sale) DocumentScreens.open(SALE, 1, id);
		assertEquals("Corner Shop LLC", text(again, R.id.txtCustomer_sale));
		assertEquals("9.40", text(again, R.id.txtSum_OperItem_sale));
		assertEquals(5, again.bo_sale.PaidAmount, 0.001);
		assertEquals(2, again.bo_sale.SaleItemsArrayList.size());
	}
}
