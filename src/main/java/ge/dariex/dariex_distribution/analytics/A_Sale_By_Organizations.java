/*
 * Shows each organization's Total_price from a query limited to the filter fragment's date range,
 * as a list, a pie chart and a summed total. onCreate configures the chart and wires up listeners,
 * but loads nothing itself. refresh, which runs on the filter's refresh event or when a
 * request-code-1 result returns OK, binds the query cursor to the list adapter. setChartData and
 * CalcSums then each walk that cursor through listView.getAdapter(). Names is filled in cursor
 * order so onValueSelected can map a slice's x-index to an organization, and the database opened
 * by refresh is closed in onDestroy.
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
import ge.dariex.dariex_distribution.adapters.AN_Sale_ByOrganizations_Adapter;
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
 * Registered as its own chart listener in onCreate, so slice selection comes back to
 * onValueSelected.
 */
public class A_Sale_By_Organizations extends Activity implements OnChartValueSelectedListener {

    // ***** E N T I T I E S *****
    IconizedMenu _popup;


    // ***** Filtres *****
    private Fr_filter Fr_filter;

    // ***** View *****
    private ListView listView;
    /**
     * Receives the formatted sum from CalcSums and keeps its earlier text if summing fails.
     */
    private TextView View_Sum;
    ActionBar_AddSearch _actionBar;
    private PieChart mChart;
    /**
     * Lazily opened by the first refresh and closed in onDestroy.
     */
    SQLite_Tools _SQLite_Tools;

    /**
     * The regular font is held in a field because each chart rebuild applies it to the slice value
     * labels.
     */
    private Typeface tf;

    /**
     * Position i holds the name of cursor row i, which is also slice i's x-index, so
     * onValueSelected can look it up directly.
     */
    private ArrayList<String> Names = new ArrayList<>();  // Сохраним здесь наименования организации

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //------------------------------------- Progress BAR  ---------------------------
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Called after requestWindowFeature, because window features must be requested before
        // content is set.
        setContentView(R.layout.an_sale_by_organizations);


