/*
 * Shows the analysis menu of reports, charts, the customer map, the gallery and item turns.
 * onCreate keeps each row of list whose license resource passes dx_lm.IsLicActive, builds
 * M_Main_Menu_Com_List_Item objects from its title, description and icon, and binds them to the
 * list view; it also writes the row layout ids into M_Menu_Globals. onItemClick takes the tapped
 * item from rowItems and matches its title id, plus its description id for titles used twice, to
 * pick the activity to start. The two payment entries share one activity and differ only in the
 * OperationsType extra.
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
import ge.dariex.dariex_distribution.analytics.A_Gallary;
import ge.dariex.dariex_distribution.analytics.A_ItemTurns;
import ge.dariex.dariex_distribution.analytics.A_PaymentsEx;
import ge.dariex.dariex_distribution.analytics.A_Return_sold_DetailsEx;
import ge.dariex.dariex_distribution.analytics.A_SaleQuote_By_Organizations;
import ge.dariex.dariex_distribution.analytics.A_SaleQuote_DetailsEx;
import ge.dariex.dariex_distribution.analytics.A_Sale_By_Organizations;
import ge.dariex.dariex_distribution.analytics.A_Sale_DetailsEx;
import ge.dariex.dariex_distribution.analytics.A_TotalReport;
import ge.dariex.dariex_distribution.analytics.chart_bar_ItemSale;
import ge.dariex.dariex_distribution.analytics.chart_bar_ItemSaleQuote;
import ge.dariex.dariex_distribution.analytics.chart_line_DailySale;
import ge.dariex.dariex_distribution.analytics.chart_pie_OrganizationDebts;
import ge.dariex.dariex_distribution.analytics.chart_pie_OrganizationPayments;
import ge.dariex.dariex_distribution.maps.whole_map;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

import java.util.ArrayList;
import java.util.List;

public class M_Analysis extends Activity implements AdapterView.OnItemClickListener { 
			
	/**
	 * The columns are title string id, description string id, drawable id, 0 and license string
	 * id. orders_analysis and sales_analysis each appear twice and are told apart by their
	 * description (items or customers), so each title/description pair must stay unique for
	 * onItemClick to choose a single screen.
	 */
	public static final Integer[][] list = {

			{R.string.report_of_total_values, R.string.null_value, R.drawable.ic_dx_menu_analysis, 0, R.string.LICENSE_DISTRIBUTION},
			{R.string.orders_analysis, R.string.items, R.drawable.ic_dx_menu_order, 0, R.string.LICENSE_DISTRIBUTION},
			{R.string.orders_analysis, R.string.customers, R.drawable.ic_dx_menu_order, 0, R.string.LICENSE_DISTRIBUTION},
	
			{R.string.sales_analysis, R.string.items, R.drawable.ic_dx_menu_sales, 0, R.string.LICENSE_DISTRIBUTION},
			{R.string.sales_analysis, R.string.customers, R.drawable.ic_dx_menu_sales, 0, R.string.LICENSE_DISTRIBUTION},
			{R.string.return_sold_analysis, R.string.items, R.drawable.ic_dx_menu_sales_return, 0, R.string.LICENSE_DISTRIBUTION},
			{R.string.cash_ins_analysis, R.string.null_value, R.drawable.ic_dx_menu_cash_in, 0, R.string.LICENSE_DISTRIBUTION},
			{R.string.cash_outs_analysis, R.string.null_value, R.drawable.ic_dx_menu_cash_out, 0, R.string.LICENSE_DISTRIBUTION},
			
			{R.string.analyse_sold_quote_items_chart, R.string.chart, R.drawable.ic_dx_menu_order, 0, R.string.LICENSE_DISTRIBUTION},

			{R.string.analyse_sold_items_chart, R.string.chart, R.drawable.ic_dx_menu_sales, 0, R.string.LICENSE_DISTRIBUTION},
			{R.string.analyse_organization_payments_chart, R.string.chart, R.drawable.ic_dx_menu_cash_in, 0, R.string.LICENSE_DISTRIBUTION},
			{R.string.analyse_organization_debt_chart, R.string.chart, R.drawable.ic_dx_menu_customers, 0, R.string.LICENSE_DISTRIBUTION},
			{R.string.analyse_daily_sale_chart, R.string.chart, R.drawable.ic_dx_menu_analysis, 0, R.string.LICENSE_DISTRIBUTION},
			{R.string.customer_addresses_map, R.string.null_value, R.drawable.ic_dx_menu_earth, 0, R.string.LICENSE_DISTRIBUTION_INVENTORY},

			{R.string.galary, R.string.null_value, R.drawable.take_picture, 0, R.string.LICENSE_ALL},
			
			{R.string.item_turns, R.string.null_value, R.drawable.ic_dx_menu_items, 0, R.string.LICENSE_DISTRIBUTION}, 
			
	};

	
	ListView listView ;
	TextView txtUser_main_manu;

	/**
	 * Filled in list order with licensed rows only. For example, if the map row's license is
	 * inactive and every earlier row is kept, the gallery row moves from index 14 in list to
	 * position 13 here; this is why clicks are resolved by ids, not by position.
	 */
	List<M_Main_Menu_Com_List_Item> rowItems; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_main_menu_com_list);			

		rowItems = new ArrayList<M_Main_Menu_Com_List_Item>();
		for (int i = 0; i < list.length; i++) {
			
        	// Resolves the license resource to its text. Rows whose license is not active never
        	// reach rowItems, so their screens cannot be opened from this menu.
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
        // Writes the same row layout and view ids into the shared M_Menu_Globals instance that the
        // other menu activities write.
        g.setCurrentMenuListItemLayoutID(R.layout.m_main_menu_com_list_item);
        g.setCurrentMenuListItemLayoutTitleID(R.id.tvTitle_mMainMenuComListItem);
        g.setCurrentMenuListItemLayouttitleDescritionID(R.id.tvTitleDesc_mMainMenuComListItem);
        g.setCurrentMenuListItemLayoutImageID(R.id.ivImage_mMainMenuComListItem);
        
    }
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {


			M_Main_Menu_Com_List_Item item = rowItems.get(position); 

			// Each check is a separate if. Because titles and title/description pairs are unique
			// in list, one tap starts at most one activity.
			if (item.getTitleID() ==   R.string.report_of_total_values) {
				Intent intent = new Intent(this, A_TotalReport.class);        		
				startActivity(intent);  
			}
			
			
			// Both ids must match: the items description opens A_SaleQuote_DetailsEx, and the
			// customers description, in the next branch, opens A_SaleQuote_By_Organizations.
			if (item.getTitleID() ==   R.string.orders_analysis && 
					item.getTitleDescriptionID() ==   R.string.items 
					) {
				Intent intent = new Intent(this, A_SaleQuote_DetailsEx.class);        		
				startActivity(intent);  
			}
			if (item.getTitleID() ==   R.string.orders_analysis && 
					item.getTitleDescriptionID() ==   R.string.customers 
					) {
				Intent intent = new Intent(this, A_SaleQuote_By_Organizations.class);        		
				startActivity(intent);  
			}
			
			// This uses the same pairing as the order entries: the sales title with items or with
			// customers selects one of two activities.
			if (item.getTitleID() ==   R.string.sales_analysis && 
					item.getTitleDescriptionID() ==   R.string.items 
					) {
				Intent intent = new Intent(this, A_Sale_DetailsEx.class);        		
				startActivity(intent);  
			}
			if (item.getTitleID() ==   R.string.sales_analysis && 
					item.getTitleDescriptionID() ==   R.string.customers 
					) {
				Intent intent = new Intent(this, A_Sale_By_Organizations.class);        		
				startActivity(intent);  
			}
			
			if (item.getTitleID() ==   R.string.return_sold_analysis) {
				Intent intent = new Intent(this, A_Return_sold_DetailsEx.class);        		
				startActivity(intent);  
			}
			
			if (item.getTitleID() ==   R.string.cash_ins_analysis ) {
				Intent intent = new Intent(this, A_PaymentsEx.class);        		
				// A_PaymentsEx serves both payment entries. The OperationsType extra carries the
				// enum's getValue() result, PaymentIn here and PaymentOut in the next branch, and
				// this is the only difference between the two launches.
				intent.putExtra("OperationsType", dxEnums.OperationsTypeENUM.PaymentIn.getValue());
				startActivity(intent);  
			}
			
			if (item.getTitleID() ==   R.string.cash_outs_analysis ) {
				Intent intent = new Intent(this, A_PaymentsEx.class);        		
				intent.putExtra("OperationsType", dxEnums.OperationsTypeENUM.PaymentOut.getValue());
				startActivity(intent);  
			}
			
			 if (item.getTitleID() ==   R.string.analyse_sold_quote_items_chart) {
	         	Intent intent = new Intent(this, chart_bar_ItemSaleQuote.class);
	        	startActivity(intent);  
			 }
			 
			 if (item.getTitleID() ==   R.string.analyse_sold_items_chart) {
		         	Intent intent = new Intent(this, chart_bar_ItemSale.class);
		        	startActivity(intent);  
				 }
			 if (item.getTitleID() ==   R.string.analyse_organization_payments_chart) {
		         	Intent intent = new Intent(this, chart_pie_OrganizationPayments.class);
		        	startActivity(intent);  
				 }
			 
			 if (item.getTitleID() ==   R.string.analyse_organization_debt_chart) {
		         	Intent intent = new Intent(this, chart_pie_OrganizationDebts.class);
		        	startActivity(intent);  
				 }
			 if (item.getTitleID() ==   R.string.analyse_daily_sale_chart) {
		         	Intent intent = new Intent(this, chart_line_DailySale.class);
		        	startActivity(intent);  
				 }
			 
			 // Unlike most rows here, this row is checked against LICENSE_DISTRIBUTION_INVENTORY,
			 // while the gallery row is checked against LICENSE_ALL.
			 if (item.getTitleID() ==   R.string.customer_addresses_map) {
		         	Intent intent = new Intent(this, whole_map.class);
		        	startActivity(intent);  
				 }

			 if (item.getTitleID() ==   R.string.galary) {
		         	Intent intent = new Intent(this, A_Gallary.class);
		        	startActivity(intent);  
				 }			 
			 if (item.getTitleID() ==   R.string.item_turns) {
		         	Intent intent = new Intent(this, A_ItemTurns.class);
		        	startActivity(intent);  
				 }
			 
		    } //onItemClick	   

	
}
