/*
 * A form for adding or editing one ItemTypes row, chosen by the int extra
 * item_types_editing_entry_id. 0 shows an empty form, and a positive id loads _id, _id_DX, Name,
 * Code and Description from SQLite. A negative id shows a failure toast and returns to the list.
 * Nothing is written until commBooleanResponse is called. With true, it checks Name and then
 * inserts or updates through a newly opened SQLite_Tools. Apart from an empty Name or a thrown
 * exception, each response ends by starting the list activity again and finishing.
 */
package ge.dariex.dariex_distribution.tables.items;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.Toasts;
import ge.dariex.dariex_distribution.checkers.Checker;
import ge.dariex.dariex_distribution.communicators.Communicator_Boolean;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class T_Item_Types_Edit extends Activity implements Communicator_Boolean {

    //================================================================================================
    //                                        Controls and Variables
    //================================================================================================

    private TextView tv_id;
    private TextView tv_idDx;
    private EditText etName;
    private EditText etCode;
    private EditText etDescription;


    /**
     * Row id returned by insertEntry. A negative value means the insert failed.
     */
    private long id;
    /**
     * Id read from the intent. 0 selects add mode and a positive value selects the row to edit.
     */
    private long myID;

    private boolean ComplitedSuccessfully;

    private final static String myTable = "ItemTypes";
    /**
     * _id and _id_DX are only displayed. The save writes indexes 2 to 4.
     */
    private final static String[] myColumns = {"_id", "_id_DX", "Name", "Code", "Description"};

    Checker myChecker = new Checker();
    Toasts myToast = new Toasts();

    //================================================================================================
    //                                        ON CREATE
    //================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.t_item_types_edit);

        //------------------------INIT--------------------------

        tv_id = (TextView) findViewById(R.id.tvID_tItemTypesEdit);
        tv_idDx = (TextView) findViewById(R.id.tvDXid_tItemTypesEdit);

        etName = (EditText) findViewById(R.id.etNameValue_tItemTypesEdit);
        etCode = (EditText) findViewById(R.id.etCodeValue_tItemTypesEdit);
        etDescription = (EditText) findViewById(R.id.etDescriptionValue_tItemTypesEdit);

        // getExtras() must return a bundle, so the starting intent has to carry extras. A missing
        // key inside the bundle gives 0, which means add mode.
        myID = this.getIntent().getExtras().getInt("item_types_editing_entry_id");

        if (myID == 0){

            /*============================================New  Item  Type================================*/

            setTitle(R.string.app_name_ItemTypesAdd);

            tv_id.setText("");
            tv_idDx.setText("");

            etName.setText("");
            etCode.setText("");
            etDescription.setText("");

        } else if (myID > 0) {

            /*======================================       Edit  Item   Type         ======================*/

            setTitle(R.string.app_name_ItemTypesEdit);

            //------------------------- Load  DB  Item   ---------------------------

            SQLite_Tools db = new SQLite_Tools(this);
            db.open();

            // A null cursor shows the empty-table toast and leaves the fields as they were in the
            // layout.
            Cursor c = db.getEntryByID(myTable, myID, myColumns);
            if (c != null) {
                c.moveToFirst();
                c.moveToFirst();

                while (!c.isAfterLast()) {

                    for (int j = 0; j < myColumns.length; j++){

                        // j selects the target view by position: 0 _id, 1 _id_DX, 2 Name, 3 Code,
                        // 4 Description. Each cursor column is found by name.
                        switch (j){

                            case 0:
                                tv_id.setText(c.getString(dx_tools.getColumnIndex(c, myColumns[j])));
                                break;
                            case 1:
                                tv_idDx.setText(c.getString(dx_tools.getColumnIndex(c, myColumns[j])));
                                break;
                            case 2:
                                etName.setText(c.getString(dx_tools.getColumnIndex(c, myColumns[j])));
                                break;
                            case 3:
                                etCode.setText(c.getString(dx_tools.getColumnIndex(c, myColumns[j])));
                                break;
                            case 4:
                                etDescription.setText(c.getString(dx_tools.getColumnIndex(c, myColumns[j])));
                                break;
                        }

                    }

                    c.moveToNext();

                }

                c.close();

            } else {

                myToast.Table_Is_Empty(this);

            }

            db.close();

        } else {

            myToast.Action_Failed(this);

            // Negative id: start the list activity again and close this form.
            Intent i = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEM_TYPES");
            startActivity(i);
            finish();

        }

    } // onCreate










    //================================================================================================
    //                                      COMMUNICATOR INTERFACE
    //================================================================================================

    @Override
    public void commBooleanResponse(Boolean responseID) {

        // A true response with an empty Name returns here and leaves the form open. A false
        // response skips saving and goes straight back to the list.
        if (responseID && !myChecker.isFilled(etName)) return;

        if (responseID){

            /*=============================================  OK Click Handler  ============================*/

            Log.d("Item Types Edit Activity", "OK Click Handler");

            //------------------------- Load  Entry  to  DB  ---------------------------

            String[][] myEnrey = {
                    {myColumns[2], etName.getText().toString()},
                    {myColumns[3], etCode.getText().toString()},
                    {myColumns[4], etDescription.getText().toString()}
            };

            // Opened for this save only and closed on both the normal path and the exception path.
            SQLite_Tools db = new SQLite_Tools(this);
            db.open();

            try {


                if (myID == 0){

                    /*==========================================   Add  to  DB  ===========================*/

                    id = db.insertEntry(myTable, myEnrey);

                    // insertEntry signals failure with a negative id, which selects the failure
                    // toast.
                    if (id < 0)
                    {
                        myToast.Was_Not_Inserted(this);
                    }
                    else
                    {
                        myToast.Successfully_Inserted(this);
                    }

                } else if (myID > 0) {

                    /*==========================================   Edit  DB  Item  ===========================*/

                    db.editEntryByID(myTable, myID, myEnrey);

                }else {

                    ComplitedSuccessfully = false;

                }


            }
            catch (Exception e) {

                // Any exception is shown as text in a dialog and the method returns, so the form
                // stays open and the list is not restarted. The finally block still runs first.
                ComplitedSuccessfully = false;

                String error = e.toString();

                Dialog d1 = new Dialog(this);

                d1.setTitle(R.string.attention_EE);

                TextView tv = new TextView(this);

                tv.setText(error);

                d1.setContentView(tv);

                d1.show();

                db.close();
                return;
            }
            finally {

                if (ComplitedSuccessfully) {

                    Dialog d1 = new Dialog(this);

                    d1.setTitle(R.string.short_name);

                    TextView tv = new TextView(this);

                    tv.setText("Added Successfully!");

                    d1.setContentView(tv);

                    d1.show();

                }

            }

            db.close();

        } // if


        // Starts the list activity anew instead of returning a result, since T_Item_Types opens
        // this form with startActivity.
        Intent i = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEM_TYPES");
        startActivity(i);
        finish();

    } // commBooleanResponse










    //================================================================================================
    //                                             ON  PAUSE
    //================================================================================================


    @Override
    protected void onPause() {

        super.onPause();

    } // onPause






    //================================================================================================
    //                                            ON DESTROY
    //================================================================================================

    @Override
    protected void onDestroy() {

        super.onDestroy();

    } // onDestroy


















} // T_Item_Types_Edit
