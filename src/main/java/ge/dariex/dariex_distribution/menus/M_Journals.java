/*
 * Shows the journals menu, with only the rows whose licence is active, and opens the matching
 * journal screen when a row is tapped. onCreate filters the static list table into rowItems, binds
 * them through M_Main_Menu_Com_List_ViewAdapter, and stores in the M_Menu_Globals singleton the
 * row layout and view IDs that the adapter reads when it draws, including the count view used for
 * the journal record counts. onResume clears the singleton's per-journal totals flags and redraws
 * the list, so the counts are queried again after returning from a journal. onItemClick maps the
 * tapped row's title resource to an activity.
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
import ge.dariex.dariex_distribution.tables.operations.J_CASH_INS;
import ge.dariex.dariex_distribution.tables.operations.J_INVENROTY;
import ge.dariex.dariex_distribution.tables.operations.J_RETURN_SOLD;
import ge.dariex.dariex_distribution.tables.operations.J_SALES;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

import java.util.ArrayList;
import java.util.List;

public class M_Journals  extends Activity implements AdapterView.OnItemClickListener {


    /**
     * One row per journal as {title string, description string, icon drawable, fourth value,
     * licence string resource}; onCreate reads only indexes 0, 1, 2 and 4, and the row order here
     * is the display order.
     */
    public static final Integer[][] list = {

            {	R.string.orders_journal,
                     R.string.null_value,
                    R.drawable.ic_dx_menu_order,
                    0,
                    R.string.LICENSE_DISTRIBUTION},

            {	R.string.sales_journal,
                    R.string.null_value,
                    R.drawable.ic_dx_menu_sales,
                    0,
                    R.string.LICENSE_DISTRIBUTION},

            {	R.string.sales_returns_journal,
                    R.string.null_value,
                    R.drawable.ic_dx_menu_sales_return,
                    0,
                    R.string.LICENSE_DISTRIBUTION},

            {	R.string.cash_ins_journal,
                    R.string.null_value,
                    R.drawable.ic_dx_menu_cash_in,
                    0,
                    R.string.LICENSE_DISTRIBUTION},

            {	R.string.cash_outs_journal,
                    R.string.null_value,
                    R.drawable.ic_dx_menu_cash_out,
                    0,
                    R.string.LICENSE_DISTRIBUTION},

            {	R.string.inventory_journal,
                    R.string.null_value,
                    R.drawable.ic_dx_menu_data_formats,
                    0,
                    R.string.LICENSE_DISTRIBUTION_INVENTORY},
    };

    /**
     * Holds only the licensed rows, so a ListView position indexes this list and not the static
     * table; onItemClick relies on that.
     */
    List<M_Main_Menu_Com_List_Item> rowItems;
    ListView listView;
    TextView txtUser_main_manu;

    /**
     * Starts false so that the onResume which follows onCreate only sets it; later resumes, after
     * returning from a journal, do the refresh.
     */
    boolean shouldExecuteOnResume;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.shouldExecuteOnResume = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_main_menu_com_list);

        rowItems = new ArrayList<M_Main_Menu_Com_List_Item>();
        for(int i=0;i<list.length;i++){
            // The licence column holds a string resource ID, so it is resolved to its text before
            // being passed to dx_lm.IsLicActive.
            String LicenseNo = getBaseContext().getResources().getString(list[i][4]);
            // Unlicensed rows are skipped, which shifts positions; for example, with the inventory
            // licence inactive only five rows show and position 4 is the cash outs journal.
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


        listView = (ListView) findViewById(R.id.lvTitle_mMainMenuComList);
        M_Main_Menu_Com_List_ViewAdapter adapter = new M_Main_Menu_Com_List_ViewAdapter(this,
                rowItems,R.layout.m_main_menu_com_list_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Rows are drawn in a layout pass after onCreate returns, so these IDs are in place before
        // getView reads them even though they are set after setAdapter; this screen also sets the
        // count view ID, which the journal rows need for their counts.
        M_Menu_Globals g = M_Menu_Globals.getInstance();
        g.setCurrentMenuListItemLayoutID(R.layout.m_main_menu_com_list_item);
        g.setCurrentMenuListItemLayoutTitleID(R.id.tvTitle_mMainMenuComListItem);
        g.setCurrentMenuListItemLayouttitleDescritionID(R.id.tvTitleDesc_mMainMenuComListItem);
        g.setcurrentMenuListItemLayoutCountID(R.id.tvCount_mMainMenuComListItem);
        g.setCurrentMenuListItemLayoutImageID(R.id.ivImage_mMainMenuComListItem);
    }
    @Override
    public void onResume (){
    super.onResume();
        // getView sets each flag to true when it draws a journal count; clearing them here and
        // invalidating the list makes every visible row run getView and its COUNT query again, so
        // the counts reflect records added in the journal screens. Any exception is swallowed.
        if (this.shouldExecuteOnResume) {
            try {
                M_Menu_Globals g = M_Menu_Globals.getInstance();
                g.totals_calculated_orders_journal = false;
                g.totals_calculated_sales_journal = false;
                g.totals_calculated_sales_returns_journal = false;
                g.totals_calculated_cash_ins_journal = false;
                g.totals_calculated_cash_outs_journal = false;
                g.totals_calculated_inventory_journal = false;

                // invalidateViews rebinds the visible rows without rebuilding rowItems, so the
                // licence filter from onCreate still applies.
                listView.invalidateViews();
            }catch (Exception e) {}
        }  else {
            this.shouldExecuteOnResume = true;}
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The branches below compare the row's title resource ID rather than its position, because
        // positions depend on which licences are active.
        M_Main_Menu_Com_List_Item item = rowItems.get(position);
        // Orders Journal.
        if(item.getTitleID() == R.string.orders_journal) {
            // Orders is started through an action string, so it resolves through an intent filter
            // rather than a class reference.
            Intent intent = new Intent("ge.dariex.dariex_distribution.tables.operations.J_ORDERS");
            startActivity(intent);
        }
        // sales Journal.
        if(item.getTitleID() == R.string.sales_journal) {
            Intent intent = new Intent(this,J_SALES.class);
            startActivity(intent);
        }

        // Sales returns Journal.
        if(item.getTitleID() == R.string.sales_returns_journal) {
            Intent intent = new Intent(this, J_RETURN_SOLD.class);
            startActivity(intent);
        }

        // Cash Ins Journal.
        if(item.getTitleID() == R.string.cash_ins_journal) {
            Intent intent = new Intent(this,J_CASH_INS.class);
            // Cash ins and cash outs open the same activity; the OperationsType extra, PaymentIn
            // here and PaymentOut below, is what tells them apart.
            intent.putExtra("OperationsType",dxEnums.OperationsTypeENUM.PaymentIn.getValue());
            startActivity(intent);
        }
        // Cash Outs Journal.
        if(item.getTitleID() == R.string.cash_outs_journal) {
            Intent intent = new Intent(this,J_CASH_INS.class);
            intent.putExtra("OperationsType",dxEnums.OperationsTypeENUM.PaymentOut.getValue());
            startActivity(intent);
        }
        // Inventory Journal.
        if(item.getTitleID() == R.string.inventory_journal) {
            Intent intent = new Intent(this,J_INVENROTY.class);
            startActivity(intent);
        }



    }
}
