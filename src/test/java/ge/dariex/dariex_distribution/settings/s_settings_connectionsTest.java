/*
 * Exercises the connection settings screen against the CompanyService server, a service on port
 * 8088 and a socket that never answers. The helpers read started screens from the application's
 * queue and pull message text from a dx_message screen. They also run a screen started for a
 * result and hand its result back. The tests cover the URL check and its stored address, the
 * database check and list, and the defaults button. They also cover a settings save and load
 * through the g_drive screens and a local IP pick that keeps port and path. A check against a
 * silent server must return quickly and later report a connection error.
 */
package ge.dariex.dariex_distribution.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import dk.raldetor.types.DataTable;
import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dx_message;
import ge.dariex.dariex_distribution.dbviewer.AnyTableViewer;
import ge.dariex.dariex_distribution.messengers.ExeptionHandlerActivity;
import ge.dariex.dariex_distribution.tools.dx_current;
import stubs.company.MainService;

@RunWith(RobolectricTestRunner.class)
public class s_settings_connectionsTest {

	@Rule
	public CompanyService service = new CompanyService();

	/**
	 * Each test builds this screen first, since all the helpers read it.
	 */
	private s_settings_connections screen;

	private EditText field(int id) {
		return (EditText) screen.findViewById(id);
	}

	/** the next screen of that class the app starts */
	private Intent next(Class<?> screenClass) throws Exception {
		// Each poll consumes one started screen, so screens of other classes started earlier are
		// passed over until one of screenClass arrives.
		Intent[] next = new Intent[1];
		CompanyService.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screenClass.getName()));
		return next[0];
	}

	private String nextMessage() throws Exception {
		// The message screen carries its text in the "text" extra.
		return next(dx_message.class).getStringExtra("text");
	}

	/** runs the screen the settings screen started for a result and hands its result back */
	private Intent runStartedForResult(Class<? extends Activity> expected) {
		// The screen is created only as far as onCreate, so the result it sets there is what goes
		// back. The intent is returned so a later result can be sent for it.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(expected, started.intent).create().get();
		ShadowActivity s = shadowOf(a);
		shadowOf(screen).receiveResult(started.intent, s.getResultCode(), s.getResultIntent());
		return started.intent;
	}

	@Test
	public void addressSavedCheckedDefaultsAndDriveCopy() throws Exception {
		service.logIn("demo", "demo");
		screen = Robolectric.buildActivity(s_settings_connections.class).setup().get();

		field(R.id.txtWebServiceURL_settings_connection).setText(service.server.url());
		screen.findViewById(R.id.btnWebServiceURL_Check_settings_connection).performClick();
		String shown = nextMessage();
		assertTrue(shown, shown.startsWith(screen.getString(R.string.successfully_connected_)));
		// The success message must include the server's current date in yyyy-MM-dd form, read from
		// the server's own database.
		assertTrue(shown, shown.contains(service.value("SELECT FORMATDATETIME(LOCALTIMESTAMP, 'yyyy-MM-dd')")));
		// Clearing the static and calling Get shows that the check stored the URL where Get reads
		// it.
		s_connection.webServiceURL = null;
		s_connection.Get();
		assertEquals(service.server.url(), s_connection.webServiceURL);

		screen.findViewById(R.id.btnDatabaseName_Check_settings_connection).performClick();
		assertEquals(screen.getString(R.string.successfully_connected_), nextMessage());

		screen.findViewById(R.id.btn_get_databases_settings_connection).performClick();
		// The database list opens AnyTableViewer to return the Name column. The table it shows is
		// read from dx_current.LastResultObject and must hold one row, the demo database.
		assertEquals("Name", next(AnyTableViewer.class).getStringExtra("ReturnColumn"));
		DataTable databases = (DataTable) dx_current.LastResultObject;
		assertEquals(1, databases.DataRows.length);
		assertEquals("demo", databases.DataRows[0].getFields()[0].getFieldData());

		// The defaults button refills the emptied fields with 60000 and sa, while the entered URL
		// is kept.
		field(R.id.txtServerCommandTimeout_settings_connection).setText("");
		field(R.id.txtUserName_settings_connection).setText("");
		screen.findViewById(R.id.btnSet_defaults_settings_connection).performClick();
		assertEquals("60000", field(R.id.txtServerCommandTimeout_settings_connection).getText().toString());
		assertEquals("sa", field(R.id.txtUserName_settings_connection).getText().toString());
		assertEquals(service.server.url(), field(R.id.txtWebServiceURL_settings_connection).getText().toString());

		// the settings copy: written to the Drive stand-in, then read back over a changed screen
		screen.findViewById(R.id.btnSaveSettings_settings_connection).performClick();
		// Saving runs the query screen, then the create screen, in that order; runStartedForResult
		// fails if either class differs.
		runStartedForResult(ge.dariex.dariex_distribution.google.g_drive_QueryFiles.class);
		Intent create = runStartedForResult(ge.dariex.dariex_distribution.google.g_drive_CreateFile.class);
		// a Drive that answers OK, with no data, for the written file ends the save there
		shadowOf(screen).receiveResult(create, Activity.RESULT_OK, null);
		// Loading runs the query and retrieve screens, and the changed user name must go back to
		// the saved sa.
		field(R.id.txtUserName_settings_connection).setText("changed");
		screen.findViewById(R.id.btnLoadSettings_settings_connection).performClick();
		runStartedForResult(ge.dariex.dariex_distribution.google.g_drive_QueryFiles.class);
		runStartedForResult(ge.dariex.dariex_distribution.google.g_drive_fileRetrieveContents.class);
		assertEquals("sa", field(R.id.txtUserName_settings_connection).getText().toString());
		assertEquals(service.server.url(), field(R.id.txtWebServiceURL_settings_connection).getText().toString());
	}

	@Test
	public void networkScanPickKeepsTheServicePortAndPath() throws Exception {
		// Gives the picked address a service to connect to. It is stopped in finally, even if an
		// assertion fails.
		MainService standIn = new MainService(8088); // the README's start command's port
		try {
			DemoStart.logIn();
			screen = Robolectric.buildActivity(s_settings_connections.class).setup().get();
			field(R.id.txtWebServiceURL_settings_connection).setText("http://localhost:8088/MainService.asmx");
			screen.findViewById(R.id.btn_get_localIPs_settings_connection).performClick();
			Intent pick = next(AnyTableViewer.class);
			AnyTableViewer ips = Robolectric.buildActivity(AnyTableViewer.class, pick).setup().get();
			((View) AdminSupport.findText(ips.getWindow().getDecorView(), "127.0.0.1").getParent()).performClick();
			shadowOf(screen).receiveResult(pick, shadowOf(ips).getResultCode(), shadowOf(ips).getResultIntent());
			// Only the host is replaced; the scheme, port 8088 and the MainService.asmx path of
			// the typed URL remain.
			assertEquals("http://127.0.0.1:8088/MainService.asmx", field(R.id.txtWebServiceURL_settings_connection).getText().toString());

			screen.findViewById(R.id.btnWebServiceURL_Check_settings_connection).performClick();
			String shown = nextMessage();
			assertTrue(shown, shown.startsWith(screen.getString(R.string.successfully_connected_)));
		} finally {
			standIn.stop();
		}
	}

	@Test
	public void aCheckAwaitsASilentServerWithoutHoldingTheScreen() throws Exception {
		service.logIn("demo", "demo");
		screen = Robolectric.buildActivity(s_settings_connections.class).setup().get();
		// The bound socket with a backlog of 5 accepts connections but never replies, so the
		// check's request waits for an answer that does not come.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			field(R.id.txtWebServiceURL_settings_connection).setText("http://127.0.0.1:" + silent.getLocalPort() + "/MainService.asmx");
			// The 8000 ms timeout is longer than the 4000 ms bound below, so a click returning in
			// under 4 s shows the wait does not block the calling thread.
			field(R.id.txtServerCommandTimeout_settings_connection).setText("8000");
			long start = System.currentTimeMillis();
			screen.findViewById(R.id.btnDatabaseName_Check_settings_connection).performClick();
			assertTrue(System.currentTimeMillis() - start < 4000);
		}
		// Once the socket has closed, the check must report the connection error through the error
		// screen, which next waits for.
		assertEquals(screen.getString(R.string.error_connection_not_found), next(ExeptionHandlerActivity.class).getStringExtra("error"));
	}
}
