/*
 * Checks Payment.Save against a database opened under its own name. A new payment gets an id and a
 * GUID, a later save with Action 1 updates the same row, a zero amount deletes it, and demo mode's
 * record limit refuses a save. Save reports its failures to the default uncaught-exception
 * handler, so each test installs one that records the throwable in handled and puts the previous
 * handler back afterwards.
 */
package ge.dariex.dariex_distribution.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_current;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	Context context = RuntimeEnvironment.getApplication();
	SQLite_Tools db;
	Throwable handled;
	/**
	 * Captured when the test instance is built, before open replaces it, so close can restore it.
	 */
	Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	@Before
	public void open() {
		dx_current.DB_NAME = "payment_rules";
		dx_current.IsDemoMode = false;
		db = new SQLite_Tools(context).open();
		// the app's ExceptionHandler stands here: Save hands its failures to the default handler
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handled = e);
	}

	@After
	public void close() {
		Thread.setDefaultUncaughtExceptionHandler(previous);
		dx_current.IsDemoMode = false;
		db.close();
	}

	private Payment payment(double amount) {
		Payment p = new Payment(context);
		p.SetOperationType(dxEnums.OperationsTypeENUM.PaymentIn.getValue());
		p.PaymentDate = "2026-12-17 10:00:00";
		p.id_Customer = 1;
		p.Total_price = amount;
		return p;
	}

	@Test
	public void aNewPaymentGetsAGuidAndAZeroAmountLaterDeletesIt() {
		Payment p = payment(20);
		// Save returns the row id, and GUID is read only after Save has filled it in.
		long id = p.Save(context, db);
		assertTrue(id > 0);
		String guid = p.GUID;
		assertNotNull(guid);
		// With Action 1 the same object's next Save keeps its id and GUID, as the query by the new
		// amount of 25 shows.
		p.Action = 1;
		p.Total_price = 25;
		assertEquals(id, p.Save(context, db));
		assertEquals(guid, DatabaseUtils.stringForQuery(db.db(), "SELECT GUID FROM Payments WHERE Amount = 25", null));

		p.Total_price = 0;
		// A zero total deletes the row: Save returns 0, resets id_Payment and leaves Payments
		// empty.
		assertEquals(0, p.Save(context, db));
		assertEquals(0, p.id_Payment);
		assertEquals(0, DatabaseUtils.queryNumEntries(db.db(), "Payments"));
	}

	@Test
	public void inDemoModeTheRecordLimitStopsTheSaveWithItsMessage() {
		long limit = dx_current.DemoRecordLimit;
		try {
			// This save runs before demo mode is switched on, so Payments already holds one row
			// when the limit of 1 applies.
			payment(5).Save(context, db);
			dx_current.IsDemoMode = true;
			dx_current.DemoRecordLimit = 1L;

			assertEquals(0, payment(7).Save(context, db));
			assertEquals(1, DatabaseUtils.queryNumEntries(db.db(), "Payments"));
			assertTrue(handled.getMessage(), handled.getMessage().contains("[Payments]"));
		} finally {
			// DemoRecordLimit is static, so it is restored even when an assertion fails; close
			// resets IsDemoMode.
			dx_current.DemoRecordLimit = limit;
		}
	}
}
