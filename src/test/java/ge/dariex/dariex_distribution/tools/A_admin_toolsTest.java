package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import dk.raldetor.types.DataTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.dbviewer.AnyTableViewer;

@RunWith(RobolectricTestRunner.class)
public class A_admin_toolsTest {

	@Rule
	public CompanyService service = new CompanyService();

	@Test
	public void runsACommandOnTheServerAndShowsItsAnswer() throws Exception {
		shadowOf(service.logIn("demo", "demo")).getNextStartedActivity();
		Intent intent = new Intent("ge.dariex.dariex_distribution.tools.A_admin_tools");
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		A_admin_tools tools = AdminSupport.start(A_admin_tools.class, intent);
		((EditText) tools.findViewById(R.id.txtSQLCommand_aAdminTools)).setText("SELECT COUNT(*) AS [N] FROM [Items]");
		tools.findViewById(R.id.btnExecute_aAdminTools).performClick();
		AdminSupport.waitFor(() -> shadowOf(tools).peekNextStartedActivity() != null);

		assertEquals(AnyTableViewer.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
		DataTable answer = (DataTable) dx_current.LastResultObject;
		assertEquals(service.value("SELECT COUNT(*) FROM [Items]"), answer.DataRows[0].getFields()[0].getFieldData());
	}
}
