/*
 * Lists every operation recorded for the host's organization and address, using a cursor adapter
 * over a raw SQLite query. A long press reads the row's operation code and starts the matching
 * document activity with request code 1; when that activity returns RESULT_OK, onActivityResult
 * requeries the same cursor so the list updates in place. The cursor is managed by the host
 * activity, and it and the database connection opened by refresh are released in onDestroyView.
 */
package ge.dariex.dariex_distribution.analytics;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.AN_OrganizationCard_Operations_Adapter;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class A_OrganizationCard_OPERATIONS extends Fragment {

    ListView lvOperations;

    /**
     * Opened in refresh and left open while the list's cursor is in use; onDestroyView closes its
     * database.
     */
    SQLite_Tools _SQLite_Tools;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.an_organization_card_operations, container, false);
        lvOperations = (ListView) rootView.findViewById(R.id.lvOperations_organization_card);
        // The list is filled before the fragment registers with the host.
        refresh();

        try {
            ((A_OrganizationCard)getActivity()).onFragmentCreated(this);
        } catch (ClassCastException e) { }

        //region lt_operation

        lvOperations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {

                // The adapter cursor is moved to the pressed row to read its operation code; id is
                // the row id the adapter reports for that position and is passed on as the
                // document ID.
                AN_OrganizationCard_Operations_Adapter adapter = (AN_OrganizationCard_Operations_Adapter) lvOperations.getAdapter();
                Cursor c = adapter.getCursor();
                c.moveToPosition(position);
                String Operation = c.getString(dx_tools.getColumnIndex(c,"operation"));
                Intent intent;

                // Codes "19", "2" and "9" each open their own document activity; any code not
                // tested here opens nothing.
                if (Operation.equals("19")) {
                    intent = new Intent("ge.dariex.dariex_distribution.operations.orders.O_ORDER");
                    intent.putExtra("Action", 1);
                    intent.putExtra("ID", id);
                    intent.putExtra("Action_called_from_journal", true);
                    startActivityForResult(intent, 1);
                }
                if (Operation.equals("2")) {
                    intent = new Intent("ge.dariex.dariex_distribution.operations.sales.O_SALE");
                    intent.putExtra("Action", 1);
                    intent.putExtra("ID", id);
                    intent.putExtra("Action_called_from_journal", true);
                    startActivityForResult(intent, 1);
                }
                if (Operation.equals("9")) {
                    intent = new Intent("ge.dariex.dariex_distribution.operations.return_sold.O_RETURN_SOLD");
                    intent.putExtra("Action", 1);
                    intent.putExtra("ID", id);
                    intent.putExtra("Action_called_from_journal", true);
                    startActivityForResult(intent, 1);
                }

                // "6" is an incoming payment, "7" an outgoing one
                if (Operation.equals("6") || Operation.equals("7")) {
                    intent = new Intent("ge.dariex.dariex_distribution.operations.payments.O_PAYMENT");
                    // Defaults to PaymentIn and is switched to PaymentOut only for code "7".
                    int OperationType = dxEnums.OperationsTypeENUM.PaymentIn.getValue();
                    if (Operation.equals("7")) {
                        OperationType = dxEnums.OperationsTypeENUM.PaymentOut.getValue();
                    }
                    intent.putExtra("OperationsType", OperationType);
                    intent.putExtra("Action", 1);
                    intent.putExtra("ID", id);
                    intent.putExtra("Action_called_from_journal", true);
                    startActivityForResult(intent, 1);
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        //endregion

        return rootView;
    }

    private A_OrganizationCard Parent() {
        FragmentActivity Parent;
        Parent = getActivity();
        return (A_OrganizationCard) Parent;
    }

    @Override public void onDestroyView() {
        if (lvOperations != null && lvOperations.getAdapter() != null) {
            // The activity stops managing the cursor before it is closed, so the activity does not
            // act on it again later.
            Cursor cursor = ((SimpleCursorAdapter) lvOperations.getAdapter()).getCursor();
            if (cursor != null) {
                getActivity().stopManagingCursor(cursor);
                cursor.close();
            }
        }
        if (_SQLite_Tools != null) {
            // Closes the database connection opened in refresh.
            _SQLite_Tools.db().close();
        }
        super.onDestroyView();
    }

    //region lt_action

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only RESULT_OK from a document opened with request code 1 refreshes the list; a
                // cancelled activity leaves the list as it is.
                if (resultCode == getActivity().RESULT_OK) {
                    requery();
                }
                break;
        }
    }

    //endregion

    //region lt_function

    public void requery() {
        // Re-runs the current cursor's query in place, so the adapter keeps its cursor; does
        // nothing if the view, adapter or cursor is not set yet.
        if (lvOperations != null) {
            SimpleCursorAdapter a = (SimpleCursorAdapter) lvOperations.getAdapter();
            if (a != null) {
                Cursor cursor = a.getCursor();
                if (cursor != null) {
                    cursor.requery();
                }
            }
        }
    }

    public void refresh() {

        // Each call opens a new connection and stores it in _SQLite_Tools, replacing the previous
        // reference.
        _SQLite_Tools = new SQLite_Tools(getActivity());
        _SQLite_Tools.open();

        String SQLCommand = getResources().getString(R.string.sql_GetAllOperationsByOrganization);

        // The organization id and address id fill the query's format specifiers in that order.
        SQLCommand = String.format(SQLCommand, Parent().id,Parent().id_Organization_addresses);
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        if (c != null) {
            // Ties the cursor to the host activity's lifecycle until onDestroyView releases it.
            getActivity().startManagingCursor(c);

            // Binds the operation_name, Total_price and date columns, in that order, to the three
            // text views of each list row.
            AN_OrganizationCard_Operations_Adapter sca =
                    new AN_OrganizationCard_Operations_Adapter(
                            getActivity(),
                            R.layout.an_organizationcard_operations_item,
                            c,
                            new String[]{"operation_name", "Total_price", "date"},
                            new int[]{
                                    R.id.txtOperationName_a_Organization_card_operations_Item,
                                    R.id.txtAmount_a_Organization_card_operations_Item,
                                    R.id.txtDate_a_Organization_card_operations_Item
                            });
            lvOperations.setAdapter(sca);
        }

    }

    //endregion

}
