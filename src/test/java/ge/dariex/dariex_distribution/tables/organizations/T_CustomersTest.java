/*
 * Robolectric tests of the customers screen, opened from the organizations menu under the demo
 * account. One checks the listing, the balance total and the search filter. The other edits a
 * customer through the row popup's dialog, checks the Organizations row and the list, then sends
 * an SMS from the same popup. Real spinner selection is switched on before each test, then cleared
 * after it together with a log-out.
 */
package ge.dariex.dariex_distribution.tables.organizations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tables.Flow;
import ge.dariex.dariex_distribution.tools.dx_tools;

@RunWith(RobolectricTestRunner.class)
public class T_CustomersTest {

	// Robolectric's spinner calls its listener at once with no row view; a device (and this
	// setting) does it when the spinner is laid out.
	@Before
	public void realSpinner() {
		// Robolectric reads this property, so it must be set before the activity is built inside
		// the test.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void fakeSpinner() {
		// Clearing it keeps the setting from reaching other tests run in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		Flow.logOut();
	}

	private T_Customers customers() {
		return Flow.open(Flow.references(Flow.logIn("demo", "demo"), R.string.organizations), R.id.lvTitle_mMainMenuComList, R.string.customers);
	}

	@Test
	public void customersAreListedWithTheirBalanceAndFoundByName() {
		T_Customers customers = customers();
		ListView list = (ListView) customers.findViewById(R.id.lvList_tCustomers);
		// Green Market shows on its own and once for each of its two addresses.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("6", Flow.text(customers, R.id.lblCOUNT_LISTS));
		// The expected sum is formatted through dx_tools, so the check follows that formatter's
		// number style rather than a fixed string.
		assertEquals(dx_tools.getFormatedAmountStr(495.8), Flow.text(customers, R.id.txtSum_customers));
		assertEquals("Cafe Aragvi LLC", Flow.text(list.getAdapter().getView(0, null, list), R.id.tvName_tCustomersItem));

		SearchView search = (SearchView) Flow.optionsMenu(customers).findItem(R.id.search).getActionView();
		// Lower-case "green" is expected to match three rows, so the search does not depend on
		// case.
		search.setQuery("green", false);
		Flow.filtered(list, 3);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Green Market LLC", Flow.text(list.getAdapter().getView(0, null, list), R.id.tvName_tCustomersItem));
	}

	@Test
	public void editedCustomerIsSavedAndGetsAnSmsOnItsNewMobile() {
		T_Customers customers = customers();
		ListView list = (ListView) customers.findViewById(R.id.lvList_tCustomers);
		// Row 0 is the customer with _id 3, as the query below shows.
		Flow.popup(list, 0, R.id.edit_pmAddEditDelte);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtName)).setText("Aragvi Restaurant LLC");
		((EditText) dialog.findViewById(R.id.txtActualAddress)).setText("Mtskheta, Aragvi street 5");
		((EditText) dialog.findViewById(R.id.txtMobile)).setText("555000099");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Aragvi Restaurant LLC|Mtskheta, Aragvi street 5|555000099",
				Flow.query("SELECT [Name] || '|' || [Actual Address] || '|' || [Mobile] FROM [Organizations] WHERE [_id] = 3"));
		assertEquals("Aragvi Restaurant LLC", Flow.text(list.getAdapter().getView(0, null, list), R.id.tvName_tCustomersItem));

		Flow.popup(list, 0, R.id.pm_send_sms);
		// The shadow of the default SmsManager records what was sent, so the last message gives
		// the number and text the screen used.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("555000099", sms.getDestinationAddress());
		assertEquals("message text", sms.getText());
	}
}
