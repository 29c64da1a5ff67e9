/*
 * Activity that lists rows of the Routes table by Name and Code, can narrow them by a name search,
 * and edits or deletes entries through the dx_AH_Items helper. An optional WHERE clause arrives in
 * the "Filter" extra, and GetData joins it with the search clause and an optional quantity
 * condition. refresh builds the list adapter from GetData and hooks the search into the adapter's
 * filter. requery re-runs the adapter's current cursor, so refresh must have set the adapter
 * first. The database helper is opened the first time GetData runs and is closed in onDestroy.
 */
package ge.dariex.dariex_distribution.tables.others;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_Items;
import ge.dariex.dariex_distribution.tools.dx_AH_anyDataViewer;
import ge.dariex.dariex_distribution.tools.dx_search_helper;

import java.util.ArrayList;

public class T_Routes extends Activity {

	/*        Declarations        */
	//Lists
    public ArrayList<Oper_ItemObj> _ItemsArrayList;
    
	//Strings
	public String
		SQLCommandFilter = "";
	
	//Clasess
	IconizedMenu _popup;
	ActionBar_AddSearch _actionBar;
	SQLite_Tools _SQLite_Tools;
	
	//Longs
	private long _id;
	
	//Booleans
	boolean  SELECTION_MODE;
	public boolean show_only_items_with_balances_sale;
	
	//ListViews
	private ListView listView;
	
    //TextViews
    private TextView lblCOUNT_LISTS;
	
    //Search helper
    private dx_search_helper search_helper;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so both are in place before refresh runs at
		// the end of this method.
		SELECTION_MODE = getIntent().getBooleanExtra("SELECTION_MODE", false);

