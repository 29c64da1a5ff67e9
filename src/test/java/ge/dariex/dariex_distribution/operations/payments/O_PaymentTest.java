/*
 * Covers the payment screen opened from the main menu as cash in or cash out. The tests enter a
 * customer code and amount, save, check the Payments row, and reopen from the journal. They also
 * check the balance and new debt shown for a customer and the warnings for a missing customer or
 * amount. Pages are reached through mTabsPagerAdapter: page 0 holds the main fields and page 2 the
 * comment. Focus is moved into a field before typing and on to the next field afterwards, in the
 * order a user would go.
 */
package ge.dariex.dariex_distribution.operations.payments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

@RunWith(RobolectricTestRunner.class)
public class O_PaymentTest {

	@Test
	public void cashInForACustomerIsSavedAndOpensAgain() {
		O_Payment payment = DemoStart.open(DemoStart.logIn(), R.string.cash_in, O_Payment.class);
		O_Payment_p1_Main main = (O_Payment_p1_Main) payment.mTabsPagerAdapter.getFragment(0);
		main.txtIndCode.requestFocus();
		// Code 204000002 belongs to Green Market LLC, which is stored as organization 2.
		main.txtIndCode.setText("204000002");
		main.txtAmount.requestFocus();
		main.txtAmount.setText("35.40");
		// The date is typed day first and saved as "2026-12-15 09:30:00".
		main.txtPaymentDate.setText("15.12.2026 09:30:00");
		((O_Payment_p2_Other) payment.mTabsPagerAdapter.getFragment(2)).txtComment.setText("paid at the shop");
		payment.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));
		ShadowLooper.idleMainLooper();

		SQLite_Tools db = new SQLite_Tools(payment).open();
		Cursor c = db.db().rawQuery("SELECT _id, [Amount], [Comment], [Operation], [ID-ANDROID:Organizations], [Date] FROM [Payments]", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(35.40, c.getDouble(1), 0.001);
		assertEquals("paid at the shop", c.getString(2));
		// Cash in is saved as operation 6, the same OperationsType passed when reopening below.
		assertEquals(6, c.getInt(3));
		assertEquals(2, c.getLong(4));
		assertEquals("2026-12-15 09:30:00", c.getString(5));
		// The id is read here so the same row can be reopened after the form has been cleared.
		long id = c.getLong(0);
		c.close();
		db.close();
		assertEquals("the form is cleared for the next entry", "", main.txtAmount.getText().toString());

		// OperationsType 6, Action 1, the ID and the journal flag reopen the saved cash in. Every
		// field typed above must come back, with the amount compared as a number.
		Intent edit = new Intent("ge.dariex.dariex_distribution.operations.payments.O_PAYMENT");
		edit.putExtra("OperationsType", 6);
		edit.putExtra("Action", 1);
		edit.putExtra("ID", id);
		edit.putExtra("Action_called_from_journal", true);
		O_Payment again = Robolectric.buildActivity(O_Payment.class, edit).setup().get();
		O_Payment_p1_Main main2 = (O_Payment_p1_Main) again.mTabsPagerAdapter.getFragment(0);
		assertEquals("204000002", main2.txtIndCode.getText().toString());
		assertEquals("Green Market LLC", main2.txtCustomer.getText().toString());
		assertEquals(35.40, dx_tools.getDouble(main2.txtAmount.getText().toString()), 0.001);
		assertEquals("15.12.2026 09:30:00", main2.txtPaymentDate.getText().toString());
		assertEquals("paid at the shop", ((O_Payment_p2_Other) again.mTabsPagerAdapter.getFragment(2)).txtComment.getText().toString());
	}

	@Test
	public void cashOutFromTheMenuIsSavedAsAnOutgoingPayment() {
		O_Payment payment = DemoStart.open(DemoStart.logIn(), R.string.cash_out, O_Payment.class);
		// The menu entry sets the title as well as the operation.
		assertEquals(payment.getString(R.string.cash_out), payment.getTitle().toString());
		O_Payment_p1_Main main = (O_Payment_p1_Main) payment.mTabsPagerAdapter.getFragment(0);
		main.txtIndCode.requestFocus();
		main.txtIndCode.setText("204000001");
		main.txtAmount.requestFocus();
		main.txtAmount.setText("12");
		payment.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));

		SQLite_Tools db = new SQLite_Tools(payment).open();
		Cursor c = db.db().rawQuery("SELECT [Amount], [Operation], [ID-ANDROID:Organizations] FROM [Payments]", null);
		c.moveToFirst();
		// Amount 12, operation 7 for cash out, and organization 1 for code 204000001, joined into
		// one string.
		assertEquals("12.0 7 1", c.getDouble(0) + " " + c.getInt(1) + " " + c.getLong(2));
		c.close();
		db.close();
	}

	/** The customer's balance, as the screen shows it once its lookup is done. */
	private static String balance(O_Payment_p1_Main main, String code) throws InterruptedException {
		main.txtIndCode.requestFocus();
		main.txtIndCode.setText(code);
		main.txtAmount.requestFocus();
		// Polls up to 500 times at 10 ms each, about five seconds, idling the looper each time. It
		// stops as soon as the balance text is non-empty; on timeout the empty text is returned
		// and the caller's assertion fails.
		for (int i = 0; i < 500 && main.txtOrganizationBalance.getText().length() == 0; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return main.txtOrganizationBalance.getText().toString();
	}

	/** Synchronised balances: Corner Shop 125.50, Cafe Aragvi 310.00. */
	@Test
	public void cashInForASecondCustomerRightAfterAFirstShowsTheSecondsBalanceAndNewDebt() throws InterruptedException {
		O_Payment payment = DemoStart.open(DemoStart.logIn(), R.string.cash_in, O_Payment.class);
		O_Payment_p1_Main main = (O_Payment_p1_Main) payment.mTabsPagerAdapter.getFragment(0);
		// The expected value goes through the app's own formatting, so the comparison does not
		// depend on the number format.
		assertEquals(dx_tools.getFormatedQuantityStr(125.5), balance(main, "204000001"));
		main.txtAmount.setText("20");
		payment.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));
		ShadowLooper.idleMainLooper();

		// After the first payment is saved, the lookup for 204000003 must show the second
		// customer's 310.0, not the first's 125.5.
		assertEquals(dx_tools.getFormatedQuantityStr(310.0), balance(main, "204000003"));
		main.txtAmount.setText("10");
		ShadowLooper.idleMainLooper();
		// New debt is the balance less the amount typed: 310.0 − 10 = 300.0.
		assertEquals(dx_tools.getFormatedAmountStr(300.0), main.txt_new_debt.getText().toString());
	}

	@Test
	public void withoutCustomerOrAmountItsOwnMessageShowsAndNothingIsSaved() {
		O_Payment payment = DemoStart.open(DemoStart.logIn(), R.string.cash_in, O_Payment.class);
		O_Payment_p1_Main main = (O_Payment_p1_Main) payment.mTabsPagerAdapter.getFragment(0);
		main.txtAmount.setText("10");
		// Without a customer code, save starts a message activity with the select-organization
		// warning in "text".
		payment.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));
		assertEquals(payment.getString(R.string.Warning_UnableToPerform_SelectOrganization),
				shadowOf(payment).getNextStartedActivity().getStringExtra("text"));
		// Save-and-send gives the same warning and keeps the typed amount.
		payment.onOptionsItemSelected(new RoboMenuItem(R.id.savesync_actionBarOperation));
		assertEquals(payment.getString(R.string.Warning_UnableToPerform_SelectOrganization),
				shadowOf(payment).getNextStartedActivity().getStringExtra("text"));
		assertEquals("save and send keeps the form", "10", main.txtAmount.getText().toString());

		main.txtIndCode.requestFocus();
		main.txtIndCode.setText("204000001");
		main.txtAmount.requestFocus();
		main.txtAmount.setText("");
		// With a customer but an empty amount, the select-amount warning shows instead.
		payment.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));
		assertEquals(payment.getString(R.string.Warning_UnableToPerform_SelectAmount),
				shadowOf(payment).getNextStartedActivity().getStringExtra("text"));

		SQLite_Tools db = new SQLite_Tools(payment).open();
		// None of the three attempts wrote a Payments row.
		assertEquals(0, DatabaseUtils.queryNumEntries(db.db(), "Payments"));
		db.close();
	}
}
