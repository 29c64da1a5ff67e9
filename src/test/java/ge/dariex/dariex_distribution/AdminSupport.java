package ge.dariex.dariex_distribution;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.menus.M_Administration;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List_Item;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the administration, settings and help screens (DemoStart logs in). */
public class AdminSupport {

	/** Logs in from the given log-in screen as demo / demo, accepting the trial. */
	public static A_Log_in logIn(A_Log_in login) {
		DemoStart.logOut();
		DemoStart.logIn(login, "demo", "demo");
		assertEquals("ge.dariex.dariex_distribution.menus.M_MAIN_MENU_COM_LIST", shadowOf(login).getNextStartedActivity().getAction());
		return login;
	}

	/** The activity the intent names, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (background tasks post to it), at most 10 s. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	public static android.view.View find(android.view.View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The texts of the view and all views in it, each followed by "|". */
	public static String texts(android.view.View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				s.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** The first TextView (or Button) in v showing text. */
	public static TextView findText(android.view.View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return (TextView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	public static android.content.Context context() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Logs in (DemoStart) and opens Administration from the main menu. */
	public static M_Administration admin() {
		return DemoStart.open(DemoStart.logIn(), R.string.administration, M_Administration.class);
	}

	/** Clicks the menu entry titled titleId and returns the intent it sends (null when none). */
	public static Intent entry(Activity menu, int titleId) {
		ListView list = (ListView) menu.findViewById(R.id.lvTitle_mMainMenuComList);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((M_Main_Menu_Com_List_Item) list.getAdapter().getItem(i)).getTitleID() == titleId)
				list.performItemClick(null, i, i);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Answers the admin password dialog (dx_AH_is_admin) with password, or with today's admin password when null. */
	public static AlertDialog adminPassword(String password) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.is_admin_txtPASSWORD)).setText(password != null ? password
				: "-" + c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1) + "-" + c.get(java.util.Calendar.DAY_OF_MONTH));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	/** Ends the trial session the log-in began (call @After: later tests start without licences). */
	public static void logOut() {
		DemoStart.logOut();
	}
}
