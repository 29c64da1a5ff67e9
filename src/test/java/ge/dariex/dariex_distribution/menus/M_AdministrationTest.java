package ge.dariex.dariex_distribution.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.dbviewer.AnyTableViewer;
import ge.dariex.dariex_distribution.dbviewer.DBViewer;

@RunWith(RobolectricTestRunner.class)
public class M_AdministrationTest {

	private M_Administration menu;

	private Intent click(int title) {
		ListView list = (ListView) menu.findViewById(R.id.lvTitle_mMainMenuComList);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((M_Main_Menu_Com_List_Item) list.getAdapter().getItem(i)).getTitleID() == title)
				list.performItemClick(null, i, i);
		return shadowOf(menu).getNextStartedActivity();
	}

	private AlertDialog password(String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.is_admin_txtPASSWORD)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	private void open() {
		Intent intent = new Intent("ge.dariex.dariex_distribution.menus.M_ADMINISTRATION");
		assertNotNull(AdminSupport.logIn().getPackageManager().resolveActivity(intent, 0));
		menu = AdminSupport.start(M_Administration.class, intent);
	}

	@Test
	public void eachEntryStartsADeclaredScreenTheProtectedOnesAfterTheAdminPassword() {
		open();
		Calendar c = Calendar.getInstance();
		String admin = "-" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		for (Integer[] entry : M_Administration.list) {
			Intent started = click(entry[0]);
			if (entry[0] == R.string.database_structure || entry[0] == R.string.admin_tools) {
				assertNull(started);
				password(admin);
				started = shadowOf(menu).getNextStartedActivity();
			}
			assertNotNull(menu.getString(entry[0]), started);
			assertNotNull(started.toString(), menu.getPackageManager().resolveActivity(started, 0));
		}
	}

	@Test
	public void databaseStructureAfterTheAdminPasswordShowsTablesRowsAndOneRecord() {
		open();
		click(R.string.database_structure);
		AlertDialog dialog = password("wrong");
		assertEquals(menu.getString(R.string.password_is_incorrect_EE), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());

		Calendar c = Calendar.getInstance();
		password("-" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
		DBViewer viewer = AdminSupport.start(DBViewer.class, shadowOf(menu).getNextStartedActivity());
		ListView tables = (ListView) AdminSupport.find(viewer.getWindow().getDecorView(), ListView.class);
		int items = 0;
		while (!"Items".equals(tables.getAdapter().getItem(items)))
			items++;

		tables.performItemClick(null, items, items);
		Intent rowsIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals("Items", rowsIntent.getCharSequenceExtra("Table").toString());
		AnyTableViewer rows = AdminSupport.start(AnyTableViewer.class, new Intent(rowsIntent));
		TableLayout table = (TableLayout) AdminSupport.find(rows.getWindow().getDecorView(), TableLayout.class);
		TableRow first = (TableRow) table.getChildAt(1);
		first.performClick();
		shadowOf(viewer).receiveResult(rowsIntent, shadowOf(rows).getResultCode(), shadowOf(rows).getResultIntent());

		LinearLayout editor = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.LineEditor);
		String shown = AdminSupport.texts(editor);
		String name = ((TextView) first.getChildAt(column((TableRow) table.getChildAt(0), "Name"))).getText().toString();
		assertTrue(shown, shown.contains("Name|" + name + "|"));
	}

	static int column(TableRow header, String title) {
		for (int i = 0; i < header.getChildCount(); i++)
			if (((TextView) header.getChildAt(i)).getText().toString().equals(title))
				return i;
		return -1;
	}
}
