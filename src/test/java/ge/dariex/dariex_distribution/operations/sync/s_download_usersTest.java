/*
 * Walks a new device from the log-in screen to its first synchronisation. The licence list is
 * emptied, demo mode turned off and the web service call counter reset. The settings button opens
 * the user download screen, whose own settings button opens the connection screen. There the
 * server URL is entered and checked, and the sync button downloads the users. A downloaded user
 * then logs in and the dialog is accepted. The sync started with FIRST_SYNC imports items before
 * the licence refusal.
 */
package ge.dariex.dariex_distribution.operations.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.settings.s_settings_connections;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

@RunWith(RobolectricTestRunner.class)
public class s_download_usersTest {

	@Rule
	public CompanyService service = new CompanyService();

	@Test
	public void aNewDeviceDownloadsTheUsersAndOneOfThemLogsInAndMakesTheFirstSync() throws Exception {
		// Resetting these shared statics makes the app act as on a first start, whatever earlier
		// code set them to.
		dx_lm.LicencesList.clear();
		dx_current.IsDemoMode = false;
		dx_current.dariex_web_service_call_counter = 0; // a new device's first start
		A_Log_in login = Robolectric.buildActivity(A_Log_in.class).setup().get();

		login.findViewById(R.id.bLogIn_Settings).performClick();
		Intent settingsIntent = shadowOf(login).getNextStartedActivity();
		// Each screen is built from the intent the previous one started, so the chain follows the
		// app's own navigation.
		final s_download_users download = Robolectric.buildActivity(s_download_users.class, settingsIntent).setup().get();

		download.findViewById(R.id.Settings).performClick();
		Intent connectionIntent = shadowOf(download).getNextStartedActivity();
		s_settings_connections connection = Robolectric.buildActivity(s_settings_connections.class, connectionIntent).setup().get();
		((EditText) connection.findViewById(R.id.txtWebServiceURL_settings_connection)).setText(service.server.url());
		connection.findViewById(R.id.btnWebServiceURL_Check_settings_connection).performClick();
		// The connection screen is finished once the check has run; the download screen takes over
		// from here.
		connection.finish();

		download.findViewById(R.id.bSync_oSynchronization).performClick();
		// The download screen finishes itself when done, which waitFor polls for.
		CompanyService.waitFor(() -> download.isFinishing());

		((TextView) login.findViewById(R.id.etUser_login)).setText("levani");
		((EditText) login.findViewById(R.id.etPassword_login)).setText("kutaisi7");
		login.findViewById(R.id.bLogIn_login).performClick();
		// The positive button accepts the dialog the log-in shows. Idling the looper lets the
		// log-in complete and start its next screens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// User id 3 and demo mode switched back on show that the downloaded user is logged in
		// under the trial.
		assertEquals(3, dx_current.ID_Users);
		assertTrue(dx_current.IsDemoMode);
		Intent next;
		// Started intents without an action are skipped until the next one; it must name the
		// synchronisation action and carry FIRST_SYNC as true.
		do next = shadowOf(login).getNextStartedActivity(); while (next != null && next.getAction() == null);
		assertEquals("ge.dariex.dariex_distribution.operations.sync.O_SYNCHRONIZATION", next.getAction());
		assertTrue(next.getBooleanExtra("FIRST_SYNC", false));

		// the first synchronisation imports the server's data: the items arrive before the trial's licence stop
		// (30 web service calls; the user download made 11), which the prices and customers come after
		O_Synchronization sync = Robolectric.buildActivity(O_Synchronization.class, next).setup().get();
		sync.findViewById(R.id.bSync_oSynchronization).performClick();
		// error() waits for the licence error screen. The item row read afterwards shows that the
		// import ran before that stop.
		assertEquals(login.getString(R.string.lisence_for_this_device_is_deactivated), O_SynchronizationTest.error());
		SQLite_Tools db = new SQLite_Tools(login).open();
		assertEquals("Imeruli cheese 1 kg", DatabaseUtils.stringForQuery(db.db(), "SELECT [Name] FROM [Items] WHERE [_id_DX] = 1", null));
		db.close();
	}
}
