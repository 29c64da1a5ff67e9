/*
 * Runs SQL typed into the admin tools screen against the CompanyService rule and checks the
 * outcome. An accepted command opens AnyTableViewer with the result in
 * dx_current.LastResultObject, and a refused one opens no viewer. Before the screen is built from
 * the menu's next started intent, the app is pointed at the service, the admin tools entry is
 * clicked and AdminSupport.adminPassword(null) is called.
 */
package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import dk.raldetor.types.DataTable;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.menus.M_Administration;
import ge.dariex.dariex_distribution.dbviewer.AnyTableViewer;

@RunWith(RobolectricTestRunner.class)
public class A_admin_toolsTest {

	@After
	public void logOut() {
		AdminSupport.logOut();
	}

	@Rule
	public CompanyService service = new CompanyService();

	@Test
	public void runsACommandOnTheServerAndShowsItsAnswer() throws Exception {
		M_Administration menu = AdminSupport.admin();
		service.pointAppAt(menu);
		AdminSupport.entry(menu, R.string.admin_tools);
		AdminSupport.adminPassword(null);
		A_admin_tools tools = AdminSupport.start(A_admin_tools.class, shadowOf(menu).getNextStartedActivity());
		((EditText) tools.findViewById(R.id.txtSQLCommand_aAdminTools)).setText("SELECT COUNT(*) AS [N] FROM [Items]");
		tools.findViewById(R.id.btnExecute_aAdminTools).performClick();
		// The answer arrives later, so the test waits until a started activity appears.
		AdminSupport.waitFor(() -> shadowOf(tools).peekNextStartedActivity() != null);

		assertEquals(AnyTableViewer.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
		DataTable answer = (DataTable) dx_current.LastResultObject;
		// The first field of the first row must equal the count the service itself returns for the
		// same table.
		assertEquals(service.value("SELECT COUNT(*) FROM [Items]"), answer.DataRows[0].getFields()[0].getFieldData());

		// a command the server refuses shows its error and no answer
		((EditText) tools.findViewById(R.id.txtSQLCommand_aAdminTools)).setText("SELECT * FROM [No such table]");
		tools.findViewById(R.id.btnExecute_aAdminTools).performClick();
		// The latest dialog is taken as the wait dialog. Once it hides, every started intent is
		// drained, and none may name the viewer.
		Dialog wait = ShadowDialog.getLatestDialog();
		AdminSupport.waitFor(() -> !wait.isShowing());
		for (Intent next; (next = shadowOf(tools).getNextStartedActivity()) != null; )
			assertNotEquals(AnyTableViewer.class.getName(), next.getComponent().getClassName());
	}
}
