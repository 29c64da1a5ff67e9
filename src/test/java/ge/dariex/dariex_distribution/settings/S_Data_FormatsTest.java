package ge.dariex.dariex_distribution.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

@RunWith(RobolectricTestRunner.class)
public class S_Data_FormatsTest {

	@Test
	public void savedFormatsApplyAtOnceAndAgainAtTheNextLogIn() {
		AdminSupport.logIn();
		S_Data_Formats screen = AdminSupport.start(S_Data_Formats.class, new Intent());
		EditText amount = (EditText) screen.findViewById(R.id.txtAmountRoundGrade_sDataFormats);
		assertEquals("2", amount.getText().toString());
		amount.setText("3");
		((EditText) screen.findViewById(R.id.txtPriceRoundGrade_sDataFormats)).setText("4");
		screen.findViewById(R.id.btnSave_sDataFormats).performClick();

		assertEquals(1.235, dx_tools.getRoundedAmount(1.23456), 0);
		assertEquals(1.2346, dx_tools.getRoundedPrice(1.23456), 0);

		dx_current.Amount_round_grade = 2;
		dx_current.Price_round_grade = 8;
		AdminSupport.logIn();
		assertEquals(3, dx_current.Amount_round_grade);
		assertEquals(4, dx_current.Price_round_grade);
	}
}
