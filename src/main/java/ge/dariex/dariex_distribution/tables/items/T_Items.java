/*
 * Shows item records from the local SQLite view as a list that can be filtered by name and
 * searched by code, barcode or name, and offers add, edit, delete, item card and detailed-data
 * actions from a long-press popup menu. onCreate reads intent extras that shape the query and
 * calls refresh. refresh builds a cursor through GetData and attaches the nested adapter; later
 * edits call requery to reload that cursor and update the row count. The adapter formats each row,
 * marks items that appear in an optional operation line list, and loads one stored image per row.
 * In selection mode a tap returns the chosen row id to the caller.
 */
package ge.dariex.dariex_distribution.tables.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_Items;
import ge.dariex.dariex_distribution.tools.dx_AH_anyDataViewer;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_search_helper;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class T_Items extends Activity {
    /**
     * Set only when the USE_GLOBAL_ItemsArrayList extra is true, and then it is the same list
     * object as dx_current._ItemsArrayList; otherwise it stays null and the adapter draws no
     * operation panels.
     */
    public ArrayList<Oper_ItemObj> _ItemsArrayList;
    /**
     * Row id from the last tap or long press. The popup handlers read this field rather than a
     * captured value, so the long press must store it before the menu is shown.
     */
    private long _id;
    private dx_search_helper search_helper;
    private ListView listView;
    ActionBar_AddSearch _actionBar;
    IconizedMenu _popup;
    private TextView lblCOUNT_LISTS;
    SQLite_Tools _SQLite_Tools;
    /**
     * A clause passed in through the "Filter" extra. GetData places it directly after the FROM
     * part, so it must be empty or begin with WHERE.
     */
    public String SQLCommandFilter="";
    boolean SELECTION_MODE;
    public boolean show_only_items_with_balances_sale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before anything else because refresh, called further down, builds
        // its query from them.
        SELECTION_MODE = getIntent().getBooleanExtra("SELECTION_MODE", false);
        SQLCommandFilter = getIntent().getStringExtra("Filter");
        // Normalised to an empty string so that GetData can compare with equals("") without a null
        // check.
        if (SQLCommandFilter==null) SQLCommandFilter="";
        boolean USE_GLOBAL_ItemsArrayList = getIntent().getBooleanExtra("USE_GLOBAL_ItemsArrayList", false);
        if (USE_GLOBAL_ItemsArrayList) _ItemsArrayList = dx_current._ItemsArrayList;
        show_only_items_with_balances_sale = getIntent().getBooleanExtra("show_only_items_with_balances_sale",false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_items);
        listView = (ListView) findViewById(R.id.lvList_tItems);
        search_helper = new dx_search_helper();
        search_helper.activity = this;
        search_helper.listview = listView;
        lblCOUNT_LISTS = (TextView) findViewById(R.id.lblCOUNT_LISTS);
        // This must run after listView and lblCOUNT_LISTS are looked up, because it sets the
        // adapter and writes the row count.
        refresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                _id = id;
                // Outside selection mode a tap only records the id, and no other action follows.
                if (SELECTION_MODE){
                    Intent output = new Intent();
                    // The id is sent back as a string under "ID" with RESULT_OK, and the activity
                    // then closes.
                    output.putExtra("ID", String.valueOf(_id));
                    setResult(RESULT_OK, output);
                    finish();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                _id = id;
                // The popup is built only once and stays anchored to the row view of the first
                // long press. Later long presses reuse it.
                if (_popup == null) {
                    // Initialization of popup menu:
                    _popup = new IconizedMenu(T_Items.this, view);
                    MenuInflater inflater = _popup.getMenuInflater();
                    inflater.inflate(R.menu.popup_menu_add_edit_delete, _popup.getMenu());

                    //adding extra items on popup menu
                    _popup.getMenu()
                            .add(0, R.id.pm_item_card, 0, getResources().getString(R.string.item_card))
                            .setIcon(R.drawable.ic_dx_debt_small);
                    _popup.getMenu()
                            .add(1, R.id.pm_search, 0, getResources().getString(R.string.search))
                            .setIcon(R.drawable.dx_search);
                    _popup.getMenu()
                            .add(2, R.id.pm_get_detailed_data, 0, getResources().getString(R.string.get_detailed_data))
                            .setIcon(R.drawable.empty);

                }
                // MenuItem OnClick Listener
                _popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.add_pmAddEditDelte:
                                AddNew();
                                break;
                            case R.id.edit_pmAddEditDelte:
                                Update(_id);
                                break;
                            case R.id.delete_pmAddEditDelte:
                                delete(_id);
                                break;
                            case R.id.pm_item_card:
                                item_card();
                                break;
                            case R.id.pm_search:
                                searchIt();
                                break;
                            case R.id.pm_get_detailed_data:
                                get_detailed_data(_id);
                                break;
                        }
                        // Returns false for every item, including unhandled ones.
                        return false;
                    }

                });
                _popup.show();// showing popup menu
                return true;
            }
        });




    }
    private void get_detailed_data(long _id) {
        dx_AH_anyDataViewer.Show(this,_id,"Items");
    }

    private void searchIt() {
        // Request code 106 is the one onActivityResult checks for.
        Intent i = new Intent("ge.dariex.dariex_distribution.alerts.dx_search");
        startActivityForResult(i,106);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 106:
                if (resultCode == RESULT_OK) {
                    boolean found=false;
                    // Only the field values "code", "barcode" and "name" are compared. With any
                    // other value no row matches and the not-found toast appears.
                    String SearchedField = data.getStringExtra("SearchedField");
                    String SearchedValue = data.getStringExtra("SearchedValue");
                    T_Items_Adapter adapter = (T_Items_Adapter) listView.getAdapter();
                    Cursor c = adapter.getCursor();
                    // Counts cursor rows from the start, so it matches the list position of the
                    // row being checked.
                    int position = 0;
                    if (c!=null)  {
                        if (c.moveToFirst()) {
                            do {
                                if (SearchedField.equals("code")) {
                                    String CurValue = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Code")),"").toString();
                                    // String.contains gives a case-sensitive substring match; for
                                    // example, a search for "12" finds the code "A123".
                                    if (CurValue.contains(SearchedValue)) found=true;
                                }
                                if (SearchedField.equals("barcode")) {
                                    String CurValue = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Barcode")),"").toString();
                                    if (CurValue.contains(SearchedValue)) found=true;
                                }
                                if (SearchedField.equals("name")) {
                                    String CurValue = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")),"").toString();
                                    if (CurValue.contains(SearchedValue)) found=true;
                                }
                                // The loop stops at the first match and scrolls the list to it. A
                                // later matching row is never reached.
                                if (found) {
                                    listView.setSelection(position);
                                    break;
                                } else found=false;
                                position++;
                            } while (c.moveToNext());
                        }
                        // The toast appears only when a cursor was present and no row matched.
                        if (!found) dxToast.show(this,getResources().getString(R.string.record_not_found));
                    }
                }
                break;
        }
    }



    private void item_card() {
        Intent intent = new Intent("ge.dariex.dariex_distribution.analytics.A_ItemCard");
        intent.putExtra("ID", String.valueOf(_id));
        startActivity(intent);
    }

    /**
     * Opens the item dialog for a new record. The OK listener reloads the list and the row count
     * once the dialog is confirmed.
     */
    public void AddNew() {
        dx_AH_Items dx_AH_Items = new dx_AH_Items(this);
        dx_AH_Items.Add("");
        dx_AH_Items.setOKClieckedEventListener(new dx_AH_Items.OnOKClickedEventListener() {
            public void onEvent() {
                requery();
            }
        });
    }
    public void Update(long _id) {
        dx_AH_Items dx_AH_Items = new dx_AH_Items(this);
        dx_AH_Items.Update(_id);
        dx_AH_Items.setOKClieckedEventListener(new dx_AH_Items.OnOKClickedEventListener() {
            public void onEvent() {
                requery();
            }
        });
    }
    public void delete(long id) {
        _id = id;
        final AlertDialogs alert = new AlertDialogs(this);
        // Asks for confirmation. The delete runs only when the dialog result is 1.
        alert.MessageEx(this.getBaseContext().getResources().getString(R.string.Delete_record), this.getBaseContext().getResources().getString(R.string.Are_you_sure));
        alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
            public void onEvent() {
                if (alert.Dialogresult == 1) {
                    dx_AH_Items dx_AH_Items = new dx_AH_Items(T_Items.this);
                    // The list is reloaded only when Delete reports success.
                    if (dx_AH_Items.Delete(_id)) requery();
                }
            }
        });
    }

    /**
     * Re-runs the query behind the adapter's current cursor, so a name filter that is already
     * active stays in place, and then refreshes the count label.
     */
    public void requery() {
        SimpleCursorAdapter sca = (SimpleCursorAdapter) listView.getAdapter();
        Cursor c = sca.getCursor();
        c.requery();
        CalcSums();
    }

    /**
     * Combines the intent filter, the given clause and the balance flag into one SELECT. For
     * example, filter "WHERE Group = 5" and clause "WHERE [Name] LIKE '%ab%'" give "WHERE Group =
     * 5 AND ( [Name] LIKE '%ab%')", because WHERE in the clause becomes " AND (" and a ")" is
     * appended.
     */
    public Cursor GetData(String WHERE_Clause) {
        // The helper is opened on first use and reused for every later query. onDestroy closes it.
        if (_SQLite_Tools == null) { _SQLite_Tools = new SQLite_Tools(this); _SQLite_Tools.open(); }
        String ORDER_BY_Clause = " ORDER BY Name ";
        String CombinedFilterSQLCommand;
        if (SQLCommandFilter.equals(""))
            CombinedFilterSQLCommand = WHERE_Clause;
        else {
            if (WHERE_Clause.equals("")) CombinedFilterSQLCommand =SQLCommandFilter;
            else CombinedFilterSQLCommand = SQLCommandFilter.concat(WHERE_Clause.replace("WHERE"," AND ("))
                .concat(")");
        }
        // When the flag is set, rows whose Quantity is 0 are excluded.
        if (show_only_items_with_balances_sale){
            if (CombinedFilterSQLCommand =="")
                CombinedFilterSQLCommand = "WHERE Quantity != 0";
            else
                CombinedFilterSQLCommand = CombinedFilterSQLCommand.concat(" AND Quantity != 0");
        }
            // "Sales price" is aliased to Sales_price so that the adapter's column list and
            // bindView can look it up by that name. Rows are always ordered by Name.
            String SQLCommand = "SELECT _id, _id_DX, Name, Code, Barcode, [Sales price] AS Sales_price, Unit, Quantity FROM v_ItemsEx "
                .concat(CombinedFilterSQLCommand)
                .concat(ORDER_BY_Clause);
        Cursor c =  _SQLite_Tools.db().rawQuery(SQLCommand, null);
        return c;
    }

    public void refresh() {
        // An empty clause means only the intent filter and the balance flag restrict the rows.
        Cursor c = GetData("");
        if (c!=null) {
            T_Items_Adapter sca = new T_Items_Adapter(this, R.layout.t_items_item, c,
                    new String[]{"Name", "Code", "Sales_price", "Unit","Quantity"},
                    new int[]{R.id.tvName_tItemsItem, R.id.tvCode_tItemsItem, R.id.tvSalesPrice_tItemsItem, R.id.tvUnit_tItemsItem,R.id.tvBalance_tItemsItem});
            // The adapter gets its own reference to the operation lines it marks in bindView.
            sca._ItemsArrayList = _ItemsArrayList; // Set data for custom Cursor Adapter
            listView.setAdapter(sca);
            CalcSums();
            listView.setTextFilterEnabled(true);
            // Each text-filter change runs a new query built from the intent filter plus a name
            // match, using the same path as GetData.
            sca.setFilterQueryProvider(new FilterQueryProvider() {

                public Cursor runQuery(CharSequence constraint) {
                    // quotes are doubled so the typed text stays inside the SQL literal
                    String partialValue = constraint.toString().replace("'", "''");
                    // For example, typing O'Neil produces [Name] LIKE '%O''Neil%'.
                    String WHERE_Clause = "WHERE [Name] LIKE '%" + partialValue + "%'";
                    Cursor c = GetData(WHERE_Clause);
                    if (c != null) c.moveToFirst();
                    return c;
                }
            });
        }
    }
    /**
     * Shows the cursor's row count. If no adapter is attached, the exception is swallowed and the
     * label keeps its previous text.
     */
    private void CalcSums() {
        try {
            T_Items_Adapter adapter = (T_Items_Adapter) listView.getAdapter();
            Cursor c = adapter.getCursor();
            lblCOUNT_LISTS.setText(String.valueOf(c.getCount()));
        } catch (Exception e) {
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_add_search, menu);
        search_helper.onCreateMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar wrapper is created from the first selected item and kept until onStop
        // clears it.
        if (_actionBar == null) _actionBar = new ActionBar_AddSearch(item);
        _actionBar.action();
        switch (item.getItemId()) {
            case R.id.add_abAddSearch:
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
        if (_actionBar != null) _actionBar = null;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper that GetData opened.
        _SQLite_Tools.close();
    }

    /**
     * Binds cursor rows to item views and adds formatted amounts, operation details and the item
     * image on top of the plain column binding.
     */
    public class T_Items_Adapter extends SimpleCursorAdapter {
        private int _layout;
        private final LayoutInflater inflater;
        public ArrayList<Oper_ItemObj> _ItemsArrayList;

        public T_Items_Adapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            _layout = layout;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each new row view is inflated from the layout given to the constructor, without a
            // parent.
            return inflater.inflate(_layout, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The base class fills the five mapped text views first. The balance and price views
            // are then overwritten with formatted amounts.
            super.bindView(view, context, cursor);
            TextView txtBalance = (TextView) view.findViewById(R.id.tvBalance_tItemsItem);
            TextView txtSalesPrice = (TextView) view.findViewById(R.id.tvSalesPrice_tItemsItem);
            // A zero quantity uses the blue_0900 colour and any other value uses blue_0500. The
            // price below follows the same rule with the green colours.
            Double d = (Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Quantity")), 0);
            txtBalance.setText(dx_tools.getFormatedAmountStr(d));
            if (d==0) txtBalance.setTextColor(context.getResources().getColor(R.color.blue_0900)); else txtBalance.setTextColor(context.getResources().getColor(R.color.blue_0500));
            d = (Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Sales_price")), 0);
            txtSalesPrice.setText(dx_tools.getFormatedAmountStr(d));
            if (d==0) txtSalesPrice.setTextColor(context.getResources().getColor(R.color.green_0900)); else txtSalesPrice.setTextColor(context.getResources().getColor(R.color.green_0500));

            String _id_DX = cursor.getString(dx_tools.getColumnIndex(cursor,"_id_DX"));
            ImageView _Image = ((ImageView)view.findViewById(R.id.Image_ItemsItem));
            RelativeLayout rl_image_item = ((RelativeLayout) view.findViewById(R.id.rl_image_item));
            // The operation panel is hidden first because row views are reused. It becomes visible
            // again only when this row matches an operation line.
            LinearLayout ll_operation_tItemsItem = (LinearLayout)view.findViewById(R.id.ll_operation_tItemsItem); ll_operation_tItemsItem.setVisibility(View.GONE);
            if (_ItemsArrayList!=null ){
                String _id   = cursor.getString(dx_tools.getColumnIndex(cursor,"_id"));
                for ( Oper_ItemObj io : _ItemsArrayList ){
                    // Compares the line's item id as text with the row's _id, so 42 matches "42".
                    // If several lines match, the last one's values stay on screen.
                    if (String.valueOf(io._id_Items).equals(_id)) {
                        ll_operation_tItemsItem.setVisibility(View.VISIBLE);
                        TextView txtOperationQuantity_tItemsItem = (TextView)view.findViewById(R.id.txtOperationQuantity_tItemsItem);
                        txtOperationQuantity_tItemsItem.setText(dx_tools.getFormatedAmountStr(io.Quantity));
                        TextView txtOperationUnit_tItemsItem = (TextView)view.findViewById(R.id.txtOperationUnit_tItemsItem);
                        txtOperationUnit_tItemsItem.setText(String.valueOf(io.Unit));
                        TextView txtOperationUnitPrice_tItemsItem = (TextView)view.findViewById(R.id.txtOperationUnitPrice_tItemsItem);
                        txtOperationUnitPrice_tItemsItem.setText(dx_tools.getFormatedAmountStr(io.Unit_Price));
                        TextView txtOperationAmount_tItemsItem = (TextView)view.findViewById(R.id.txtOperationAmount_tItemsItem);
                        txtOperationAmount_tItemsItem.setText(dx_tools.getFormatedAmountStr(io.Line_Total));
                    }
                }
            }

            // Looks up the row's image by _id_DX in the Images table for table name 'Items'. A
            // helper is opened and closed on every bind.
            SQLite_Tools _SQLite_Tools = new SQLite_Tools(context);
            _SQLite_Tools.open();
            String SQLCommand = String.format( "SELECT [image] FROM [Images]" +
                    " WHERE [Table name] = 'Items' AND [Record ID]  = %1$s LIMIT 1 ", _id_DX);
            Cursor c =  _SQLite_Tools.db().rawQuery(SQLCommand, null);
            byte[]  output;
            if (c!=null) {
                // With no stored image the image container is hidden, so a reused view does not
                // show another item's picture.
                if (c.getCount()!=0 ){
                    InputStream is;
                    // LIMIT 1 in the query means this loop runs at most once.
                    while (c.moveToNext() ){
                        //get bytes from cursor and convert them to image/photo
                        output = c.getBlob(0);
                        is = new ByteArrayInputStream(output);
                        Bitmap theImage = BitmapFactory.decodeByteArray(output, 0, output.length);
                        rl_image_item.setVisibility(View.VISIBLE);
                        _Image.setImageBitmap(theImage); // bitmap set to image container
                    }
                } else rl_image_item.setVisibility(View.GONE);
            }
            // The cursor and the per-bind helper are closed before the method returns.
            c.close();
            _SQLite_Tools.close();
        }

    }



}
