/*
 * Shows a journal of sale quotes read from the SQLite view [v_Sale Quote], limited by the date
 * range and sync status in the filter fragment, with footer totals and a row count. The filter
 * fragment's refresh event calls refresh, which builds a new cursor and adapter. requery re-runs
 * that cursor after an edit, delete or sync, and both paths end in CalcSums. The field _id holds
 * the row last tapped or long-pressed, and the long-press popup actions use it. requery, syncAll
 * and CalcSums depend on an adapter that only refresh sets up.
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
import ge.dariex.dariex_distribution.adapters.J_Orders_Adapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete_Actions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_Orders;
import ge.dariex.dariex_distribution.tools.dx_AH_anyDataViewer;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class J_ORDERS extends Activity {
	
	SQLite_Tools _SQLite_Tools;
	
	ActionBar_AddSearch _actionBar;
	PopupMenu_AddEditDelete _popupMenu;
	PopupMenu_AddEditDelete_Actions _popupMenuActon;
	IconizedMenu _popup;

	
	/**
	 * Row id of the list item last clicked or long-clicked, taken from the cursor's _id column.
	 * Async callbacks copy it into a final local first, because another tap could change it before
	 * they run.
	 */
	private long _id;
	private static final String _table = "Sale quotes";
	
	private ListView listView;
	private Fr_filter Fr_filter;
	private TextView View_Sum;
	private TextView View_SumUnpaid;
	private TextView lblCOUNT_LISTS;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before setContentView, or it throws;
        // the spinner shown during refresh and syncAll depends on this request.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.j_orders);
       
        // The filter fragment supplies DateFrom, DateTo and Status, which refresh reads directly
        // when it builds its WHERE clause.
        Fr_filter = (Fr_filter)getFragmentManager().findFragmentById(R.id.txt_filter);
        listView = (ListView) findViewById(R.id.lvList_jOrders);
        View_Sum = (TextView) findViewById(R.id.txtSum_OperItem_order);
        View_SumUnpaid = (TextView) findViewById(R.id.txtSumUnpaid_OperItem_order);
        lblCOUNT_LISTS = (TextView) findViewById(R.id.lblCOUNT_LISTS);
        
        setProgressBarIndeterminateVisibility(false);
        
        
        
        // onCreate runs no query itself; the list is only filled when the filter fragment raises
        // this event.
        Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {

			@Override
			public void onEvent() {
				refresh();
			}
		});
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	     public void onItemClick(AdapterView<?> listView, View viewClicked, int position, long id) { 
    	    	 _id = id;
    	     }
    	 });
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				_id = id;
				
				
				// default functions of this table add+edit+delete
				if (_popup == null){
					_popup = new IconizedMenu(J_ORDERS.this , view);
					_popup.getMenuInflater().inflate(R.menu.popup_menu_add_edit_delete, _popup.getMenu());
					
					_popup.getMenu().add(Menu.NONE, R.id.pm_sync_all, Menu.NONE, getResources().getString(R.string.sync_all)).setIcon(R.drawable.sync);
					_popup.getMenu().add(Menu.NONE, R.id.pm_sync_selected, Menu.NONE, getResources().getString(R.string.sync_selected)).setIcon(R.drawable.sync_selected);
					_popup.getMenu().add(Menu.NONE, R.id.pm_get_detailed_data, Menu.NONE, getResources().getString(R.string.get_detailed_data)).setIcon(R.drawable.empty);
				}
				
				
				_popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {

					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						
						switch (item.getItemId()) {
						  case R.id.add_pmAddEditDelte:
							addNew();
							break;
						  case R.id.edit_pmAddEditDelte:
							  // Edit and add both use request code 1, so onActivityResult
							  // re-queries the list when O_ORDER returns RESULT_OK.
							  Intent intent2 = new Intent("ge.dariex.dariex_distribution.operations.orders.O_ORDER");
							  intent2.putExtra("Action", 1);
							  intent2.putExtra("ID", _id);
							  intent2.putExtra("Action_called_from_journal", true);
							  startActivityForResult(intent2, 1);
							break;
						  case R.id.delete_pmAddEditDelte:
							  
							  final AlertDialogs alert = new AlertDialogs(J_ORDERS.this);      			
				    	      alert.MessageEx(getBaseContext().getResources().getString(R.string.Delete_record), getBaseContext().getResources().getString(R.string.Are_you_sure));
				    	      alert.setClickedEventListener(new AlertDialogs. OnClickedEventListener(){
								
								@Override
								public void onEvent() {
									// Dialogresult 1 means the user confirmed. Any other value
									// leaves the record untouched.
									if (alert.Dialogresult == 1){
										
										// A synchronized quote is first marked intent_delete, then
										// deleted on the server through SALE_QUOTE.DELETE. It is
										// removed locally only if that task reports no error. A
										// quote never synchronized is deleted locally at once.
										boolean syncronized =  (Boolean)dx_tools.getValue(J_ORDERS.this, "Sale Quote", "synchronized", String.format("[_id] = %1$s", _id), boolean.class);
										
										if (syncronized){		
											
											String markAsIntentDeleteSQL = String.format("UPDATE [Sale Quote] SET [intent_delete] = 1 WHERE _id = %1$s", _id);
								    		dx_tools.ExecuteSQLEx(J_ORDERS.this, markAsIntentDeleteSQL);
											
											// Copied so the completion callback deletes the row
											// chosen when the dialog was confirmed, even if _id
											// changes meanwhile.
											final long deleteId = _id;
											final SynchronizationHelper task = new SynchronizationHelper(J_ORDERS.this, "SALE_QUOTE.DELETE", String.valueOf(deleteId));
											task.execute();
											task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener(){

												@Override
												public void onEvent() {
													if (!task.isError){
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
							  
							  // Once the single-row sync completes, intent_update is cleared for
							  // that row and the list is re-queried so its new state shows.
							  final long syncId = _id;
							  final SynchronizationHelper task = new SynchronizationHelper(J_ORDERS.this, "SALE_QUOTE", String.valueOf(syncId));
							  task.execute();
							  
							  task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener(){

									@Override
									public void onEvent() {
										
										String SQLCommand = String.format("UPDATE [Sale Quote] SET [intent_update] = 0 WHERE _id = %1$s", syncId);
										dx_tools.ExecuteSQLEx(J_ORDERS.this, SQLCommand);
										
										requery();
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
						}
						
						return false;
					}
				});
				
				_popup.show();
				
				// Returning true consumes the long press, so the popup replaces the normal click
				// handling for this gesture.
				return true;
			}
        	
        });
        
       
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode){
		  // Request code 1 comes from both addNew and the edit action. Results with other codes
		  // are ignored.
		  case 1:
			  if (resultCode == RESULT_OK)
			  	requery();
		  	break;
		}
	}
	
	public void addNew() {
		Intent intent = new Intent("ge.dariex.dariex_distribution.operations.orders.O_ORDER");
		intent.putExtra("Action", 0);
		intent.putExtra("Action_called_from_journal", true);
		startActivityForResult(intent, 1);
	}
	
	
	public void delete(long id){
		
		dx_AH_Orders dx_AH_Orders = new dx_AH_Orders(this);
		
		if (dx_AH_Orders.Delete(id)){
			requery();
		}
	}
	
	private void get_detailed_data(long id){
		dx_AH_anyDataViewer.Show(this, id, "Sale Quote");
	}
	
	/**
	 * Re-runs the adapter's existing cursor with the same filter instead of building a new query.
	 * Before refresh has set an adapter, this does nothing, and CalcSums is skipped.
	 */
	public void requery() {
		// listView
		if (listView == null)
			listView = (ListView) findViewById(R.id.lvList_jOrders);
		
		if (listView != null){
			SimpleCursorAdapter adapter = ((SimpleCursorAdapter)listView.getAdapter());
			
			if (adapter != null){
				Cursor cursor = adapter.getCursor();
				
				if (cursor != null){
					cursor.requery();
					
					CalcSums();
				}
			}
		}
	}
	
	
	public void refresh() {
		
		// The database helper is opened once, on first refresh, and kept for the activity's
		// lifetime. onDestroy closes it.
		if (_SQLite_Tools == null) {
			_SQLite_Tools = new SQLite_Tools(this);
			_SQLite_Tools.open();
		}
		
		setProgressBarIndeterminateVisibility(true);
		Cursor c;
		
		
       	// create cursor with suitable ordering 
       	String SQLCommand = "SELECT _id, Organization, [Actual Address] AS Actual_Address, [Order Date] AS Order_Date, [Total price] AS Total_price, [Total price unrounded] AS Total_price_unrounded, [Total price before discount] AS Total_price_before_discount, [Total unpaid] AS Total_unpaid, synchronized, Reservation, intent_delete, intent_update FROM [v_Sale Quote] ";
       	String ORDERBY_Clause;
       	
       	// WHERE Clause above THEN ORDER BY Clause
        SQLCommand = SQLCommand + String.format("WHERE ( [Order date] BETWEEN '%1$s' AND '%2$s')", Fr_filter.DateFrom, Fr_filter.DateTo);
       	// Status 1 keeps synchronized rows and status 2 keeps unsynchronized rows. IFNULL makes a
       	// null flag count as 0. Any other status, such as 0, adds no extra condition.
       	switch (Fr_filter.Status){
    		case 1:
    			SQLCommand = SQLCommand + " AND ( IFNULL(synchronized,0) = 1) ";
    			break;
    		case 2:
    			SQLCommand = SQLCommand + " AND ( IFNULL(synchronized,0) = 0) ";
				break;
    	}
       	ORDERBY_Clause = " ORDER BY [Order date]";	
        SQLCommand = SQLCommand + ORDERBY_Clause;
        
        
        c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        
        if (c != null) {
         	
            // The activity manages this cursor through its lifecycle. Each refresh hands a new
            // cursor to a new adapter.
            startManagingCursor(c);
            
           // The four selected aliases map in order onto the four TextViews of j_orders_item.
           // Other selected columns are read elsewhere, such as synchronized in syncAll and
           // Total_unpaid in CalcSums.
           J_Orders_Adapter sca = new J_Orders_Adapter(this,
                        R.layout.j_orders_item, c,
                        new String[] {"Organization", "Total_price", "Actual_Address", "Order_Date"},
                        new int[] {R.id.tvOrganizationName_jordersItem, R.id.tvTotalAmount_jordersItem, R.id.tvOrganization_addresses_jordersItem, R.id.tvorder_date_time_jordersItem});
            
                                   
            // Assign adapter to ListView
            listView.setAdapter(sca);
            
            
            CalcSums();
        }
        
        setProgressBarIndeterminateVisibility(false);

	}
	
	/**
	 * Starts one SynchronizationHelper per unsynchronized row in the current cursor. Each
	 * completion clears that row's intent_update and re-queries the list. The spinner is hidden as
	 * soon as the tasks are started, not when they finish. Any exception, such as a missing
	 * adapter before refresh, is swallowed.
	 */
	private void syncAll(){
		try {
			setProgressBarIndeterminateVisibility(true);
			
			// listview
			J_Orders_Adapter adapter = ((J_Orders_Adapter)listView.getAdapter());
			
			// cursor
			Cursor cursor = adapter.getCursor();
			
			// columns
			final int index_id = dx_tools.getColumnIndex(cursor, "_id");
			
			if  (cursor.moveToFirst()) {
				do {
					
					boolean isSynchronized = dx_tools.getBoolean(cursor, "synchronized");
					
					
					if (!isSynchronized){
						// Captured per iteration, so each callback updates its own row and not the
						// cursor's position at callback time.
						final long rowId = cursor.getLong(index_id);
						final SynchronizationHelper task = new SynchronizationHelper(this, "SALE_QUOTE", String.valueOf(rowId));
						task.execute();
						task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener(){

							@Override
							public void onEvent() {
							
								String SQLCommand = String.format("UPDATE [Sale Quote] SET [intent_update] = 0 WHERE _id = %1$s", rowId);
								dx_tools.ExecuteSQLEx(J_ORDERS.this, SQLCommand);
								
								requery();
								
							} 
							
						});
					}
					
					
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {}
		setProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * Walks every row of the adapter's cursor and adds up Total_price and Total_unpaid. It then
	 * writes the formatted sums and the row count to the footer labels. For example, prices 10.5,
	 * null and 4 give 14.5 with a count of 3.
	 */
	private void CalcSums(){
		try {
			// listview
			J_Orders_Adapter adapter = ((J_Orders_Adapter)listView.getAdapter());
			
			// cursor
			Cursor cursor = adapter.getCursor();
			
			// columns
			int ci_Total_price;
			int ci_Total_unpaid;
			
			// calculations
			double sum_Total_price = 0;
			double sum_Total_unpaid = 0;
			
			ci_Total_price = dx_tools.getColumnIndex(cursor, "Total_price");
			ci_Total_unpaid = dx_tools.getColumnIndex(cursor, "Total_unpaid");
			
			if  (cursor.moveToFirst()) {
				do {
					// Totals are parsed from the column text, and a null value counts as zero. A
					// non-numeric value throws, the catch swallows it, and the labels keep their previous values.
					if (!cursor.isNull(ci_Total_price))
						sum_Total_price += Double.parseDouble(cursor.getString(ci_Total_price));
					if (!cursor.isNull(ci_Total_unpaid))
						sum_Total_unpaid += Double.parseDouble(cursor.getString(ci_Total_unpaid));
				} while (cursor.moveToNext());
			}
			
			View_Sum.setText(dx_tools.getFormatedAmountStr(sum_Total_price));
			View_SumUnpaid.setText(dx_tools.getFormatedAmountStr(sum_Total_unpaid));
			
			lblCOUNT_LISTS.setText(String.valueOf(cursor.getCount()));
		} catch (Exception e) {}
	}
    
    
  //ACTION BAR
  	 @Override
  	 public boolean onCreateOptionsMenu(Menu menu) {
  		 // Inflate the menu; this adds items to the action bar if it is present.
  		 getMenuInflater().inflate(R.menu.action_bar_add_search, menu);
  	        return true;
  	    }
  		
  	 @Override
  	 public boolean onOptionsItemSelected(MenuItem item) {
  		 
  		 // action() leaves its result in the static ActionBar_Responses._AddSearch, which is read
  		 // right after. 1 opens a new order and 2 shows a toast with the item's title.
  		 _actionBar = new ActionBar_AddSearch(item);
  		 
  		 _actionBar.action();
  		 
  		 int response = ActionBar_Responses._AddSearch;
  		 
  		 switch (response){
  		 
  			case 1:  		    
  				addNew();
  			  
  				break;
  	        
  			case 2:   		    
  				Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
  			  
  				break;
  			  
  		 }
  		  
  		 
  		return true;
  	 }
  
  @Override
  protected void onPause() {
  	super.onPause();
  }
  
  @Override
   protected void onStop(){
  	 super.onStop();
  	 
  	 // Dropping these references on stop means the next menu selection builds a new
  	 // ActionBar_AddSearch.
  	 if (_popupMenu != null)
  		 _popupMenu = null;
  	 
  	 if (_popupMenuActon != null)
  		 _popupMenuActon = null;
  	 
  	 if (_actionBar != null)
  		 _actionBar = null;
  	 
  }
   
  @Override
  protected void onDestroy() {
   super.onDestroy();
   
   // Closes the connection that refresh opened. If refresh never ran, there is nothing to close.
   if (_SQLite_Tools != null) {
    _SQLite_Tools.close();
   }
  }   
}
