package ge.dariex.dariex_distribution.operations;

import static ge.dariex.dariex_distribution.operations.DocumentScreens.ORDER;
import static ge.dariex.dariex_distribution.operations.DocumentScreens.SALE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.ExeptionHandlerActivity;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

/** "Save and send": the document is kept and sent to the company web service, which holds it. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndSendTest {

	@Rule
	public CompanyService service = new CompanyService();

	private static String local(String sql) {
		SQLite_Tools db = new SQLite_Tools(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.db().rawQuery(sql, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	private static Activity fill(String kind) {
		Activity doc = DocumentScreens.open(kind, 0, 0);
		DocumentScreens.customer(doc, kind, "Corner");
		DocumentScreens.addItems(doc, kind, "1001", "3", "2001", "2").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return doc;
	}

	@Test
	public void theSentOrderIsHeldByTheServiceAndWithItStoppedTheSaleIsKept() throws Exception {
		service.logIn("demo", "demo");
		DocumentScreens.save(fill(ORDER), ORDER, null, true);
		CompanyService.waitFor(() -> "1".equals(local("SELECT [synchronized] FROM [Sale Quote]")));
		String guid = local("SELECT [GUID] FROM [Sale Quote]");
		assertEquals("1", service.value("SELECT COUNT(*) FROM [Sale Quote] WHERE [GUID] = '" + guid + "'"));

		service.stop();
		Activity sale = fill(SALE);
		DocumentScreens.save(sale, SALE, "5", true);
		Intent[] error = new Intent[1];
		CompanyService.waitFor(() -> (error[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& error[0].getComponent() != null && error[0].getComponent().getClassName().equals(ExeptionHandlerActivity.class.getName()));
		assertEquals(sale.getString(R.string.error_connection_not_found), error[0].getStringExtra("error"));
		assertEquals("9.4|0", local("SELECT [Total price] || '|' || IFNULL([synchronized], 0) FROM [Sale]"));
		assertEquals("2", local("SELECT COUNT(*) FROM [Sale-Details]"));
	}
}
