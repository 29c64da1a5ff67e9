/*
 * Lists each organization's Total_price from a query limited to the filter fragment's date range,
 * draws the same rows as a pie chart and shows their sum below. onCreate only wires up views and
 * listeners. Data arrives through refresh, which runs when the filter fragment raises its refresh
 * event or when a request-code-1 result returns OK. refresh binds the query cursor to a list
 * adapter, then setChartData and CalcSums each walk that same cursor back through
 * listView.getAdapter(). Names is filled in cursor order so a tapped slice maps back to its
 * organization, and the database opened on the first refresh is closed in onDestroy.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.AnimationEasing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_SaleQuote_ByOrganizations_Adapter;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.settings.S_Permissions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.ArrayList;

/**
 * Acts as its own chart listener, so slice taps reach onValueSelected and onNothingSelected below.
 */
public class A_SaleQuote_By_Organizations extends Activity implements OnChartValueSelectedListener {

    // ***** E N T I T I E S *****
    IconizedMenu _popup;


    // ***** Filtres *****
    private Fr_filter Fr_filter;

    // ***** View *****
    private ListView listView;
    /**
     * Receives the formatted grand total from CalcSums and keeps its earlier text if the sum
     * fails.
     */
    private TextView View_Sum;
    ActionBar_AddSearch _actionBar;
    private PieChart mChart;
    /**
     * Stays null until the first refresh creates and opens it, is reused by every later refresh,
     * and is closed in onDestroy.
     */
    SQLite_Tools _SQLite_Tools;

    /**
     * The regular font is kept in a field because setChartData applies it to the slice value
     * labels on every rebuild.
     */
    private Typeface tf;

    /**
     * Index i holds the name of cursor row i, which is also the x-index of slice i, so the list
     * must be refilled together with the chart data.
     */
    private ArrayList<String> Names = new ArrayList<>();  // Organization names, shown when a slice is selected

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //------------------------------------- Progress BAR  ---------------------------
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // requestWindowFeature has to come before setContentView, because Android refuses window
        // features once content has been added.
        setContentView(R.layout.an_sale_quote_by_organizations);

