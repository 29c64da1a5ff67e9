package ge.dariex.dariex_distribution.dbviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_current;

@RunWith(RobolectricTestRunner.class)
public class DBViewerTest {

	@Test
	public void listsTheTablesShowsATablesRowsAndOneRecord() {
		AdminSupport.logIn();
		Intent intent = new Intent().putExtra("db", "//data//ge.dariex.dariex_distribution//databases//" + dx_current.DB_NAME);
		DBViewer viewer = AdminSupport.start(DBViewer.class, intent);
		ListView tables = (ListView) AdminSupport.find(viewer.getWindow().getDecorView(), ListView.class);
		int items = viewer.tables.indexOf("Items");
		assertTrue(items >= 0);

		tables.performItemClick(null, items, items);
		Intent rowsIntent = shadowOf(viewer).getNextStartedActivityForResult().intent;
		assertEquals("Items", rowsIntent.getCharSequenceExtra("Table").toString());
		AnyTableViewer rows = AdminSupport.start(AnyTableViewer.class, new Intent(rowsIntent));
		// the first data row: its ID goes back to the viewer
		TableRow first = (TableRow) findTable(rows).getChildAt(1);
		first.performClick();
		shadowOf(viewer).receiveResult(rowsIntent, shadowOf(rows).getResultCode(), shadowOf(rows).getResultIntent());

		Dialog record = ShadowDialog.getLatestDialog();
		LinearLayout editor = (LinearLayout) record.findViewById(R.id.LineEditor);
		String shown = AdminSupport.texts(editor);
		assertTrue(shown, shown.contains("Name") && shown.contains(((TextView) first.getChildAt(findColumn(rows, "Name"))).getText()));
	}

	static TableLayout findTable(Activity a) {
		return (TableLayout) AdminSupport.find(a.getWindow().getDecorView(), TableLayout.class);
	}

	static int findColumn(Activity a, String title) {
		TableRow header = (TableRow) findTable(a).getChildAt(0);
		for (int i = 0; i < header.getChildCount(); i++)
			if (((TextView) header.getChildAt(i)).getText().toString().equals(title))
				return i;
		return -1;
	}

}
