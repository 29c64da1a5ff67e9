package ge.dariex.dariex_distribution.operations.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.BarcodeGooglePlayServicesVision;

@RunWith(RobolectricTestRunner.class)
public class O_InventoryTest {

	@Test
	public void countAtALocationIsSavedAndOpensAgain() {
		O_Inventory inv = DemoStart.open(DemoStart.logIn(), R.string.inventory, O_Inventory.class);
		O_Inventory_p1_Main main = (O_Inventory_p1_Main) inv.mTabsPagerAdapter.getFragment(0);
		main.txtLocation.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(2, inv.bo_Inventory.id_Locations);

		O_Inventory_p2_Items items = (O_Inventory_p2_Items) inv.mTabsPagerAdapter.getFragment(1);
		items.btn_add.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		AutoCompleteTextView code = (AutoCompleteTextView) dialog.findViewById(R.id.txtItemcodeOperDialog_inventory);
		AutoCompleteTextView qty = (AutoCompleteTextView) dialog.findViewById(R.id.txtQuantityOperDialog_inventory);

		// code and quantity
		code.requestFocus();
		code.setText("1002");
		qty.requestFocus();
		qty.setText("5");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// from the list
		ShadowLooper.idleMainLooper();
		dialog.findViewById(R.id.btnSearchItemCodeOperDialog_inventory).performClick();
		ShadowLooper.idleMainLooper();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		qty.setText("2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the barcode scanner stand-in
		shadowOf(inv.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		dialog.findViewById(R.id.btn_scan_barcode_OperDialog_inventory).performClick();
		Intent scan = shadowOf(inv).getNextStartedActivityForResult().intent;
		BarcodeGooglePlayServicesVision scanner = Robolectric.buildActivity(BarcodeGooglePlayServicesVision.class, scan).setup().get();
		ViewGroup typed = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) typed.getChildAt(0)).setText("4860000000037");
		typed.getChildAt(1).performClick();
		shadowOf(inv).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		qty.setText("7");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(3, items.itemsListView.getAdapter().getCount());

		inv.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));
		SQLite_Tools db = new SQLite_Tools(inv).open();
		Cursor c = db.db().rawQuery("SELECT _id, [ID-Locations], [Items count] FROM v_Inventory", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		long id = c.getLong(0);
		assertEquals(2, c.getLong(1));
		assertEquals(3, c.getInt(2));
		c.close();
		c = db.db().rawQuery("SELECT i.Code || ':' || d.Quantity FROM [Inventory-Details] d JOIN Items i ON i._id = d.[ID-Items] ORDER BY i.Code", null);
		StringBuilder counted = new StringBuilder();
		while (c.moveToNext()) {
			counted.append(c.getString(0)).append(' ');
		}
		c.close();
		db.close();
		assertEquals("1001:2.0 1002:5.0 1003:7.0 ", counted.toString());

		Intent edit = new Intent("ge.dariex.dariex_distribution.operations.inventory.O_Inventory");
		edit.putExtra("Action", 1);
		edit.putExtra("ID", id);
		edit.putExtra("Action_called_from_journal", true);
		O_Inventory again = Robolectric.buildActivity(O_Inventory.class, edit).setup().get();
		assertEquals(3, again.bo_Inventory.InventoryItemsArrayList.size());
		assertEquals(2, again.bo_Inventory.id_Locations);
		assertEquals(1, ((O_Inventory_p1_Main) again.mTabsPagerAdapter.getFragment(0)).txtLocation.getSelectedItemPosition());
	}
}
