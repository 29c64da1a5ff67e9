/*
 * Covers the inventory count screen from start to finish. It chooses a location, adds lines by
 * code, from the item list and from a scanned barcode, then saves and reopens from the journal,
 * exports to an Excel file, refuses bad input, and merges or deletes lines. Every test opens the
 * screen through DemoStart and reaches its pages through mTabsPagerAdapter: page 0 is the header
 * and page 1 the items. count is the shared helper that types code and quantity pairs into the
 * item dialog, and the server tests of this package reuse it. Results are checked on bo_Inventory
 * and by querying the app's SQLite database directly.
 */
package ge.dariex.dariex_distribution.operations.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import org.robolectric.shadows.ShadowPopupMenu;

import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.BarcodeGooglePlayServicesVision;
import ge.dariex.dariex_distribution.tools.dx_AH_ExportHelper;

import java.io.File;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class O_InventoryTest {

	@Test
	public void countAtALocationIsSavedAndOpensAgain() {
		O_Inventory inv = DemoStart.open(DemoStart.logIn(), R.string.inventory, O_Inventory.class);
		O_Inventory_p1_Main main = (O_Inventory_p1_Main) inv.mTabsPagerAdapter.getFragment(0);
		// Spinner position 1 maps to the location with id 2, as the assertion below shows. Idling
		// lets the selection be handled before the id is read.
		main.txtLocation.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(2, inv.bo_Inventory.id_Locations);

		O_Inventory_p2_Items items = (O_Inventory_p2_Items) inv.mTabsPagerAdapter.getFragment(1);
		// Leaves the dialog open with one line for 1002, so the next two ways of choosing an item
		// reuse it.
		AlertDialog dialog = count(items, "1002", "5");
		AutoCompleteTextView qty = (AutoCompleteTextView) dialog.findViewById(R.id.txtQuantityOperDialog_inventory);

		// from the list
		ShadowLooper.idleMainLooper();
		// The search button opens a list popup; clicking its first entry chooses the item that the
		// saved count shows as 1001.
		dialog.findViewById(R.id.btnSearchItemCodeOperDialog_inventory).performClick();
		ShadowLooper.idleMainLooper();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		qty.setText("2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the barcode scanner stand-in
		shadowOf(inv.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// With the camera feature reported, the scan button starts the scanner activity for a
		// result.
		dialog.findViewById(R.id.btn_scan_barcode_OperDialog_inventory).performClick();
		// The same intent builds the scanner activity here and is matched by receiveResult below
		// to deliver the scanner's answer.
		Intent scan = shadowOf(inv).getNextStartedActivityForResult().intent;
		BarcodeGooglePlayServicesVision scanner = Robolectric.buildActivity(BarcodeGooglePlayServicesVision.class, scan).setup().get();
		// The scanner's content root holds a group with a text field at child 0 and a button at
		// child 1. Typing the barcode and clicking the button sets the scanner's result intent.
		ViewGroup typed = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) typed.getChildAt(0)).setText("4860000000037");
		typed.getChildAt(1).performClick();
		shadowOf(inv).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		qty.setText("7");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Three lines: 1002 typed, 1001 from the list, and the scanned item.
		assertEquals(3, items.itemsListView.getAdapter().getCount());

		inv.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));
		SQLite_Tools db = new SQLite_Tools(inv).open();
		// v_Inventory has one row per saved count; its Items count must match the three lines and
		// its location must be 2.
		Cursor c = db.db().rawQuery("SELECT _id, [ID-Locations], [Items count] FROM v_Inventory", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		long id = c.getLong(0);
		assertEquals(2, c.getLong(1));
		assertEquals(3, c.getInt(2));
		c.close();
		// Ordering by code keeps the joined string stable as "1001:2.0 1002:5.0 1003:7.0 ", with a
		// trailing space from the loop.
		c = db.db().rawQuery("SELECT i.Code || ':' || d.Quantity FROM [Inventory-Details] d JOIN Items i ON i._id = d.[ID-Items] ORDER BY i.Code", null);
		StringBuilder counted = new StringBuilder();
		while (c.moveToNext()) {
			counted.append(c.getString(0)).append(' ');
		}
		c.close();
		db.close();
		assertEquals("1001:2.0 1002:5.0 1003:7.0 ", counted.toString());

		// Action 1 with the saved ID and the journal flag reopens the stored count. It must bring
		// back its lines, its location id and the spinner position 1 that maps to it.
		Intent edit = new Intent("ge.dariex.dariex_distribution.operations.inventory.O_Inventory");
		edit.putExtra("Action", 1);
		edit.putExtra("ID", id);
		edit.putExtra("Action_called_from_journal", true);
		O_Inventory again = Robolectric.buildActivity(O_Inventory.class, edit).setup().get();
		assertEquals(3, again.bo_Inventory.InventoryItemsArrayList.size());
		assertEquals(2, again.bo_Inventory.id_Locations);
		assertEquals(1, ((O_Inventory_p1_Main) again.mTabsPagerAdapter.getFragment(0)).txtLocation.getSelectedItemPosition());
	}

	/** Opens the item dialog of the items page and counts each code with its quantity; the dialog stays open. */
	static AlertDialog count(O_Inventory_p2_Items items, String... codeAndQuantity) {
		items.btn_add.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView code = (TextView) dialog.findViewById(R.id.txtItemcodeOperDialog_inventory);
		TextView qty = (TextView) dialog.findViewById(R.id.txtQuantityOperDialog_inventory);
		// Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at
		// the last code. For example, "1001","3","1002","1" adds two lines.
		for (int i = 0; i < codeAndQuantity.length; i += 2) {
			code.requestFocus();
			code.setText(codeAndQuantity[i]);
			qty.requestFocus();
			qty.setText(codeAndQuantity[i + 1]);
			// Idling after each positive click lets the line be added before the fields are
			// overwritten with the next pair.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		// The dialog is returned still open, so callers can keep using it or press its negative
		// button.
		return dialog;
	}

	@Test
	public void countIsExportedToAnExcelFileInAChosenFolder() throws Exception {
		// The target folder is made under external storage before the screen opens, so the folder
		// picker can list it.
		File exports = new File(Environment.getExternalStorageDirectory(), "exports");
		exports.mkdirs();
		O_Inventory inv = DemoStart.open(DemoStart.logIn(), R.string.inventory, O_Inventory.class);
		O_Inventory_p2_Items items = (O_Inventory_p2_Items) inv.mTabsPagerAdapter.getFragment(1);
		// 2003 is counted as 1.5 to show that a fractional quantity reaches the sheet as a number.
		count(items, "1001", "4", "2003", "1.5").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		items.btn_export_excel.performClick();
		Intent export = shadowOf(inv).getNextStartedActivityForResult().intent;
		// The helper is built from a copy of the started intent, which leaves the original for
		// receiveResult below.
		dx_AH_ExportHelper helper = Robolectric.buildActivity(dx_AH_ExportHelper.class, new Intent(export)).setup().get();
		helper.findViewById(R.id.btn_export_file_dialog).performClick();
		// executePendingTransactions commits the picker's fragment, so the lookup on the next line
		// finds it at once.
		helper.getFragmentManager().executePendingTransactions();
		AlertDialog picker = (AlertDialog) ((DialogFragment) helper.getFragmentManager().findFragmentByTag("")).getDialog();
		ListView folders = (ListView) picker.findViewById(R.id.lv_file_select);
		// Each adapter item is compared with the exports File. Without a match nothing is clicked,
		// and the path assertion fails.
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			if (exports.equals(folders.getAdapter().getItem(i))) {
				folders.performItemClick(null, i, i);
			}
		}
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(exports.getAbsolutePath(), ((TextView) helper.findViewById(R.id.txt_export_file_path)).getText().toString());
		((TextView) helper.findViewById(R.id.txt_export_file_name)).setText("count.xls");
		helper.findViewById(R.id.btn_export).performClick();
		shadowOf(inv).receiveResult(export, Activity.RESULT_OK, shadowOf(helper).getResultIntent());

		// Row 0 comes before the two counted rows, so 3 rows means exactly two lines. Columns 0, 2
		// and 4 hold code, name and quantity.
		Workbook book = Workbook.getWorkbook(new File(exports, "count.xls"));
		Sheet sheet = book.getSheet(0);
		assertEquals(3, sheet.getRows());
		assertEquals("1001 Mineral water 0.5 l", sheet.getCell(0, 1).getContents() + " " + sheet.getCell(2, 1).getContents());
		assertEquals(4, ((NumberCell) sheet.getCell(4, 1)).getValue(), 0);
		assertEquals("2003 Salted nuts", sheet.getCell(0, 2).getContents() + " " + sheet.getCell(2, 2).getContents());
		assertEquals(1.5, ((NumberCell) sheet.getCell(4, 2)).getValue(), 0);
		book.close();
	}

	@Test
	public void withoutItemsOrWithAWrongDateItsOwnMessageShowsAndNothingIsSaved() {
		O_Inventory inv = DemoStart.open(DemoStart.logIn(), R.string.inventory, O_Inventory.class);
		inv.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));
		// With no lines, save starts a message activity whose "text" extra carries the select-item
		// warning.
		assertEquals(inv.getString(R.string.Warning_UnableToPerform_SelectItem), shadowOf(inv).getNextStartedActivity().getStringExtra("text"));

		((O_Inventory_p1_Main) inv.mTabsPagerAdapter.getFragment(0)).txtDate.setText("31.13.2026");
		// Month 13 makes the date invalid, and the warning is expected right after a line is
		// added, before any save.
		count((O_Inventory_p2_Items) inv.mTabsPagerAdapter.getFragment(1), "1001", "3");
		assertEquals(inv.getString(R.string.Warning_UnableToPerform_incorrect_date), shadowOf(inv).getNextStartedActivity().getStringExtra("text"));

		SQLite_Tools db = new SQLite_Tools(inv).open();
		// Summing both row counts checks that neither the header nor any detail was written.
		assertEquals(0, DatabaseUtils.queryNumEntries(db.db(), "Inventory") + DatabaseUtils.queryNumEntries(db.db(), "[Inventory-Details]"));
		db.close();
	}

	@Test
	public void anItemCountedAgainJoinsItsLineAndADeletedLineLeavesTheCount() {
		O_Inventory inv = DemoStart.open(DemoStart.logIn(), R.string.inventory, O_Inventory.class);
		O_Inventory_p2_Items items = (O_Inventory_p2_Items) inv.mTabsPagerAdapter.getFragment(1);
		// 1001 is counted twice, 2 and then 3, and must join into one line, leaving two lines in
		// all.
		count(items, "1001", "2", "1002", "1", "1001", "3").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, inv.bo_Inventory.InventoryItemsArrayList.size());

		// Position 1 is the 1002 line. The long click opens its popup menu, whose delete item is
		// clicked through the shadow's listener.
		items.itemsListView.getOnItemLongClickListener().onItemLongClick(items.itemsListView, items.itemsListView.getChildAt(1), 1, 1);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_pmAddEditDelte));

		SQLite_Tools db = new SQLite_Tools(inv).open();
		// No save is selected, yet the details table must hold only 1001 with 2 + 3 = 5.0. The
		// added, merged and deleted lines therefore reach the database as they change.
		assertEquals("1001:5.0", DatabaseUtils.stringForQuery(db.db(),
				"SELECT GROUP_CONCAT(i.Code || ':' || d.Quantity) FROM [Inventory-Details] d JOIN Items i ON i._id = d.[ID-Items]", null));
		db.close();
	}
}