        // ----------- Filter  -----------
        Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_filter_an_sale_by_organizations);
        // ----------- List view ---------
        listView = (ListView) findViewById(R.id.lvList_an_sale_by_organizations);
        View_Sum = (TextView) findViewById(R.id.txtSum_OperItem);

        // ----------  Chart ---------------
        mChart = (PieChart) findViewById(R.id.chart1);
        // Slices are labelled with their share of the total, e.g. rows of 25 and 75 show 25% and
        // 75%.
        mChart.setUsePercentValues(true);

        tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        // The light font is used only for the center text.
        mChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf"));

        mChart.setDescription("");
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
        // The center text is a fixed label and is not recomputed on refresh.
        mChart.setCenterText("გაყიდვის თანხები");

        Legend l = mChart.getLegend();
        // With no legend, names appear only in the list and in the selection toast.
        l.setEnabled(false);

        mChart.setNoDataText("");
        // Blank no-data texts leave the chart empty until data is set.
        mChart.setNoDataTextDescription("");

        // ---- Progress bar  ----------
        setProgressBarIndeterminateVisibility(false);


        // ------ Filter events  ----------------
        Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
            public void onEvent() {
                // This is the field, not the class of the same name. The sync spinner is hidden,
                // then list, chart and sum are rebuilt.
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

                                                    // Returning true consumes the long press.
                                                    return true;
                                                }
                                            }
        );

    }  // END onCreate()

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reloads the data.
        if (requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                refresh();
            }
        }
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h)
    {
        // A null entry means there is no slice to describe, so Names is never read.
        if (e == null) return;

        // The x-index equals the cursor position stored in the entry, so Names has a matching
        // element. The toast shows the raw amount, e.g. 75.0, not the 75% drawn on the slice.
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
            // Opened once and reused by later refreshes.
            _SQLite_Tools   = new SQLite_Tools(this);
            _SQLite_Tools.open();
        }

        setProgressBarIndeterminateVisibility(true);

        // ----------   Sale by organizations -----------------
        String SQLCommand = getResources().getString(R.string.sql_Sale_by_Organization);
        // The template's two placeholders take the filter's start and end dates, in that order,
        // and the finished SQL goes to rawQuery with no separate arguments.
        SQLCommand = String.format(SQLCommand, Fr_filter.DateFrom, Fr_filter.DateTo);

        // --------------- Выполнить запрос ----------------
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null)
        {
            // The cursor's lifecycle is handed to the activity.
            startManagingCursor(c);

            // Columns Name, Identification_code and Total_price go by position to the three item
            // views. The chart and sum run after setAdapter because both read this cursor through
            // the list.
            AN_Sale_ByOrganizations_Adapter sca = new AN_Sale_ByOrganizations_Adapter( this,
                    R.layout.an_sale_by_organizasions_item, c,
                    new String[] { "Name", "Identification_code", "Total_price" },
                    new int[]    { R.id.tvItemName_a_sale_by_organizations_Item,
                            R.id.tvItemCode_a_sale_by_organizations_Item,
                            R.id.tvTotalAmount_a_sale_by_organizations_Item
                    }
            );

            // -- Set list view
            listView.setAdapter(sca);

            // -- Set chart data Sum
            setChartData();

            // --- Подсчет сумм
            CalcSums();
        }

        // Hidden whether or not the query returned a cursor.
        setProgressBarIndeterminateVisibility(false);

    }

    // ----------- Начение графика ---------------
    private void setChartData()
    {

        // Parallel lists: yVals1 holds each row's amount with its x-index, and xVals holds the
        // label at the same index.
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        // Emptied first so names from a previous refresh cannot offset the new indices.
        Names.clear();

        // Reads the very cursor the list displays; the cast relies on the adapter type set in
        // refresh.
        AN_Sale_ByOrganizations_Adapter adapter = (AN_Sale_ByOrganizations_Adapter) listView.getAdapter();
        Cursor c = adapter.getCursor();

        // ----*****--- Обойти всю коллекцию  ----
        // Get column index
        int NameIndex   =  dx_tools.getColumnIndex(c,"Name");
        dx_tools.getColumnIndex(c,"Identification_code");
        int AmountIndex   =  dx_tools.getColumnIndex(c,"Total_price");

        // -- Looping
        if (c.moveToFirst())
        {
            // Runs only if moveToFirst finds a row, so an empty result leaves both lists and Names
            // empty. A null name becomes an empty string, keeping one name per row.
            do {

                // Получим название организации
                String Name = (String) dx_tools.IsNull(c.getString(NameIndex), "");
                // Save name
                Names.add(Name);

                xVals.add(Name);

                // Get total price
                float val = (float) (c.getDouble(AmountIndex));

                // Row positions start at 0: rows A 25.0 and B 75.0 give entries (25, 0) and (75,
                // 1), matching Names 0 and 1.
                yVals1.add(new Entry(val, c.getPosition()));

            } while (c.moveToNext());
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "გაყიდვის თანხები");
        dataSet.setSliceSpace(1f);
        // Colors are picked by slice index modulo the palette size, so they repeat when there are
        // more slices than colors.
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        PieData data = new PieData(xVals, dataSet);
        // PercentFormatter appends a percent sign to the percent-scaled values.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(9f);
        data.setValueTextColor(Color.GREEN);
        data.setValueTypeface(tf);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // Earlier highlights were cleared so an old index cannot point past the new data.
        // invalidate redraws, then each axis animates for 1500 ms with EaseOutBack.
        mChart.invalidate();


        // Animation
        mChart.animateXY(1500, 1500, AnimationEasing.EasingOption.EaseOutBack);

    }

    // ----------- Section prices  --------------
    private void CalcSums()
    {
        // A null or non-numeric Total_price makes parseDouble throw. Any exception is swallowed
        // and leaves View_Sum showing its old value.
        try
        {
            AN_Sale_ByOrganizations_Adapter adapter = (AN_Sale_ByOrganizations_Adapter) listView.getAdapter();
            Cursor c = adapter.getCursor();

            // Starting at 0 makes an empty result show a formatted zero.
            double sum_Total_price = 0;

            // ----*****--- Обойти всю коллекцию  ----
            int ci_Total_price   =  dx_tools.getColumnIndex(c,"Total_price");
            // -- Looping
            if (c.moveToFirst()) {
                // Each row's string is parsed and added, e.g. "25" and "75.25" sum to 100.25.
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
            // Built from the first selected item and kept until onStop clears it.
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

        // Every menu item is reported as handled.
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
            // Dropped on stop so the next selection builds a new helper.
            _actionBar = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // --- Кытие БД  ---
        if (_SQLite_Tools != null) {
            // Closes the database only when refresh has opened it.
            _SQLite_Tools.close();
        }
    }

}
