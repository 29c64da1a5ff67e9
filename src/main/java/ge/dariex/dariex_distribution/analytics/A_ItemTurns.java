/*
 * Lists items from the query held in the sql_GetItemCard string resource and lets a long-press on
 * a row open a popup with three actions: open the item card, search the list, or show the raw
 * record. refresh opens a database helper, runs the query and binds Name and Code through
 * AN_ItemTurns_Adapter, and onDestroy closes that cursor and the database. The search action
 * starts a search activity with request code 106. onActivityResult then scans the cursor for the
 * first row whose code, barcode or name contains the returned text, and scrolls the list to it.
 * The long-pressed row id is kept in a field so that the menu actions can use it later.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_ItemTurns_Adapter;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_anyDataViewer;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class A_ItemTurns extends Activity {

	IconizedMenu _popup;

	ListView listView;
	/**
	 * Row id of the most recently long-pressed item; item_card and get_detailed_data both read it.
	 */
	private long _id;

	SQLite_Tools _SQLite_Tools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.an_item_turns);

		listView = (ListView) findViewById(R.id.lvList_an_galary);
		// Runs only after listView is found, because refresh sets its adapter.
		refresh();

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Show popup menu for the long-clicked item
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

				// Kept in the field because the menu click arrives after this callback has
				// returned.
				_id = id;

				_popup = new IconizedMenu(A_ItemTurns.this, view);
				// The inflated menu is empty, so all three entries are added here, each in its own
				// group (0, 1, 2).
				_popup.getMenuInflater().inflate(R.menu.popup_menu_empty, _popup.getMenu());
				_popup.getMenu()
						.add(0, R.id.pm_item_card, 0, getResources().getString(R.string.item_card))
						.setIcon(R.drawable.ic_dx_debt_small);

				_popup.getMenu()
						.add(1, R.id.pm_search, 0, getResources().getString(R.string.search))
						.setIcon(R.drawable.dx_search);

				_popup.getMenu()
						.add(2, R.id.pm_get_detailed_data, 0, getResources().getString(R.string.get_detailed_data))
						.setIcon(R.drawable.empty);

				_popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.pm_item_card:
								item_card();
								break;
							case R.id.pm_search:
								searchIt();
								break;
							case R.id.pm_get_detailed_data:
								get_detailed_data(_id);
								break;
							default:
								break;
						}
						// Returning false leaves the click unconsumed; the chosen action has
						// already run.
						return false;
					}
				});

				_popup.show();

				// Returning true consumes the long press, so it is not also handled as an ordinary
				// click.
				return true;

			}

		});

	}

	@Override
	protected void onDestroy() {
		if (listView != null && listView.getAdapter() != null) {
			// Closes the list's cursor before the database it was read from.
			Cursor cursor = ((SimpleCursorAdapter) listView.getAdapter()).getCursor();
			if (cursor != null)
				cursor.close();
		}
		// Closes the database that refresh opened.
		if (_SQLite_Tools != null && _SQLite_Tools.db() != null)
			_SQLite_Tools.db().close();
		super.onDestroy();
	}

	private void get_detailed_data(long _id) {

		// Opens the viewer for record _id of the "Items" table.
		dx_AH_anyDataViewer.Show(A_ItemTurns.this, _id, "Items");
	}

	private void searchIt() {
		Intent i = new Intent("ge.dariex.dariex_distribution.alerts.dx_search");
		// Request code 106 matches the case handled in onActivityResult.
		startActivityForResult(i, 106);
	}

	private void item_card() {
		Intent intent = new Intent("ge.dariex.dariex_distribution.analytics.A_ItemCard");

		// The item card receives the row id as a string extra named "ID".
		intent.putExtra("ID", String.valueOf(_id));

		startActivity(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 106:
			// Search field and value returned from the search activity

			if (resultCode == RESULT_OK) {

				boolean found = false;
				String SearchedField = data.getStringExtra("SearchedField");
				String SearchedValue = data.getStringExtra("SearchedValue");

				AN_ItemTurns_Adapter a = (AN_ItemTurns_Adapter) listView.getAdapter();
				Cursor c = a.getCursor();

				if (c != null) {
					if (c.moveToFirst())

						do {
							// SearchedField picks the column: "code" reads Code, "barcode" reads
							// Barcode, "name" reads Name. Any other value matches no row, so the
							// not-found toast appears. Each value goes through dx_tools.IsNull
							// with an empty-string default, and the test is a case-sensitive
							// substring test. For example, "12" matches code "A123", and an empty
							// SearchedValue matches the first row.
							if (SearchedField.equals("code")) {
								String CurValue = dx_tools
										.IsNull(c.getString(dx_tools.getColumnIndex(c, "Code")), "").toString();
								if (CurValue.contains(SearchedValue)) {
									found = true;
								}
							}
							if (SearchedField.equals("barcode")) {
								String CurValue = dx_tools
										.IsNull(c.getString(dx_tools.getColumnIndex(c, "Barcode")), "").toString();
								if (CurValue.contains(SearchedValue)) {
									found = true;
								}
							}
							if (SearchedField.equals("name")) {
								String CurValue = dx_tools
										.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")), "").toString();
								if (CurValue.contains(SearchedValue)) {
									found = true;
								}
							}

							if (found) {
								// Set position
								listView.setSelection(c.getPosition());
								// Stops at the first match, so only the earliest matching row is
								// selected.
								break;
							}

						} while (c.moveToNext());

					// An empty cursor fails moveToFirst, leaves found false and shows the toast.
					if (!found)
						dxToast.show(A_ItemTurns.this, getResources().getString(R.string.record_not_found));
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reruns the existing cursor's query in place, whereas refresh builds a new cursor and
	 * adapter.
	 */
	public void requery() {
		if (listView != null) {
			SimpleCursorAdapter a = (SimpleCursorAdapter) listView.getAdapter();
			if (a != null) {
				Cursor cursor = a.getCursor();
				if (cursor != null)
					cursor.requery();
			}
		}
	}

	public void refresh() {

		// Stored in the field so that onDestroy can close this database.
		_SQLite_Tools = new SQLite_Tools(getBaseContext());
		_SQLite_Tools.open();
		String SQLCommand = getResources().getString(R.string.sql_GetItemCard);
		// The resource is a format string; its placeholder is filled with an empty string.
		SQLCommand = String.format(SQLCommand, "");
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

		if (c != null) {
			// Create an array to specify the fields we want to display in the
			// list
			final String[] from = new String[] { "Name", "Code" };

			// and an array of the views we want to bind those fields to
			final int[] to = new int[] { R.id.txtName_item_card, R.id.txtcode_item_card };

			AN_ItemTurns_Adapter sca = new AN_ItemTurns_Adapter(A_ItemTurns.this, R.layout.an_item_turns_item, c, from,
					to);
			listView.setAdapter(sca);
		}

	}

}
