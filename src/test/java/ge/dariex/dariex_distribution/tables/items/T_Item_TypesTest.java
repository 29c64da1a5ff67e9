/*
 * Robolectric test of the item-types screen, started directly by its intent action and driven
 * through its button strip: insert, edit, refresh and delete. Each change is checked against both
 * the ItemTypes table and the list's adapter.
 */
package ge.dariex.dariex_distribution.tables.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tables.Flow;

@RunWith(RobolectricTestRunner.class)
public class T_Item_TypesTest {

	@After
	public void logOut() {
		Flow.logOut();
	}

	private static String count() {
		return Flow.query("SELECT COUNT(*) FROM [ItemTypes]");
	}

	/**
	 * Opens the editor with the given strip button, types the name and presses OK. The returned
	 * screen is finishing only when the save was accepted, which is how callers tell a refused
	 * name from a saved one.
	 */
	private static T_Item_Types_Edit editor(T_Item_Types types, int button, String newName) {
		types.findViewById(button).performClick();
		T_Item_Types_Edit edit = Flow.next(types);
		((EditText) edit.findViewById(R.id.etNameValue_tItemTypesEdit)).setText(newName);
		edit.findViewById(R.id.bOK_frOKCcancel).performClick();
		return edit;
	}

	@Test
	public void addEditAndDeleteItemTypesWithTheButtonStrip() {
		Flow.logIn("demo", "demo");
		// The intent M_Items sends for item types (its menu shows no row for them).
		Intent intent = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEM_TYPES").putExtra("parent_activity", "M_Items");
		T_Item_Types types = Flow.start(intent);
		ListView list = (ListView) types.findViewById(R.id.lvList_tItemTypes);
		assertEquals(2, list.getAdapter().getCount());

		// A single space counts as an empty name, so only the second insert adds a row and the
		// count goes from two to three.
		assertFalse("an empty name is refused", editor(types, R.id.bInsert_frInsertEditDeleteRefresh, " ").isFinishing());
		assertTrue(editor(types, R.id.bInsert_frInsertEditDeleteRefresh, "Excise goods").isFinishing());
		assertEquals("3", count());

		Flow.tap(list, 1);
		editor(types, R.id.bEdit_frInsertEditDeleteRefresh, "Works");
		assertEquals("Works", Flow.query("SELECT [Name] FROM [ItemTypes] WHERE [_id] = 2"));

		// Refresh reloads the list, so the adapter shows the inserted type as a third row before
		// row 0 is deleted.
		types.findViewById(R.id.bRefresh_frInsertEditDeleteRefresh).performClick();
		assertEquals(3, list.getAdapter().getCount());
		Flow.tap(list, 0);
		types.findViewById(R.id.bDelete_frInsertEditDeleteRefresh).performClick();
		assertEquals("2", count());
		assertEquals(2, list.getAdapter().getCount());
	}
}
