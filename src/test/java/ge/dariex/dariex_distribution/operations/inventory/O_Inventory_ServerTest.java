/*
 * Runs the inventory's server calls against CompanyService, a JUnit rule whose database the tests
 * read with service.value and compare with the app's own tables read through local. open logs in,
 * points the app at the service, opens the inventory, selects the location with id 2, and keeps
 * the screen in inv, which local and the waits rely on. Results of the button clicks are polled
 * with CompanyService.waitFor instead of being read right after the click.
 */
package ge.dariex.dariex_distribution.operations.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.dbviewer.AnyTableViewer;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List;
import ge.dariex.dariex_distribution.messengers.ExeptionHandlerActivity;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

/** The inventory's calls to the company web service (its stand-in, stubs/server/stubs/company). */
@RunWith(RobolectricTestRunner.class)
public class O_Inventory_ServerTest {

	/**
	 * As a rule, the service is created for each test and JUnit wraps it around that test.
	 */
	@Rule
	public CompanyService service = new CompanyService();

	/**
	 * Set by open; local opens the database through it, so open must run first.
	 */
	private O_Inventory inv;

	private O_Inventory open() {
		M_Main_Menu_Com_List menu = DemoStart.logIn();
		service.pointAppAt(menu);
		inv = DemoStart.open(menu, R.string.inventory, O_Inventory.class);
		((O_Inventory_p1_Main) inv.mTabsPagerAdapter.getFragment(0)).txtLocation.setSelection(1);
		ShadowLooper.idleMainLooper();
		return inv;
	}

	private double local(String sql) {
		SQLite_Tools db = new SQLite_Tools(inv).open();
		// Counts the rows first and returns -1 for an empty result, so a missing row differs from
		// a stored 0 and stringForQuery is never asked for a row that does not exist. Otherwise it
		// parses the first column of the first row.
		double value = DatabaseUtils.longForQuery(db.db(), "SELECT COUNT(*) FROM (" + sql + ")", null) == 0 ? -1
				: Double.parseDouble(DatabaseUtils.stringForQuery(db.db(), sql, null));
		db.close();
		return value;
	}

	@Test
	public void theServersBalancesOfTheLocationBecomeTheCalculatedBalanceOfTheCount() throws Exception {
		open().findViewById(R.id.btn_syncItemBalance).performClick();
		double atLocation = Double.parseDouble(service.value("SELECT SUM([Quantity]) FROM [Balances] WHERE [ID-Locations] = 2"));
		// Waits until the location-2 total equals the server's and no balance of another location
		// remains. This means the sync replaces local balances with those of the chosen location
		// only.
		CompanyService.waitFor(() -> local("SELECT TOTAL([Quantity]) FROM [Balances] WHERE [ID_Locations] = 2") == atLocation
				&& local("SELECT COUNT(*) FROM [Balances] WHERE [ID_Locations] <> 2") == 0);

		O_InventoryTest.count((O_Inventory_p2_Items) inv.mTabsPagerAdapter.getFragment(1), "1001", "30");
		// Counting 1001 creates a detail whose Calculated balance must equal the server's balance
		// of item 1 at location 2, within 0.001.
		assertEquals(Double.parseDouble(service.value("SELECT [Quantity] FROM [Balances] WHERE [ID-Items] = 1 AND [ID-Locations] = 2")),
				local("SELECT [Calculated balance] FROM [Inventory-Details]"), 0.001);
	}

	@Test
	public void theServerCheckShowsTheLinesOfItemsItDoesNotKnowAndTheyCanBeDeleted() throws Exception {
		O_Inventory_p2_Items items = (O_Inventory_p2_Items) open().mTabsPagerAdapter.getFragment(1);
		O_InventoryTest.count(items, "1001", "2", "2003", "1").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The server knows item id 1 but not id 6, so of the two counted lines only the 2003 one
		// is unknown.
		assertEquals("1", service.value("SELECT COUNT(*) FROM [v_Items] WHERE [ID] = 1"));
		assertEquals("0", service.value("SELECT COUNT(*) FROM [v_Items] WHERE [ID] = 6"));

		items.btn_check.performClick();
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled; any other activities
		// started before the viewer are taken off the queue on the way.
		CompanyService.waitFor(() -> (started[0] = shadowOf(inv).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(AnyTableViewer.class.getName()));
		Intent check = started[0];
		AnyTableViewer viewer = Robolectric.buildActivity(AnyTableViewer.class, new Intent(check)).setup().get();
		String shown = texts(viewer.findViewById(android.R.id.content));
		// The viewer must list the unknown Salted nuts and not the known Mineral water. The joined
		// texts serve as the failure message.
		assertTrue(shown, shown.contains("Salted nuts") && !shown.contains("Mineral water"));

		// Cancelling the viewer brings up a dialog whose positive button deletes the unknown line,
		// leaving only 1001 in memory and in the database.
		shadowOf(inv).receiveResult(check, Activity.RESULT_CANCELED, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, inv.bo_Inventory.InventoryItemsArrayList.size());
		assertEquals(1, local("SELECT COUNT(*) FROM [Inventory-Details] d JOIN [Items] i ON i._id = d.[ID-Items] WHERE i.[Code] = '1001'"), 0);
		assertEquals(1, local("SELECT COUNT(*) FROM [Inventory-Details]"), 0);
	}

	@Test
	public void withTheServiceStoppedTheConnectionErrorShowsAndTheBalancesStay() throws Exception {
		open();
		double before = local("SELECT TOTAL([Quantity]) FROM [Balances]");
		service.stop();
		inv.findViewById(R.id.btn_syncItemBalance).performClick();
		Intent[] error = new Intent[1];
		// The error screen is polled on the application's shadow, not the inventory's; an intent
		// without a component is skipped.
		CompanyService.waitFor(() -> (error[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& error[0].getComponent() != null && error[0].getComponent().getClassName().equals(ExeptionHandlerActivity.class.getName()));
		assertEquals(inv.getString(R.string.error_connection_not_found), error[0].getStringExtra("error"));
		// The failed sync must leave the balance total exactly as it was before.
		assertEquals(before, local("SELECT TOTAL([Quantity]) FROM [Balances]"), 0);
	}

	private static String texts(View v) {
		// Walks the view tree depth first, adding each TextView's text followed by "|". A layout
		// with "A" and a group holding "B" gives "A|B|".
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
