/*
 * Shows the items menu with entries for the item list and item groups. onCreate adds every row of
 * list unfiltered, binds the items to the list view and records the row layout ids in
 * M_Menu_Globals; onItemClick maps the tapped position to an action.
 */
package ge.dariex.dariex_distribution.menus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.tools.dx_current;

import java.util.ArrayList;
import java.util.List;

public class M_Items extends Activity implements AdapterView.OnItemClickListener {  
			 
	/**
	 * Every row is shown, so a row's index is the position that onItemClick receives; with two
	 * rows, the positions that arrive are 0 and 1.
	 */
	public static final Integer[][] list = {
		{R.string.item_list, R.string.null_value, R.drawable.ic_dx_menu_items},
		{R.string.item_groups, R.string.null_value, R.drawable.ic_dx_menu_item_groups},
	};

	
	ListView listView;
	TextView txtUser_main_manu;
	
	List<M_Main_Menu_Com_List_Item> rowItems; 
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_main_menu_com_list);			

		rowItems = new ArrayList<M_Main_Menu_Com_List_Item>();
		for (int i = 0; i < list.length; i++) {
			M_Main_Menu_Com_List_Item item = new M_Main_Menu_Com_List_Item(list[i][0],list[i][1],list[i][2]); 
			rowItems.add(item); 
		}


		txtUser_main_manu = (TextView) findViewById(R.id.txtUser_main_manu);
		txtUser_main_manu.setText(dx_current.User_Name);

		listView = (ListView) findViewById(R.id.lvTitle_mMainMenuComList);  

		M_Main_Menu_Com_List_ViewAdapter adapter = new M_Main_Menu_Com_List_ViewAdapter(this, rowItems,R.layout.m_main_menu_com_list_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		
        // Global variables: current menu items design
        M_Menu_Globals g = M_Menu_Globals.getInstance();
        // These are the same ids that every menu activity writes into the shared M_Menu_Globals
        // instance.
        g.setCurrentMenuListItemLayoutID(R.layout.m_main_menu_com_list_item);
        g.setCurrentMenuListItemLayoutTitleID(R.id.tvTitle_mMainMenuComListItem);
        g.setCurrentMenuListItemLayouttitleDescritionID(R.id.tvTitleDesc_mMainMenuComListItem);
        g.setCurrentMenuListItemLayoutImageID(R.id.ivImage_mMainMenuComListItem);
             
    }
     
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

			// Both table screens are opened by action name and get a parent_activity extra with
			// the value M_Items. startActivity throws ActivityNotFoundException if no activity
			// declares the action.
			if (position == 0) {
	        	Intent i = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEMS");   
	        	i.putExtra("parent_activity", "M_Items");
	            startActivity(i);  
			} else if (position == 1) {
	        	Intent i = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEM_GROUPS");   
	        	i.putExtra("parent_activity", "M_Items");
	            startActivity(i);  
			} else if (position == 2) {
				// Position 2 shows the Warning_soon message with the ic_dx_soon icon through
				// AlertDialogs.Message instead of starting an activity.
				AlertDialogs.Message(this, getResources().getString(R.string.Warning_soon), R.drawable.ic_dx_soon);
			} else if (position == 3) {
	        	// Position 3 opens the item types table by action name, with the same
	        	// parent_activity extra as positions 0 and 1.
	        	Intent i = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEM_TYPES");   
	        	i.putExtra("parent_activity", "M_Items");
	            startActivity(i);  
			} else if (position == 4) {  
				AlertDialogs.Message(this, getResources().getString(R.string.Warning_soon), R.drawable.ic_dx_soon);
			}

	}
		   
	

}
