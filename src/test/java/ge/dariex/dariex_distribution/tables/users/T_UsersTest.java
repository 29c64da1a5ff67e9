/*
 * Walks the users and user groups screens under Robolectric after a demo log-in. It checks the
 * listed rows, the checks made by the add and edit forms, the save question asked on leaving a
 * form, and deletion. Stored rows are read back with SQL through Flow.query. The helpers fill an
 * EditText, leave a form with Back and answer the question, and read a user's name by _id. Each
 * test starts its own screens from intents, and the @After hook logs out between tests.
 */
package ge.dariex.dariex_distribution.tables.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tables.Flow;

@RunWith(RobolectricTestRunner.class)
public class T_UsersTest {

	@After
	public void logOut() {
		Flow.logOut();
	}

	private static void set(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Leaves the form with Back and gives this answer to the "save changes?" question. */
	private static void leave(Activity form, int answer) {
		form.onBackPressed();
		answer(answer);
	}

	/**
	 * Idles before the click so the dialog is showing, and again after it so the chosen button's
	 * effects have run before the caller asserts.
	 */
	private static void answer(int answer) {
		Flow.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
		Flow.idle();
	}

	private static String user(int id) {
		return Flow.query("SELECT [Name] FROM [Users] WHERE [_id] = ?", String.valueOf(id));
	}

	@Test
	public void usersAreListedAddedAndEditedAndLeavingAnEditAsksToSave() {
		Flow.logIn("demo", "demo");
		T_Users users = Flow.start(new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS"));
		ListView list = (ListView) users.findViewById(R.id.lvList_tUsers);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Cashiers", Flow.text(list.getAdapter().getView(1, null, list), R.id.tvGroup_tUsersItem));

		// Saving an empty form must leave it open; after that, a confirmation that differs from
		// the password is refused too.
		shadowOf(users).clickMenuItem(R.id.add_abAddSearch);
		T_Users_Edit add = Flow.next(users);
		shadowOf(add).clickMenuItem(R.id.save_actionBarSaveCancel);
		assertFalse("an empty name is refused", add.isFinishing());
		set(add, R.id.etCodeValue_tUsersEdit, "003");
		set(add, R.id.etNameValue_tUsersEdit, "driver");
		set(add, R.id.etPasswordValue_tUsersEdit, "secret");
		set(add, R.id.etConfirmPasswordValue_tUsersEdit, "secrte");
		shadowOf(add).clickMenuItem(R.id.save_actionBarSaveCancel);
		assertFalse("a mistyped confirmation is refused", add.isFinishing());
		set(add, R.id.etConfirmPasswordValue_tUsersEdit, "");
		// With the confirmation cleared the save goes through and the stored password is "secret",
		// so an empty confirmation is not compared with the password.
		shadowOf(add).clickMenuItem(R.id.save_actionBarSaveCancel);
		assertTrue(add.isFinishing());
		// Robolectric does not pass a finished activity's result back on its own, so the form's
		// result code and intent are handed to the list by hand, with 1 as the request code.
		users.onActivityResult(1, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("the new user is listed", 3, list.getAdapter().getCount());
		// The new user takes _id 3, after the two listed users, and its Administrator column is
		// stored as false.
		assertEquals("003|driver|secret|false", Flow.query("SELECT [Code] || '|' || [Name] || '|' || [Password] || '|' || [Administrator] FROM [Users] WHERE [_id] = 3"));

		// List position 1 is the cashier with _id 2. Neutral on the question keeps the form open,
		// and Negative closes it without saving.
		Flow.tap(list, 1);
		T_Users_Edit edit = Flow.next(users);
		assertEquals("Cashiers", Flow.text(edit, R.id.tvUsersGroup_tUsersEdit));
		set(edit, R.id.etNameValue_tUsersEdit, "cashier 2");
		leave(edit, AlertDialog.BUTTON_NEUTRAL);
		assertFalse("cancel stays on the record", edit.isFinishing());
		leave(edit, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(edit.isFinishing());
		assertEquals("no: nothing saved", "cashier", user(2));

		Flow.tap(list, 1);
		edit = Flow.next(users);
		set(edit, R.id.etNameValue_tUsersEdit, "cashier 2");
		// Positive saves the edited name before the form closes.
		leave(edit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals("cashier 2", user(2));
	}

	@Test
	public void theUserFormKeepsTheChosenGroup() {
		Flow.logIn("demo", "demo");
		T_Users users = Flow.start(new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS"));
		String[] groups = { "Cashiers", "Administrators" };
		// Adds one new user per group; the idle between choosing the group and saving puts the
		// selection in place before Save runs.
		for (String group : groups) {
			shadowOf(users).clickMenuItem(R.id.add_abAddSearch);
			T_Users_Edit add = Flow.next(users);
			set(add, R.id.etNameValue_tUsersEdit, group + " user");
			Spinner spinner = (Spinner) add.findViewById(R.id.spUsersGroup_tUsersEdit);
			spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(group));
			Flow.idle();
			shadowOf(add).clickMenuItem(R.id.save_actionBarSaveCancel);
		}
		// The users screen is started again so its list holds the saved rows. The new users follow
		// the two existing ones at positions 2 and 3, in the order of the groups array.
		users = Flow.start(new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS"));
		ListView list = (ListView) users.findViewById(R.id.lvList_tUsers);
		for (int i = 0; i < groups.length; i++) {
			assertEquals(groups[i], Flow.text(list.getAdapter().getView(2 + i, null, list), R.id.tvGroup_tUsersItem));
			Flow.tap(list, 2 + i);
			T_Users_Edit edit = Flow.next(users);
			assertEquals(groups[i], ((Spinner) edit.findViewById(R.id.spUsersGroup_tUsersEdit)).getSelectedItem());
		}
	}

	@Test
	public void userGroupsAreListedAddedAndEdited() {
		Flow.logIn("demo", "demo");
		T_Users_Groups groups = Flow.start(new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS_GROUS"));
		ListView list = (ListView) groups.findViewById(R.id.lvList_tUsersGroups);
		assertEquals(2, list.getAdapter().getCount());

		// Adds a group from the popup menu of row 0; the new group takes _id 3 and a toast reports
		// the insert.
		Flow.popup(list, 0, R.id.add_pmAddEditDelte);
		T_Users_Groups_Edit add = Flow.next(groups);
		set(add, R.id.etNameValue_tUsersGroupsEdit, "Drivers");
		shadowOf(add).clickMenuItem(R.id.save_actionBarSaveCancel);
		assertTrue(add.isFinishing());
		assertEquals("Drivers", Flow.query("SELECT [Name] FROM [UserGroups] WHERE [_id] = 3"));
		assertEquals(add.getString(R.string.successfully_inserted_EE), ShadowToast.getTextOfLatestToast());

		Flow.tap(list, 0);
		T_Users_Groups_Edit edit = Flow.next(groups);
		assertEquals("Administrators", ((EditText) edit.findViewById(R.id.etNameValue_tUsersGroupsEdit)).getText().toString());
		set(edit, R.id.etNameValue_tUsersGroupsEdit, "Admins");
		// Cancel after a change asks whether to save, and Positive writes "Admins" over group _id
		// 1.
		shadowOf(edit).clickMenuItem(R.id.cancel_actionBarSaveCancel);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals("Admins", Flow.query("SELECT [Name] FROM [UserGroups] WHERE [_id] = 1"));
	}

	@Test
	public void aUserGroupIsDeletedOnlyAfterYes() {
		Flow.logIn("demo", "demo");
		// The Users_Deleting_Allowed preference is set to true before the screen is started.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Users_Deleting_Allowed", true).commit();
		T_Users_Groups groups = Flow.start(new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS_GROUS"));
		ListView list = (ListView) groups.findViewById(R.id.lvList_tUsersGroups);
		// Negative on the delete question keeps both rows. A second delete of row 1, answered
		// Positive, removes group _id 2 from both the list and the table.
		Flow.popup(list, 1, R.id.delete_pmAddEditDelte);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, list.getAdapter().getCount());
		Flow.popup(list, 1, R.id.delete_pmAddEditDelte);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("0", Flow.query("SELECT COUNT(*) FROM [UserGroups] WHERE [_id] = 2"));
	}
}
