/*
 * onCreate opens the database named by the "db" extra in the app's files directory, stores it in
 * aSQLiteManager.database and lists its tables. A click puts that table's data in
 * dx_current.LastResultObject and opens AnyTableViewer. On RESULT_OK the returned ID is shown as
 * one record of that table.
 */
package ge.dariex.dariex_distribution.dbviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ge.dariex.dariex_distribution.tools.dx_AH_anyDataViewer;
import ge.dariex.dariex_distribution.tools.dx_current;

import java.util.List;

/**
 * Lists the tables of the database named by the "db" extra; a table opens its rows in
 * AnyTableViewer, and a row chosen there shows as one record (dx_AH_anyDataViewer).
 */
public class DBViewer extends Activity implements AdapterView.OnItemClickListener {

	List<String> tables;
	/**
	 * The last table clicked, read again in onActivityResult to name the record's table.
	 */
	String table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		aSQLiteManager.database = new Database(getFilesDir(), getIntent().getStringExtra("db"), this);
		aSQLiteManager.database.open();
		tables = aSQLiteManager.database.getTables();

		ListView lvTables = new ListView(this);
		lvTables.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tables));
		lvTables.setOnItemClickListener(this);
		setContentView(lvTables);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		table = tables.get(position);
		// Must be set before the viewer starts, because AnyTableViewer reads LastResultObject in
		// its onCreate.
		dx_current.LastResultObject = aSQLiteManager.database.getTableData(table);
		Intent i = new Intent(this, AnyTableViewer.class);
		i.putExtra("Table", table);
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked. The "ID" extra must be a decimal number: Long.parseLong
		// throws NumberFormatException otherwise, including when the extra is absent.
		if (resultCode == RESULT_OK)
			dx_AH_anyDataViewer.Show(this, Long.parseLong(data.getStringExtra("ID")), table);
	}
}
