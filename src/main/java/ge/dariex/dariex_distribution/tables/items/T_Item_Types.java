/*
 * Shows every row of the ItemTypes table in a list and sends the user to T_Item_Types_Edit through
 * implicit intents. The database is opened once in onCreate, shared by DB_Refresh and the delete
 * in commIntResponse, and closed in onDestroy. Clicks record the chosen row id in myID, and a long
 * click also opens the editor for that row. commIntResponse lets another component request add,
 * edit, delete or reload by number, and edit and delete act on myID.
 */
package ge.dariex.dariex_distribution.tables.items;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.communicators.Communicator_Int;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class T_Item_Types extends Activity implements Communicator_Int {

    //================================================================================================
    //                                        Controls and Variables
    //================================================================================================

    private ListView lvItemTypesList;

    private final static String myTable = "ItemTypes";
    /**
     * Columns shown in each row. The order matches toViewIDs in DB_Refresh, so Name goes to
     * tvName, Code to tvCode and Description to tvDescription.
     */
    private final static String[] myColumns = {"Name", "Code", "Description"};

    /**
     * Id of the last clicked or long-clicked row. 0 means nothing is selected, and commIntResponse
     * checks this before editing or deleting.
     */
    public long myID;

    public String clickedButton;

    SQLite_Tools myDB_Manager;

    public String rID_DX;
    public String rName;
    public String rCode;
    public String rDescription;

    //================================================================================================
    //                                           ON CREATE
    //================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.t_item_types);

        //------------------------INIT--------------------------

        lvItemTypesList = (ListView) findViewById(R.id.lvList_tItemTypes);

        //------------------------- CReate or OpeN  DB   ---------------------------
        myDB_Manager = new SQLite_Tools(this);
        // Opened here and kept open for the activity's whole life so DB_Refresh and the delete can
        // reuse it. onDestroy closes it.
        myDB_Manager.open();

        DB_Refresh();

        /*===========================================Click Handlers=================================*/

        /*--------Click on item--------*/
        registerListClickCallback();

        //----------------onItemClick----------------

        lvItemTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {

                // Only records the row, which cases 2 and 3 of commIntResponse then act on.
                myID = id;

            }
        });

        //-----------------onItemLongClick----------------

        lvItemTypesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // myID is set before editor() because editor() reads it to choose the row.
                myID = id;
                editor();

                return false;

            } // onItemLongClick

        });

    } // onCreate

    //================================================================================================
    //
    //                                             DB REFRESH
    //
    //================================================================================================

    private void DB_Refresh(){

        //Open table and get all data
        int[] toViewIDs = {
                R.id.tvName_tItemTypesItem,
                R.id.tvCode_tItemTypesItem,
                R.id.tvDescription_tItemTypesItem};

        Cursor c = myDB_Manager.getAllEntries(myTable, myColumns, null);
        // A null cursor shows the empty-table toast and leaves whatever adapter the list already
        // had.
        if (c != null) {

            // Use the cursor to display the contents of the DB.
            startManagingCursor(c);

            // Now create an array adapter and set it to display using our row:
            SimpleCursorAdapter myCursorAdapter =
                    new SimpleCursorAdapter(this, R.layout.t_item_types_item, c, myColumns, toViewIDs);

            ListView myList = (ListView) findViewById(R.id.lvList_tItemTypes);
            // Each call builds a new adapter over a fresh cursor, so a reload after a delete
            // replaces all the rows shown.
            myList.setAdapter(myCursorAdapter);

        }
        else {

            Toast.makeText(this, R.string.table_is_empty_EE, Toast.LENGTH_LONG).show();

        }


    } // DB_Refresh







    //================================================================================================
    //
    //                                       LIST ITEM CLICKED
    //
    //================================================================================================

    private void editor(){

        Bundle b = new Bundle();
        // Narrowed to int because T_Item_Types_Edit reads the extra with getInt. Ids outside the
        // int range would not survive this cast.
        b.putInt("item_types_editing_entry_id", (int) myID);

        // An implicit intent by action string. It starts the editor only if an activity declares
        // that action.
        Intent i = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEM_TYPES_EDIT");
        i.putExtras(b);
        startActivity(i);

    } // editor

    private void registerListClickCallback() {
        ListView myList = (ListView) findViewById(R.id.lvList_tItemTypes);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {

                editor();

            } // onItemClick

        });

    } // registerListClickCallback


    //================================================================================================
    //
    //                             COMMUNICATOR INTERFACE  RESPONSE
    //
    //================================================================================================

    @Override
    public void commIntResponse(int responseID) {

        switch (responseID){

            // 1 opens the editor with id 0, which is add mode; 2 edits the selected row; 3
            // deletes it; 4 reloads; other values are ignored.
            case 1:

                Bundle ib = new Bundle();
                ib.putInt("item_types_editing_entry_id", 0);

                Intent i = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEM_TYPES_EDIT");
                i.putExtras(ib);
                startActivity(i);

                break;

            case 2:

                if(myID > 0){

                    editor();

                }
                else {

                    Toast.makeText(this, R.string.no_entry_selected_EE, Toast.LENGTH_LONG).show();

                }

                break;

            case 3:

                // Deletes only when a row is selected and the delete reports success. myID then
                // resets to 0, so edit and delete need a new selection, and the list reloads.
                if (myID > 0 && myDB_Manager.deleteEntryByID(myTable, myID)) { myID = 0; DB_Refresh(); }

                break;

            case 4:

                DB_Refresh();

                break;

        }

    }




    //================================================================================================
    //
    //                                             ON  PAUSE
    //
    //================================================================================================


    @Override
    protected void onPause() {

        super.onPause();

    } // onPause


    //================================================================================================
    //
    //                                            ON DESTROY
    //
    //================================================================================================

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Closes the connection opened in onCreate and shared by every reload and delete.
        myDB_Manager.close();

    } // onDestroy

    

} // T_Item_Types
