package ge.dariex.dariex_distribution.operations;

import static ge.dariex.dariex_distribution.operations.DocumentScreens.ORDER;
import static ge.dariex.dariex_distribution.operations.DocumentScreens.SALE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.ExeptionHandlerActivity;

/** "Save and send": the document is kept and sent to the company web service, which holds it. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndSendTest {

	@Rule
	public CompanyService service = new CompanyService();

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
		CompanyService.waitFor(() -> "1".equals(DocumentScreens.value("SELECT [synchronized] FROM [Sale Quote]")));
		String guid = DocumentScreens.value("SELECT [GUID] FROM [Sale Quote]");
		assertEquals("1", service.value("SELECT COUNT(*) FROM [Sale Quote] WHERE [GUID] = '" + guid + "'"));

		service.stop();
		Activity sale = fill(SALE);
		DocumentScreens.save(sale, SALE, "5", true);
		Intent[] error = new Intent[1];
		CompanyService.waitFor(() -> (error[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& error[0].getComponent() != null && error[0].getComponent().getClassName().equals(ExeptionHandlerActivity.class.getName()));
		assertEquals(sale.getString(R.string.error_connection_not_found), error[0].getStringExtra("error"));
		assertEquals("9.4|0", DocumentScreens.value("SELECT [Total price] || '|' || IFNULL([synchronized], 0) FROM [Sale]"));
		assertEquals("2", DocumentScreens.value("SELECT COUNT(*) FROM [Sale-Details]"));
	}
}
