/*
 * Creates a new database through SQLite_OpenHelper.DB_Helper. It checks that sqlite_master names
 * each table in the private DB_TABLES array, read by reflection, plus nine named views.
 */
package ge.dariex.dariex_distribution.sqlite;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SQLite_OpenHelperTest {

	@Test
	public void newDatabaseHoldsEveryTableAndTheNamedViews() throws Exception {
		// Opening a writable database under a new name makes the helper create every table and
		// view.
		SQLiteDatabase db = new SQLite_OpenHelper.DB_Helper(RuntimeEnvironment.getApplication(), "new_base").getWritableDatabase();
		Set<String> names = new HashSet<String>();
		Cursor c = db.rawQuery("SELECT [name] FROM [sqlite_master]", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		db.close();

		Field f = SQLite_OpenHelper.class.getDeclaredField("DB_TABLES");
		f.setAccessible(true);
		for (String[][] table : (String[][][]) f.get(null)) {
			// The first cell of each table's entry holds its bracketed name, and the brackets are
			// stripped to match sqlite_master, so [Items] becomes Items.
			String name = table[0][0].replace("[", "").replace("]", "");
			assertTrue(name, names.contains(name));
		}
		for (String view : new String[] { "v_ItemsEx", "v_Sale", "v_Sale Quote", "v_Return sold", "v_Payments", "v_Inventory",
				"v_Inventory-Details", "v_OrganizationsEx", "v_Cashiers" }) {
			assertTrue(view, names.contains(view));
		}
	}
}
