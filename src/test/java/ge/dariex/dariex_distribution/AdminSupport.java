package ge.dariex.dariex_distribution;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

import static org.robolectric.Shadows.shadowOf;

/** Starts the program as its user does: log-in, trial accepted, demo / demo. */
public class AdminSupport {

	public static A_Log_in logIn() {
		dx_lm.LicencesList.clear();
		dx_current.IsDemoMode = false;
		return logIn(Robolectric.buildActivity(A_Log_in.class).setup().get());
	}

	public static A_Log_in logIn(A_Log_in login) {
		((TextView) login.findViewById(R.id.etUser_login)).setText("demo");
		((EditText) login.findViewById(R.id.etPassword_login)).setText("demo");
		login.findViewById(R.id.bLogIn_login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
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
}
