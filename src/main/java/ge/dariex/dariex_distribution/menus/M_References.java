/*
 * Builds a two-row menu (items, organizations) from the static list table and shows the current
 * user name. onCreate turns the table rows into list items in order, attaches the shared adapter
 * and records the row layout and view IDs in the M_Menu_Globals instance. onItemClick chooses what
 * to open from the tapped position alone, starting the next menu through an implicit intent action
 * string.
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

public class M_References extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	TextView txtUser_main_manu;	
	
	/**
	 * Each row holds a title string ID, a description string ID and an icon drawable ID, in the
	 * column order the item constructor below takes.
	 */
	public final static Integer[][] list = {
		{R.string.items,R.string.null_value,R.drawable.ic_dx_menu_items},
		{R.string.organizations,R.string.null_value,R.drawable.ic_dx_menu_organizations},
	};
	List<M_Main_Menu_Com_List_Item> rowItems;      
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_main_menu_com_list);
		
		// Rows are built in table order, so position 0 is items and position 1 is organizations;
		// onItemClick depends on this order.
		rowItems = new ArrayList<M_Main_Menu_Com_List_Item>();
		for (int i = 0; i < list.length; i++) {
			M_Main_Menu_Com_List_Item item = new M_Main_Menu_Com_List_Item(list[i][0],list[i][1],
					list[i][2]);
			rowItems.add(item);
		}
		txtUser_main_manu = (TextView)findViewById(R.id.txtUser_main_manu);
		txtUser_main_manu.setText(dx_current.User_Name);
		
		listView = (ListView)findViewById(R.id.lvTitle_mMainMenuComList);
		M_Main_Menu_Com_List_ViewAdapter adapter = new M_Main_Menu_Com_List_ViewAdapter(this,rowItems,R.layout.m_main_menu_com_list_item);
		listView.setAdapter(adapter);

		// Click event for single list row
        listView.setOnItemClickListener(this);
		//Store layout info in global class
        M_Menu_Globals g = M_Menu_Globals.getInstance();
        // These match the row layout given to the adapter and the title, description and image
        // view IDs within it.
        g.setCurrentMenuListItemLayoutID(R.layout.m_main_menu_com_list_item);
        g.setCurrentMenuListItemLayoutTitleID(R.id.tvTitle_mMainMenuComListItem);
        g.setCurrentMenuListItemLayouttitleDescritionID(R.id.tvTitleDesc_mMainMenuComListItem);
        g.setCurrentMenuListItemLayoutImageID(R.id.ivImage_mMainMenuComListItem);		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatch is by position, not by title, so inserting or moving a row in list shifts which
		// screen each position opens; for example, a new first row would make position 1 open the
		// items menu.
		if (position==0){
			 Intent intent = new Intent("ge.dariex.dariex_distribution.menus.M_ITEMS"); 
			 startActivity(intent);
			 return;
		}
		if (position==1){
			 // Opens the organizations menu through the M_ORGANIZATIONS action; each branch
			 // returns, so one tap starts at most one action.
			 Intent intent = new Intent("ge.dariex.dariex_distribution.menus.M_ORGANIZATIONS"); 
			 startActivity(intent);
			 return;
		}	
		// Positions 2 to 5 each show the same coming-soon alert and return.
		if (position==2){
			AlertDialogs.Message(this, getResources().getString(R.string.Warning_soon), R.drawable.ic_dx_soon);
			return;
		}			
		if (position==3){
			AlertDialogs.Message(this, getResources().getString(R.string.Warning_soon), R.drawable.ic_dx_soon);
			return;
		}		
		if (position==4){
			AlertDialogs.Message(this, getResources().getString(R.string.Warning_soon), R.drawable.ic_dx_soon);
			return;
		}	
		if (position==5){
			AlertDialogs.Message(this, getResources().getString(R.string.Warning_soon), R.drawable.ic_dx_soon);
			return;
		}			
	}

}
