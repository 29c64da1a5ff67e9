/*
 * Lists incoming or outgoing payment records from the v_Payments view, chosen by the
 * "OperationsType" intent extra, and shows their total amount and row count. The embedded filter
 * fragment's refresh event drives refresh(), which builds the SQL and installs a new adapter.
 * requery() instead re-runs the existing cursor after an add, edit, delete or sync, and both paths
 * end in CalcSums(). A long press stores the row id in _id and opens a popup whose actions add,
 * edit, delete, sync one or all unsynchronized rows, or show detailed data. Synchronized rows are
 * deleted through synchronization first, while unsynchronized ones are deleted locally only.
 */
package ge.dariex.dariex_distribution.tables.operations;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.J_Cash_Ins_Adapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete_Actions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_AH_CashIns;
import ge.dariex.dariex_distribution.tools.dx_AH_anyDataViewer;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class J_CASH_INS extends Activity {

    /**
     * Static, so every instance of this activity shares the value set by the most recent onCreate;
     * it filters the query and is passed on to the payment screen.
     */
    public static int OperationType;
    /**
     * Opened lazily by the first refresh() and closed in onDestroy(); requery() reuses the cursor
     * built on it.
     */
    SQLite_Tools _SQLite_Tools;
    private ListView listView;
    private Fr_filter filterFragment;

    private TextView lblCOUNT_LISTS;
    private TextView View_Sum;
    /**
     * Only the synchronized-flag lookup reads this name; the UPDATE statements and
     * get_detailed_data spell the table out themselves.
     */
    private static final String _table="Payments";
    /**
     * Key handed to SynchronizationHelper; the delete path appends ".DELETE", giving for example
     * "CASH_OUT.DELETE" for outgoing payments.
     */
    private String OPERATION_NAME;
    /**
     * Id of the last tapped or long-pressed row; popup actions read it when clicked, not when the
     * popup opened.
     */
    private long _id;

    ActionBar_AddSearch _actionBar;
    PopupMenu_AddEditDelete _popupMenu;
    PopupMenu_AddEditDelete_Actions _popupMenuActon;
    IconizedMenu _popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j_cash_ins);

        // Without the extra the screen behaves as a cash-in journal.
        OperationType = getIntent().getIntExtra("OperationsType",dxEnums.OperationsTypeENUM.PaymentIn.getValue());
        if(OperationType == dxEnums.OperationsTypeENUM.PaymentIn.getValue()){
            setTitle(R.string.cash_in);
            OPERATION_NAME = "CASH_IN";
        } else if(OperationType == dxEnums.OperationsTypeENUM.PaymentOut.getValue()){
            OPERATION_NAME = "CASH_OUT";
            setTitle(R.string.cash_out);
        }else{
            OPERATION_NAME = "CASH_IN";
            setTitle(R.string.cash_in);
        }

        // The layout must contain this fragment, because the listener registration below
        // dereferences it at once.
        filterFragment = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_payment_filter);

        listView = (ListView) findViewById(R.id.lvList_jcash_ins);
        View_Sum = (TextView) findViewById(R.id.txtSum_OperItem);
        lblCOUNT_LISTS = (TextView) findViewById(R.id.lblCOUNT_LISTS);
        
        // onCreate never calls refresh() itself, so the list stays empty until the fragment raises
        // its refresh event.
        filterFragment.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
            @Override
            public void onEvent() {
                refresh();
            }
        });

        // A plain tap only records the id; all actions come from the long-press popup.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                _id = id;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                _id = id;

                // The menu is built once and reused, so the extra sync and detail items are
                // appended only once; it stays anchored to the view of the first long-pressed row.
                if(_popup == null){
                    _popup = new IconizedMenu(J_CASH_INS.this, view);
                    _popup.getMenuInflater().inflate(R.menu.popup_menu_add_edit_delete, _popup.getMenu());
                    _popup.getMenu().add(Menu.NONE, R.id.pm_sync_all, Menu.NONE, getResources().getString(R.string.sync_all)).setIcon(R.drawable.sync);
                    _popup.getMenu().add(Menu.NONE, R.id.pm_sync_selected, Menu.NONE, getResources().getString(R.string.sync_selected)).setIcon(R.drawable.sync_selected);
                    _popup.getMenu().add(Menu.NONE, R.id.pm_get_detailed_data, Menu.NONE, getResources().getString(R.string.get_detailed_data)).setIcon(R.drawable.empty);
                }
                
                // The listener is replaced on every long press, but it reads the field _id at
                // click time.
                _popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.add_pmAddEditDelte:
                                addNew();
                                break;
                            case R.id.edit_pmAddEditDelte:
                                // Action 1 with the row ID opens the payment screen in edit mode;
                                // request code 1 makes onActivityResult requery on RESULT_OK.
                                Intent editIntent = new Intent("ge.dariex.dariex_distribution.operations.payments.O_PAYMENT");

                                editIntent.putExtra("OperationsType", OperationType);
                                editIntent.putExtra("Action", 1);
                                editIntent.putExtra("ID", _id);
                                editIntent.putExtra("Action_called_from_journal", true);

                                startActivityForResult(editIntent, 1);
                                break;
                            case R.id.delete_pmAddEditDelte:
                                //ჯერ უნდა ჩაკითხო ამოსაშლელი ობიექტი სინქრონიზებულია თუ არა
                                //თუ სინქრონიზებულია, წაშლა სინქრონიზაციით ხდება
                                //თუ სინქრონიზებული არაა, საჭიროა local მხარეს წავშალო
                                final AlertDialogs alert = new AlertDialogs(J_CASH_INS.this);
                                alert.MessageEx (getBaseContext().getResources().getString(R.string.Delete_record),getBaseContext().getResources().getString(R.string.Are_you_sure));
                                //საჭიროა event-ზე ჩახმობა
                                alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
                                    @Override
                                    public void onEvent() {

                                        // Nothing happens unless the dialog reports 1; any other
                                        // result leaves the row untouched.
                                        if(alert.Dialogresult == 1){
                                            // The filter is formatted straight from the numeric
                                            // id, e.g. "[_id] = 42".
                                            boolean syncronized = (boolean) dx_tools.getValue(J_CASH_INS.this, _table, "synchronized", String.format("[_id] = %1$s", _id), boolean.class);

                                            if(syncronized){
                                                // თუ ობიექტი სინქრონიზებულია:
                                                // markAsIntentDeleted;

                                                final String markAsIntentDeleteSQL = String.format("UPDATE [Payments] SET [intent_delete] = 1 WHERE _id = %1$s", _id);
                                                // The intent_delete mark is written before the
                                                // remote delete starts, so it remains on the row
                                                // when synchronization reports an error.
                                                dx_tools.ExecuteSQLEx(J_CASH_INS.this, markAsIntentDeleteSQL);

                                                // Copied into a final local because _id can change
                                                // with another long press before the task completes.
                                                final long deleteId = _id;
                                                final SynchronizationHelper task = new SynchronizationHelper(J_CASH_INS.this, OPERATION_NAME + ".DELETE", String.valueOf(deleteId));
                                                task.execute();
                                                task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                                                    @Override
                                                    public void onEvent() {
                                                        //ლოკალურად ვშლი მხოლოდ შეცდომის გარეშე სინქრონიზაციის შემდეგ
                                                        if (!task.isError) {
                                                            delete(deleteId);
                                                        }
                                                    }
                                                });

                                            } else{
                                                //თუ ობიექტი ლოკალურ ბაზაშია, შევასრულო ლოკალურად წაშლა
                                                delete(_id);

                                            }
                                        }
                                    }
                                });
                                break;

                            // Syncs only the row whose id was recorded last.
                            case R.id.pm_sync_selected:
                                // Captured for the same reason as deleteId: the completion
                                // listener must clear the flag on the row that was sent.
                                final long syncId = _id;
                                final SynchronizationHelper task = new SynchronizationHelper(J_CASH_INS.this, OPERATION_NAME, String.valueOf(syncId));
                                task.execute();

                                // The listener is attached after execute(); unlike the delete
                                // path, it does not test task.isError before clearing
                                // intent_update.
                                task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                                    @Override
                                    public void onEvent() {
                                        // ამოიღება ნიშანი, სინქრონიზებულია თუ არა
                                        dx_tools.ExecuteSQLEx(J_CASH_INS.this, String.format("UPDATE [Payments] SET [intent_update] = 0 WHERE _id = %1$s", syncId));
                                        requery();
                                    }
                                });
                                break;
                            case R.id.pm_sync_all:
                                syncAll();
                                break;
                            case R.id.pm_get_detailed_data:
                                get_detailed_data(_id);
                                break;
                            default:
                                break;
                        }
                        // Returning false reports the click as not consumed to IconizedMenu.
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
    // Add and edit both use request code 1, so either returning RESULT_OK re-runs the current
    // query.
    if (requestCode==1) {
            if (resultCode==Activity.RESULT_OK) {
                requery();
            }
        }
    }

    /**
     * Action 0 with no ID opens the payment screen for a new record of the current operation type.
     */
    public void addNew() {
        Intent intent = new Intent("ge.dariex.dariex_distribution.operations.payments.O_PAYMENT");
        intent.putExtra("OperationsType", OperationType);
        intent.putExtra("Action", 0);
        intent.putExtra("Action_called_from_journal",true);

        startActivityForResult(intent, 1);
    }

    /**
     * The parameter shadows the field, so callers choose which id is removed; the list is
     * requeried only when dx_AH_CashIns.Delete reports success.
     */
    public void delete(long _id) {
        dx_AH_CashIns CI = new dx_AH_CashIns(this);
        if (CI.Delete( _id))
            requery();
    }

    private void get_detailed_data(final long _id) {
        dx_AH_anyDataViewer.Show(this, _id, "Payments");
    }
    
    /**
     * Re-runs the existing cursor without rebuilding SQL or the adapter, so the current filter is
     * kept; it does nothing until refresh() has installed an adapter.
     */
    public void requery() {

        if (listView==null) {
            listView = (ListView) findViewById(R.id.lvList_jcash_ins);
        }

        if (listView != null) {
            SimpleCursorAdapter adapter = (SimpleCursorAdapter) listView.getAdapter();
            if (adapter != null) {
                Cursor cursor = adapter.getCursor();
                if (cursor != null) {
                    cursor.requery();
                    CalcSums();
                }
            }
        }
    }

    /**
     * Rebuilds the query from the current filter and replaces the adapter, so it must run whenever
     * the date range or status changes.
     */
    public void refresh() {

        if (_SQLite_Tools == null) {
            _SQLite_Tools = new SQLite_Tools(this);
            _SQLite_Tools.open();
        }

        // The space-containing column is aliased to Actual_Address so the adapter can bind it by
        // name.
        String SQLCommand = "SELECT _id, Organization, [Actual Address] AS Actual_Address, Date, Amount, synchronized, intent_delete, intent_update FROM v_Payments";
        // Values are formatted into the SQL text, giving e.g. " WHERE ( Operation  = 3) AND ( Date
        // BETWEEN '<from>' AND '<to>')", with the dates compared as the strings the fragment
        // holds.
        SQLCommand = SQLCommand + (String.format(" WHERE ( Operation  = %1$s)", OperationType)); //Вид документа
        SQLCommand = SQLCommand + (String.format(" AND ( Date BETWEEN '%1$s' AND '%2$s')", filterFragment.DateFrom, filterFragment.DateTo));

        // Status 1 keeps synchronized rows, 2 keeps the rest, and any other value adds no status
        // clause; IFNULL makes a null flag count as unsynchronized.
        switch (filterFragment.Status) {
            case 1:
                SQLCommand = SQLCommand + " AND ( IFNULL(synchronized,0) = 1) ";//გავიტანე სინქრონული
                break;
            case 2:
                SQLCommand = SQLCommand + " AND ( IFNULL(synchronized,0) = 0) ";//გავიტანე არა სინქრონული
                break;
        }
        String ORDERBY_Clause=" ORDER BY Date";
        SQLCommand=SQLCommand + ORDERBY_Clause;

        // No bind arguments are used because every value is already formatted into SQLCommand.
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null) {
            // Hands the cursor's lifecycle to the activity, which is what lets requery() later
            // re-run it.
            startManagingCursor(c);

            // The four source columns map in order to the four item views; Amount is bound as the
            // adapter formats it.
            J_Cash_Ins_Adapter adapter = new J_Cash_Ins_Adapter(this,
                    R.layout.j_cash_ins_item, c,
                    new String[]{"Organization","Amount", "Actual_Address", "Date"},
                    new int[]{R.id.tvOrganizationName_jordersItem,
                            R.id.tvTotalAmount_jordersItem,
                            R.id.tvOrganization_addresses_jordersItem,
                            R.id.tvdate_time_jpaymentsItem});
            listView.setAdapter(adapter);
            CalcSums();
        }
    }

    /**
     * Starts one sync task per unsynchronized row in the current cursor; rows already synchronized
     * are skipped.
     */
    private void syncAll() {

        try {

            // The indicator is hidden again right after the loop starts the tasks; task completion
            // is handled only by the listeners.
            setProgressBarIndeterminateVisibility(true);

            // Throws before any task starts if refresh() has not yet set an adapter; the catch
            // below swallows it.
            final J_Cash_Ins_Adapter adapter = (J_Cash_Ins_Adapter) listView.getAdapter();
            final Cursor c = adapter.getCursor(); //For Select

            int ci_id = dx_tools.getColumnIndex(c, "_id");
            if(c.moveToFirst()){
                do{
                    final boolean _syncronized_ = dx_tools.getBoolean(c, "synchronized");
                    if(!_syncronized_){

                        // id-ს ვინახავ, რადგან კურსორი შემდეგ ჩანაწერზე გადავა
                        final long rowId = c.getLong(ci_id);
                        // Each row's completion listener clears its own intent_update flag and
                        // requeries the list.
                        final SynchronizationHelper task = new SynchronizationHelper(J_CASH_INS.this, OPERATION_NAME, String.valueOf(rowId));
                        task.execute();

                        task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                            @Override
                            public void onEvent() {
                                // ამოიღება ნიშანი, სინქრონიზებულია თუ არა
                                dx_tools.ExecuteSQLEx(J_CASH_INS.this, String.format("UPDATE [Payments] SET [intent_update] = 0 WHERE _id = %1$s", rowId));
                                requery();
                            }
                        });
                    }
                }while (c.moveToNext());
            }


        } catch (Exception e ) {

        }

        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Recomputes the footer from the adapter's cursor; e.g. amounts "10.5", null and "4" give 14.5
     * with a count of 3.
     */
    private void CalcSums() {
        try {

            final J_Cash_Ins_Adapter adapter = (J_Cash_Ins_Adapter) listView.getAdapter();
            final Cursor c = adapter.getCursor(); //For Select

            double sum_Total_price=0;
            final int ci_Total_price = dx_tools.getColumnIndex(c, "Amount");

            if(c.moveToFirst()) {
                do{
                    // Amount is read as text and parsed; a null value counts as zero, while a
                    // non-numeric value throws and both labels keep their previous text.
                    if (!c.isNull(ci_Total_price))
                        sum_Total_price += Double.parseDouble(c.getString(ci_Total_price));
                }while (c.moveToNext());
            }

            // The sum is formatted by dx_tools before display.
            View_Sum.setText(dx_tools.getFormatedAmountStr(sum_Total_price));
            // getCount includes rows whose Amount is null, so the count can exceed the number of
            // summed values.
            lblCOUNT_LISTS.setText(String.valueOf(c.getCount()));

        } catch (Exception e ) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_add_search, menu);
        return true;
    }
    /**
     * A new ActionBar_AddSearch is created per selection, and the result of action() is read from
     * the static ActionBar_Responses._AddSearch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        _actionBar = new ActionBar_AddSearch(item);

        _actionBar.action();
        int responseCode = ActionBar_Responses._AddSearch;

        // 1 adds a record, 2 shows the item's title in a toast, and other codes do nothing; the
        // method returns true in every case.
        switch (responseCode) {
            case 1:
                addNew();
                break;
            case 2:
                Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the helper references are dropped here; _popup is kept, so the built menu survives a
     * stop and restart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if(_popupMenu != null){
            _popupMenu = null;
        }
        if(_popupMenuActon != null){
            _popupMenuActon = null;
        }
        if(_actionBar != null){
            _actionBar = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity closed before any refresh() opened the database.
        if (_SQLite_Tools != null) {
            _SQLite_Tools.close();
        }
    }
}
