/*
 * Checks the interface language screen. After the demo log-in it shows the KA button checked, and
 * picking EN switches the resource locale at once. The choice "en" is stored both in AppParameters
 * and in the default shared preferences. OK starts the settings menu and finishes the screen, and
 * a fresh screen then shows EN checked.
 */
package ge.dariex.dariex_distribution.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tables.Flow;

@RunWith(RobolectricTestRunner.class)
public class S_Interface_LanguageTest {

	@After
	public void logOut() {
		Flow.logOut();
	}

	@Test
	public void chosenLanguageIsAppliedKeptAndShownNextTime() {
		Flow.logIn("demo", "demo");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), S_Interface_Language.class);
		S_Interface_Language screen = Flow.start(open);
		assertTrue(((RadioButton) screen.findViewById(R.id.rbKA_sInterfaceLanguages)).isChecked());

		// The click alone must apply and store the choice, before OK is pressed.
		screen.findViewById(R.id.rbEN_sInterfaceLanguages).performClick();
		assertEquals("en", screen.getResources().getConfiguration().locale.getLanguage());
		assertEquals("en", Flow.query("SELECT [Interface Language] FROM [AppParameters]"));
		assertEquals("en", PreferenceManager.getDefaultSharedPreferences(screen).getString("Interface Language", null));

		screen.findViewById(R.id.bOK_frOKCcancel).performClick();
		assertEquals("ge.dariex.dariex_distribution.menus.M_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
		assertTrue(screen.isFinishing());
		// Opening the same intent again must read the stored choice, so the checked EN button
		// shows it was kept.
		screen = Flow.start(open);
		assertTrue(((RadioButton) screen.findViewById(R.id.rbEN_sInterfaceLanguages)).isChecked());
	}
}
