/*
 * Lists the rows of the ItemGroups SQLite table and lets the user add or edit groups. When started
 * with SELECTION_MODE, it instead lets the user pick a group and return its id. onCreate reads the
 * intent, fills the list through refresh() and wires the click and long-click listeners. A long
 * click and the action bar's add response both go through popupMenuAction, which starts
 * T_Item_Groups_Edit for a result with request code 1. When that editor returns RESULT_OK,
 * onActivityResult reloads the list. refresh() opens one SQLite_Tools the first time it runs, and
 * the instance is shared by later reloads until onDestroy closes it.
 */
package ge.dariex.dariex_distribution.tables.items;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.Toasts;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete_Actions;
import ge.dariex.dariex_distribution.settings.S_Permissions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class T_Item_Groups extends Activity {



    //==============================================================================================
    //        Controls and Variables
    //==============================================================================================

    //---------------------------------------------SQLITE---------------------------------------------

    SQLite_Tools _SQLite_Tools;
    /**
     * Table and columns passed to dbRefresh. The column order lines up with the view ids built in
     * refresh(): Name to tvName, Code to tvCode, Description to tvDescription.
     */
    private final static String _table = "ItemGroups";
    private final static String[] _columns = {"Name", "Code", "Description"};

    //-------------------------------------------TOOLS------------------------------------------------

    String _parentActivity;
    /**
     * Row id of the last clicked item, or the id the editor sent back in onActivityResult. As a
     * long field it starts at 0.
     */
    private long _id;

    //-----------------------------------------ALERT   MESSAGES---------------------------------------

    Toasts _toast;

    //-------------------------------------------ACTION   BAR------------------------------------------

    ActionBar_AddSearch _actionBar;

    //-----------------------------------------POPUP   MENU-------------------------------------------

    IconizedMenu _popupMenu;

    PopupMenu_AddEditDelete_Actions _popupMenuActon;

    //--------------------------------------------LIST--------------------------------------------------

    private ListView listView;

    //---------------------------------------------MISC---------------------------------------------------

    boolean SELECTION_MODE;

    //================================================================================================
    //
    //                                             ON  CREATE
    //
    //================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate. Defaults to false when the extra is absent. When true, a
        // click returns the row id to the caller and the long-click menu is not shown.
        SELECTION_MODE = this.getIntent().getBooleanExtra("SELECTION_MODE", false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.t_item_groups);

        //------------------------INIT--------------------------

        _parentActivity = this.getIntent().getStringExtra("parent_activity");

        listView  = (ListView) findViewById(R.id.lvList_tItemGroups);

        // Called after setContentView because dbRefresh receives the list's view id rather than
        // the listView reference, so the layout must already be set.
        refresh();

        //-----------------------------ACTION  AFTER  CLICKING ON  ITEM----------------------------------

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id){

                _id = id;

                // in selection mode the chosen id is returned to the calling activity
                if(SELECTION_MODE){

                    Intent output=new Intent();
                    // The id is sent as a String under "ID", so the calling activity must read it
                    // with getStringExtra, not getLongExtra.
                    output.putExtra("ID",String.valueOf(_id));
                    setResult(RESULT_OK,output);
                    // setResult comes before finish() so the result is in place when the caller's
                    // onActivityResult runs.
                    finish();

                }

            }
        });

        //-----------------------------ACTION  AFTER  LONG CLICKING ON  ITEM-----------------------------------

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {

                // Adding and editing groups both need the user's adding permission.
                if (!SELECTION_MODE && S_Permissions.Items_AddingAllowed) {
                    _popupMenu = new IconizedMenu(T_Item_Groups.this, view);
                    _popupMenu.getMenuInflater().inflate(R.menu.popup_menu_add_edit_delete, _popupMenu.getMenu());
                    // The shared add/edit/delete menu is reused here with delete removed, leaving
                    // add and edit.
                    _popupMenu.getMenu().removeItem(R.id.delete_pmAddEditDelte);
                    _popupMenu.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // id is final so this inner listener can capture it. popupMenuAction
                            // ignores it for add and passes it on for edit.
                            popupMenuAction(item.getItemId(), id);
                            return false;
                        }
                    });
                    _popupMenu.show();
                }

                return false;

            } // onItemLongClick

        });

    } // onCreate







    //================================================================================================
    //
    //                                       POPUP MENU  AND  REFRESH
    //
    //================================================================================================

    /*========= Popup Menu =========*/

    public void popupMenuAction(int viewID, long id){
        // 0 opens T_Item_Groups_Edit in add mode, a row id in edit mode.
        Intent i = new Intent(this, T_Item_Groups_Edit.class);
        i.putExtra("item_groups_id", viewID == R.id.add_pmAddEditDelte ? 0 : id);
        // Request code 1 is the only one onActivityResult checks before reloading the list.
        startActivityForResult(i, 1);
    }


    /*========= Refresh =========*/

    public void refresh(){

        // The first call opens the SQLite_Tools that later calls reuse; onDestroy closes it.
        if (_SQLite_Tools == null) {
            _SQLite_Tools = new SQLite_Tools(this);
            _SQLite_Tools.open();
        }

        // Each view id receives the column at the same position in _columns.
        int[] targetResource = {
                R.id.tvName_tItemGroupsItem,
                R.id.tvCode_tItemGroupsItem,
                R.id.tvDescription_tItemGroupsItem};

        // Only resource ids and names are passed. The list is found by R.id.lvList_tItemGroups,
        // and each row is built from t_item_groups_item.
        _SQLite_Tools.dbRefresh(R.layout.t_item_groups_item,
                R.id.lvList_tItemGroups, _table, _columns, targetResource);

    }



    //================================================================================================
    //
    //                                       ACTION BAR
    //
    //================================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_bar_add_search, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Built from the MenuItem selected this time.
        _actionBar = new ActionBar_AddSearch(item);
        // action() stores its outcome in the static ActionBar_Responses._AddSearch, which the
        // switch reads immediately afterwards. 1 leads to adding, 2 to a toast with the item's
        // title, and any other value does nothing.
        _actionBar.action();

        switch (ActionBar_Responses._AddSearch) {

            case 1:

                //------------------- проверяет есть ли у пользователя право добавления интем   ------------------

                if (S_Permissions.Items_AddingAllowed) {

                    // Passing the add menu id makes popupMenuAction ignore the 0 id and put 0 in
                    // the intent, which opens the editor in add mode.
                    popupMenuAction(R.id.add_pmAddEditDelte, 0);

                }

                break;

            case 2:

                Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();

                break;


        }

        return true;

    }







    //================================================================================================
    //
    //                                             ON  ACTIVITY  RESULT
    //
    //================================================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {

            if(resultCode == RESULT_OK){

                // The editor sends back the id it was started with under added_id, so this is 0
                // after an add and the row id after an edit. refresh() then reloads every row
                // either way.
                _id = data.getLongExtra("added_id", 0);
                refresh();

            }

        }

    } // onActivityResult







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
    //                                             ON  STOP
    //
    //================================================================================================

    @Override
    protected void onStop() {

        super.onStop();

    } // onStop






    //================================================================================================
    //
    //                                            ON DESTROY
    //
    //================================================================================================

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Closes the SQLite_Tools opened by refresh(). onCreate calls refresh() unconditionally,
        // so the field is set by this point.
        _SQLite_Tools.close();

    } // onDestroy





} // T_Item_Groups
