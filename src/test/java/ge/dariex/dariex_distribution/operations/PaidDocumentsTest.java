/*
 * Builds a sale or a return of sold goods for the customer Corner through its screen, going from
 * three item lines down to two. It saves the document with 5 paid through the payment dialog, then
 * checks the stored document, its payment, its lines and the screen rebuilt for editing. The two
 * tests differ only in kind, table name and expected new debt.
 */
package ge.dariex.dariex_distribution.operations;

import static ge.dariex.dariex_distribution.operations.DocumentScreens.RETURN_SOLD;
import static ge.dariex.dariex_distribution.operations.DocumentScreens.SALE;
import static ge.dariex.dariex_distribution.operations.DocumentScreens.value;
import static ge.dariex.dariex_distribution.operations.DocumentScreens.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.R;

/** A sale and a return of sold goods: made with the customer's balance and the payment dialog, kept, opened again. */
@RunWith(RobolectricTestRunner.class)
public class PaidDocumentsTest {

	private static String text(Activity doc, String id) {
		return ((TextView) view(doc, id)).getText().toString();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * kind is the view-id suffix and table the table name; the lines are kept in table +
	 * "-Details" under the column "ID-" + table, and newDebt is what the payment dialog must show
	 * after 5 is paid.
	 */
	private static void makeKeepAndReopen(String kind, String table, String newDebt) throws InterruptedException {
		DocumentScreens.logIn();
		Activity doc = DocumentScreens.open(kind, 0, 0);
		DocumentScreens.customer(doc, kind, "Corner");
		// A background task fills the balance after the customer is chosen, so the test waits for
		// it instead of reading it at once.
		assertEquals("125.50", DocumentScreens.awaitText(doc, kind + "_txtOrganizationBalance"));
		AlertDialog items = DocumentScreens.addItems(doc, kind, "1001", "1", "3002", "1");
		// the item list: its picker answers with the item's _id
		items.findViewById(R.id.btnItemcodeOperDialog).performClick();
		// Plays the picker's answer, RESULT_OK with ID "4" as a string extra, which the dialog
		// takes as the picked item for the quantity set next.
		shadowOf(doc).receiveResult(shadowOf(doc).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("ID", "4"));
		ShadowLooper.idleMainLooper();
		((TextView) items.findViewById(R.id.txtQuantityOperDialog)).setText("2");
		items.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		items.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// lines 1001, 3002, 2001: the second deleted, the first edited to 3 through their popup menu
		ListView lines = (ListView) view(doc, "lvList_OperItem_" + kind);
		DocumentScreens.popup(lines, 1, R.id.delete_pmAddEditDelte);
		DocumentScreens.popup(lines, 0, R.id.edit_pmAddEditDelte);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) edit.findViewById(R.id.txtQuantityOperDialog)).setText("3");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("9.40", text(doc, "txtSum_OperItem_" + kind));

		shadowOf(doc).clickMenuItem(R.id.save_actionBarOperation);
		ShadowLooper.idleMainLooper();
		AlertDialog redeem = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Corner Shop LLC", text(redeem, R.id.txtName_redeem));
		assertEquals("9.40", text(redeem, R.id.redeem_txtLINE_TOTAL));
		((TextView) redeem.findViewById(R.id.redeem_txtPAID_AMOUNT)).setText("5");
		assertEquals(newDebt, text(redeem, R.id.txt_new_debt_redeem));
		redeem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// the waybill dialog a kept document opens is left
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After the save the screen is emptied for a new document, so the customer field reads
		// empty.
		assertEquals("", text(doc, "txtCustomer_" + kind));

		// The first stored document gets _id 1; its total comes back as 9.4 and the payment row it
		// points at through ID-Payments as 5.0, SQLite's text form of those reals.
		assertEquals("1|1|9.4|5.0", value("SELECT d.[_id] || '|' || d.[ID-ANDROID:Organizations] || '|' || d.[Total price] || '|' || p.[Amount]"
				+ " FROM [" + table + "] d JOIN [Payments] p ON p.[_id] = d.[ID-Payments]"));
		// Only the two kept lines are stored, and their VAT amounts sum to 1.43, which is 9.40 ×
		// 18 / 118 rounded.
		assertEquals("2|1.43", value("SELECT COUNT(*) || '|' || SUM([VAT Amount]) FROM [" + table + "-Details] WHERE [ID-" + table + "] = 1"));

		// Action 1 with ID 1 reopens the saved document for editing, as a journal does, and the
		// screen must rebuild customer, sum, payment and both lines from the database.
		Activity again = DocumentScreens.open(kind, 1, 1);
		assertEquals("Corner Shop LLC", text(again, "txtCustomer_" + kind));
		assertEquals("9.40", text(again, "txtSum_OperItem_" + kind));
		assertEquals(5, Double.parseDouble(text(again, kind + "_txtPAID_AMOUNT")), 0.001);
		assertEquals(2, ((ListView) view(again, "lvList_OperItem_" + kind)).getAdapter().getCount());
	}

	@Test
	public void saleWithItsPaymentIsKeptAndOpensAgain() throws InterruptedException {
		// debt 125.50 - paid 5 + sale 9.40
		makeKeepAndReopen(SALE, "Sale", "129.90");
	}

	@Test
	public void returnWithItsPaymentIsKeptAndOpensAgain() throws InterruptedException {
		// debt 125.50 + paid 5 - return 9.40
		makeKeepAndReopen(RETURN_SOLD, "Return sold", "121.10");
	}
}
