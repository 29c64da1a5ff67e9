/*
 * Drives the order screen through DocumentScreens. The first test chooses a customer and address,
 * sets the delivery date and time, adds lines by code, from the item list and by barcode, edits
 * and deletes lines, saves, and reopens. The second test covers a customer and an address entered
 * for the first time. The two text overloads read a field of the activity or of a dialog, and
 * answer delivers an OK result to whatever the order last started for a result. Checks go to the
 * order's bo_saleQuote lines and straight to the Sale Quote tables.
 */
package ge.dariex.dariex_distribution.operations.orders;

import static ge.dariex.dariex_distribution.operations.DocumentScreens.ORDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.operations.DocumentScreens;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.BarcodeGooglePlayServicesVision;

@RunWith(RobolectricTestRunner.class)
public class O_OrderTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Delivers the result of the last activity the document started for a result. */
	private static void answer(Activity doc, Intent data) {
		// Takes the started intent off the queue, so each call answers one start. With none
		// pending the value is null and the next line throws.
		ShadowActivity.IntentForResult started = shadowOf(doc).getNextStartedActivityForResult();
		shadowOf(doc).receiveResult(started.intent, Activity.RESULT_OK, data);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void orderIsMadeSavedAndOpensAgainWithTheSameValues() throws InterruptedException {
		DocumentScreens.logIn();
		O_Order order = (O_Order) DocumentScreens.open(ORDER, 0, 0);

		DocumentScreens.customer(order, ORDER, "Green");
		// Typing a prefix and picking suggestion 0 fills in the full address.
		DocumentScreens.pick((AutoCompleteTextView) order.findViewById(R.id.txtCustomer_address_order), "Tbilisi, Kaz", 0);
		assertEquals("Tbilisi, Kazbegi Ave. 40", text(order, R.id.txtCustomer_address_order));
		// awaitText waits for the balance field, which is filled after the customer is chosen.
		assertEquals("12.30", DocumentScreens.awaitText(order, "order_txtOrganizationBalance"));

		order.findViewById(R.id.btnDeliveryDatePicker_order).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 11 is December and the field below reads 24.12.2026.
		date.updateDate(2026, 11, 24);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the date opens the time dialog, so the time dialog is the latest dialog after
		// idling.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(text(order, R.id.txtDeliveryDateTime_order), text(order, R.id.txtDeliveryDateTime_order).startsWith("24.12.2026 09:30"));

		// the code-and-quantity dialog
		AlertDialog items = DocumentScreens.addItems(order, ORDER, "1001", "3");
		// the item list (its picker answers with the item's _id)
		items.findViewById(R.id.btnItemcodeOperDialog).performClick();
		// The item picker answers with the item's _id as a string; _id 5 fills in the code 2002.
		answer(order, new Intent().putExtra("ID", "5"));
		assertEquals("2002", text(items, R.id.txtItemcodeOperDialog));
		((TextView) items.findViewById(R.id.txtQuantityOperDialog)).setText("2");
		items.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the barcode button, through the camera stand-in
		shadowOf(order.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		items.findViewById(R.id.btn_scan_barcode_OperDialog_sale).performClick();
		// peek leaves the scanner start in the queue for answer to take. The built scanner is not
		// used further, because answer delivers a SCAN_RESULT directly.
		Intent scan = shadowOf(order).peekNextStartedActivityForResult().intent;
		assertEquals(BarcodeGooglePlayServicesVision.class.getName(), scan.getComponent().getClassName());
		BarcodeGooglePlayServicesVision scanner = Robolectric.buildActivity(BarcodeGooglePlayServicesVision.class, scan).setup().get();
		answer(order, new Intent().putExtra("SCAN_RESULT", "4860000000082"));
		assertEquals("3002", text(items, R.id.txtItemcodeOperDialog));
		items.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		items.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Three lines: 1001 ×3, 2002 ×2 and the scanned 3002.
		assertEquals(3, order.bo_saleQuote.SaleQuoteItemsArrayList.size());

		// edit the first line through its popup menu: a box of 12 at the box price, 10 % off
		ListView lines = (ListView) order.findViewById(R.id.lvList_OperItem_order);
		DocumentScreens.popup(lines, 0, R.id.edit_pmAddEditDelte);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		DocumentScreens.pick((AutoCompleteTextView) edit.findViewById(R.id.txtUnitOperDialog), "box", 0);
		assertEquals("14.40", text(edit, R.id.txtUnitPriceOperDialog));
		((TextView) edit.findViewById(R.id.txtQuantityOperDialog)).setText("2");
		((TextView) edit.findViewById(R.id.txtUnitPriceOperDialog)).setText("13.68");
		// 13.68 is 14.40 less 5 %, so the dialog derives a 5.00 discount from the typed price.
		assertEquals("5.00", text(edit, R.id.txtDiscountOperDialog));
		((TextView) edit.findViewById(R.id.txtDiscountOperDialog)).setText("10");
		// Setting the discount works backwards to the price: 14.40 × 0.9 = 12.96.
		assertEquals("12.96", text(edit, R.id.txtUnitPriceOperDialog));
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// delete the last line through its popup menu
		DocumentScreens.popup(lines, 2, R.id.delete_pmAddEditDelte);

		// 2 boxes * 12.96 + 2 * 3.20 = 32.32, 18 % VAT included
		assertEquals(2, order.bo_saleQuote.SaleQuoteItemsArrayList.size());
		assertEquals("32.32", text(order, R.id.txtSum_OperItem_order));
		Oper_ItemObj box = order.bo_saleQuote.SaleQuoteItemsArrayList.get(0);
		// With 18 % included, 25.92 × 18 / 118 = 3.954, which compares as 3.95.
		assertEquals(3.95, box.VAT_Amount, 0.001);

		shadowOf(order).clickMenuItem(R.id.save_actionBarOperation);
		ShadowLooper.idleMainLooper();

		SQLite_Tools db = new SQLite_Tools(order).open();
		// Organization and address ids are both 2 for the Green customer and its Kazbegi address;
		// the delivery date is stored year first.
		Cursor c = db.db().rawQuery("SELECT [_id], [ID-ANDROID:Organizations], [ID-ANDROID:Organization addresses], [Total price], [Delivery date] FROM [Sale Quote]", null);
		assertTrue(c.moveToFirst());
		long id = c.getLong(0);
		assertEquals(2, c.getLong(1));
		assertEquals(2, c.getLong(2));
		assertEquals(32.32, c.getDouble(3), 0.001);
		assertTrue(c.getString(4), c.getString(4).startsWith("2026-12-24 09:30"));
		c.close();
		c = db.db().rawQuery("SELECT [ID-Units], [Quantity], [Quantity-Base], [Unit price] FROM [Sale Quote-Details] ORDER BY [_id]", null);
		assertTrue(c.moveToFirst());
		// The first line is unit 4 (box), where 2 boxes are 24 base units at 12.96 per box. Only
		// two lines remain after the delete.
		assertEquals(4, c.getLong(0));
		assertEquals(24, c.getDouble(2), 0.001);
		assertEquals(12.96, c.getDouble(3), 0.001);
		assertEquals(2, c.getCount());
		c.close();
		db.close();
		// a new order is made ready for the next entry
		assertEquals("", text(order, R.id.txtCustomer_order));

		// Action 1 with the saved id reopens the order with its customer, address, total, and the
		// first line's box unit and 10 % discount.
		O_Order again = (O_Order) DocumentScreens.open(ORDER, 1, id);
		assertEquals("Green Market LLC", text(again, R.id.txtCustomer_order));
		assertEquals("Tbilisi, Kazbegi Ave. 40", text(again, R.id.txtCustomer_address_order));
		assertEquals("32.32", text(again, R.id.txtSum_OperItem_order));
		assertEquals(2, again.bo_saleQuote.SaleQuoteItemsArrayList.size());
		assertEquals("box", again.bo_saleQuote.SaleQuoteItemsArrayList.get(0).Unit);
		assertEquals(10, again.bo_saleQuote.SaleQuoteItemsArrayList.get(0).GetDiscount(), 0.001);
	}

	@Test
	public void anUnknownCustomerCodeAndANewAddressAreAddedOnTheWay() {
		DocumentScreens.logIn();
		O_Order order = (O_Order) DocumentScreens.open(ORDER, 0, 0);
		TextView code = (TextView) order.findViewById(R.id.txtIndCode_order);
		code.requestFocus();
		// A code not yet known; moving focus to the customer field then opens a dialog for a new
		// customer.
		code.setText("405999111");
		order.findViewById(R.id.txtCustomer_order).requestFocus();
		AlertDialog customer = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) customer.findViewById(R.id.txtName)).setText("New Shop LLC");
		((TextView) customer.findViewById(R.id.txtActualAddress)).setText("Batumi, Sea street 1");
		// Confirming puts the new customer's name into the order.
		customer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("New Shop LLC", text(order, R.id.txtCustomer_order));

		((TextView) order.findViewById(R.id.txtCustomer_address_order)).setText("Batumi, Port street 9");
		// One line of 1001 is added and its dialog closed before saving.
		DocumentScreens.addItems(order, ORDER, "1001", "1").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		DocumentScreens.save(order, ORDER, null);
		// the address is new: it is added first, and the next save keeps the order with it
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		DocumentScreens.save(order, ORDER, null);
		SQLite_Tools db = new SQLite_Tools(order).open();
		// Joining through both ids checks that the saved order points at the new customer's code
		// and at the new address.
		Cursor c = db.db().rawQuery("SELECT o.[Identification code], a.[Actual Address] FROM [Sale Quote] q"
				+ " JOIN [Organizations] o ON o.[_id] = q.[ID-ANDROID:Organizations]"
				+ " JOIN [Organization addresses] a ON a.[_id] = q.[ID-ANDROID:Organization addresses]", null);
		assertTrue(c.moveToFirst());
		assertEquals("405999111", c.getString(0));
		assertEquals("Batumi, Port street 9", c.getString(1));
		c.close();
		db.close();
	}
}
