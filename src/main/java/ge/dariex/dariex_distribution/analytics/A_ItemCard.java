/*
 * Shows one item's card: name, code, sale, return and quote totals with their unit, the stock
 * balance, an optional image, a line chart of sales grouped by month, and a list of the operations
 * involving the item. The item key arrives as the ID intent extra and is stored in the static id
 * field, and queries bind it through idArgs. onCreate runs its steps in a fixed order: chart
 * styling comes before chart data, GetInfo comes before getImage because getImage uses the _id_DX
 * that GetInfo reads, and refresh then fills the operations list. Long-pressing an order, sale or
 * return row opens its screen, and a RESULT_OK return re-runs the list's query.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_ItemCard_Operations_Adapter;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.settings.S_Permissions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class A_ItemCard extends Activity {

    TextView txtName;
    TextView txtcode;
    TextView txtBalance;
    TextView txtSale_amount;
    TextView txtSale_quantity;
    TextView txtSale_unit;
    TextView txtReturnSold_amount;
    TextView txtReturnSold_quantity;
    TextView txtReturnSold_unit;
    TextView txtSaleQuote_amount;
    TextView txtSaleQuote_quantity;
    TextView txtSaleQuote_unit;

    Button btnOperations;

    /**
     * Assigned by getImage and then replaced by refresh; the one left by refresh is the one
     * onDestroy closes.
     */
    SQLite_Tools _SQLite_Tools;

    ActionBar_AddSearch _actionBar;

    ListView lvOperations;

    RelativeLayout rl_image_item;
    ImageView _Image;

    IconizedMenu _popup;

    private TextView View_Sum;

    /**
     * Static, so all instances of this activity share it and it holds the ID given to the most
     * recently created one; onCreate sets it from the intent.
     */
    public static String id;

    /**
     * The item's _id_DX column as read by GetInfo; getImage matches it against the Record ID
     * column of Images.
     */
    private String _id_DX;

    private Fr_filter Fr_filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requested before setContentView, which window features require; it enables the title-bar
        // spinner that refresh shows and hides.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.an_item_card);

        id = getIntent().getStringExtra("ID");

        txtName = (TextView) findViewById(R.id.txtName_item_card);
        txtcode = (TextView) findViewById(R.id.txtcode_item_card);
        _Image = (ImageView) findViewById(R.id.Image_image_item_card);
        rl_image_item = (RelativeLayout) findViewById(R.id.rl_image_item_card);
        btnOperations = (Button) findViewById(R.id.btnOperations_item_card);

        mChart = (LineChart) findViewById(R.id.chart1);

        // setChartProperties has to run first, because it creates the mTf typeface that
        // setChartData applies to the value labels.
        setChartProperties();
        mChart.animateY(2500);
        setChartData();

        txtSale_amount = (TextView) findViewById(R.id.txtSale_Amount_item_card);
        txtReturnSold_amount = (TextView) findViewById(R.id.txtReturnSold_Amount_item_card);
        txtSaleQuote_amount = (TextView) findViewById(R.id.txtsalequote_Amount_item_card);
        txtSale_quantity = (TextView) findViewById(R.id.txtSale_Quantity_item_card);
        txtReturnSold_quantity = (TextView) findViewById(R.id.txtReturnSold_Quantity_item_card);
        txtSaleQuote_quantity = (TextView) findViewById(R.id.txtsalequote_Quantity_item_card);
        txtSale_unit = (TextView) findViewById(R.id.txtSale_Unit_item_card);
        txtReturnSold_unit = (TextView) findViewById(R.id.txtReturnSold_Unit_item_card);
        txtSaleQuote_unit = (TextView) findViewById(R.id.txtsalequote_Unit_item_card);
        txtBalance = (TextView) findViewById(R.id.txtbalance_item_card);
        lvOperations = (ListView) findViewById(R.id.lvOperations_item_card);

        // GetInfo sets _id_DX, which getImage places into its query, so these two calls must stay
        // in this order.
        GetInfo();

        getImage();

        refresh();

        setProgressBarIndeterminateVisibility(false);

        btnOperations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        lvOperations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                AN_ItemCard_Operations_Adapter adapter = (AN_ItemCard_Operations_Adapter) lvOperations.getAdapter();
                Cursor c = adapter.getCursor();
                c.moveToPosition(position);
                String Operation = c.getString(dx_tools.getColumnIndex(c, "operation"));

                // The code read from the row chooses the screen (19, 2 or 9); each opens in edit
                // mode (Action 1) under request code 1, and any other code opens nothing.
                if (Operation.equals("19")) { // Order

                    Intent intent = new Intent("ge.dariex.dariex_distribution.operations.orders.O_ORDER");
                    intent.putExtra("Action", 1);
                    // id here is the listener's long parameter, which shadows the static String
                    // id, so the opened screen receives the long-pressed row's list id rather than
                    // the item's ID.
                    intent.putExtra("ID", id);
                    intent.putExtra("Action_called_from_journal", true); // Internally from Journal
                    startActivityForResult(intent, 1);
                }

                if (Operation.equals("2")) { // Sale

                    Intent intent = new Intent("ge.dariex.dariex_distribution.operations.sales.O_SALE");
                    intent.putExtra("Action", 1);
                    intent.putExtra("ID", id);
                    intent.putExtra("Action_called_from_journal", true); // Internally from Journal
                    startActivityForResult(intent, 1);
                }

                if (Operation.equals("9")) { // ReturnSold

                    Intent intent = new Intent("ge.dariex.dariex_distribution.operations.return_sold.O_RETURN_SOLD");
                    intent.putExtra("Action", 1);
                    intent.putExtra("ID", id);
                    intent.putExtra("Action_called_from_journal", true); // Internally from Journal

                    startActivityForResult(intent, 1);
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    // Re-runs the query of the operations list's current cursor
    public void requery() {

        // Nothing happens until the list, its adapter and a cursor all exist; the cursor is re-run
        // in place, so the adapter stays the same.
        if (lvOperations != null) {

            SimpleCursorAdapter adapter = (SimpleCursorAdapter) lvOperations.getAdapter();
            if (adapter != null) {

                Cursor cursor = adapter.getCursor();
                if (cursor != null) {
                    cursor.requery();
                }
            }
        }
    }

    /**
     * Found in onCreate and styled by setChartProperties; setChartData gives it data only when its
     * query returns rows.
     */
    protected LineChart mChart;
    /**
     * Created from the OpenSans asset in setChartProperties and used for the axis and value
     * labels.
     */
    Typeface mTf;

    private void setChartData() {

        // A local helper that is opened and closed inside this method, separate from the
        // _SQLite_Tools field.
        SQLite_Tools db = new SQLite_Tools(this);
        db.open();

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        String SQLCommand = getResources().getString(R.string.sql_GetGrouped_items_sale_by_month);
        // The stored SQL marks the item with {0}; each one becomes a ? placeholder, and idArgs
        // supplies id for every ? that the text then holds.
        SQLCommand = SQLCommand.replace("{0}", "?");

        Cursor c = db.db().rawQuery(SQLCommand, idArgs(SQLCommand, id));
        int count = c.getCount();

        if (c.moveToFirst()) {
            do {

                // X Values
                String Year = c.getString(dx_tools.getColumnIndex(c, "Year"));
                String Month = c.getString(dx_tools.getColumnIndex(c, "Month"));
                // Each row gives one label made from its year and month, for example Year Y and
                // Month M give "Y-M", stored at the same index as its chart value.
                xVals.add(Year.concat("-").concat(Month));

                // Y Values
                float val = (float) c.getDouble(dx_tools.getColumnIndex(c, "Total_price"));
                // The x index is the row's cursor position, 0 for the first row, so entry n lines
                // up with label n in xVals; Total_price is narrowed from double to float.
                yVals1.add(new Entry(val, c.getPosition()));

            } while (c.moveToNext());
        }

        c.close();
        db.close();

        // With no rows no data is set, so the chart keeps the empty no-data text from
        // setChartProperties.
        if (count > 0) {
            LineDataSet set1 = new LineDataSet(yVals1, "");
            set1.setColors(ColorTemplate.VORDIPLOM_COLORS);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1);

            // create a data object with the datasets
            LineData data = new LineData(xVals, dataSets);

            // Value labels above the points use MyValueFormatter, the same formatter class the
            // axes use.
            data.setValueFormatter(new MyValueFormatter());
            data.setDrawValues(true);
            data.setValueTextColor(Color.YELLOW);
            data.setValueTextSize(14f);
            data.setValueTypeface(mTf);

            mChart.setData(data);

            mChart.invalidate();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return under request code 1 re-runs the operations query.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            requery();
        }
    }

    /**
     * Getting Info
     */
    private void GetInfo() {

        // Another local helper, closed at the end of this method after both queries have run.
        SQLite_Tools db = new SQLite_Tools(this);
        db.open();

        String SQLCommand;

        // The WHERE clause containing ? is passed as the format argument of the sql_GetItemCard
        // resource, and idArgs then supplies id for every ? in the resulting text.
        SQLCommand = String.format(
                getResources().getString(R.string.sql_GetItemCard, "WHERE i._id = ? ")
        );

        Cursor c = db.db().rawQuery(SQLCommand, idArgs(SQLCommand, id));

        // If no row matches, the labels keep their layout text and _id_DX stays unset.
        if (c != null && c.moveToFirst()) {

            _id_DX = c.getString(dx_tools.getColumnIndex(c, "_id_DX"));
            txtName.setText(c.getString(dx_tools.getColumnIndex(c, "Name")));

            txtcode.setText(c.getString(dx_tools.getColumnIndex(c, "Code")));

            // Each total is read as a double, passed to IsNull with 0 and shown through
            // getFormatedAmountStr; the same Unit column fills all three unit labels.
            Double d = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Sale_amount")), 0);
            txtSale_amount.setText(dx_tools.getFormatedAmountStr(d));

            Double d1 = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Sale_quantity")), 0);
            txtSale_quantity.setText(dx_tools.getFormatedAmountStr(d1));

            Double d2 = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "ReturnSold_amount")), 0);
            txtSale_unit.setText(c.getString(dx_tools.getColumnIndex(c, "Unit")));
            txtReturnSold_amount.setText(dx_tools.getFormatedAmountStr(d2));

            Double d3 = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "ReturnSold_quantity")), 0);
            txtReturnSold_quantity.setText(dx_tools.getFormatedAmountStr(d3));

            Double d4 = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "SaleQuote_amount")), 0);
            txtReturnSold_unit.setText(c.getString(dx_tools.getColumnIndex(c, "Unit")));
            txtSaleQuote_amount.setText(dx_tools.getFormatedAmountStr(d4));

            Double d5 = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "SaleQuote_quantity")), 0);
            txtSaleQuote_quantity.setText(dx_tools.getFormatedAmountStr(d5));

            Double d6 = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Quantity")), 0);
            txtSaleQuote_unit.setText(c.getString(dx_tools.getColumnIndex(c, "Unit")));
        }

        c.close();

        // The stock balance comes from a second query on the Quantity column of the v_ItemsEx
        // view, which binds id as its only argument.
        SQLCommand = "SELECT Quantity FROM [v_ItemsEx] WHERE _id = ?";

        c = db.db().rawQuery(SQLCommand, new String[]{id});

        if (c != null && c.moveToFirst()) {

            Double d = (Double) dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Quantity")), 0);
            txtBalance.setText(dx_tools.getFormatedAmountStr(d));
        }

        if (c != null) {
            c.close();
        }
        db.close();

    }

    private void setChartProperties() {

        // The font is loaded from the app's assets by file name.
        mTf = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");

        // The empty no-data texts leave the chart blank when setChartData finds no rows.
        mChart.setNoDataText("");
        mChart.setNoDataTextDescription("");
        mChart.setDescription("გაყიდვები");
        mChart.setDescriptionTextSize(12);

        mChart.setDrawGridBackground(false);

        // Month labels sit under the chart without vertical grid lines, and the first and last
        // labels are kept from clipping at the edges.
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setEnabled(true);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(Color.GREEN);

        ValueFormatter custom = new MyValueFormatter();

        // Only the left axis is shown; the right axis is styled and then disabled, and the legend
        // is hidden because the chart has a single unnamed data set.
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(6);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceBottom(15f);
        leftAxis.setTextColor(Color.GRAY);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setTextColor(Color.GRAY);
        rightAxis.setEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Loads the item's image
     */
    private void getImage() {

        _SQLite_Tools = new SQLite_Tools(this);
        _SQLite_Tools.open();

        // _id_DX goes straight into the SQL text, so GetInfo must already have set it; because of
        // LIMIT 1 the loop below runs at most once.
        String SQLCommand = String.format(
                (
                        "SELECT [image] FROM [Images]" +
                                " WHERE [Table name] = 'Items' AND [Record ID] " +
                                " = %1$s LIMIT 1 "
                ), _id_DX);

        Bitmap theImage = null;
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null) {

            // If an image row exists, the image area is shown and the blob is decoded into a
            // bitmap; if none exists, the whole image area is removed from the layout.
            if (c.getCount() != 0) {

                while (c.moveToNext()) {
                    byte[] photo = c.getBlob(0);
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(
                            photo);
                    theImage = BitmapFactory.decodeByteArray(photo, 0,
                            photo.length);
                    rl_image_item.setVisibility(View.VISIBLE); // Visible

                    _Image.setImageBitmap(theImage);
                }

            } else
            {
                rl_image_item.setVisibility(View.GONE); // Gone
            }
        }

        c.close();
        // Closes this helper; refresh then replaces it with a newly opened one.
        _SQLite_Tools.close();
    }

    public void refresh() {

        // Each call opens a new helper and stores it in the field; onDestroy closes the one left
        // by the last call.
        _SQLite_Tools = new SQLite_Tools(this);
        _SQLite_Tools.open();
        setProgressBarIndeterminateVisibility(true);

        String SQLCommand = getResources().getString(R.string.sql_GetAllOperationsByItem);

        // The single format placeholder becomes ?, and idArgs supplies id for each ? in the final
        // text.
        SQLCommand = String.format(SQLCommand, "?");
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, idArgs(SQLCommand, id));

        if (c != null) {
            // The activity takes over this cursor's lifecycle, so the cursor is not closed here.
            startManagingCursor(c);
            // The seven listed columns of each operation row map, in the same order, to the seven
            // text views of an_itemcard_operations_item.
            AN_ItemCard_Operations_Adapter sca = new AN_ItemCard_Operations_Adapter(
                    this,
                    R.layout.an_itemcard_operations_item,
                    c,
                    new String[]{
                            "operation_name",
                            "amount",
                            "date",
                            "quantity",
                            "unit",
                            "Organization",
                            "Actual_Address"
                    },
                    new int[]{
                            R.id.txtOperationName_a_item_card_operations_Item,
                            R.id.txtAmount_a_item_card_operations_Item,
                            R.id.txtDate_a_item_card_operations_Item,
                            R.id.txtQuantity_a_item_card_operations_Item,
                            R.id.txtUnit_a_item_card_operations_Item,
                            R.id.txtOrganization_item_card,
                            R.id.txtOrganizationAddress_item_card
                    });
            lvOperations.setAdapter(sca); // ListView Populate
        }

        setProgressBarIndeterminateVisibility(false);
    }

    @SuppressWarnings({"unused", "unused"})
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar helper is built from the first selected item and dropped in onStop, so
        // the first selection after a stop builds it again from that item.
        if (_actionBar == null) {
            _actionBar = new ActionBar_AddSearch(item);
        }

        _actionBar.action();

        // The branch follows the static ActionBar_Responses._AddSearch value, read right after
        // action(); a value of 2 shows the selected item's title in a toast.
        int r = ActionBar_Responses._AddSearch;
        switch (r) {
            case 1:
                if (!S_Permissions.Items_AddingAllowed)
                {

                }
                break;
            case 2:
                Toast.makeText(this, "Selected Item: " + item.getTitle(),
                        Toast.LENGTH_SHORT).show();
                break;
        }
        // Always returns true, so every menu selection counts as handled here.
        return true;
    }

    /**
     * Builds one bind argument for each ? character in sql, each equal to value; for example, text
     * with two ? gives {value, value}, and text with none gives an empty array.
     */
    private static String[] idArgs(String sql, String value) {
        int n = 0;
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) == '?') n++;
        }
        String[] args = new String[n];
        Arrays.fill(args, value);
        return args;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (_actionBar != null) {
            _actionBar = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper left by the last refresh, after the superclass has run its own
        // teardown.
        if (_SQLite_Tools != null) {
            _SQLite_Tools.close();
        }
    }

}
