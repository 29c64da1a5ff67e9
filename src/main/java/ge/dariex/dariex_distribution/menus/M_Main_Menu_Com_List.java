/*
 * Shows the application's main menu, filtered by licence, with a demo banner, and starts an
 * operation, a sub-menu or the help screen for the tapped row. onCreate keeps only the rows of the
 * static list whose licence dx_lm.IsLicActive accepts, shows the current user name, shows or hides
 * the demo warning from dx_current.IsDemoMode, and binds rowItems through
 * M_Main_Menu_Com_List_ViewAdapter. Before the rows are drawn it stores the row layout and view
 * IDs in M_Menu_Globals, which the adapter reads in getView. onItemClick looks the row up by
 * position and dispatches on its title resource ID, either by class or by action string.
 */
package ge.dariex.dariex_distribution.menus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.operations.inventory.O_Inventory;
import ge.dariex.dariex_distribution.operations.payments.O_Payment;
import ge.dariex.dariex_distribution.operations.return_sold.O_RETURN_SOLD;
import ge.dariex.dariex_distribution.operations.sales.O_Sale;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

import java.util.ArrayList;
import java.util.List;

public class M_Main_Menu_Com_List extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Each row is {title string, description string, icon drawable, fourth value, licence string
	 * resource}; only indexes 0, 1, 2 and 4 are read in onCreate. The journals row is gated by the
	 * inventory distribution licence, and the last six rows by LICENSE_ALL.
	 */
	public static final Integer[][] list = {

			{	R.string.order,
					R.string.add_new_sale_quote,
					R.drawable.ic_dx_menu_order,
					0,
					R.string.LICENSE_DISTRIBUTION},

			{	R.string.sale,
					R.string.add_new_sale,
					R.drawable.ic_dx_menu_sales,
					0,
					R.string.LICENSE_DISTRIBUTION},

			{	R.string.return_sold,
					R.string.add_new_return_sold,
					R.drawable.ic_dx_menu_sales_return,
					0,
					R.string.LICENSE_DISTRIBUTION},

			{	R.string.cash_in,
					R.string.add_new_cash_in,
					R.drawable.ic_dx_menu_cash_in,
					0,
					R.string.LICENSE_DISTRIBUTION},

			{	R.string.cash_out,
					R.string.add_new_cash_out,
					R.drawable.ic_dx_menu_cash_out,
					1,
					R.string.LICENSE_DISTRIBUTION},

			{	R.string.inventory,
					R.string.add_new_inventory,
					R.drawable.ic_dx_menu_data_formats,
					1,
					R.string.LICENSE_DISTRIBUTION_INVENTORY},


			{	R.string.journals_more,
					R.string.null_value,
					R.drawable.ic_dx_menu_operations,
					1,
					R.string.LICENSE_DISTRIBUTION_INVENTORY},

			{	R.string.analysis,
					R.string.null_value,
					R.drawable.ic_dx_menu_analysis,
					1,
					R.string.LICENSE_ALL},

			{	R.string.references,
					R.string.null_value,
					R.drawable.ic_dx_menu_references,
					1,
					R.string.LICENSE_ALL},

			{	R.string.synchronization,
					R.string.descr_syncroniztion,
					R.drawable.ic_dx_menu_sync,
					1,
					R.string.LICENSE_ALL},

			{	R.string.administration,
					R.string.null_value,
					R.drawable.ic_dx_menu_administration,
					1,
					R.string.LICENSE_ALL},

			{	R.string.settings,
					R.string.null_value,
					R.drawable.ic_dx_menu_settings,
					1,
					R.string.LICENSE_ALL},

			{	R.string.help,
					R.string.null_value,
					R.drawable.ic_dx_menu_help,
					1,
					R.string.LICENSE_ALL},

};


	/**
	 * Only the licensed rows are kept, in table order, so a ListView position indexes this list
	 * directly.
	 */
	List<M_Main_Menu_Com_List_Item> rowItems;
	ListView listView;
	TextView txtUser_main_manu;
	/**
	 * Banner shown only in demo mode; it is found by ID in the shared menu layout.
	 */
	LinearLayout ll_DemoVersionWarning;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_main_menu_com_list);

		rowItems = new ArrayList<M_Main_Menu_Com_List_Item>();
		for(int i=0;i<list.length;i++){
			// The licence column holds a string resource ID, so it is resolved to its text before
			// dx_lm checks it.
			String LicenseNo = getBaseContext().getResources().getString(list[i][4]);
			if (dx_lm.IsLicActive(LicenseNo)){
				M_Main_Menu_Com_List_Item item = new M_Main_Menu_Com_List_Item(
						list[i][0],
						list[i][1],
						list[i][2]
				);
				rowItems.add(item);
			}
		}

		txtUser_main_manu = (TextView) findViewById(R.id.txtUser_main_manu);
		txtUser_main_manu.setText(dx_current.User_Name);

		ll_DemoVersionWarning = (LinearLayout) findViewById(R.id.ll_DemoVersionWarning);
		// setSelected(true) is what a marquee TextView needs in order to scroll its text, so the
		// warning scrolls only while the banner is visible.
		if (dx_current.IsDemoMode){
			ll_DemoVersionWarning.setVisibility(View.VISIBLE);
			TextView txt_DemoVersionWarning = (TextView) findViewById(R.id.txt_DemoVersionWarning);
			txt_DemoVersionWarning.setSelected(true);
		}else{
			ll_DemoVersionWarning.setVisibility(View.GONE);
		}

		listView = (ListView) findViewById(R.id.lvTitle_mMainMenuComList);
		M_Main_Menu_Com_List_ViewAdapter adapter = new M_Main_Menu_Com_List_ViewAdapter(this,
				rowItems,R.layout.m_main_menu_com_list_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The count view ID is not set here, so the singleton keeps whatever value was last
		// stored; main menu titles never take the adapter's journal branch, and the adapter hides
		// the count view only when it finds one.
		M_Menu_Globals g = M_Menu_Globals.getInstance();
		g.setCurrentMenuListItemLayoutID(R.layout.m_main_menu_com_list_item);
		g.setCurrentMenuListItemLayoutTitleID(R.id.tvTitle_mMainMenuComListItem);
		g.setCurrentMenuListItemLayouttitleDescritionID(R.id.tvTitleDesc_mMainMenuComListItem);
		g.setCurrentMenuListItemLayoutImageID(R.id.ivImage_mMainMenuComListItem);


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes rowItems, which holds only licensed rows, so the checks below use the
		// title resource ID to identify the row.
		M_Main_Menu_Com_List_Item item = rowItems.get(position);


		// Orders.
		if(item.getTitleID() == R.string.order) {
			// Orders, journals, analysis, references, synchronization, administration and settings
			// are started through action strings, so they resolve through intent filters; the
			// other rows name their activity class.
			Intent intent = new Intent("ge.dariex.dariex_distribution.operations.orders.O_ORDER");
			startActivity(intent);
		}

		// sales.
		if(item.getTitleID() == R.string.sale) {
			Intent intent = new Intent(this,O_Sale.class);
			startActivity(intent);
		}

		// Sales returns.
		if(item.getTitleID() == R.string.return_sold) {
			Intent intent = new Intent(this,O_RETURN_SOLD.class);
			startActivity(intent);
		}

		// Cash Ins
		if(item.getTitleID() == R.string.cash_in) {
			Intent intent = new Intent(this,O_Payment.class);
			// Cash in and cash out both open O_Payment; only the OperationsType extra, PaymentIn
			// or PaymentOut, separates the two operations.
			intent.putExtra("OperationsType",dxEnums.OperationsTypeENUM.PaymentIn.getValue());
			startActivity(intent);
		}

		// Cash Out
		if(item.getTitleID() == R.string.cash_out) {
			Intent intent = new Intent(this,O_Payment.class);
			intent.putExtra("OperationsType",dxEnums.OperationsTypeENUM.PaymentOut.getValue());
			startActivity(intent);
		}
		// Inventory
		if(item.getTitleID() == R.string.inventory) {
			Intent intent = new Intent(this,O_Inventory.class);
			startActivity(intent);
		}
		// journals menu.
		if(item.getTitleID() == R.string.journals_more) {
			// Opens the journals sub-menu through its action string; this row is also the one the
			// adapter draws with a larger white title.
			Intent intent = new Intent("ge.dariex.dariex_distribution.menus.M_OPERATIONS_JOURNALS");
			startActivity(intent);
		}
		// analysis menu.
		if(item.getTitleID() == R.string.analysis) {
			Intent intent = new Intent("ge.dariex.dariex_distribution.menus.M_ANALYSIS");
			startActivity(intent);
		}
		// references menu.
		if(item.getTitleID() == R.string.references) {
			Intent intent = new Intent("ge.dariex.dariex_distribution.menus.M_REFERENCES");
			startActivity(intent);
		}
		// synchronization.
		if(item.getTitleID() == R.string.synchronization) {
			Intent intent = new Intent("ge.dariex.dariex_distribution.operations.sync.O_SYNCHRONIZATION");
			startActivity(intent);
		}
		// admin.
		if(item.getTitleID() == R.string.administration) {
			Intent intent = new Intent("ge.dariex.dariex_distribution.menus.M_ADMINISTRATION");
			startActivity(intent);
		}

		// settings.
		if(item.getTitleID() == R.string.settings) {
			Intent intent = new Intent("ge.dariex.dariex_distribution.menus.M_SETTINGS");
			startActivity(intent);
		}

		// help.
		if(item.getTitleID() == R.string.help) {
			// Help is started by class, and it is the only sub-menu row not started through an
			// action string.
			Intent i = new Intent(this, M_Help.class);
			startActivity(i);
		}


	}

}