		SQLCommandFilter = getIntent().getStringExtra("Filter");
		// A missing filter becomes "" so that GetData can call equals on it without a null check.
		if (SQLCommandFilter == null) {SQLCommandFilter = "";}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_routes);
		
		listView = (ListView) findViewById(R.id.lvList_tItems);
        lblCOUNT_LISTS = (TextView) findViewById(R.id.lblCOUNT_LISTS);
		search_helper = new dx_search_helper();
		search_helper.activity = this;
		search_helper.listview = listView;
		// Runs last because it needs listView to be assigned already.
		refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_add_search, menu);
		// Routes come from the server only: the list offers no adding.
		menu.removeItem(R.id.add_abAddSearch);
		search_helper.onCreateMenu(menu);
		return true;
	}
	
	
	//Show detailed data of a route
	private void get_detailed_data(long _id) {
		dx_AH_anyDataViewer.Show(T_Routes.this, _id, "Routes");
	}

	//================ Search on database ======================================
	private void searchIt() {
		Intent i = new Intent("ge.dariex.dariex_distribution.alerts.dx_search");
		// Request code 106 identifies this search when a result comes back.
		startActivityForResult(i, 106);
	}
	//=====================================================================
	
    private void item_card() {
		Intent intent;
    	intent = new Intent("ge.dariex.dariex_distribution.analytics.A_ItemCard");
        	// The id is passed as a String extra, so the receiving screen must read it with
        	// getStringExtra.
        	intent.putExtra("ID", String.valueOf(_id) );
        	startActivity(intent);
    }


	
	
	public void AddNew() {
		dx_AH_Items _dx_AH_Items = new dx_AH_Items(T_Routes.this);
		// The list reloads only when the helper's OK listener fires; a cancelled dialog leaves the
		// list as it is.
		_dx_AH_Items.Add("");
        _dx_AH_Items.setOKClieckedEventListener(new dx_AH_Items.OnOKClickedEventListener() {
            @Override
            public void onEvent() {
				T_Routes.this.requery();            	
            }
        });	
	}
	
	public void Update(long _id) {
		dx_AH_Items _dx_AH_Items = new dx_AH_Items(T_Routes.this);
		_dx_AH_Items.Update(_id);
        _dx_AH_Items.setOKClieckedEventListener(new dx_AH_Items.OnOKClickedEventListener() {
            @Override
            public void onEvent() {
				T_Routes.this.requery();            	
            }
        });
	}

	public void delete(long id) {
    	_id = id;
		//Alert confirm
		final AlertDialogs
	alert = new AlertDialogs(T_Routes.this);
	
		// Shows the confirmation dialog; the actual delete waits for the listener below.
		alert.MessageEx(
			T_Routes.this.getBaseContext().getResources().getString(R.string.Delete_record), 
			T_Routes.this.getBaseContext().getResources().getString(R.string.Are_you_sure)
		);
		//On alert click listener
		alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
			
			@Override
			public void onEvent() {
			// 1 = confirmed
			if (alert.Dialogresult == 1) {
		    	// The list is requeried only when Delete reports success.
		    	dx_AH_Items _dx_AH_Items = new dx_AH_Items(T_Routes.this);
		    	if (_dx_AH_Items.Delete(_id)) { requery(); }					
			}
			
			}
		});
	}
	
	public void requery()    {
        // Reuses the cursor already held by the adapter from refresh, so the current search filter
        // stays in effect.
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
        Cursor cursor = adapter.getCursor();
        cursor.requery();	
	}
	
	
	public Cursor GetData(String WHERE_Clause, String... args) {
		// The helper is created and opened once, on the first query, and is reused after that.
		if (_SQLite_Tools == null) {
			_SQLite_Tools = new SQLite_Tools(this);
      		_SQLite_Tools.open();
		}
  	
  	String
  		CombinedFilterSQLCommand = "",
      	ORDER_BY_Clause = " ORDER BY Name ";
  	
  	
	//if localy filtered
  	 if (SQLCommandFilter.equals("")) {
         // With no "Filter" extra the search clause is used as it is, which may be "".
         CombinedFilterSQLCommand = WHERE_Clause;
  	 }
  	
  	

     //if previously filtered
	 else {
		 if (WHERE_Clause.equals("")) {CombinedFilterSQLCommand = SQLCommandFilter;}
		 else {
             // Every "WHERE" in the search clause becomes " AND (". Example: filter "WHERE Code =
             // 'A'" with "WHERE [Name] LIKE ?" gives "WHERE Code = 'A' AND ( [Name] LIKE ?)". This
             // means any non-empty filter must itself begin with WHERE.
             CombinedFilterSQLCommand = SQLCommandFilter.concat(
			     WHERE_Clause.replace("WHERE", " AND (")).concat(")");
		}
	 }

  	
   	 /*  if show only items with balances  */
	if (show_only_items_with_balances_sale) {
        // With nothing else in the clause the quantity test starts its own WHERE; otherwise it is
        // appended to the existing clause with AND.
        if (CombinedFilterSQLCommand == "") { CombinedFilterSQLCommand = "WHERE Quantity != 0"; }
        else { CombinedFilterSQLCommand = CombinedFilterSQLCommand.concat(" AND Quantity != 0"); }
	}
  	/* if show only items with balances */
	
	 
	 String
	 SQLCommand = "SELECT _id, _id_DX, Name, Code FROM Routes ".
            concat(CombinedFilterSQLCommand).concat(ORDER_BY_Clause);

	 // The args bind the ? placeholders in order; a plain refresh passes no args, while the search
	 // passes one.
	 Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, args);
     
	 return c;
	}
	
	public void refresh() {
		// The first cursor is unfiltered; Name and Code are shown in the two text lines of each
		// row.
		SimpleCursorAdapter sca = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, GetData(""),
				new String[] {"Name", "Code"}, new int[] {android.R.id.text1, android.R.id.text2});
		sca.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				// The typed text is wrapped for a substring match and bound as a parameter, so
				// "ab" becomes "%ab%".
				return GetData("WHERE [Name] LIKE ?", "%" + constraint + "%");
			}
		});
		listView.setAdapter(sca);
}
	

	//Calc sums for all table
	private void CalcSums() {
	}

    
	
/*        LifyCycle Methods         */
	@Override
	protected void onPause() {
		super.onPause();
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		
		  if (_actionBar != null) {
			 // Drops the reference to the action bar helper while the activity is not visible.
			 _actionBar = null;
		  }
		
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Closes the helper that GetData opened lazily; refresh in onCreate makes sure it has been
		// created.
		_SQLite_Tools.close();
	}
	

	

}
