package ge.dariex.dariex_distribution.log_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Bases;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

@RunWith(RobolectricTestRunner.class)
public class T_BasesTest {

	private AlertDialog add(T_Bases bases, String name) {
		bases.findViewById(R.id.btnAdd_tBases).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txt_name_baseDialog)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void anAddedDatabaseIsChosenFromTheLogInScreenAndFilledWithTheDemoData() {
		A_Log_in login = Robolectric.buildActivity(A_Log_in.class).setup().get();
		login.findViewById(R.id.btn_Bases_login).performClick();
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertNotNull(login.getPackageManager().resolveActivity(intent, 0));
		T_Bases bases = AdminSupport.start(T_Bases.class, new Intent(intent));

		add(bases, "Second");
		ListView list = (ListView) bases.findViewById(R.id.lvList_tBases);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertTrue(bases.isFinishing());

		shadowOf(login).receiveResult(intent, shadowOf(bases).getResultCode(), shadowOf(bases).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("dx_Distribution1.db", dx_current.DB_NAME);

		AdminSupport.logIn(login);
		Cursor c = new SQLite_Tools(login).open().db().rawQuery("SELECT COUNT(*) FROM [Items]", null);
		c.moveToFirst();
		assertTrue(c.getInt(0) > 0);
		c.close();
		assertTrue(login.getDatabasePath("dx_Distribution1.db").exists());
	}

	@Test
	public void theListProposesTheFirstFreeFileAndRefusesABlankName() throws Exception {
		SQLite_Bases registry = new SQLite_Bases(Robolectric.setupActivity(A_Log_in.class));
		registry.GetCurrent_db();
		T_Bases bases = AdminSupport.start(T_Bases.class, new Intent());
		bases.getDatabasePath("dx_Distribution1.db").createNewFile();

		AlertDialog dialog = add(bases, " ");
		assertEquals(bases.getString(R.string.required), String.valueOf(((EditText) dialog.findViewById(R.id.txt_name_baseDialog)).getError()));
		assertEquals("dx_Distribution2.db", ((EditText) dialog.findViewById(R.id.txt_file_name_baseDialog)).getText().toString());
		assertEquals(1, ((ListView) bases.findViewById(R.id.lvList_tBases)).getAdapter().getCount());

		((EditText) dialog.findViewById(R.id.txt_name_baseDialog)).setText("Third");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		long third = ((ListView) bases.findViewById(R.id.lvList_tBases)).getAdapter().getItemId(1);
		registry.SetCurrent_db(third);
		Cursor c = registry.db().rawQuery("SELECT file_name FROM Bases WHERE last_active != 0", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("dx_Distribution2.db", c.getString(0));
		registry.GetCurrent_db();
		assertEquals("dx_Distribution2.db", dx_current.DB_NAME);
	}
}
