/*
 * A form for adding or editing one row of the ItemGroups table. T_Item_Groups starts it with the
 * row id in the item_groups_id extra. An id of 0 shows an empty form, and a positive id loads the
 * row's _id, Name, Code and Description from SQLite into the views. A negative id shows a failure
 * toast and starts the list activity again. Saving hands the entered values to
 * ActionBar_SaveCancel_Actions. The action bar and the back button both end in exitActivity, which
 * returns RESULT_OK with the id under added_id so the list reloads.
 */
package ge.dariex.dariex_distribution.tables.items;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs_Responses;
import ge.dariex.dariex_distribution.alerts.Toasts;
import ge.dariex.dariex_distribution.checkers.Checker;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_SaveCancel;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_SaveCancel_Actions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class T_Item_Groups_Edit extends Activity {



    //==============================================================================================
    //                                     Controls and Variables
    //==============================================================================================

    //------------------------------------------SQLite---------------------------------------------

    private final static String _table = "ItemGroups";
    /**
     * _id comes first only so that tv_idV can show it. saveData writes indexes 1 to 3 and never
     * includes _id.
     */
    private final static String[] _columns = {"_id", "Name", "Code", "Description"};

    //----------------------------------------TOOLS------------------------------------------------

    private long _id;

    //--------------------------------------VIEW  ITEMS-----------------------------------

    private LinearLayout _layout;

    private TextView tv_id;
    /**
     * tv_id is the label and tv_idV shows the id value. Both are hidden in add mode and shown in
     * edit mode.
     */
    private TextView tv_idV;

    private EditText etName;
    private EditText etCode;
    private EditText etDescription;

    //-----------------------------------------ALERT   MESSAGES---------------------------------------

    Toasts _toast;

    //----------------------------------------CHECKER---------------------------------------------

    Checker _checker = new Checker();

    //-----------------------------------------ACTION   BAR------------------------------------------

    ActionBar_SaveCancel _actionBar;
    ActionBar_SaveCancel_Actions _actionBarActons;

    //-----------------------------------------------------------------------------------------------








    //================================================================================================
    //
    //                                          ON     CREATE
    //
    //================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.t_item_groups_edit);

        //------------------------INIT--------------------------

        _id = this.getIntent().getLongExtra("item_groups_id", 0);

        tv_id = (TextView) findViewById(R.id.tvID_tItemGroupsEdit);
        tv_idV = (TextView) findViewById(R.id.tvIDValue_tItemGroupsEdit);

        etName = (EditText) findViewById(R.id.etNameValue_tItemGroupsEdit);
        etCode = (EditText) findViewById(R.id.etCodeValue_tItemGroupsEdit);
        etDescription = (EditText) findViewById(R.id.etDescriptionValue_tItemGroupsEdit);

        // getLongExtra defaults to 0, so a start without the extra also opens add mode.
        if (_id == 0) {

            /*===========================================Item  Group====================================*/

            setTitle(R.string.app_name_ItemGroupsAdd);

            // INVISIBLE rather than GONE keeps the space of the id row, so the other fields sit in
            // the same place in both modes.
            tv_id.setVisibility(View.INVISIBLE);
            tv_idV.setVisibility(View.INVISIBLE);

            etName.setText("");
            etCode.setText("");
            etDescription.setText("");

        } else if (_id > 0) {

            /*=======================================Edit  Item   Group==================================*/

            setTitle(R.string.app_name_ItemGroupsEdit);

            tv_id.setVisibility(View.VISIBLE);
            tv_idV.setVisibility(View.VISIBLE);

            //------------------------- Load  DB  Item   ---------------------------

            SQLite_Tools db = new SQLite_Tools(this);
            db.open();

            // A null cursor shows the empty-table toast and leaves the fields blank. In that case
            // the database is still closed below.
            Cursor c = db.getEntryByID(_table, _id, _columns);
            if (c != null) {
                c.moveToFirst();
                c.moveToFirst();

                // Every row the cursor holds overwrites the same views, so if more than one row
                // came back, the last one is what stays on screen.
                while (!c.isAfterLast()) {

                    for (int j = 0; j < _columns.length; j++) {

                        // j selects the target view by position in _columns: 0 the id text, 1
                        // Name, 2 Code, 3 Description. The cursor column is looked up by name, so
                        // the cursor's own column order does not matter.
                        switch (j) {

                            case 0:
                                tv_idV.setText(c.getString(dx_tools.getColumnIndex(c, _columns[j])));
                                break;
                            case 1:
                                etName.setText(c.getString(dx_tools.getColumnIndex(c, _columns[j])));
                                break;
                            case 2:
                                etCode.setText(c.getString(dx_tools.getColumnIndex(c, _columns[j])));
                                break;
                            case 3:
                                etDescription.setText(c.getString(dx_tools.getColumnIndex(c, _columns[j])));
                                break;
                        }

                    }

                    c.moveToNext();

                }

                // The cursor is closed before the database it was read from.
                c.close();

            } else {

                _toast.Table_Is_Empty(this);

            }

            db.close();

        } else {

            _toast.Action_Failed(this);

            // The negative-id branch reopens the list through an implicit action intent and
            // finishes without setting a result.
            Intent i = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEM_GROUPS");
            startActivity(i);
            finish();

        }

    } // onCreate









    //================================================================================================
    //
    //                                     ACTION BAR  CONTROLL
    //
    //================================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_bar_save_cancel, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.save_actionBarSaveCancel:
                // A save with an empty Name returns here and keeps the form open.
                if (!_checker.isFilled(etName)) return true;
                saveData();
                break;

            case R.id.cancel_actionBarSaveCancel:
                // exitAlert saves only if the stored dialog response asks for it, then control
                // falls through to exitActivity like a save.
                exitAlert();
                break;

        }

        // This call sits outside the switch, so any other menu item also closes the form with
        // RESULT_OK.
        exitActivity();


        return true;

    }




    //================================================================================================
    //
    //                                    ACTION ON BUTTON  CLICK
    //
    //================================================================================================


    public void saveData(){

        // Pairs of column name and entered text, in _columns order but without _id.
        String[][] _entry = {
                {_columns[1], etName.getText().toString()},
                {_columns[2], etCode.getText().toString()},
                {_columns[3], etDescription.getText().toString()}
        };

        if(_actionBarActons == null){ _actionBarActons = new ActionBar_SaveCancel_Actions(this, _table, _id, _entry); }
        _actionBarActons.onSave_Clicked();

    }

    //----------------------------POP UP WINDOW-------------------------------

    public void exitAlert(){

        // Reads a static response left by a dialog elsewhere; no dialog is shown here. A value of
        // 1 saves before leaving, and any other value leaves without saving.
        if(AlertDialogs_Responses._QQ_saveChanges == 1) {

            saveData();

        }

    }

    public void exitActivity(){

        // added_id carries the id this form was started with, which is 0 after an add.
        // T_Item_Groups reloads on RESULT_OK in either case.
        Intent i = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEM_GROUPS");
        i.putExtra("added_id", _id);
        setResult(RESULT_OK, i);
        finish();

    }




    //================================================================================================
    //
    //                                  ON  BACK PRESSED  ACTION
    //
    //================================================================================================

    @Override
    public void onBackPressed() {

        // Back takes the same path as cancel: an optional save depending on the stored response,
        // then exit with a result.
        exitAlert();
        exitActivity();

    } // onBackPressed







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
    } // onDestroy





} // T_Item_Groups_Edit
