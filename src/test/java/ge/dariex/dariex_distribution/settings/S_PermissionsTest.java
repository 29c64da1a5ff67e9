/*
 * Checks the S_Permissions statics and default preferences that each log-in fills. The demo user
 * gets item adding and viewing plus users adding, while the cashier gets viewing only and loses
 * the demo user's entries. A Settings value of false refuses once fill runs again. The item groups
 * and users lists must refuse the cashier's adding, and choosing a customer needs the viewing
 * permission. Flow drives the log-ins and screens, and logOut after each test returns the
 * licences.
 */
package ge.dariex.dariex_distribution.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tables.Flow;
import ge.dariex.dariex_distribution.tables.items.T_Item_Groups;
import ge.dariex.dariex_distribution.tables.organizations.T_Customers;
import ge.dariex.dariex_distribution.tables.users.T_Users;

@RunWith(RobolectricTestRunner.class)
public class S_PermissionsTest {

	@After
	public void logOut() {
		Flow.logOut();
	}

	@Test
	public void eachUserGetsOnlyTheirOwnPermissions() {
		Activity main = Flow.logIn("demo", "demo");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertTrue(S_Permissions.Items_AddingAllowed);
		assertTrue(S_Permissions.Items_ViewingAllowed);
		// The key is spelled exactly as the app stores it.
		assertTrue(prefs.getBoolean("Users_Addiing_Allowed", false));

		Flow.logIn("cashier", "cashier");
		assertFalse(S_Permissions.Items_AddingAllowed);
		assertTrue(S_Permissions.Items_ViewingAllowed);
		// The check is for absence rather than false: after the cashier's log-in the demo user's
		// key is gone, not overwritten.
		assertNull("the demo user's permission does not stay", prefs.getAll().get("Users_Addiing_Allowed"));

		// A permission stored as false is refused.
		SQLite_Tools db = new SQLite_Tools(main).open();
		// Changing the stored row for _id_Users 2 has no effect on the statics until fill reloads
		// them.
		db.db().execSQL("UPDATE [Settings] SET [Value] = 'false' WHERE [Key] = 'Items_ViewingAllowed' AND [_id_Users] = 2");
		db.close();
		S_Permissions.fill(main);
		assertFalse(S_Permissions.Items_ViewingAllowed);
	}

	@Test
	public void listsRefuseWhatTheCashierIsNotAllowed() {
		Activity main = Flow.logIn("cashier", "cashier");
		T_Item_Groups groups = Flow.open(Flow.references(main, R.string.items), R.id.lvTitle_mMainMenuComList, R.string.item_groups);
		// The add item is handled by the screen and sets _AddSearch to 1.
		assertTrue(shadowOf(groups).clickMenuItem(R.id.add_abAddSearch));
		assertTrue(ActionBar_Responses._AddSearch == 1);
		ListView list = (ListView) groups.findViewById(R.id.lvList_tItemGroups);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Neither the add click nor the long press may start a screen, and no popup menu may
		// appear.
		assertNull(shadowOf(groups).getNextStartedActivity());
		assertNull("no add nor edit menu for the cashier", ShadowPopupMenu.getLatestPopupMenu());

		// The users list is opened by its action, and its add click must also start nothing.
		T_Users users = Flow.start(new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS"));
		shadowOf(users).clickMenuItem(R.id.add_abAddSearch);
		assertNull(shadowOf(users).getNextStartedActivity());
	}

	@Test
	public void choosingACustomerNeedsTheViewingPermission() {
		Flow.logIn("cashier", "cashier");
		Intent choose = new Intent("ge.dariex.dariex_distribution.tables.organizations.T_CUSTOMERS").putExtra("SELECTION_MODE", true);
		T_Customers customers = Flow.start(choose);
		// In selection mode, tapping the first row finishes the screen and returns that row's ID,
		// "3", in the result.
		Flow.tap((ListView) customers.findViewById(R.id.lvList_tCustomers), 0);
		assertTrue(customers.isFinishing());
		assertEquals("3", shadowOf(customers).getResultIntent().getStringExtra("ID"));

		// Setting the static directly, without fill, is enough for the next screen: with viewing
		// refused, the tap leaves the screen open.
		S_Permissions.Items_ViewingAllowed = false;
		customers = Flow.start(choose);
		Flow.tap((ListView) customers.findViewById(R.id.lvList_tCustomers), 0);
		assertFalse(customers.isFinishing());
	}
}
