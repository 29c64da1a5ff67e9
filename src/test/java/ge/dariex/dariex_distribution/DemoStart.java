package ge.dariex.dariex_distribution;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List_Item;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

/**
 * Test helper: the program's start as a new user goes through it. logIn() opens the log-in
 * screen, accepts the trial (the demo database is filled) and logs in as demo / demo; open() then
 * clicks a main menu entry and starts the screen it asks for.
 */
public class DemoStart {

	public static M_Main_Menu_Com_List logIn() {
		logOut();
		A_Log_in login = Robolectric.buildActivity(A_Log_in.class).setup().get();
		logIn(login, "demo", "demo");
		Intent menu = shadowOf(login).getNextStartedActivity();
		assertNotNull("logged in", menu);
		return Robolectric.buildActivity(M_Main_Menu_Com_List.class, menu).setup().get();
	}

	/** Logs user in on the given log-in screen, accepting the trial where it is offered. */
	public static void logIn(A_Log_in login, String user, String password) {
		((TextView) login.findViewById(R.id.etUser_login)).setText(user);
		((TextView) login.findViewById(R.id.etPassword_login)).setText(password);
		login.findViewById(R.id.bLogIn_login).performClick();
		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		if (trial != null && trial.isShowing()) trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Takes back the trial licences a log-in gave (a static list), which other tests do not expect. */
	public static void logOut() {
		dx_lm.LicencesList.clear();
		dx_current.IsDemoMode = false;
	}

	/** Clicks the main menu entry titled titleId and starts the screen of the intent it sends. */
	public static <T extends Activity> T open(M_Main_Menu_Com_List menu, int titleId, Class<T> screen) {
		ListView list = (ListView) menu.findViewById(R.id.lvTitle_mMainMenuComList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((M_Main_Menu_Com_List_Item) list.getAdapter().getItem(i)).getTitleID() == titleId) {
				list.performItemClick(null, i, i);
			}
		}
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertNotNull("menu entry started a screen", intent);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
