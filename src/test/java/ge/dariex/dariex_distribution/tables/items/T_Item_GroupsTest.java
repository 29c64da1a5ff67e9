/*
 * Robolectric tests of the item-groups screen, opened through Flow's log-in and references menus
 * with the demo account, with a log-out after every test. One test uses the add and edit screens
 * through their action-bar menus and reads the saved names back from the ItemGroups table. The
 * other runs T_Items_Helper against an open database and waits until the screen's list has as many
 * rows as the Items table.
 */
package ge.dariex.dariex_distribution.tables.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tables.Flow;

@RunWith(RobolectricTestRunner.class)
public class T_Item_GroupsTest {

	@After
	public void logOut() {
		// Both tests start with Flow.logIn, so the session is ended here and the next test logs in
		// from a logged-out state.
		Flow.logOut();
	}

	private static String name(long id) {
		// Reads the name from the database, so the checks see what was saved and not only what the
		// screen shows.
		return Flow.query("SELECT [Name] FROM [ItemGroups] WHERE [_id] = ?", String.valueOf(id));
	}

	@Test
	public void addRefusesAnEmptyNameThenAddsAndEditsAGroup() {
		T_Item_Groups groups = Flow.open(Flow.references(Flow.logIn("demo", "demo"), R.string.items), R.id.lvTitle_mMainMenuComList, R.string.item_groups);
		ListView list = (ListView) groups.findViewById(R.id.lvList_tItemGroups);
		// The demo data holds four groups, so the group added below is expected at _id 5.
		assertEquals(4, list.getAdapter().getCount());

		shadowOf(groups).clickMenuItem(R.id.search);
		shadowOf(groups).clickMenuItem(R.id.add_abAddSearch);
		T_Item_Groups_Edit add = Flow.next(groups);
		EditText name = (EditText) add.findViewById(R.id.etNameValue_tItemGroupsEdit);
		shadowOf(add).clickMenuItem(R.id.save_actionBarSaveCancel);
		assertFalse("an empty name is refused", add.isFinishing());
		assertEquals(add.getString(R.string.required), String.valueOf(name.getError()));
		name.setText("Dairy");
		((EditText) add.findViewById(R.id.etCodeValue_tItemGroupsEdit)).setText("04");
		shadowOf(add).clickMenuItem(R.id.save_actionBarSaveCancel);
		assertTrue(add.isFinishing());
		assertEquals("Dairy", name(5));
		assertEquals(add.getString(R.string.successfully_inserted_EE), ShadowToast.getTextOfLatestToast());

		// Row 1 is the second list row, and the edit screen it opens is expected to show _id 2.
		// Its name is changed and then read back from the table.
		Flow.popup(list, 1, R.id.edit_pmAddEditDelte);
		T_Item_Groups_Edit edit = Flow.next(groups);
		assertEquals("2", Flow.text(edit, R.id.tvIDValue_tItemGroupsEdit));
		name = (EditText) edit.findViewById(R.id.etNameValue_tItemGroupsEdit);
		assertEquals("Beverages", name.getText().toString());
		name.setText("Drinks");
		shadowOf(edit).clickMenuItem(R.id.save_actionBarSaveCancel);
		assertEquals("Drinks", name(2));
	}

	@Test
	public void theItemsHelperFillsTheListOnTheScreensThread() throws Exception {
		T_Item_Groups groups = Flow.open(Flow.references(Flow.logIn("demo", "demo"), R.string.items), R.id.lvTitle_mMainMenuComList, R.string.item_groups);
		ListView list = (ListView) groups.findViewById(R.id.lvList_tItemGroups);
		// The helper runs on the groups screen with the Items column titles and fills its list
		// later, not within execute. So the test does not assert at once; it polls with
		// CompanyService.waitFor until the adapter count equals the table's row count.
		new T_Items_Helper(groups, "Items", new String[] { "Name", "Code", "Sales price", "Barcode", "Active" }, new SQLite_Tools(groups).open()).execute();
		String items = Flow.query("SELECT COUNT(*) FROM [Items]");
		CompanyService.waitFor(() -> items.equals(String.valueOf(list.getAdapter().getCount())));
	}
}
