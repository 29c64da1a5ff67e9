/*
 * Lists detail rows (Name, Total price, Code, Quantity, Unit) from a query limited to the filter
 * fragment's date range and shows the sum of their total prices. onCreate only wires up views and
 * listeners. refresh runs on the filter's refresh event or when a request-code-1 result returns
 * OK: it opens the database on first use, formats the SQL template with the filter dates and binds
 * the cursor to the list adapter. CalcSums then rewinds that same adapter cursor and sums one
 * column. The database is closed in onDestroy.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_SaleQuote_DetailsEx_Adapter;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.settings.S_Permissions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class A_SaleQuote_DetailsEx extends Activity {

    // ***** E N T I T I E S *****
    IconizedMenu _popup;

    // ***** Filtres *****
    private Fr_filter Fr_filter;

    // ***** View *****
    private ListView listView;
    /**
     * Gets the formatted total from CalcSums and keeps its earlier text if summing fails.
     */
    private TextView View_Sum;
    private TextView View_SumUnpaid;
    ActionBar_AddSearch _actionBar;
    /**
     * Null until the first refresh opens it, reused afterwards, and closed in onDestroy.
     */
    SQLite_Tools _SQLite_Tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //------------------------------------- Progress BAR
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The progress window feature has to be requested before setContentView adds content.
        setContentView(R.layout.an_sale_quote_details_ex);

        // ----------- Filter  -----------
        Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_filter);
        // ----------- List view ---------
        listView = (ListView) findViewById(R.id.lvList_an_sale_quote_details_ex);
        View_Sum = (TextView) findViewById(R.id.txtSum_OperItem);
        View_SumUnpaid = (TextView) findViewById(R.id.txtSumUnpaid_OperItem_sale);

        // ---- Progress bar  ----------
        setProgressBarIndeterminateVisibility(false);


        //-----------  Filter events  ----------------
        Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
            public void onEvent() {
                // Fr_filter resolves to the field here, not to its same-named class. The sync
                // spinner is hidden, then the list is reloaded.
                Fr_filter.setSyncSpinnerVisible(false);
                refresh();
            }
        });


        //-------------- List view selected ------------
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                                            }
                                        }
        );

        //-------------- List view Long click ------------
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                @Override
                                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                                                    // Returning true consumes the long press, so the
                                                    // list does nothing further with it.
                                                    return true;
                                                }
                                            }
        );

    }  // END onCreate()

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK triggers a reload.
        if (requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                refresh();
            }
        }
    }

    // **********************************
    // ***       P R O C E D U R E S       ***
    // **********************************

    //------------ Refresh --------------
    public void refresh()
    {
        // --- Открытие БД  ---


        if (_SQLite_Tools == null) {
            // Opened only once, on the first refresh.
            _SQLite_Tools   = new SQLite_Tools(this);
            _SQLite_Tools.open();
        }

        setProgressBarIndeterminateVisibility(true);

        // ----------   Sale quote details -----------------
        String SQLCommand = getResources().getString(R.string.sql_Sale_Quote_DetailsEx);
        // The two placeholders in the SQL template are filled, in order, with the filter's start
        // and end dates. rawQuery gets no separate arguments.
        SQLCommand = String.format(SQLCommand, Fr_filter.DateFrom, Fr_filter.DateTo);

        // --------------- Выполнить запрос ----------------
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null)
        {
            // The activity now manages the cursor's lifecycle along with its own.
            startManagingCursor(c);

            // The five column names map by position to the five item views. "Total price" contains
            // a space, and CalcSums looks the column up by that exact name.
            AN_SaleQuote_DetailsEx_Adapter sca = new AN_SaleQuote_DetailsEx_Adapter( this,
                    R.layout.an_sale_quote_details_ex_item, c,
                    new String[] { "Name",   "Total price",  "Code",   "Quantity", "Unit" },
                    new int[]    { R.id.tvItemName_a_sale_quote_details_ex_Item,
                            R.id.tvTotalAmount_a_sale_quote_details_ex_Item,
                            R.id.tvItemCode_a_sale_quote_details_ex_Item,
                            R.id.tvQuantity_a_sale_quote_details_ex_Item,
                            R.id.tvUnit_a_sale_quote_details_ex_Item
                    }
            );
            // The adapter has to be in place before CalcSums, which reads the cursor back through
            // listView.getAdapter().
            listView.setAdapter(sca);


            // --- Подсчет сумм
            CalcSums();
        }
        setProgressBarIndeterminateVisibility(false);

    }


    // ----------- Section prices  --------------
    private void CalcSums()
    {
        // Starts at 0, so an empty result still displays a formatted zero.
        double sum_Total_price = 0;

        // A null or non-numeric total makes parseDouble throw. Any exception here is swallowed and
        // leaves View_Sum unchanged.
        try
        {
            AN_SaleQuote_DetailsEx_Adapter adapter = (AN_SaleQuote_DetailsEx_Adapter) listView.getAdapter();
            // setAdapter has already moved the cursor to the first row, so the loop starts over.
            Cursor c = adapter.getCursor();
            // Positioning before the first row lets moveToNext land on row 0 first. With no rows
            // the loop never runs and the sum stays 0.
            c.moveToPosition(-1);

            // ----*****--- Обойти всю коллекцию  ----
            int ci_Total_price   =  dx_tools.getColumnIndex(c,"Total price");
            // -- Looping
            while (c.moveToNext()) {

                // ----- Plus --
                sum_Total_price = sum_Total_price + Double.parseDouble(c.getString(ci_Total_price));
            }

            // --- Set sum
            View_Sum.setText(dx_tools.getFormatedAmountStr(sum_Total_price));


        }
        catch (Exception e)
        {

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // ---- Init -----
        if (_actionBar == null) {
            // Built from the first selected item and reused until onStop clears it.
            _actionBar = new ActionBar_AddSearch(item);
        }

        // action() runs first; the switch then reads the shared static
        // ActionBar_Responses._AddSearch.
        _actionBar.action();

        // -------------
        switch (ActionBar_Responses._AddSearch)
        {
            case 1:
                // -- Если установлен признак возможности
                if (S_Permissions.Items_AddingAllowed)
                {
                }
                break;

            case 2:
                // Response 2 shows a short toast with the selected item's title.
                Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }

        // Every item is reported as handled.
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Очистить комбайн
        if (_actionBar != null) {
            // Cleared on stop, so the next menu selection builds a new helper.
            _actionBar = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // --- Кытие БД  ---
        if (_SQLite_Tools != null) {
            // Closes the database only if refresh opened it.
            _SQLite_Tools.close();
        }
    }

}
