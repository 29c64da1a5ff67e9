/*
 * Opens the settings menu after a demo log-in and checks three of its entries. Position 0 starts
 * s_settings_connections. An operations setting changed on the screen at position 1 is still
 * changed on a new copy of that screen. Data formats saved at position 2 change rounding at once
 * and are read back into dx_current at the next log-in.
 */
package ge.dariex.dariex_distribution.menus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.settings.S_Data_Formats;
import ge.dariex.dariex_distribution.settings.s_settings_connections;
import ge.dariex.dariex_distribution.settings.s_settings_operations;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

@RunWith(RobolectricTestRunner.class)
public class M_SettingsTest {

	/**
	 * Set on the first open of a test and reused by later ones, so each test logs in once; JUnit
	 * makes a fresh instance, and so a null field, for each test.
	 */
	private M_Settings settings;

	/**
	 * Also puts back the static round grades 2 and 8, which the data-formats test changes and
	 * whose screen is expected to show 2 at first.
	 */
	@After
	public void defaultFormats() {
		AdminSupport.logOut();
		dx_current.Amount_round_grade = 2;
		dx_current.Price_round_grade = 8;
	}

	private Intent open(int position) {
		if (settings == null)
			settings = DemoStart.open(DemoStart.logIn(), R.string.settings, M_Settings.class);
		((ListView) settings.findViewById(R.id.lvTitle_mMainMenuComList)).performItemClick(null, position, position);
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void connectionAndOperationsSettingsOpenAndAnOperationsSettingIsKept() {
		assertEquals(s_settings_connections.class.getName(), open(0).getComponent().getClassName());
		s_settings_operations operations = AdminSupport.start(s_settings_operations.class, open(1));
		CheckBox serverDate = (CheckBox) operations.findViewById(R.id.cbxServerDate_settings_operation);
		boolean was = serverDate.isChecked();
		serverDate.performClick();

		operations = AdminSupport.start(s_settings_operations.class, open(1));
		assertEquals(!was, ((CheckBox) operations.findViewById(R.id.cbxServerDate_settings_operation)).isChecked());
	}

	@Test
	public void savedDataFormatsApplyAtOnceAndAgainAtTheNextLogIn() {
		S_Data_Formats screen = AdminSupport.start(S_Data_Formats.class, open(2));
		EditText amount = (EditText) screen.findViewById(R.id.txtAmountRoundGrade_sDataFormats);
		assertEquals("2", amount.getText().toString());
		amount.setText("3");
		((EditText) screen.findViewById(R.id.txtPriceRoundGrade_sDataFormats)).setText("4");
		screen.findViewById(R.id.btnSave_sDataFormats).performClick();

		// With amount grade 3 and price grade 4, 1.23456 rounds to 1.235 as an amount and to
		// 1.2346 as a price, and the half in 2.00005 goes up to 2.0001.
		assertEquals(1.235, dx_tools.getRoundedAmount(1.23456), 0);
		assertEquals(1.2346, dx_tools.getRoundedPrice(1.23456), 0);
		assertEquals("a half rounds up", 2.0001, dx_tools.getRoundedPrice(2.00005), 0);

		// The statics are reset by hand, so only a reload at log-in can bring back 3 and 4.
		dx_current.Amount_round_grade = 2;
		dx_current.Price_round_grade = 8;
		DemoStart.logIn();
		assertEquals(3, dx_current.Amount_round_grade);
		assertEquals(4, dx_current.Price_round_grade);
	}
}
