/*
 * Runs the synchronisation screen end to end against the server that the CompanyService rule
 * provides. A cash-in is saved on the device, and the screen is opened through its action name.
 * Export and operation import are ticked, then the sync button starts the run. Each test waits for
 * the error screen the run starts, then checks what reached the server and the local SQLite
 * database. The three cases are a full run ending at the trial licence refusal, a stopped service
 * that leaves everything unsent, and a refused photo upload that halts the run before the second
 * payment.
 */
package ge.dariex.dariex_distribution.operations.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Statement;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.Payment;
import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.messengers.ExeptionHandlerActivity;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tables.items.T_Items;
import ge.dariex.dariex_distribution.tools.dxEnums;

@RunWith(RobolectricTestRunner.class)
public class O_SynchronizationTest {

	@Rule
	public CompanyService service = new CompanyService();

	/**
	 * Set at the start of each test. The helpers use it as their context, so it must be assigned
	 * before any of them runs.
	 */
	private A_Log_in login;

	/** a cash-in of 42.5 made on the device; returns its GUID */
	private String cashIn() {
		// The fixed date, amount and customer record 1 make every cash-in alike, apart from the
		// GUID read back after Save.
		Payment p = new Payment(login);
		p.SetOperationType(dxEnums.OperationsTypeENUM.PaymentIn.getValue());
		p.PaymentDate = "2026-12-17 09:30:00";
		p.Total_price = 42.5;
		p.id_DX_Customer = 1;
		p.id_Customer = 1;
		// Save takes an open database handle, which is closed once the row is written.
		SQLite_Tools db = new SQLite_Tools(login).open();
		p.Save(login, db);
		db.close();
		return p.GUID;
	}

	private O_Synchronization runSync() throws Exception {
		// The default of "1" suits the tests that stored one cash-in.
		return runSync("1");
	}

	private O_Synchronization runSync(String cashIns) throws Exception {
		// Opening by action rather than by class also checks that the action is declared; the
		// assertNotNull fails early if it does not resolve.
		Intent menu = new Intent("ge.dariex.dariex_distribution.operations.sync.O_SYNCHRONIZATION");
		assertNotNull(login.getPackageManager().resolveActivity(menu, 0));
		final O_Synchronization sync = Robolectric.buildActivity(O_Synchronization.class, menu).setup().get();
		// Before the run, the cash-in counter must show how many cash-ins were stored, for example
		// "2" in the refused-photo test.
		assertEquals(cashIns, ((TextView) sync.findViewById(R.id.txt_sync_cash_in_count)).getText().toString());
		// The first two clicks toggle export and operation import, and the third starts the run.
		// The method returns without waiting, so callers wait through error() or the wait dialog.
		sync.findViewById(R.id.cbx_sync_export).performClick();
		sync.findViewById(R.id.cbx_sync_import_operations).performClick();
		sync.findViewById(R.id.bSync_oSynchronization).performClick();
		return sync;
	}

