/*
 * Shows a fixed help menu with three entries: upgrading, viewing the license and the about screen.
 * onCreate builds one item per row of list with no license filtering, binds them to the list view
 * and writes the row layout ids into M_Menu_Globals; onItemClick then starts an activity chosen by
 * the tapped position.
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
import ge.dariex.dariex_distribution.alerts.dx_about;
import ge.dariex.dariex_distribution.alerts.dx_license;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.upgrade;

import java.util.ArrayList;
import java.util.List;

public class M_Help extends Activity implements AdapterView.OnItemClickListener { 
			
	/**
	 * Rows carry only title, description and drawable ids. Since every row is shown, each row's
	 * index equals its list position, and onItemClick relies on that order: 0 is upgrade, 1 is
	 * license, 2 is about.
	 */
	public static final Integer[][] list = {
		{R.string.upgrade, R.string.null_value, R.drawable.dx_download},
		{R.string.app_License, R.string.null_value, R.drawable.ic_dx_menu_license},
		{R.string.About_program, R.string.null_value, R.drawable.ic_dx_menu_about},
	};

	
	ListView listView ;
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
		// Shows the name held in dx_current.User_Name when the activity is created; this class
		// does not refresh it later.
		txtUser_main_manu.setText(dx_current.User_Name);

		listView = (ListView) findViewById(R.id.lvTitle_mMainMenuComList);  

		M_Main_Menu_Com_List_ViewAdapter adapter = new M_Main_Menu_Com_List_ViewAdapter(this, rowItems,R.layout.m_main_menu_com_list_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		
        // Global variables: current menu items design
        M_Menu_Globals g = M_Menu_Globals.getInstance();
        // These are the same ids that the other menu activities write into the shared
        // M_Menu_Globals instance.
        g.setCurrentMenuListItemLayoutID(R.layout.m_main_menu_com_list_item);
        g.setCurrentMenuListItemLayoutTitleID(R.id.tvTitle_mMainMenuComListItem);
        g.setCurrentMenuListItemLayouttitleDescritionID(R.id.tvTitleDesc_mMainMenuComListItem);
        g.setCurrentMenuListItemLayoutImageID(R.id.ivImage_mMainMenuComListItem);
        
    }
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

			// Dispatch is by position, so inserting or reordering a row in list requires changing
			// these indices to match.
			if (position == 0) {
				Intent intent = new Intent(this, upgrade.class);        		
				startActivity(intent);  
			}
			if (position == 1) {
				Intent intent = new Intent(this, dx_license.class);        		
				startActivity(intent);  
			}
			if (position == 2) {
				Intent intent = new Intent(this, dx_about.class);        		
				startActivity(intent);  
			}
		
	} //onItemClick	   

}
