/*
 * Shows a journal of sales from the local SQLite view v_Sale, filtered by the date range and sync
 * status held in the filter fragment, with total, unpaid and row-count labels under the list. Any
 * refresh request from the filter fragment rebuilds the cursor and adapter, and requery re-reads
 * the current cursor after an edit, delete or sync. A long press stores the row id in _id and
 * opens a popup menu. From that menu the user can add, edit, delete, sync one or all sales, upload
 * a waybill or view raw data. Sync and upload run through helper objects whose completion
 * listeners update the Sale table and reload the list.
 */
package ge.dariex.dariex_distribution.tables.operations;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.J_Sales_Adapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_Sales;
import ge.dariex.dariex_distribution.tools.dx_AH_anyDataViewer;
import ge.dariex.dariex_distribution.tools.dx_rs_services;
import ge.dariex.dariex_distribution.tools.dx_search_helper;
import ge.dariex.dariex_distribution.tools.dx_tools;

/**
 * Owns a SQLite_Tools connection that GetData opens on first use and onDestroy closes, plus the
 * list's current cursor.
 */
public  class J_SALES extends Activity{
    private Fr_filter Fr_filter;
    private ListView listView;
    private TextView lblCOUNT_LISTS;
    private TextView View_Sum;
    private TextView View_SumUnpaid;
    /**
     * Row id of the last clicked or long-pressed list item, read by the popup menu handlers and
     * upload_waybill.
     */
    private long _id;
    IconizedMenu _popup;
    /**
     * Current list cursor, replaced by refresh and also by the adapter's filter query, so after a
     * search it is the filtered result.
     */
    Cursor cursor;
    SQLite_Tools _SQLite_Tools;
    private dx_search_helper search_helper;
    ActionBar_AddSearch _actionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.j_sales);

        Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_filter);

        listView = (ListView) findViewById(R.id.lvList_jSales);

        View_Sum = (TextView) findViewById(R.id.txtSum_OperItem_sale);

        View_SumUnpaid = (TextView) findViewById(R.id.txtSumUnpaid_OperItem_sale);

        lblCOUNT_LISTS = (TextView) findViewById(R.id.lblCOUNT_LISTS);

        search_helper = new dx_search_helper();
        search_helper.activity = this;
        search_helper.listview = listView;

        setProgressBarIndeterminateVisibility(false);

        // The list is filled only when the filter fragment raises a refresh request, not directly
        // in onCreate.
        Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
            @Override
            public void onEvent() {
                refresh();
            }
        });

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                _id = id;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                _id = id;

                // The popup is built and filled once, then reused for later long presses. Its
                // click listener is set again on each press.
                if (_popup == null) {
                    _popup = new IconizedMenu(J_SALES.this, view);

                    _popup.getMenuInflater().inflate(R.menu.popup_menu_add_edit_delete, _popup.getMenu());
                    // Menu items added in code beside the inflated add/edit/delete items; all
                    // cases are handled in the switch below.
                    _popup.getMenu().add(0, R.id.pm_sync_all, 0, getResources().getString(R.string.sync_all)).setIcon(R.drawable.sync);
                    _popup.getMenu().add(0, R.id.pm_sync_selected, 0, getResources().getString(R.string.sync_selected)).setIcon(R.drawable.sync_selected);
                    _popup.getMenu().add(0, R.id.pm_upload_waybill, 0, getResources().getString(R.string.upload_waybill)).setIcon(R.drawable.ic_dx_rs_48x48);
                    _popup.getMenu().add(0, R.id.pm_get_detailed_data, 0, getResources().getString(R.string.get_detailed_data)).setIcon(R.drawable.empty);
                }

                _popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.pm_get_detailed_data:
                                get_detailed_data(_id);
                                break;
                            case R.id.add_pmAddEditDelte:
                                AddNew();
                                break;
                            case R.id.edit_pmAddEditDelte:
                                // Request code 1 is shared with AddNew, so onActivityResult
                                // reloads the list after either an edit or an add returns
                                // RESULT_OK.
                                Intent intent2 = new Intent("ge.dariex.dariex_distribution.operations.sales.O_SALE");
                                intent2.putExtra("Action", 1);
                                intent2.putExtra("ID", _id);
                                intent2.putExtra("Action_called_from_journal", true);
                                startActivityForResult(intent2, 1);
                                break;
                            case R.id.delete_pmAddEditDelte:
                                final AlertDialogs alert = new AlertDialogs(J_SALES.this);
                                alert.MessageEx(getBaseContext().getResources().getString(R.string.Delete_record), getBaseContext().getResources().getString(R.string.Are_you_sure));
                                alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
                                    @Override
                                    public void onEvent() {
                                        // Any result other than 1 leaves the record untouched.
                                        if (alert.Dialogresult != 1)
                                            return;

                                        // A sale already synchronized must be deleted on the
                                        // server first. It is marked intent_delete, and the local
                                        // row is removed only when the SALE.DELETE task reports no
                                        // error. An unsynchronized sale is deleted locally at
                                        // once.
                                        boolean syncronized = (boolean) dx_tools.getValue(J_SALES.this, "Sale", "synchronized", String.format("[_id] = %1$s", _id), boolean.class);
                                        if (syncronized) {
                                            final String markAsIntentDeleteSQL = String.format("UPDATE [Sale] SET [intent_delete] = 1 WHERE _id = %1$s", _id);
                                            dx_tools.ExecuteSQLEx(J_SALES.this, markAsIntentDeleteSQL);

                                            // The id is copied because _id can change if the user
                                            // presses another row before the task completes.
                                            final long saleId = _id;
                                            final SynchronizationHelper task = new SynchronizationHelper(J_SALES.this, "SALE.DELETE", String.valueOf(saleId));
                                            task.execute();
                                            task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                                                @Override
                                                public void onEvent() {
                                                    if (!task.isError) {
                                                        delete(saleId);
                                                    }
                                                }
                                            });
                                        } else {
                                            delete(_id);
                                        }

                                    }
                                });
                                break;
                            case R.id.pm_sync_selected:
                                // The id is fixed now so the completion handler clears
                                // intent_update on the row that was synced, not whatever row is
                                // selected by then.
                                final long selectedId = _id;
                                final SynchronizationHelper task = new SynchronizationHelper(J_SALES.this, "SALE", String.valueOf(selectedId));
                                task.execute();
                                task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                                    @Override
                                    public void onEvent() {
                                        dx_tools.ExecuteSQLEx(J_SALES.this, String.format("UPDATE [Sale] SET [intent_update] = 0 WHERE _id = %1$s", selectedId));
                                        requery();
                                    }
                                });

                                break;
                            case R.id.pm_sync_all:
                                syncAll();
                                break;
                            case R.id.pm_upload_waybill:
                                upload_waybill();
                                break;

                            default:
                                break;
                        }
                        // Returning false does not mark the menu click as consumed.
                        return false;
                    }
                });
                _popup.show();
                return true;
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled; a cancelled or failed editor leaves the list as it was.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                requery();
            }
        }
    }

    public void AddNew() {
        Intent intent = new Intent("ge.dariex.dariex_distribution.operations.sales.O_SALE");
        intent.putExtra("Action", 0);
        intent.putExtra("Action_called_from_journal", true);
        startActivityForResult(intent, 1);
    }

    /**
     * The list is re-read only when dx_AH_Sales reports a successful delete.
     */
    public void delete(long _id) {
        dx_AH_Sales _dx_AH_Sales =  new dx_AH_Sales(this);
        if (_dx_AH_Sales.Delete(_id))
            requery();

    }

    private void get_detailed_data(long _id){

        dx_AH_anyDataViewer.Show(this, _id, "Sale");

    }

    /**
     * Reuses the existing cursor and adapter instead of building a new query, so the current date,
     * status and search filters stay in effect. Nothing happens before refresh has created a
     * cursor or after it was closed. It assumes the list's adapter is a SimpleCursorAdapter.
     */
    public void requery() {
        if (listView == null)
            listView = (ListView) findViewById(R.id.lvList_jSales);

        if (listView != null) {
            if ((cursor != null) && (!cursor.isClosed())) {
                SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
                adapter.changeCursor(cursor);

                cursor.requery();

                // Totals are recomputed because the requeried rows may differ after an edit or
                // delete.
                CalcSums();
            }
        }
    }

    /**
     * Builds the query from the filter fragment's DateFrom, DateTo and Status, then appends
     * WHERE_Clause. The clause must begin with AND because WHERE is already written. For example,
     * with Status 2 and an empty clause the query ends in the date range, AND
     * IFNULL(synchronized,0) = 0, and ORDER BY Date.
     */
    public Cursor GetData(String WHERE_Clause) {

        // The database is opened lazily on the first query and kept open for later queries until
        // onDestroy.
        if (_SQLite_Tools == null) {
            _SQLite_Tools = new SQLite_Tools(this);
            _SQLite_Tools.open();
        }

        String SQLCommand = "SELECT _id, Organization, [Actual Address] AS Actual_Address, Date, [Total price] AS Total_price, [Total price unrounded] AS Total_price_unrounded, [Total price before discount] AS Total_price_before_discount , [Total unpaid] AS Total_unpaid, synchronized, WAYBILL_NUMBER, intent_delete, intent_update FROM v_Sale ";

        String sql = String.format("WHERE ( Date BETWEEN '%1$s' AND '%2$s')", Fr_filter.DateFrom, Fr_filter.DateTo);
        SQLCommand += sql;

        // Status 1 keeps synchronized sales and 2 keeps unsynchronized ones. Any other value adds
        // no condition. IFNULL makes a NULL flag count as unsynchronized.
        switch (Fr_filter.Status) {
            case 1:
                SQLCommand += " AND ( IFNULL(synchronized,0) = 1) ";
                break;
            case 2:
                SQLCommand += " AND ( IFNULL(synchronized,0) = 0) ";
                break;
        }

        String ORDERBY_Clause = " ORDER BY Date";


        SQLCommand += WHERE_Clause + ORDERBY_Clause;

        return _SQLite_Tools.db().rawQuery(SQLCommand, null);
    }

    /**
     * Runs a fresh query, binds a new J_Sales_Adapter mapping four columns to the item views,
     * updates the totals and installs the search filter.
     */
    public void refresh() {
        setProgressBarIndeterminateVisibility(true);

        Cursor oldCursor = cursor;
        cursor = GetData("");
        if (cursor != null) {
            J_Sales_Adapter sca = new J_Sales_Adapter(J_SALES.this, R.layout.j_sales_item,
                    cursor, new String[]{
                    "Organization",
                    "Total_price",
                    "Actual_Address",
                    "Date"},
                    new int[]{
                            R.id.tvOrganizationName_jsalesItem,
                            R.id.tvTotalAmount_jsalesItem,
                            R.id.tvOrganization_addresses_jsalesItem,
                            R.id.tv_date_time_jsalesItem});
            listView.setAdapter(sca);
            // The old cursor is closed only after the list has switched to the new adapter, so the
            // list never reads a closed cursor.
            if (oldCursor != null && oldCursor != cursor)
                oldCursor.close();

            CalcSums();

            sca.setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence constraint) {

                    // quotes are doubled so the search text stays inside the SQL literal
                    String partialValue = constraint.toString().replace("'", "''");
                    // The search matches the text anywhere in the organization name. For example,
                    // "abc" becomes LIKE '%abc%', added to the same date and status filter.
                    String WHERE_Clause = " AND ( Organization LIKE '%" + partialValue + "%' )";
                    // The filtered cursor also replaces the field, so a later requery and the
                    // adapter's filter both work on the search result.
                    cursor = GetData(WHERE_Clause);

                    if (cursor != null) {
                        cursor.moveToFirst();
                    }

                    return cursor;
                }
            });
        }

        setProgressBarIndeterminateVisibility(false);
    }

    private void upload_waybill(){

        // The id is captured so the completion handler acts on the sale that was uploaded.
        final long saleId = _id;
        dx_rs_services rs =  new dx_rs_services();
        rs.upload(this, saleId,0L);

        rs.setCompletedEventListener(new dx_rs_services.OnCompletedEventListener() {
            @Override
            public void onEvent() {

                // If the sale was already synchronized, it is synced again so the server has the
                // upload's changes before the list is reloaded. Otherwise only a reload is needed.
                boolean syncronized = (boolean) dx_tools.getValue(J_SALES.this, "Sale", "synchronized", String.format("_id = %1$s", saleId), boolean.class);
                if (syncronized) {
                    final SynchronizationHelper task = new SynchronizationHelper(J_SALES.this, "SALE", String.valueOf(saleId));
                    task.execute();
                    task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                        @Override
                        public void onEvent() {
                            requery();
                        }
                    });
                }else{
                    requery();
                }


            }
        });

    }
    /**
     * Walks the rows currently in the adapter, including any search filter, and starts a SALE sync
     * for each unsynchronized one. Synchronized rows are skipped.
     */
    private void syncAll() {

        try{
            setProgressBarIndeterminateVisibility(true);

            final J_Sales_Adapter adapter = (J_Sales_Adapter) listView.getAdapter();
            Cursor cursor = adapter.getCursor();

            final int index_id = dx_tools.getColumnIndex(cursor, "_id");

            if (cursor.moveToFirst()){
                do{
                    boolean synchronizedStatus = dx_tools.getBoolean(cursor, "synchronized");
                    if (!synchronizedStatus){
                        final long rowId = cursor.getLong(index_id);
                        final SynchronizationHelper task = new SynchronizationHelper(this, "SALE", String.valueOf(rowId));
                        task.execute();
                        // Each completed task clears intent_update for its own row and calls
                        // refresh. Three unsynchronized rows therefore lead to three refreshes.
                        task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                            @Override
                            public void onEvent() {
                                dx_tools.ExecuteSQLEx(J_SALES.this, String.format("UPDATE [Sale] SET [intent_update] = 0 WHERE _id = %1$s", rowId));
                                refresh();
                            }
                        });
                    }
                } while (cursor.moveToNext());
            }
        }catch (Exception ex){

        }

        setProgressBarIndeterminateVisibility(false);

    }

    /**
     * Totals come from the adapter's cursor, parsing each value as a double. For example, rows of
     * 10.5 and 4.5 give 15.0. A null value counts as zero. A non-numeric value throws, and the
     * exception is swallowed, so none of the three labels change.
     */
    private void CalcSums() {
        try {
            J_Sales_Adapter adapter = (J_Sales_Adapter) listView.getAdapter();

            Cursor cursor = adapter.getCursor();

            double sum_Total_price = 0, sum_Total_unpaid = 0;

            int ci_Total_price = dx_tools.getColumnIndex(cursor, "Total_price");
            int ci_Total_unpaid = dx_tools.getColumnIndex(cursor, "Total_unpaid");

            // moveToFirst is false for an empty cursor, so totals stay 0 and the count shows 0.
            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.isNull(ci_Total_price))
                        sum_Total_price += Double.parseDouble(cursor.getString(ci_Total_price));
                    if (!cursor.isNull(ci_Total_unpaid))
                        sum_Total_unpaid += Double.parseDouble(cursor.getString(ci_Total_unpaid));

                } while (cursor.moveToNext());
            }
            View_Sum.setText(dx_tools.getFormatedAmountStr(sum_Total_price));
            View_SumUnpaid.setText(dx_tools.getFormatedAmountStr(sum_Total_unpaid));
            lblCOUNT_LISTS.setText(String.valueOf(cursor.getCount()));
        } catch (Exception ign) {

        }
    }
    //Action Bar - Search behavior:
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_add_search, menu);

        search_helper.onCreateMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Built from the item selected this time.
        _actionBar = new ActionBar_AddSearch(item);

        _actionBar.action();

        // The response comes from a static field in ActionBar_Responses that
        // ActionBar_AddSearch.action sets, not from the item directly. Value 1 opens a new sale,
        // and other values do nothing here.
        int response = ActionBar_Responses._AddSearch;

        switch (response) {
            case 1:
                AddNew();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops the action-bar handler when the activity is no longer visible;
        // onOptionsItemSelected builds a new one on the next selection.
        if (_actionBar != null)
            _actionBar = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the connection that GetData opened, if a query was ever run.
        if (_SQLite_Tools != null) {
            _SQLite_Tools.close();
        }
    }
}
