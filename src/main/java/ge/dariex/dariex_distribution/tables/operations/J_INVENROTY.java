/*
 * Shows a journal of inventory records read from the v_Inventory view, filtered by the date range
 * and sync status held in the Fr_filter fragment, which calls refresh() when it asks for a reload.
 * refresh() builds the SQL text, binds the cursor to a J_Inventory_Adapter and updates the row
 * count through CalcSums. A long press stores the row id in _id and opens a popup whose items add,
 * edit, delete, sync or show details of that row. The add and edit forms return through request
 * code 1, and a RESULT_OK answer re-runs the existing cursor. A synchronized record is deleted
 * locally only after a server delete task ends without error.
 */
package ge.dariex.dariex_distribution.tables.operations;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.J_Inventory_Adapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete_Actions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_Inventory;
import ge.dariex.dariex_distribution.tools.dx_AH_anyDataViewer;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class J_INVENROTY extends Activity {
	/**
	 * Table in which the synchronized flag is looked up before a delete.
	 */
	private static final String _table = "Inventory";
	private ListView listView;
	private TextView View_Sum;
	private TextView View_SumUnpaid;
	private TextView lblCOUNT_LISTS;
	/**
	 * Id of the last clicked or long-pressed row, shared by the popup handlers; deleteAll also
	 * overwrites it while looping.
	 */
	private long _id;
	PopupMenu_AddEditDelete _popupMenu;
	PopupMenu_AddEditDelete_Actions _popupMenuActon;
	SQLite_Tools _SQLite_Tools;
	ActionBar_AddSearch _actionBar;
	/**
	 * Built on the first long press and reused, so it stays anchored to the view of that first
	 * row.
	 */
	IconizedMenu _popup ;
	private Fr_filter Fr_filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.j_inventory);
		// Its DateFrom, DateTo and Status fields are read by refresh() each time the query is
		// rebuilt.
		Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_filter);
		listView = (ListView) findViewById(R.id.lvList_jinventory);
		View_Sum = (TextView) findViewById(R.id.txtSum_OperItem_inventory);
		lblCOUNT_LISTS = (TextView) findViewById(R.id.lblCOUNT_LISTS);

		setProgressBarIndeterminateVisibility(false);
		
		
		Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
			@Override
			public void onEvent() {
				refresh();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long idInDB) {
				// A plain click only records the id; every action goes through the long-press
				// menu.
				_id = idInDB;

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view, int position, long id) {
						_id = id;

						// The extra sync and detail items are added once, so repeated long presses
						// do not duplicate them.
						if (_popup==null) {
							_popup =new IconizedMenu(J_INVENROTY.this, view);
							_popup.getMenuInflater().inflate(R.menu.popup_menu_add_edit_delete, _popup.getMenu());
							_popup.getMenu().add(0, R.id.pm_sync_all, 0, getResources().getString(R.string.sync_all)).setIcon(R.drawable.sync);
							_popup.getMenu().add(0, R.id.pm_sync_selected, 0, getResources().getString(R.string.sync_selected)).setIcon(R.drawable.sync_selected);
							_popup.getMenu().add(0, R.id.pm_get_detailed_data, 0, getResources().getString(R.string.get_detailed_data)).setIcon(R.drawable.empty);
						}
						// The listener is replaced on each long press, and its handlers read _id
						// when an item is chosen rather than when the menu opens.
						_popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								Intent openForm ;
								switch (item.getItemId()) {
								
								case R.id.add_pmAddEditDelte:
									AddNew();
									break;
									
								case R.id.edit_pmAddEditDelte:
									// Action 1 with an ID opens the form in edit mode; request
									// code 1 routes the result to onActivityResult.
									openForm = new Intent("ge.dariex.dariex_distribution.operations.inventory.O_Inventory");
									openForm.putExtra("Action", 1);
									openForm.putExtra("ID", _id);
									openForm.putExtra("Action_called_from_journal", true);
									startActivityForResult(openForm, 1);
									break;
									
								case R.id.delete_pmAddEditDelte:
									final AlertDialogs alert = new AlertDialogs(J_INVENROTY.this);
									alert.MessageEx(getBaseContext().getResources().getString(R.string.Delete_record), getBaseContext().getResources().getString(R.string.Are_you_sure));
									alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
										@Override
										public void onEvent() {
											if (alert.Dialogresult == 1) {
												// The flag is read from the Inventory table itself,
												// not from the list cursor.
												boolean syncronized = (Boolean) dx_tools.getValue(J_INVENROTY.this, _table, "synchronized", String.format("[_id] = %1$s", _id), boolean.class);
												if (syncronized) {
													// Deleting the operation in server 
													final String markAsIntentDeleteSQL = String.format("UPDATE [Inventory] SET [intent_delete] = 1 WHERE _id = %1$s", _id); 
													dx_tools.ExecuteSQLEx(J_INVENROTY.this, markAsIntentDeleteSQL);
													// Captured because _id can change before the
													// asynchronous task completes.
													final long rowId = _id;
													final SynchronizationHelper task = new SynchronizationHelper(J_INVENROTY.this, "INVENTORY.DELETE", String.valueOf(_id));
													task.execute();
													task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
														@Override
														public void onEvent() {
														// On a task error the local row stays, still marked
														// with intent_delete = 1.
														if (task.isError) return;
															delete(rowId);
														}
													});
												}else{
													// A record never sent to the server is removed
													// locally only.
													delete(_id);
												}
											}
											;
										}
									});
									break;
						
								case R.id.pm_delete_all:
									deleteAll();
									break;
					
								case R.id.pm_sync_selected:
									// Captured so the completion handler clears intent_update on
									// the row that was sent, even if _id changes meanwhile.
									final long syncId = _id;
									final SynchronizationHelper task = new SynchronizationHelper(J_INVENROTY.this, "INVENTORY", String.valueOf(_id));
									task.execute();
									task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {	
										@Override
										public void onEvent() {
											dx_tools.ExecuteSQLEx(J_INVENROTY.this, String.format("UPDATE [Inventory] SET [intent_update] = 0 WHERE _id = %1$s", syncId));
									 		refresh();
										}
									});
									break;
								
								case R.id.pm_sync_all:
										syncAll();
									break;
						
								case R.id.pm_get_detailed_data:
										get_detailed_data(_id);
									break;
								
								default:
									break;
								}
								return false;
							}
						});
						
					_popup.show();
						return true;
		
					}
				});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only RESULT_OK reloads the list, so a cancelled form leaves it as it was.
			if (resultCode==RESULT_OK){
				 requery();
			}
			break;
	
		default:
			break;
		}
	}
	
	public void AddNew() {
		Intent openForm = new Intent("ge.dariex.dariex_distribution.operations.inventory.O_Inventory");
		openForm.putExtra("Action", 0);
		openForm.putExtra("Action_called_from_journal", true);
		startActivityForResult(openForm, 1);	
	}
	
	public  void delete(long _id) {
		dx_AH_Inventory inventoryHandler =  new dx_AH_Inventory(this);
		 // The list is reloaded only when the handler reports that the row was deleted.
		 if (inventoryHandler.Delete(_id)){
		   requery();
		 }
	}
	
	private void get_detailed_data(long _id ) {
		dx_AH_anyDataViewer.Show(this, _id, "Inventory");
	}

	public void requery() {
		// If no adapter is set yet, for example before the first refresh(), nothing is reloaded;
		// otherwise the cursor re-runs its query with the filter it was built with.
		if (listView == null) {
			listView = (ListView) findViewById(R.id.lvList_jinventory);
		}
		if (listView != null) {
			SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
			if (adapter != null) {
				Cursor cursor = adapter.getCursor();
				if (cursor != null) {
					cursor.requery();
					CalcSums();
				}
			}
		}
	}

	/**
	 * Rebuilds the list from v_Inventory with the current filter. The SQLite_Tools instance is
	 * opened on the first call and reused afterwards.
	 */
	public void refresh(){
		if (_SQLite_Tools == null) {
			_SQLite_Tools = new SQLite_Tools(this);
			_SQLite_Tools.open();
		}
		setProgressBarIndeterminateVisibility(true);
		// [Total price] is aliased to Total_price so the adapter can bind it by a plain column
		// name.
		String SQLCommand = "SELECT _id, Comment, Date, [Total price] AS Total_price, Location, [Items count], synchronized, intent_delete, intent_update FROM v_Inventory ";
		// With DateFrom A and DateTo B this appends WHERE ( Date BETWEEN 'A' AND 'B'), which
		// includes both ends.
		SQLCommand = SQLCommand + String.format("WHERE ( Date BETWEEN '%1$s' AND '%2$s')", Fr_filter.DateFrom, Fr_filter.DateTo);
		// Status 1 keeps synchronized rows and 2 keeps unsynchronized ones; IFNULL counts a NULL
		// flag as unsynchronized, and any other value adds no status condition.
		switch (Fr_filter.Status) {
		case 1:
			SQLCommand = SQLCommand + " AND ( IFNULL(synchronized,0) = 1) ";
			break;
		case 2:
			 SQLCommand = SQLCommand + " AND ( IFNULL(synchronized,0) = 0) ";
		default:
			break;
		}
		
		String ORDERBY_Clause = " ORDER BY Date";
		SQLCommand = SQLCommand + ORDERBY_Clause;
		Cursor cursor = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		if (cursor != null) {
			// Ties the cursor to the activity lifecycle, so Android deactivates and requeries it
			// as the activity stops and restarts.
			startManagingCursor(cursor);
			// The four columns fill the four TextViews of j_inventory_item in the same order.
			J_Inventory_Adapter sca = new J_Inventory_Adapter (J_INVENROTY.this, R.layout.j_inventory_item, cursor, new String[] { "Location", "Comment",
					"Total_price", "Date" }, new int[] {R.id.tvLocation_jinventoryItem, R.id.tvComment_jinventoryItem,
					R.id.tvTotalAmount_jinventoryItem, R.id.tv_date_time_jinventoryItem });
			// Each refresh replaces the previous adapter and its cursor.
			listView.setAdapter(sca);
			CalcSums();
		}
		setProgressBarIndeterminateVisibility(false);
	}
	
	
	private  void  deleteAll(){
		final AlertDialogs alert = new AlertDialogs(this);
		alert.MessageEx(getBaseContext().getResources().getString(R.string.Delete_record), getBaseContext().getResources().getString(R.string.Are_you_sure));
		alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
		@Override
		public void onEvent() {
			if (alert.Dialogresult == 1) {
				try {
					setProgressBarIndeterminateVisibility(true);
					J_Inventory_Adapter adapter = (J_Inventory_Adapter) listView.getAdapter();
					Cursor cursor = adapter.getCursor();
					// Walks only the rows currently in the list, so the active filter limits what
					// is deleted.
					int index_id = dx_tools.getColumnIndex(cursor, "_id");
					if (cursor.moveToFirst()) { 					
						do {
							_id =  cursor.getLong(index_id);
							boolean syncronized = (Boolean) dx_tools.getValue(J_INVENROTY.this, _table, "synchronized", String.format("[_id] = %1$s", _id), boolean.class);
							if (syncronized) {
								// Deleting the operation in server 
								final String markAsIntentDeleteSQL = String.format("UPDATE [Inventory] SET [intent_delete] = 1 WHERE _id = %1$s", _id); 
								dx_tools.ExecuteSQLEx(J_INVENROTY.this, markAsIntentDeleteSQL);
								final long rowId = _id;
								final SynchronizationHelper task = new SynchronizationHelper(J_INVENROTY.this, "INVENTORY.DELETE", String.valueOf(_id));
								task.execute();
								task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
									@Override
									public void onEvent() {
									if (task.isError) return;
										delete(rowId);
									}
								});
							}else{
								// Unsynchronized rows are deleted without a per-row reload; one
								// requery follows the loop.
								new dx_AH_Inventory(J_INVENROTY.this).Delete(_id);
							}
						} while (cursor.moveToNext());
						// Runs before the server delete tasks complete; those rows disappear
						// later, when delete(rowId) reloads the list.
						requery();
					}					
				} catch (Exception e) {
					// Any failure during the loop is shown as a toast, and the loop stops at that
					// row.
					Toast.makeText(J_INVENROTY.this, e.toString(), Toast.LENGTH_LONG).show();
				}
				setProgressBarIndeterminateVisibility(false);
			}
		}
	});	
}
	
	/**
	 * Starts one server sync task for every listed row whose cursor value marks it unsynchronized;
	 * each completion clears intent_update for its row and rebuilds the list, so N tasks trigger N
	 * refreshes.
	 */
	private void syncAll() {
		try {
			setProgressBarIndeterminateVisibility(true);
			J_Inventory_Adapter adapter = (J_Inventory_Adapter) listView.getAdapter();
			Cursor cursor = adapter.getCursor();
			final int index_id = dx_tools.getColumnIndex(cursor, "_id");
			if (cursor.moveToFirst()) { 					
				do {
						// Uses the synchronized column from the list cursor rather than re-reading
						// the table as the delete paths do.
						boolean isSynchronized = dx_tools.getBoolean(cursor, "synchronized");
						if (!isSynchronized) {
							final long rowId = cursor.getLong(index_id);
							final SynchronizationHelper task = new SynchronizationHelper(J_INVENROTY.this, "INVENTORY", String.valueOf(rowId));
							task.execute();
							task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {	
							public void onEvent() {
								dx_tools.ExecuteSQLEx(J_INVENROTY.this, String.format("UPDATE [Inventory] SET [intent_update] = 0 WHERE _id = %1$s", rowId));
								refresh();
							}
						});
					}
				} while (cursor.moveToNext());
			}					
		} catch (Exception e) {
		}
		// Hidden as soon as the tasks are started, not when they finish.
		setProgressBarIndeterminateVisibility(false);		
	}
	
	
	/**
	 * Writes only the row count to lblCOUNT_LISTS; a missing adapter or cursor leaves the label
	 * unchanged.
	 */
	private void CalcSums() {
		try{
			J_Inventory_Adapter adapter = (J_Inventory_Adapter) listView.getAdapter();
			Cursor cursor = adapter.getCursor();
			lblCOUNT_LISTS.setText(String.valueOf(cursor.getCount()));	
		}catch (Exception e) {
		}	
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_add_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar helper is created from the item selected this time.
		// ActionBar_Responses._AddSearch then selects the action: 1 adds a record, 2 shows a
		// toast.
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

		default:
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
		// Drops helper references when the activity is no longer visible.
		if (_popupMenu != null) {
			_popupMenu = null;
		}
		
		if (_popupMenuActon != null) {
			_popupMenuActon = null;
		}

		
		if (_actionBar != null) _actionBar = null;
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Closes the database helper only if refresh() has opened it.
		if (_SQLite_Tools != null) {
			_SQLite_Tools.close();
		}
	}

}
