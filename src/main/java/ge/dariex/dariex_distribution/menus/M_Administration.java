/*
 * Shows the administration menu. onCreate turns the rows of list into menu items, keeping only
 * those whose license resource passes dx_lm.IsLicActive, binds them to the list view through
 * M_Main_Menu_Com_List_ViewAdapter, and records the row layout ids in M_Menu_Globals. A tap goes
 * to onItemClick, which takes the tapped item from rowItems and compares its title string id with
 * each known title to choose the screen to start. The database structure and admin tools entries
 * first show a dx_AH_is_admin dialog, and they start their screen only from that dialog's OK
 * listener.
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
import ge.dariex.dariex_distribution.dbviewer.DBViewer;
import ge.dariex.dariex_distribution.tools.A_CompanyInfo;
import ge.dariex.dariex_distribution.tools.A_DateTime;
import ge.dariex.dariex_distribution.tools.A_backup;
import ge.dariex.dariex_distribution.tools.BarcodeScan;
import ge.dariex.dariex_distribution.tools.dx_AH_is_admin;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

import java.util.ArrayList;
import java.util.List;

public class M_Administration extends Activity implements AdapterView.OnItemClickListener { 
	
	/**
	 * Each row holds a title string id, a description string id, a drawable id, a 0 and a license
	 * string id; onCreate reads columns 0, 1, 2 and 4. Titles must stay distinct, because
	 * onItemClick identifies an entry by its title alone.
	 */
	public static final Integer[][] list = {

		{R.string.company_requisites, R.string.null_value, R.drawable.ic_dx_menu_home, 0, R.string.LICENSE_ALL},
		{R.string.users, R.string.null_value, R.drawable.ic_dx_menu_permissions, 0, R.string.LICENSE_ALL},

		{R.string.date_and_time, R.string.null_value, R.drawable.ic_dx_menu_calendardate, 0, R.string.LICENSE_ALL},

		{R.string.backup_restore, R.string.null_value, R.drawable.ic_dx_menu_backup, 0, R.string.LICENSE_ALL},

		{R.string.database_structure, R.string.null_value, R.drawable.ic_dx_menu_dbconnection, 0, R.string.LICENSE_ALL},

		{R.string.admin_tools, R.string.null_value, R.drawable.empty, 0, R.string.LICENSE_ALL},

		{R.string.check, R.string.null_value, R.drawable.empty, 0, R.string.LICENSE_ALL},
	};




	
	ListView listView ;
			TextView txtUser_main_manu;
		
	/**
	 * Holds only the rows that passed the license check, in list order, so an index here can
	 * differ from the index of the same row in list; onItemClick therefore reads the tapped item
	 * from this list, not from list.
	 */
	List<M_Main_Menu_Com_List_Item> rowItems; 

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.m_main_menu_com_list);			
		
        rowItems = new ArrayList<M_Main_Menu_Com_List_Item>();
        for (int i = 0; i < list.length; i++) {
			
        	// The license column is a string resource id, so it is resolved to its text before the
        	// check; rows that fail never reach rowItems and cannot be opened from this menu.
        	String LicenseNo = getBaseContext().getResources().getString(list[i][4]);
        	if (dx_lm.IsLicActive(LicenseNo))   {
	            M_Main_Menu_Com_List_Item item = new M_Main_Menu_Com_List_Item(list[i][0],list[i][1],list[i][2]); 
	            rowItems.add(item); 
        	}
        }

        
        txtUser_main_manu = (TextView) findViewById(R.id.txtUser_main_manu);
        txtUser_main_manu.setText(dx_current.User_Name);

			
		listView = (ListView) findViewById(R.id.lvTitle_mMainMenuComList);  
        
        M_Main_Menu_Com_List_ViewAdapter adapter = new M_Main_Menu_Com_List_ViewAdapter(this, rowItems,R.layout.m_main_menu_com_list_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        
        // Global variables: current menu items design
        M_Menu_Globals g = M_Menu_Globals.getInstance();
        // Stores the row layout and its title, description and image view ids in the shared
        // M_Menu_Globals instance; every menu activity in these files writes these same ids in its
        // onCreate.
        g.setCurrentMenuListItemLayoutID(R.layout.m_main_menu_com_list_item);
        g.setCurrentMenuListItemLayoutTitleID(R.id.tvTitle_mMainMenuComListItem);
        g.setCurrentMenuListItemLayouttitleDescritionID(R.id.tvTitleDesc_mMainMenuComListItem);
        g.setCurrentMenuListItemLayoutImageID(R.id.ivImage_mMainMenuComListItem);
        
		} 
	
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
          
    		M_Main_Menu_Com_List_Item item = rowItems.get(position); 
        		
        	// These are separate if statements rather than else-if; since each title appears once
        	// in list, at most one branch starts a screen per tap.
        	if (item.getTitleID() ==   R.string.company_requisites) {
               	Intent intent = new Intent(this, A_CompanyInfo.class);
            	startActivity(intent);  
        	}
        	
        	if (item.getTitleID() ==   R.string.users) {
        		// This is an implicit intent by action name, so an activity must declare this
        		// action, or startActivity throws ActivityNotFoundException.
        		Intent intent = new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS");   
            	startActivity(intent);  
        	}        	
			
        	if (item.getTitleID() ==   R.string.date_and_time) {
        		Intent intent = new Intent(this, A_DateTime.class);        		
            	startActivity(intent);  
        	}
        	
        	if (item.getTitleID() ==   R.string.backup_restore) {
        		Intent intent = new Intent(this, A_backup.class);        		
            	startActivity(intent);   
        	}           	
        	if (item.getTitleID() ==   R.string.database_structure) {
	            		dx_AH_is_admin dx_AH_is_admin1 = new dx_AH_is_admin(this); 
        				// Nothing starts here; DBViewer is launched only from the onEvent of the
        				// listener registered next.
        				dx_AH_is_admin1.showDialog();
        				dx_AH_is_admin1.setOKClieckedEventListener(new dx_AH_is_admin.OnOKClickedEventListener() {
        					@Override
        					public void onEvent(){	        					
        				            // getBaseContext() is used because inside the anonymous
        				            // listener "this" is the listener, not the activity; the db
        				            // extra carries a path built from dx_current.DB_NAME.
        				            Intent intent = new Intent(getBaseContext(), DBViewer.class); 
        				            String currentDBPath = "//data//ge.dariex.dariex_distribution//databases//"+dx_current.DB_NAME;
        				            intent.putExtra("db", currentDBPath);
        				                        				            
        				            startActivity(intent);  
        					}        	
        	});
        	}
        	
        	if (item.getTitleID() ==   R.string.admin_tools) {
        		dx_AH_is_admin dx_AH_is_admin1 = new dx_AH_is_admin(this); 
				dx_AH_is_admin1.showDialog();
				dx_AH_is_admin1.setOKClieckedEventListener(new dx_AH_is_admin.OnOKClickedEventListener() {
					@Override
					public void onEvent(){
			        	// As with the database entry, this action-named activity starts only after
			        	// the admin dialog's OK callback fires.
			        	Intent i = new Intent("ge.dariex.dariex_distribution.tools.A_admin_tools");   
			            startActivity(i);  	
	        				}        	
	        	});
    		}
        	
        	if (item.getTitleID() ==   R.string.check) {
	        	Intent i = new Intent("ge.dariex.dariex_distribution.tools.A_check");   
	            startActivity(i);  	
        	}
        	
        	if (item.getTitleID() ==   R.string.barcode) {
        		Intent intent = new Intent(this, BarcodeScan.class);
            	startActivity(intent);  
        	}      	
        	
        }		   
		
	}