        // ----------- Filter  -----------
        Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_filter_an_sale_quote_by_organizations);
        // ----------- List view ---------
        listView = (ListView) findViewById(R.id.lvList_an_sale_quote_by_organizations);
        View_Sum = (TextView) findViewById(R.id.txtSum_OperItem);

        // ----------  Chart ---------------
        mChart = (PieChart) findViewById(R.id.chart1);
        // With percent values on, each slice is labelled with its share of the total, e.g. rows of
        // 30 and 70 show as 30% and 70%.
        mChart.setUsePercentValues(true);

        tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        // The light font is used only for the center text; the regular one in tf goes to the slice
        // labels.
        mChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf"));

        mChart.setDescription("");
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setCenterText("შეკვეთის თანხები");

        Legend l = mChart.getLegend();
        // With the legend hidden, organization names reach the user only through the list and the
        // toast shown when a slice is selected.
        l.setEnabled(false);

        // Empty no-data texts leave the chart area blank until refresh supplies data.
        mChart.setNoDataText("");
        mChart.setNoDataTextDescription("");

        // ---- Progress bar  ----------
        setProgressBarIndeterminateVisibility(false);


        // ------ Filter events  ----------------
        Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
            public void onEvent() {
                // Here Fr_filter resolves to the field, not to the class of the same name. The
                // sync spinner is hidden before the list and chart are rebuilt.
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

                                                    // Returning true marks the long press as consumed,
                                                    // so the list does nothing further with it.
                                                    return true;
                                                }
                                            }
        );

    }  // END onCreate()

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reloads. Any other result leaves the current list and
        // chart as they are.
        if (requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                refresh();
            }
        }
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h)
    {
        // A null entry carries no slice, so the method returns before indexing Names.
        if (e == null) return;

        // The highlight's x-index is the cursor position that setChartData gave the entry, so it
        // indexes Names directly. e.getVal() is the raw amount, not the drawn percentage, e.g.
        // 70.0 for the 70% slice of a 100 total.
        dxToast.show(getBaseContext(), "დასახელება:" + Names.get(h.getXIndex() ) + "\n თანხა: " + e.getVal());
    }

    @Override
    public void onNothingSelected()
    {

    }

    // **********************************
    // ***       P R O C E D U R E S       ***
    // **********************************

    //------------ Refresh --------------
    public void refresh()
    {
        // --- Открытие БД  ---


        if (_SQLite_Tools == null) {
            // Created and opened only once, on the first refresh, and kept for the activity's
            // lifetime.
            _SQLite_Tools   = new SQLite_Tools(this);
            _SQLite_Tools.open();
        }

        // The spinner is shown for the query and hidden again at the end, whether or not a cursor
        // came back.
        setProgressBarIndeterminateVisibility(true);

        // ----------   Sale quote by organizations -----------------
        String SQLCommand = getResources().getString(R.string.sql_Sale_Quote_by_Organization);
        // The string resource is a format template whose two placeholders are filled, in order,
        // with the filter's start and end dates. rawQuery then gets the finished SQL text and no
        // separate arguments.
        SQLCommand = String.format(SQLCommand, Fr_filter.DateFrom, Fr_filter.DateTo);

        // --------------- Выполнить запрос ----------------
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null)
        {
            // Managing the cursor ties it to the activity's lifecycle, so the activity deactivates
            // and closes it instead of this code.
            startManagingCursor(c);

            // Maps the columns Name, Identification_code and Total_price, by position, to the
            // three item views. The adapter must be set before setChartData and CalcSums, because
            // both fetch this cursor back through the list.
            AN_SaleQuote_ByOrganizations_Adapter sca = new AN_SaleQuote_ByOrganizations_Adapter( this,
                    R.layout.an_sale_quote_by_organizasions_item, c,
                    new String[] { "Name", "Identification_code", "Total_price" },
                    new int[]    { R.id.tvItemName_a_sale_quote_by_organizations_Item,
                            R.id.tvItemCode_a_sale_quote_by_organizations_Item,
                            R.id.tvTotalAmount_a_sale_quote_by_organizations_Item
                    }
            );

            // -- Set list view
            listView.setAdapter(sca);

            // -- Set chart data Sum
            setChartData();

            // --- Подсчет сумм
            CalcSums();
        }

        setProgressBarIndeterminateVisibility(false);

    }

    // ----------- Начение графика ---------------
    private void setChartData()
    {

        // yVals1 gets one Entry per row, holding its amount and x-index. xVals gets the label at
        // the same index.
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        // Cleared first so a repeat refresh does not append after stale names and shift them away
        // from the new slice indices.
        Names.clear();

        // The cast depends on refresh having set this adapter type, so the chart reads exactly the
        // rows the list shows.
        AN_SaleQuote_ByOrganizations_Adapter adapter = (AN_SaleQuote_ByOrganizations_Adapter) listView.getAdapter();
        Cursor c = adapter.getCursor();

        // ----*****--- Обойти всю коллекцию  ----
        // Get column index
        int NameIndex   =  dx_tools.getColumnIndex(c,"Name");
        int CodeIndex   =  dx_tools.getColumnIndex(c,"Identification_code");
        int AmountIndex   =  dx_tools.getColumnIndex(c,"Total_price");

        // -- Looping
        if (c.moveToFirst())
        {
            // The loop runs only if moveToFirst finds a row. An empty result gives an empty data
            // set and an empty Names. IsNull turns a null name into an empty string, so each row
            // still adds exactly one name and one label.
            do {

                // Получим название организации
                String Name = (String) dx_tools.IsNull(c.getString(NameIndex), "");
                // Save name
                Names.add(Name);

                // Get code
                String code = c.getString(CodeIndex);

                xVals.add(Name);

                // Get total price
                float val = (float) (c.getDouble(AmountIndex));

                // getPosition counts rows from 0. Rows A 30.0 and B 70.0 become entries (30, 0)
                // and (70, 1), matching Names indices 0 and 1.
                yVals1.add(new Entry(val, c.getPosition()));

            } while (c.moveToNext());
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "შეკვეთის თანხები");
        dataSet.setSliceSpace(1f);
        // The palette is picked by index modulo its size, so when there are more organizations
        // than colors, the colors repeat.
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        PieData data = new PieData(xVals, dataSet);
        // PercentFormatter adds the percent sign to the values that setUsePercentValues has
        // already scaled.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(9f);
        data.setValueTextColor(Color.GREEN);
        data.setValueTypeface(tf);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // The earlier highlightValues(null) drops any old selection whose index may not exist in
        // the new data. invalidate and the following animateXY then redraw, animating each axis
        // for 1500 ms with an EaseOutBack curve.
        mChart.invalidate();


        // Animation
        mChart.animateXY(1500, 1500, AnimationEasing.EasingOption.EaseOutBack);

    }

    // ----------- Section prices  --------------
    private void CalcSums()
    {
        // If parseDouble throws on a null or non-numeric Total_price, or any other step fails, the
        // exception is swallowed and View_Sum keeps its previous text.
        try
        {
            AN_SaleQuote_ByOrganizations_Adapter adapter = (AN_SaleQuote_ByOrganizations_Adapter) listView.getAdapter();
            Cursor c = adapter.getCursor();

            // Starting at 0 means an empty result still shows a formatted zero.
            double sum_Total_price = 0;

            // ----*****--- Обойти всю коллекцию  ----
            int ci_Total_price   =  dx_tools.getColumnIndex(c,"Total_price");
            // -- Looping
            if (c.moveToFirst()) {
                // Each row's string is parsed and added, e.g. "30" and "70.5" sum to 100.5.
                do {

                    // ----- Plus --
                    sum_Total_price = sum_Total_price + Double.parseDouble(c.getString(ci_Total_price));

                } while (c.moveToNext());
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

        // action() runs before the switch, which then reads the shared static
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

            default:
                break;
        }

        // Returning true reports every menu item as handled here.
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
            // Dropping the helper on stop makes the next menu selection build a new one from that
            // item.
            _actionBar = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // --- Кытие БД  ---
        if (_SQLite_Tools != null) {
            // Closes the database opened by refresh. If refresh never ran, the field is null and
            // nothing is closed.
            _SQLite_Tools.close();
        }
    }

}
