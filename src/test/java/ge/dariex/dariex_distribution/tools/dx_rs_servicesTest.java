package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.settings.s_connection;
import revenue.WaybillServiceStandIn;

/** The waybill jobs, from the log-in screen, against the revenue service stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class dx_rs_servicesTest {
	WaybillServiceStandIn rs;
	Activity menu;

	@Before
	public void logIn() throws Exception {
		rs = new WaybillServiceStandIn(new File("stubs/server/revenue/taxpayers.txt")).start(0);
		dx_lm.LicencesList.clear();
		dx_current.IsDemoMode = false;
		A_Log_in login = Robolectric.buildActivity(A_Log_in.class).setup().get();
		((TextView) login.findViewById(R.id.etUser_login)).setText("demo");
		((EditText) login.findViewById(R.id.etPassword_login)).setText("demo");
		login.findViewById(R.id.bLogIn_login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		menu = Robolectric.buildActivity(Class.forName(login.getPackageManager().resolveActivity(
				shadowOf(login).getNextStartedActivity(), 0).activityInfo.name).asSubclass(Activity.class)).setup().get();
		dx_tools.SetSettings(menu, "Connections", "rs_ge_URL", rs.url());
		s_connection.Get();
		s_connection.rs_ge_username = "demo_rs";
		s_connection.rs_ge_password = "demo_rs";
		s_connection.save();
	}

	@After
	public void stop() {
		rs.stop();
	}

	/** clicks the main menu's entry and builds the screen it starts */
	Activity open(int title) throws Exception {
		ListView list = (ListView) menu.findViewById(R.id.lvTitle_mMainMenuComList);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (menu.getString(title).equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle_mMainMenuComListItem)).getText().toString()))
				list.performItemClick(null, i, i);
		Intent started = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
	}

	@Test
	public void aNewCustomersNameAndVatPayerStatusComeFromItsTaxNumber() throws Exception {
		Activity sale = open(R.string.sale);
		ShadowLooper.idleMainLooper();
		TextView code = (TextView) sale.findViewById(R.id.txtIndCode_sale);
		code.requestFocus();
		code.setText("204000011");
		sale.findViewById(R.id.txtCustomer_sale).requestFocus();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		add.findViewById(R.id.btnRS).performClick();

		assertEquals("Kakheti Wines LLC", ((TextView) add.findViewById(R.id.txtName)).getText().toString());
		Spinner vat = (Spinner) add.findViewById(R.id.txtVATTypes);
		assertEquals(dx_main_services.GetVATTypesID(sale, false), vat.getSelectedItemId());
	}
}
