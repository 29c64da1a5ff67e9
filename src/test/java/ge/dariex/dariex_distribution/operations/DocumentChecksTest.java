/*
 * Walks an order through each refusal in turn: no customer, then no item lines, then a zero
 * quantity. It checks the warning each one shows and that no order was stored. A sale and a return
 * are then saved with no customer; each must refuse before its payment dialog opens, and both
 * tables must stay empty.
 */
package ge.dariex.dariex_distribution.operations;

import static ge.dariex.dariex_distribution.operations.DocumentScreens.ORDER;
import static ge.dariex.dariex_distribution.operations.DocumentScreens.RETURN_SOLD;
import static ge.dariex.dariex_distribution.operations.DocumentScreens.SALE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.R;

/** The mistakes the documents check for show their own message, and nothing is saved. */
@RunWith(RobolectricTestRunner.class)
public class DocumentChecksTest {

	/**
	 * A refusal starts a message activity whose "text" extra holds the warning;
	 * getNextStartedActivity also consumes that activity, so each check reads the newest message
	 * only.
	 */
	private static String message(Activity doc) {
		return shadowOf(doc).getNextStartedActivity().getStringExtra("text");
	}

	@Test
	public void noCustomerNoItemsAndZeroQuantityAreRefused() {
		DocumentScreens.logIn();
		Activity order = DocumentScreens.open(ORDER, 0, 0);
		String selectOrganization = order.getString(R.string.Warning_UnableToPerform_SelectOrganization);

		shadowOf(order).clickMenuItem(R.id.save_actionBarOperation);
		assertEquals(selectOrganization, message(order));
		// Adding items is refused with the same warning until a customer is chosen.
		order.findViewById(R.id.btn_add_OperItem_order).performClick();
		assertEquals(selectOrganization, message(order));

		DocumentScreens.customer(order, ORDER, "Corner");
		shadowOf(order).clickMenuItem(R.id.save_actionBarOperation);
		assertEquals(order.getString(R.string.Warning_UnableToPerform_SelectItem), message(order));

		AlertDialog items = DocumentScreens.addItems(order, ORDER, "1001", "0");
		// A quantity of 0 is not added: the dialog puts the required error on its quantity field,
		// so the order still has no lines.
		assertEquals(order.getString(R.string.required), String.valueOf(((TextView) items.findViewById(R.id.txtQuantityOperDialog)).getError()));
		items.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(order).clickMenuItem(R.id.save_actionBarOperation);
		assertEquals(order.getString(R.string.Warning_UnableToPerform_SelectItem), message(order));
		assertEquals("0", DocumentScreens.value("SELECT COUNT(*) FROM [Sale Quote]"));

		// a sale and a return check before their payment dialog opens
		for (String kind : new String[] {SALE, RETURN_SOLD}) {
			Activity doc = DocumentScreens.open(kind, 0, 0);
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(doc).clickMenuItem(R.id.save_actionBarOperation);
			ShadowLooper.idleMainLooper();
			assertEquals(selectOrganization, message(doc));
			// The latest alert dialog is still the one from before the save, so no payment dialog
			// was opened.
			assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		}
		assertEquals("0", DocumentScreens.value("SELECT (SELECT COUNT(*) FROM [Sale]) + (SELECT COUNT(*) FROM [Return sold])"));
	}
}
