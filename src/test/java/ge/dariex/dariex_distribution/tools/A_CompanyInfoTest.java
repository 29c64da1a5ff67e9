package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

@RunWith(RobolectricTestRunner.class)
public class A_CompanyInfoTest {

	@Test
	public void showsTheCompanyDataAndSavesItsChanges() {
		AdminSupport.logIn();
		A_CompanyInfo screen = AdminSupport.start(A_CompanyInfo.class, new Intent());
		EditText name = (EditText) screen.findViewById(R.id.txt_organization_name);
		assertEquals("Demo Distribution LLC", name.getText().toString());
		assertEquals("400000001", ((EditText) screen.findViewById(R.id.txt_organization_code)).getText().toString());

		name.setText("Renamed LLC");
		screen.findViewById(R.id.btn_save_company_info).performClick();

		assertTrue(screen.isFinishing());
		SQLite_Tools db = new SQLite_Tools(screen).open();
		Cursor c = db.db().rawQuery("SELECT [Organization name], [Identification Code] FROM [SystemOwner]", null);
		c.moveToFirst();
		assertEquals("Renamed LLC", c.getString(0));
		assertEquals("400000001", c.getString(1));
		c.close();
		db.close();
	}
}
