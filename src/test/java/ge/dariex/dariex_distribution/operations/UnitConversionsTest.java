/*
 * Drives a sale and a return of sold goods through the shared DocumentScreens helpers. boxes
 * enters item 1001 in its box unit through the item dialog, and details reads the stored line back
 * as one string so a single comparison checks it. Each document is opened, given a customer,
 * filled, saved and only then read from its details table.
 */
package ge.dariex.dariex_distribution.operations;

import static ge.dariex.dariex_distribution.operations.DocumentScreens.RETURN_SOLD;
import static ge.dariex.dariex_distribution.operations.DocumentScreens.SALE;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.R;

/** The item dialogs of a sale and of a return price a line in the unit chosen and keep its quantity in base units. */
@RunWith(RobolectricTestRunner.class)
public class UnitConversionsTest {

	/**
	 * Joins units id, quantity, base quantity and unit price with "|", so "4|2.0|24.0|14.4" reads
	 * as unit 4, 2 boxes, 24 bottles and 14.4 per box. The table name is bracketed because names
	 * such as "Return sold-Details" hold a space and a dash.
	 */
	private static String details(String table) {
		return DocumentScreens.value("SELECT [ID-Units] || '|' || [Quantity] || '|' || [Quantity-Base] || '|' || [Unit Price] FROM [" + table + "]");
	}

	/** adds the line: item 1001 (mineral water, a box is 12 bottles) in boxes */
	private static void boxes(Activity doc, String kind, String quantity) {
		AlertDialog dialog = DocumentScreens.addItems(doc, kind);
		TextView code = (TextView) dialog.findViewById(R.id.txtItemcodeOperDialog);
		code.requestFocus();
		code.setText("1001");
		DocumentScreens.pick((AutoCompleteTextView) dialog.findViewById(R.id.txtUnitOperDialog), "box", 0);
		// Picking the box unit changes the suggested price to the per-box 14.40 before the
		// quantity is typed.
		assertEquals("14.40", ((TextView) dialog.findViewById(R.id.txtUnitPriceOperDialog)).getText().toString());
		((TextView) dialog.findViewById(R.id.txtQuantityOperDialog)).setText(quantity);
		// The positive button adds the line and the negative one closes the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs what the clicks posted, so the document's sum is current
		// when the caller reads it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aBoxIsPricedAndCountedAsTwelveBottles() {
		DocumentScreens.logIn();
		Activity sale = DocumentScreens.open(SALE, 0, 0);
		DocumentScreens.customer(sale, SALE, "Corner");
		boxes(sale, SALE, "2");
		// 2 boxes at 14.40 give 28.80.
		assertEquals("28.80", ((TextView) sale.findViewById(R.id.txtSum_OperItem_sale)).getText().toString());
		DocumentScreens.save(sale, SALE, "0");
		assertEquals("4|2.0|24.0|14.4", details("Sale-Details"));

		Activity ret = DocumentScreens.open(RETURN_SOLD, 0, 0);
		DocumentScreens.customer(ret, RETURN_SOLD, "Corner");
		boxes(ret, RETURN_SOLD, "3");
		DocumentScreens.save(ret, RETURN_SOLD, "0");
		// 3 boxes are stored as 36 base units (3 × 12), while the unit price stays the box price.
		assertEquals("4|3.0|36.0|14.4", details("Return sold-Details"));
	}
}