	private String local(String sql) {
		SQLite_Tools db = new SQLite_Tools(login).open();
		Cursor c = db.db().rawQuery(sql, null);
		// Returns null when the query yields no row; otherwise it returns the first column as
		// text, so numbers compare as strings such as "42.5".
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	/** the text of the first error screen the run starts */
	static String error() throws Exception {
		// The one-element array lets the lambda keep the intent it polled. waitFor repeats the
		// poll, and each poll consumes one started activity, so screens started before the error
		// screen are passed over.
		Intent[] error = new Intent[1];
		CompanyService.waitFor(() -> (error[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && error[0].getComponent() != null
				&& error[0].getComponent().getClassName().equals(ExeptionHandlerActivity.class.getName()));
		// The error screen carries its message in the "error" extra.
		return error[0].getStringExtra("error");
	}

	@Test
	public void fullRunSendsTheDocumentsAndImportsTheTablesUntilTheTrialsLicenceCheck() throws Exception {
		login = service.logIn("demo", "demo");
		String guid = cashIn();

		runSync();
		// a trial device has no licence on the server: past the code's call threshold CheckLicense is refused
		assertEquals(login.getString(R.string.lisence_for_this_device_is_deactivated), error());

		// The amount found on the server under the device's GUID shows the export. The local
		// synchronized flag of 1 shows the device marked the payment as sent.
		assertEquals("42.5", service.value("SELECT [Amount] FROM [Payments] WHERE [GUID] = '" + guid + "'"));
		assertEquals("1", local("SELECT [synchronized] FROM [Payments] WHERE [GUID] = '" + guid + "'"));
		// The rows from here to the owner's name show that items, prices, balances, customers,
		// addresses, routes, users, settings and the owner were all imported before the licence
		// refusal.
		assertEquals("Imeruli cheese 1 kg", local("SELECT [Name] FROM [Items] WHERE [_id_DX] = 1"));
		assertEquals("13", local("SELECT [Price] FROM [ItemPrices] WHERE [_id_Items] = 1 AND [_id_ItemPriceTypes] = 2"));
		// Both balance columns are cast to integers and joined with a bar, so one string checks
		// the pair, e.g. 35 and 5 give "35|5".
		assertEquals("35|5", local("SELECT CAST([Quantity] AS INTEGER) || '|' || CAST([Sale reserved quantity] AS INTEGER) FROM [Balances] WHERE [ID_Items] = 1 AND [ID_Locations] = 2"));
		assertEquals("Rioni Supermarket LLC", local("SELECT [Name] FROM [Organizations] WHERE [_id_DX] = 1"));
		assertEquals("Bagrati Market Center", local("SELECT [Name] FROM [Organization addresses] WHERE [_id_DX] = 1"));
		assertEquals("310.4", local("SELECT [Balance] FROM [OrganizationBalances] WHERE [ID_Organizations] = 1"));
		assertEquals("Kutaisi center", local("SELECT [Name] FROM [Routes] WHERE [_id_DX] = 2"));
		assertEquals("kutaisi7", local("SELECT [Password] FROM [Users] WHERE [Name] = 'levani'"));
		assertEquals("false", local("SELECT [Value] FROM [Settings] WHERE [Key] = 'AllowDiscount'"));
		assertEquals("Kolkheti Trade LLC", local("SELECT [Organization name] FROM [SystemOwner]"));

		// The items screen is built afresh so its adapter reads the imported rows. Each row's name
		// is collected between bars, so the contains check matches a whole name only.
		ListView items = (ListView) Robolectric.buildActivity(T_Items.class).setup().get().findViewById(R.id.lvList_tItems);
		StringBuilder shown = new StringBuilder("|");
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			shown.append(((TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.tvName_tItemsItem)).getText()).append('|');
		// The whole collected list is the failure message, shown if the name is missing.
		assertTrue(shown.toString(), shown.toString().contains("|Imeruli cheese 1 kg|"));
	}

	@Test
	public void withTheServiceStoppedTheConnectionErrorShowsAndNothingIsLost() throws Exception {
		login = service.logIn("demo", "demo");
		String guid = cashIn();
		String items = local("SELECT COUNT(*) FROM [Items]");
		// Stopping the server before the run makes its calls fail to connect.
		service.stop();

		runSync();

		assertEquals(login.getString(R.string.error_connection_not_found), error());
		// The payment keeps its synchronized flag of 0 and the item count is unchanged, so a
		// failed connection neither marks documents as sent nor alters the imported tables.
		assertEquals("0", local("SELECT [synchronized] FROM [Payments] WHERE [GUID] = '" + guid + "'"));
		assertEquals(items, local("SELECT COUNT(*) FROM [Items]"));
	}

	@Test
	public void aRefusedPhotoStopsTheRunWithItsError() throws Exception {
		login = service.logIn("demo", "demo");
		String first = cashIn(), second = cashIn();
		SQLite_Tools db = new SQLite_Tools(login).open();
		// A three-byte image is attached to the first cash-in only, under table name v_CashIn and
		// that payment's local _id, so the run has a photo to send for it.
		db.db().execSQL("INSERT INTO [Images] ([GUID], [image], [Table name], [Record ID]) SELECT ?, ?, 'v_CashIn', [_id] FROM [Payments] WHERE [GUID] = ?",
				new Object[] { "0D0E0F00-0000-4000-8000-000000000001", new byte[] { 1, 2, 3 }, first });
		db.close();
		try (Statement st = service.server.db().createStatement()) {
			// The server's Operations row for SaveImages is changed so its answer is a refusal
			// carrying this text. The commit makes the change visible to the server's calls.
			st.execute("UPDATE [Operations] SET [Shape] = 'refuse', [Target] = 'No room for photos' WHERE [Name] = 'SaveImages'");
		}
		service.server.db().commit();

		// Two cash-ins were stored, so the counter must read "2".
		runSync("2");
		assertTrue(error().contains("No room for photos"));
		// The wait dialog must close before the local state is read, so the check sees the
		// database after the run has stopped.
		Dialog wait = ShadowDialog.getLatestDialog();
		CompanyService.waitFor(() -> !wait.isShowing());
		// the run ends at the refused photo: the next cash-in is kept to be sent
		assertEquals("0", local("SELECT IFNULL([synchronized], 0) FROM [Payments] WHERE [GUID] = '" + second + "'"));
	}
}
