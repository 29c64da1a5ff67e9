/*
 * Drives the log-in screen through its views. Without a licence, every log-in first offers a trial
 * in an alert dialog. Accepting it with the demo user starts the main menu, switches on demo mode
 * and fills the database, while a wrong password or a declined trial starts nothing. Other tests
 * switch the interface language and check the log-in hint, the stored preference and the main
 * menu's first row, and long-press the version for the admin password dialog.
 */
package ge.dariex.dariex_distribution.log_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

@RunWith(RobolectricTestRunner.class)
public class A_Log_inTest {

	private A_Log_in activity;

	@Before
	public void start() {
		// Clears the static licence and demo state left by other tests, so the trial dialog is
		// offered again.
		dx_lm.LicencesList.clear();
		dx_current.IsDemoMode = false;
		activity = Robolectric.buildActivity(A_Log_in.class).setup().get();
	}

	private void logIn(String user, String password, boolean acceptTrial) {
		((TextView) activity.findViewById(R.id.etUser_login)).setText(user);
		((EditText) activity.findViewById(R.id.etPassword_login)).setText(password);
		activity.findViewById(R.id.bLogIn_login).performClick();
		// Taken as the latest dialog shown; it must exist because start cleared every licence.
		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no licence: the trial is offered", trial);
		trial.getButton(acceptTrial ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work that the click posted to the main looper before the caller checks its
		// results.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void trialFillsTheDemoDatabaseAndTheDemoUserOpensTheMainMenu() {
		logIn("demo", "demo", true);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("ge.dariex.dariex_distribution.menus.M_MAIN_MENU_COM_LIST", next.getAction());
		assertTrue(dx_current.IsDemoMode);
		assertTrue(dx_lm.IsLicActive(activity.getString(R.string.LICENSE_DISTRIBUTION_INVENTORY)));
		SQLite_Tools db = new SQLite_Tools(activity).open();
		// The accepted trial is expected to leave demo rows in Items.
		Cursor c = db.db().rawQuery("SELECT COUNT(*) FROM [Items]", null);
		c.moveToFirst();
		assertTrue(c.getInt(0) > 0);
		c.close();
		db.close();
	}

	@Test
	public void wrongPasswordStaysWithTheErrorOnThePasswordField() {
		logIn("demo", "wrong", true);

		// No activity starts and the error stays on the password field, even though the trial was
		// accepted.
		assertNull(shadowOf(activity).getNextStartedActivity());
		EditText password = (EditText) activity.findViewById(R.id.etPassword_login);
		assertEquals(activity.getString(R.string.Username_or_password_is_incorrect), String.valueOf(password.getError()));
	}

	@Test
	public void decliningTheTrialDoesNotLogIn() {
		logIn("demo", "demo", false);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(dx_current.IsDemoMode);
	}

	@Test
	public void languageButtonsSwitchAndKeepTheLanguage() {
		activity.findViewById(R.id.rbEN_alogin).performClick();

		assertEquals("en", dx_current.localeString);
		assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
		assertEquals("en", PreferenceManager.getDefaultSharedPreferences(activity).getString("Interface Language", null));
		((EditText) activity.findViewById(R.id.etPassword_login)).setText("demo");
		assertEquals("the new screen keeps its listeners", View.VISIBLE, activity.findViewById(R.id.bLogIn_LoginPassword).getVisibility());
	}

	@Test
	public void languageButtonsShowTheLogInAndTheMainMenuInGeorgianRussianAndEnglish() {
		int[] buttons = { R.id.rbKA_alogin, R.id.rbRU_alogin, R.id.rbEN_alogin };
		// shown[i] holds the user field's hint and the main menu's first title for buttons[i], so
		// the two arrays must stay in the same order.
		String[][] shown = { { "მომხმარებლები", "შეკვეთა" }, { "Пользователи", "Заказ" }, { "Users", "Order" } };
		for (int i = 0; i < buttons.length; i++) {
			String[] language = shown[i];
			activity.findViewById(buttons[i]).performClick();
			assertEquals(language[0], ((TextView) activity.findViewById(R.id.etUser_login)).getHint().toString());
			// Each pass logs in again and builds the main menu from the intent the log-in started,
			// so the language chosen on the log-in screen must carry over to it.
			DemoStart.logIn(activity, "demo", "demo");
			M_Main_Menu_Com_List menu = Robolectric.buildActivity(M_Main_Menu_Com_List.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			ListView list = (ListView) menu.findViewById(R.id.lvTitle_mMainMenuComList);
			assertEquals(language[1], ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle_mMainMenuComListItem)).getText().toString());
		}
		// Logs the demo user out once, after all three languages.
		DemoStart.logOut();
	}

	@Test
	public void longPressOnTheVersionAsksForTheAdminPassword() {
		// A long press, not a click, opens the admin dialog.
		activity.findViewById(R.id.txt_login_version).performLongClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.is_admin_txtPASSWORD));
	}
}
