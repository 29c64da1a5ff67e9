/*
 * Builds a menu screen of three rows (customers, organization groups, routes) from the static list
 * table and shows the current user name above it. onCreate turns each table row into a list item
 * in table order, attaches the shared adapter and records the row layout and view IDs in the
 * M_Menu_Globals instance. Taps come back to onItemClick, which picks the target by the tapped
 * row's title string ID. The chosen screen is then opened by an implicit intent action string.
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

public class M_Organizations extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	TextView txtUser_main_manu;	
	
	/**
	 * Each row holds a title string ID, a description string ID and an icon drawable ID, followed
	 * by two more values; onCreate reads only the first three columns.
	 */
	public final static Integer[][] list = {
		{R.string.customers,R.string.null_value,R.drawable.ic_dx_menu_customers,0,R.string.LICENSE_ALL},
		{R.string.organizations_groups,R.string.null_value,R.drawable.ic_dx_menu_item_groups,0,R.string.LICENSE_ALL},
		{R.string.routes,R.string.null_value,R.drawable.ic_dx_menu_customers,0,R.string.LICENSE_ALL},		
	};
	List<M_Main_Menu_Com_List_Item> rowItems;      
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_main_menu_com_list);
				
		// Rows are added in table order, so list position i shows list[i]; onItemClick relies on
		// rowItems matching what the ListView displays.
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
        // These are the same row layout passed to the adapter above and the title, description and
        // image view IDs inside it.
        g.setCurrentMenuListItemLayoutID(R.layout.m_main_menu_com_list_item);
        g.setCurrentMenuListItemLayoutTitleID(R.id.tvTitle_mMainMenuComListItem);
        g.setCurrentMenuListItemLayouttitleDescritionID(R.id.tvTitleDesc_mMainMenuComListItem);
        g.setCurrentMenuListItemLayoutImageID(R.id.ivImage_mMainMenuComListItem);		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Matching on the title resource ID rather than the position means reordering the table
		// does not change where a row leads; for example, the routes row opens T_Routes at any
		// position.
		M_Main_Menu_Com_List_Item item = rowItems.get(position);
		
		if(item.getTitleID()==R.string.customers){
			Intent intent = new Intent("ge.dariex.dariex_distribution.tables.organizations.T_CUSTOMERS"); 
			startActivity(intent);
			return;
		}
		if(item.getTitleID()==R.string.routes){
			Intent intent = new Intent("ge.dariex.dariex_distribution.tables.others.T_Routes"); 
			startActivity(intent);
			return;
		}		
		if(item.getTitleID()==R.string.organizations_groups){
			// The groups row opens nothing and only shows the coming-soon alert.
			AlertDialogs.Message(this, getResources().getString(R.string.Warning_soon), R.drawable.ic_dx_soon);
			return;
		}		
	}
}
