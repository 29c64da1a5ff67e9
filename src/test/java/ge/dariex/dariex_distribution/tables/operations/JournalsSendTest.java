/*
 * For each of the six journals, makes one document through its screen and sends it with the row
 * menu's sync entry. It then checks that the CompanyService table gains a row and that the local
 * row is marked synchronized. The status filter is tried next, and deleting the document must
 * bring the service's count back and empty the list. Counts are compared with the value read
 * before each step, so rows left by earlier journals do not affect the checks.
 */
package ge.dariex.dariex_distribution.tables.operations;

import static ge.dariex.dariex_distribution.tables.operations.JournalsTest.JOURNALS;
import static ge.dariex.dariex_distribution.tables.operations.JournalsTest.make;
import static ge.dariex.dariex_distribution.tables.operations.JournalsTest.pick;
import static ge.dariex.dariex_distribution.tables.operations.JournalsTest.rowMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

/** Sending a document from its journal to the company web service (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class JournalsSendTest {

	@Rule
	public CompanyService service = new CompanyService();

	@Test
	public void aDocumentSentFromItsJournalReachesTheServiceAndShowsAsSent() throws Exception {
		Activity menu = DemoStart.logIn();
		service.pointAppAt(menu);
		Activity journals = pick(menu, R.id.lvTitle_mMainMenuComList, R.string.journals_more);
		// Service table for each journal, in JOURNALS order. Cash-ins and cash-outs both land in
		// Payments.
		String[] tables = {"Sale Quote", "Sale", "Return sold", "Payments", "Payments", "Inventory"};
		for (int i = 0; i < JOURNALS.length; i++) {
			int[] journal = JOURNALS[i];
			String name = journals.getString(journal[0]);
			String sent = "SELECT COUNT(*) FROM [" + tables[i] + "]";
			int before = Integer.parseInt(service.value(sent));
			make(journals, journal[0], dx_current.DateTime(), 2, 12);
			Activity j = pick(journals, R.id.lvTitle_mMainMenuComList, journal[0]);
			ListView list = (ListView) j.findViewById(journal[1]);
			rowMenu(list, 0, R.id.pm_sync_selected);
			await(sent, before + 1);
			assertEquals(name, before + 1, Integer.parseInt(service.value(sent)));
			Cursor row = ((android.widget.CursorAdapter) list.getAdapter()).getCursor();
			row.moveToFirst();
			assertTrue(name, dx_tools.getBoolean(row, "synchronized"));
			// the filter's status: 1 synchronized only, 2 not synchronized only
			Spinner status = (Spinner) j.findViewById(R.id.txt_filter_status);
			status.setSelection(2);
			ShadowLooper.idleMainLooper();
			assertEquals(name, 0, list.getAdapter().getCount());
			status.setSelection(1);
			ShadowLooper.idleMainLooper();
			assertEquals(name, 1, list.getAdapter().getCount());
			// a sent document is deleted on the service first, then here
			rowMenu(list, 0, R.id.delete_pmAddEditDelte);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await(sent, before);
			assertEquals(name, before, Integer.parseInt(service.value(sent)));
			assertEquals(name, 0, list.getAdapter().getCount());
		}
	}

	/** Lets the sync task run until the service holds {@code rows} rows, then lets its end reach the screen. */
	private void await(String count, int rows) throws Exception {
		// First phase polls up to 400 times at 25 ms, about ten seconds, and stops as soon as the
		// count matches. A timeout raises nothing here; the caller's assertion catches it.
		for (int wait = 0; wait < 400 && Integer.parseInt(service.value(count)) != rows; wait++) {
			Thread.sleep(25);
		}
		// Second phase always idles the main looper 40 times with pauses, about one second, so the
		// task's end can update the cursor and list on the main thread.
		for (int wait = 0; wait < 40; wait++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
	}
}
