/*
 * Checks that the item check screen finds local items whose _id_DX is absent from the
 * CompanyService Items table. It lists them in AnyTableViewer and deletes them once the question
 * that follows the viewer is answered yes. The server's IDs are read first, as one comma-separated
 * list, to build the local NOT IN query.
 */
package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;

import dk.raldetor.types.DataTable;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.dbviewer.AnyTableViewer;
import ge.dariex.dariex_distribution.menus.M_Administration;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

@RunWith(RobolectricTestRunner.class)
public class A_checkTest {

	@After
	public void logOut() {
		AdminSupport.logOut();
	}

	@Rule
	public CompanyService service = new CompanyService();

	/**
	 * Reads column 0 of the first row through a new SQLite_Tools connection on the activity.
	 */
	private int localCount(Activity a, String sql) {
		Cursor c = new SQLite_Tools(a).open().db().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void itemsMissingOnTheServerAreShownAndDeletedWhenConfirmed() throws Exception {
		String onServer = service.value("SELECT LISTAGG(CAST([ID] AS VARCHAR), ',') FROM [Items]");

		M_Administration menu = AdminSupport.admin();
		service.pointAppAt(menu);
		A_check check = AdminSupport.start(A_check.class, AdminSupport.entry(menu, R.string.check));
		String missing = "SELECT COUNT(*) FROM [Items] WHERE [_id_DX] NOT IN (" + onServer + ")";
		int before = localCount(check, missing);
		// The demo data must hold at least one such item, or the test proves nothing.
		assertTrue(before > 0);

		// Drains earlier started-for-result intents, so the peek below sees only the one the check
		// button starts.
		while (shadowOf(check).getNextStartedActivityForResult() != null)
			;
		check.findViewById(R.id.aCheck_check_items).performClick();
		AdminSupport.waitFor(() -> shadowOf(check).peekNextStartedActivityForResult() != null);
		Intent shown = shadowOf(check).getNextStartedActivityForResult().intent;
		assertEquals(AnyTableViewer.class.getName(), shown.getComponent().getClassName());
		// The viewer's table, passed through dx_current.LastResultObject, has one row per missing
		// item.
		assertEquals(before, ((DataTable) dx_current.LastResultObject).DataRows.length);

		// Returning from the viewer with RESULT_CANCELED brings up the question. Positive and an
		// idle looper then run the delete, which must leave no missing items and keep the rest.
		shadowOf(check).receiveResult(shown, Activity.RESULT_CANCELED, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, localCount(check, missing));
		assertTrue(localCount(check, "SELECT COUNT(*) FROM [Items]") > 0);
	}
}
