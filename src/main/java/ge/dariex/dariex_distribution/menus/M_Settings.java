/*
 * Builds a settings menu of three rows (connections, operations, data formats) from the static
 * list table and shows the current user name. onCreate turns the table rows into list items in
 * order, attaches the shared adapter and stores the row layout and view IDs in the M_Menu_Globals
 * instance. onItemClick maps the tapped position to a settings activity and starts it with an
 * explicit class intent.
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
import ge.dariex.dariex_distribution.settings.S_Data_Formats;
import ge.dariex.dariex_distribution.settings.s_settings_connections;
import ge.dariex.dariex_distribution.settings.s_settings_operations;
import ge.dariex.dariex_distribution.tools.dx_current;

import java.util.ArrayList;
import java.util.List;

public class M_Settings extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	TextView txtUser_main_manu;	
	
	/**
	 * Columns are title string ID, description string ID and icon drawable ID; row order here
	 * fixes the positions onItemClick tests.
	 */
	public final static Integer[][] list = {
		{R.string.connection_settings,R.string.null_value,R.drawable.ic_dx_menu_dbconnection},
		{R.string.operation_settings,R.string.null_value,R.drawable.ic_dx_menu_settings_gear},
		{R.string.data_formats,R.string.null_value,R.drawable.ic_dx_menu_data_formats},
	};
	List<M_Main_Menu_Com_List_Item> rowItems;      
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_main_menu_com_list);
				
		// Items are added in table order, so position 0 is connection settings, 1 is operation
		// settings and 2 is data formats.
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
        // Records the same row layout given to the adapter, plus the title, description and image
        // view IDs inside it.
        g.setCurrentMenuListItemLayoutID(R.layout.m_main_menu_com_list_item);
        g.setCurrentMenuListItemLayoutTitleID(R.id.tvTitle_mMainMenuComListItem);
        g.setCurrentMenuListItemLayouttitleDescritionID(R.id.tvTitleDesc_mMainMenuComListItem);
        g.setCurrentMenuListItemLayoutImageID(R.id.ivImage_mMainMenuComListItem);		
					
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are tested in an else-if chain; a position outside 0 to 2 starts nothing.
		if(position== 0){
			// Unlike the other menus, this uses explicit class intents, so no intent action has to
			// be declared for these screens.
			Intent intent = new Intent(getApplicationContext(), s_settings_connections.class);
			startActivity(intent);
		}
		else if(position==1){
			Intent intent = new Intent(getApplicationContext(), s_settings_operations.class);
			startActivity(intent);
		}
		else if(position==2){
			Intent intent = new Intent(getApplicationContext(), S_Data_Formats.class);
			startActivity(intent);
		}		
	}
}
