/*
 * Shows gallery records from the local SQLite database for the date range chosen in the embedded
 * filter fragment, and opens the matching operation screen when a row is long-pressed. refresh
 * builds a new cursor and adapter from the filter's DateFrom and DateTo, and is reached both from
 * onCreate and from the filter's refresh event. When a screen opened here returns RESULT_OK under
 * request code 1, requery re-runs the current cursor in place instead of building a new adapter.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_Gallery_Adapter;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class A_Gallary extends Activity {

    /**
     * Opened on the first refresh and reused by later ones; onDestroy closes its database and
     * clears the field.
     */
    SQLite_Tools _SQLite_Tools;

    ListView lvOperations;

    private Fr_filter Fr_filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an_gallery);

        lvOperations = (ListView) findViewById(R.id.lvList_an_galary);

        // Must be found before refresh runs, because refresh reads this fragment's DateFrom and
        // DateTo.
        Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_filter);

        refresh();

        // When the filter asks for a refresh, its sync spinner is hidden and the list is rebuilt
        // from the filter's current dates.
        Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {
            @Override
            public void onEvent() {
                Fr_filter.setSyncSpinnerVisible(false);
                refresh();
            }
        });

        lvOperations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                AN_Gallery_Adapter adapter = (AN_Gallery_Adapter) lvOperations.getAdapter();
                Cursor c = adapter.getCursor();
                c.moveToPosition(position);
                // The row's operation column holds a code as text; each branch below matches one
                // code and opens that screen in edit mode (Action 1) with the row id, under
                // request code 1 so onActivityResult can requery.
                String Operation = c.getString(dx_tools.getColumnIndex(c, "operation"));

                if (Operation.equals("19")) { // Order

                    Intent intent = new Intent("ge.dariex.dariex_distribution.operations.orders.O_ORDER");
                    intent.putExtra("Action", 1);
                    // id is the row id the list reports for the long-pressed position.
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

                // Codes 6 and 7 share one payment screen, and OperationsType gives the direction:
                // 6 keeps PaymentIn, 7 switches it to PaymentOut.
                if (Operation.equals("6") || Operation.equals("7")) { // IN & OUT

                    Intent intent = new Intent(
                            "ge.dariex.dariex_distribution.operations.payments.O_PAYMENT");
                    int OperationType = dxEnums.OperationsTypeENUM.PaymentIn.getValue();
                    if (Operation.equals("7"))
                        OperationType = dxEnums.OperationsTypeENUM.PaymentOut.getValue();
                    intent.putExtra("OperationsType", OperationType);
                    intent.putExtra("Action", 1);
                    intent.putExtra("ID", id);
                    intent.putExtra("Action_called_from_journal", true); // Internally from Journal
                    startActivityForResult(intent, 1);
                }

                // Returning false leaves the long press unconsumed, whether or not any branch
                // matched the code.
                return false;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from a screen started here under request code 1 reloads the
        // rows; other results leave the list as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            requery();
        }
    }

    /**
     * Keeps the same adapter and re-runs its cursor's query; does nothing while the list, its
     * adapter or the cursor is missing.
     */
    public void requery() {

        if (lvOperations != null) {

            // Re-runs the query of the list's current cursor
            SimpleCursorAdapter adapter = (SimpleCursorAdapter) lvOperations.getAdapter();
            if (adapter != null) {

                Cursor cursor = adapter.getCursor();
                if (cursor != null) {
                    cursor.requery();
                }
            }
        }
    }

    public void refresh() {

        if (_SQLite_Tools == null) {
            _SQLite_Tools = new SQLite_Tools(getBaseContext());
            _SQLite_Tools.open();
        }

        // sql_Gallery is a format string; its first two placeholders receive DateFrom and DateTo
        // as text through String.format.
        String SQLCommand = getResources().getString(R.string.sql_Gallery);

        // Fills in the filter's date range
        SQLCommand = String.format(SQLCommand, Fr_filter.DateFrom, Fr_filter.DateTo);
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null) {
            // Binds the Comment and date columns of each row to the two text views of
            // an_gallery_item.
            AN_Gallery_Adapter sca = new AN_Gallery_Adapter(
                    this,
                    R.layout.an_gallery_item,
                    c,
                    new String[]{
                            "Comment",
                            "date"
                    },
                    new int[]{
                            R.id.tvComment_PhotoItem,
                            R.id.txtDate_PhotoItem
                    });
            // The old cursor is taken before the swap and closed only after the list holds the new
            // adapter, so the list never points at a closed cursor; the identity check keeps the
            // new cursor from being closed.
            SimpleCursorAdapter oldAdapter = (SimpleCursorAdapter) lvOperations.getAdapter();
            Cursor oldCursor = oldAdapter != null ? oldAdapter.getCursor() : null;
            lvOperations.setAdapter(sca); // ListView Populate
            if (oldCursor != null && oldCursor != c) {
                oldCursor.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the list's cursor before the database it came from, then drops the helper so
        // nothing later reuses a closed database.
        if (lvOperations != null) {
            SimpleCursorAdapter adapter = (SimpleCursorAdapter) lvOperations.getAdapter();
            if (adapter != null && adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
        }
        if (_SQLite_Tools != null) {
            _SQLite_Tools.db().close();
            _SQLite_Tools = null;
        }
        super.onDestroy();
    }

}
