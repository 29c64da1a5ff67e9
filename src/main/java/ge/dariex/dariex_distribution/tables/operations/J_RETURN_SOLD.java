/*
 * Shows the "Return sold" journal for the date range and sync status chosen in the filter
 * fragment, with totals and a row count, and offers add, edit, delete, sync, waybill upload and a
 * detail view from a long-press popup. refresh builds the SQL, binds a new adapter over a managed
 * cursor and calls CalcSums. requery re-runs the existing cursor after edits, deletes and syncs.
 * The chosen row id lives in _id, set by click and long-click and read by the menu actions.
 * Handlers that finish later copy it into a final local first. Editing happens in another activity
 * started with request code 1, and its OK result triggers requery.
 */
package ge.dariex.dariex_distribution.tables.operations;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.J_Return_sold_Adapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete_Actions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_Return_sold;
import ge.dariex.dariex_distribution.tools.dx_AH_anyDataViewer;
import ge.dariex.dariex_distribution.tools.dx_rs_services;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class J_RETURN_SOLD extends Activity {

	/**
	 * Used as the table name for dx_tools.getValue and, prefixed with "v_", as the view that
	 * refresh reads from. The UPDATE statements name [Return sold] separately, so both places must
	 * change together.
	 */
	private static final String _table = "Return sold";
	private Fr_filter Fr_filter;
	private ListView listView;
	private TextView View_Sum;
	private TextView View_SumUnpaid;
	private TextView lblCOUNT_LISTS;
	/**
	 * Row id of the last clicked or long-pressed item, and the row that every popup action works
	 * on. It stays 0 until a row is touched.
	 */
	private long _id;
	PopupMenu_AddEditDelete _popupMenu;
	PopupMenu_AddEditDelete_Actions _popupMenuActon;
	ActionBar_AddSearch _actionBar;
	SQLite_Tools _SQLite_Tools;
	/**
	 * Built on the first long-press with that row's view as anchor, then reused, so later shows
	 * keep the first anchor view.
	 */
	IconizedMenu _popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.j_return_sold);
		// The list is never loaded from onCreate. Only this fragment's refresh event calls
		// refresh, so nothing appears until the fragment fires it.
		Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(
				R.id.txt_filter);
		listView = (ListView) findViewById(R.id.lvList_jreturn_sold);
		View_Sum = (TextView) findViewById(R.id.txtSum_OperItem_return_sold);
		View_SumUnpaid = (TextView) findViewById(R.id.txtSumUnpaid_OperItem_return_sold);
		lblCOUNT_LISTS = (TextView) findViewById(R.id.lblCOUNT_LISTS);

		setProgressBarIndeterminateVisibility(false);

		Fr_filter
				.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {

					@Override
					public void onEvent() {
						refresh();
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long id) {

				// A plain click only selects the row for later popup actions. It opens nothing.
				_id = id;
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				_id = id;

				// The extra sync, upload and detail items are added only once, because this block
				// runs only while _popup is null.
				if (_popup == null) {
					_popup = new IconizedMenu(J_RETURN_SOLD.this,
							view);

					MenuInflater inflater = _popup.getMenuInflater();

					inflater.inflate(R.menu.popup_menu_add_edit_delete,
							_popup.getMenu());

					_popup.getMenu()
							.add(0, R.id.pm_sync_all, 0,
									getResources().getString(R.string.sync_all))
							.setIcon(
									R.drawable.sync);

					_popup.getMenu()
							.add(0, R.id.pm_sync_selected, 0,
									getResources().getString(
											R.string.sync_selected))
							.setIcon(
									R.drawable.sync_selected);

					_popup.getMenu()
							.add(0, R.id.pm_upload_waybill, 0,
									getResources().getString(
											R.string.upload_waybill))
							.setIcon(R.drawable.ic_dx_rs_48x48);

					_popup.getMenu()
							.add(0,
									R.id.pm_get_detailed_data,
									0,
									getResources().getString(
											R.string.get_detailed_data))
							.setIcon(R.drawable.empty);

				}

				// The listener is replaced on each long-press. It reads _id when an item is
				// chosen, not when the popup was built.
				_popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.add_pmAddEditDelte:
							AddNew();

							break;
						case R.id.edit_pmAddEditDelte:
							Intent intent2 = new Intent(
									"ge.dariex.dariex_distribution.operations.return_sold.O_RETURN_SOLD");
							// Action 1 opens the editor for the record in "ID". AddNew sends
							// Action 0 with no ID. Both use request code 1 so onActivityResult
							// handles them the same way.
							intent2.putExtra("Action", 1);
							intent2.putExtra("ID", _id);
							intent2.putExtra("Action_called_from_journal", true);

							startActivityForResult(intent2, 1);

							break;

						case R.id.delete_pmAddEditDelte:

							final AlertDialogs alert = new AlertDialogs(
									J_RETURN_SOLD.this);

							alert.MessageEx(
									getBaseContext()
											.getResources()
											.getString(
													R.string.Delete_record),
									getBaseContext()
											.getResources()
											.getString(
													R.string.Are_you_sure));

							alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {

								@Override
								public void onEvent() {
									if (alert.Dialogresult == 1) {
										// A synchronized record is first marked intent_delete = 1
										// and sent as RETURNSOLD.DELETE. The local row is removed
										// only when that task reports no error. An unsynchronized
										// record is deleted locally at once.
										boolean syncronized = (Boolean) dx_tools
												.getValue(
														J_RETURN_SOLD.this,
														_table,
														"synchronized",
														String.format(
																"_id = %1$s",
																_id),
														boolean.class);

										if (syncronized == true) {

											// Copied so the completion callback deletes this row
											// even if another long-press changes _id meanwhile.
											final long deleteId = _id;

											String markAsIntentDeleteSQL = String
													.format("UPDATE [Return sold] SET [intent_delete] = 1 WHERE _id = %1$s",
															_id);

											dx_tools.ExecuteSQLEx(
													J_RETURN_SOLD.this,
													markAsIntentDeleteSQL);

											final SynchronizationHelper task = new SynchronizationHelper(
													J_RETURN_SOLD.this,
													"RETURNSOLD.DELETE",
													String.valueOf(_id));

											task.execute();

											task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {

												@Override
												public void onEvent() {
													if (task.isError == false) {

														delete(deleteId);
													}
												}

											});
										} else {
											delete(_id);

										}
									}

								}
							});

							break;
						case R.id.pm_sync_selected:
							// Captured for the same reason as deleteId. On completion
							// intent_update is cleared and the list requeried, whatever
							// task.isError holds.
							final long syncId = _id;
							final SynchronizationHelper task = new SynchronizationHelper(
									J_RETURN_SOLD.this, "RETURNSOLD",
									String.valueOf(syncId));

							task.execute();

							task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {

								@Override
								public void onEvent() {

									dx_tools.ExecuteSQLEx(
											J_RETURN_SOLD.this,
											String.format(
													"UPDATE [Return sold] SET [intent_update] = 0 WHERE _id = %1$s",
													syncId));

									requery();

								}
							});

							break;

						case R.id.pm_sync_all:

							syncAll();

							break;

						case R.id.pm_upload_waybill:
							upload_waybill();

							break;

						case R.id.pm_get_detailed_data:

							get_detailed_data(_id);

							break;
						}

						// Returning false leaves the click unconsumed by this handler. Each case
						// has already run its action.
						return false;
					}
				});
				_popup.show();

				// Returning true consumes the long-press, so onItemClick does not also fire for
				// it.
				return true;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled editor (any result other than RESULT_OK) leaves the list as it is.
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			requery();
		}
	}

	public void AddNew() {
		Intent intent = new Intent(
				"ge.dariex.dariex_distribution.operations.return_sold.O_RETURN_SOLD");
		intent.putExtra("Action", 0);
		intent.putExtra("Action_called_from_journal", true);

		startActivityForResult(intent, 1);
	}

	/**
	 * The shown rows change only when dx_AH_Return_sold.Delete returns true. On false the list is
	 * left unrequeried.
	 */
	public void delete(long _id) {
		dx_AH_Return_sold Return_sold = new dx_AH_Return_sold(this);

		if (Return_sold.Delete(_id)) {
			requery();
		}

	}

	private void get_detailed_data(long _id) {
		dx_AH_anyDataViewer.Show(this, _id, _table);
	}

	/**
	 * This does nothing before the first refresh, because the list has no adapter or cursor yet.
	 * The totals are recalculated only when a cursor is actually re-run.
	 */
	public void requery() {

		if (listView == null) {
			listView = (ListView) findViewById(R.id.lvList_jreturn_sold);
		}

		if (listView != null) {
			SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView
					.getAdapter();
			if (adapter != null) {
				Cursor cursor = adapter.getCursor();
				if (cursor != null) {
					cursor.requery();

					CalcSums();
				}
			}
		}
	}

	public void refresh() {
		// The database helper is opened once and reused by later refreshes. onDestroy closes it.
		if (_SQLite_Tools == null) {
			_SQLite_Tools = new SQLite_Tools(this);
			_SQLite_Tools.open();
		}

		setProgressBarIndeterminateVisibility(true);
		String order = " ORDER BY ";
		// The aliases Total_price, Total_unpaid and Actual_Address give the bracketed column names
		// the plain names that the adapter and CalcSums look up. BETWEEN includes both ends,
		// comparing Date with the filter's strings.
		String SQLCommand =
				"SELECT _id, Organization, [Actual Address] AS Actual_Address, Date, [Total price] AS Total_price,"
						+ " [Total unpaid] AS Total_unpaid,"
						+ " synchronized, WAYBILL_NUMBER, intent_delete, intent_update"
						+ " FROM \"v_"
						+ _table
						+ "\" "
						+ String.format("WHERE ( Date BETWEEN '%1$s' AND '%2$s')",
								Fr_filter.DateFrom, Fr_filter.DateTo);

		// Status 1 lists only synced rows and 2 only unsynced ones. Any other value adds no
		// condition. IFNULL makes a null synchronized count as 0, so under Status 2 such a row is
		// listed as unsynced.
		switch (Fr_filter.Status) {
		case 1:
			SQLCommand += " AND ( IFNULL(synchronized,0) = 1) ";
			break;
		case 2:
			SQLCommand += " AND ( IFNULL(synchronized,0) = 0) ";
			break;
		}
		String ORDERBY_Clause;
		ORDERBY_Clause = order + "Date";
		SQLCommand += ORDERBY_Clause;

		Cursor cursor = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		if (cursor != null) {
			// The activity then deactivates and requeries the cursor with its own lifecycle.
			// Cursors from earlier refreshes stay managed as well.
			startManagingCursor(cursor);

			// Four columns are bound to the item layout. Total_unpaid is not shown per row and is
			// only summed by CalcSums.
			J_Return_sold_Adapter sca = new J_Return_sold_Adapter(this,
					R.layout.j_return_sold_item, cursor, new String[] {
							"Organization", "Total_price", "Actual_Address",
							"Date" }, new int[] {
							R.id.tvOrganizationName_jreturn_soldItem,
							R.id.tvTotalAmount_jreturn_soldItem,
							R.id.tvOrganization_addresses_jreturn_soldItem,
							R.id.tv_date_time_jreturn_soldItem });

			listView.setAdapter(sca);

			CalcSums();
		}

		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * After the waybill upload completes, the row's synchronized flag is read again. If it is set,
	 * a RETURNSOLD sync runs and the list is requeried when that ends. Otherwise the list is
	 * requeried at once.
	 */
	private void upload_waybill() {
		final long returnSoldId = _id;
		dx_rs_services rs = new dx_rs_services();

		rs.upload(this, 0L, returnSoldId);

		rs.setCompletedEventListener(new dx_rs_services.OnCompletedEventListener() {

			@Override
			public void onEvent() {
				boolean syncronized = (Boolean) dx_tools
						.getValue(J_RETURN_SOLD.this, _table, "synchronized",
								String.format("_id = %1$s", returnSoldId), boolean.class);

				if (syncronized == true) {

					final SynchronizationHelper task = new SynchronizationHelper(
							J_RETURN_SOLD.this, "RETURNSOLD",
							String.valueOf(returnSoldId));

					task.execute();

					task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {

						@Override
						public void onEvent() {
							requery();
						}
					});
				} else {
					requery();
				}
			}
		});
	}

	/**
	 * A separate SynchronizationHelper is started for each unsynced row in the current cursor,
	 * without waiting for earlier ones. Each completion clears that row's intent_update and
	 * requeries. The progress indicator is hidden as soon as the tasks are started. Any exception,
	 * such as a missing adapter before the first refresh, is swallowed and stops the loop at that
	 * row.
	 */
	private void syncAll() {
		try {

			setProgressBarIndeterminateVisibility(true);

			J_Return_sold_Adapter adapter;
			adapter = (J_Return_sold_Adapter) listView.getAdapter();

			Cursor cursor = adapter.getCursor();

			final int index_id = dx_tools.getColumnIndex(cursor, "_id");

			if (cursor.moveToFirst()) {

				do {
					boolean synced = dx_tools.getBoolean(cursor, "synchronized");

					if (!synced) {

						// Read into a final local per row, since the cursor moves on before the
						// task completes.
						final long rowId = cursor.getLong(index_id);

						final SynchronizationHelper task = new SynchronizationHelper(
								this, "RETURNSOLD", String.valueOf(rowId));

						task.execute();

						task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {

							@Override
							public void onEvent() {

								dx_tools.ExecuteSQLEx(
										J_RETURN_SOLD.this,
										String.format(
												"UPDATE [Return sold] SET [intent_update] = 0 WHERE _id = %1$s",
												rowId));

								requery();
							}
						});

					}

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {

		}
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Totals and count are taken from the rows currently in the cursor. For example, Total_price
	 * values "10.5" and "4.5" give 15.0. An empty cursor shows 0 and a count of 0. A null value
	 * counts as zero. A non-numeric value throws, and the labels keep their previous text.
	 */
	private void CalcSums() {
		try {
			J_Return_sold_Adapter adapter;
			adapter = (J_Return_sold_Adapter) listView.getAdapter();

			Cursor cursor = adapter.getCursor();

			double sum_Total_price = 0;
			double sum_Total_unpaid = 0;

			int ci_Total_price = dx_tools.getColumnIndex(cursor, "Total_price");

			int ci_Total_unpaid = dx_tools
					.getColumnIndex(cursor, "Total_unpaid");

			if (cursor.moveToFirst()) {

				do {
					if (!cursor.isNull(ci_Total_price))
						sum_Total_price += Double.parseDouble(cursor
								.getString(ci_Total_price));

					if (!cursor.isNull(ci_Total_unpaid))
						sum_Total_unpaid += Double.parseDouble(cursor
								.getString(ci_Total_unpaid));

				} while (cursor.moveToNext());
			}
			View_Sum.setText(dx_tools.getFormatedAmountStr(sum_Total_price));
			View_SumUnpaid.setText(dx_tools
					.getFormatedAmountStr(sum_Total_unpaid));

			// The count is the number of rows the current filter matched.
			lblCOUNT_LISTS.setText(String.valueOf(cursor.getCount()));

		} catch (Exception e) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The action bar handlers are in onOptionsItemSelected, which AddNew is reached from.
		getMenuInflater().inflate(R.menu.action_bar_add_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Created from the item selected this time. The choice is then read from
		// ActionBar_Responses._AddSearch, where 1 adds a record and 2 shows a toast.
		_actionBar = new ActionBar_AddSearch(item);

		_actionBar.action();
		switch (ActionBar_Responses._AddSearch) {
		case 1:
			AddNew();

			break;
		case 2:
			Toast.makeText(this, "Selected Item: " + item.getTitle(),
					Toast.LENGTH_SHORT).show();
			break;
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Only helper references are dropped here. _popup and the database helper survive onStop
		// and are reused on return.
		if (_popupMenu != null) {
			_popupMenu = null;
		}

		if (_popupMenuActon != null) {
			_popupMenuActon = null;
		}

		if (_actionBar != null) {
			_actionBar = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The helper is null if refresh never ran, for example when the filter never raised its
		// event.
		if (_SQLite_Tools != null) {
			_SQLite_Tools.close();
		}
	}
}
