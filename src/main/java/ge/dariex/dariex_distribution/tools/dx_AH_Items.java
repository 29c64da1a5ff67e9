/*
 * Shows an add-or-edit dialog for one row of the Items table, and deletes items. Add and Update
 * set Action (1 to insert, 2 to edit) and then call init, which inflates the form, binds the VAT
 * type and unit spinners and shows the dialog. Update then copies the stored row into the public
 * fields and the form through FillValues. The OK handler reads the form back into those same
 * public fields, writes them with insertEntry or editEntryByID, dismisses the dialog and calls the
 * registered listener. Delete removes a row only when its _id_DX is zero.
 */
package ge.dariex.dariex_distribution.tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

@SuppressLint("SetJavaScriptEnabled")
public class dx_AH_Items
{
    private ProgressDialog progressBar;
    public long    _id;
    public long    _id_DX;
    public String  GUID;
    public String  Name;
    public String  Short_name;
    public String  Code;
    public String  Barcode;
    public String  Comment;
    /**
     * Id of the chosen unit; in add mode init replaces the initial 0 with the item_default_unit
     * setting, and later unit spinner selections overwrite it.
     */
    public long     ID_Unit = 0l;
    /**
     * Id of the chosen VAT type, loaded by FillValues and then kept in step with the VAT spinner
     * by its selection listener.
     */
    public long     _id_VATTypes = 0l;
    public boolean Unpaid;
    public double   Sales_price;



    /**
     * Filled on OK from dx_AH_Units.getValue(ID_Unit); it is not among the columns written to the
     * Items row.
     */
    public String  Unit;

    /**
     * Fired once after a successful insert or update, right after the dialog is dismissed; cancel,
     * a missing name, the demo limit or an exception never fire it.
     */
    public interface OnOKClickedEventListener
    {
        void onEvent();
    }
    public OnOKClickedEventListener mListener;
    public void setOKClieckedEventListener(OnOKClickedEventListener Listener)
    {
        this.mListener = Listener;
    }

    dx_AH_VATTypes dx_AH_VATTypes;

    dx_AH_Units dx_AH_Units;

    TextView         lblWarning_ItemNotFound;

    EditText         txtBarcode;
    ImageButton      btn_barcode;
    EditText         txtName;
    EditText         txtShortName;
    EditText         txtCode;
    EditText         txtComment;
    EditText         txtSalesPrice;
    CheckBox         chk_Unpaid;
    Spinner          txtVATTypes;
    Spinner          txtUnit;

    public Context  _context;
    View            promptsView;
    WebView         webView_barcode;



    /**
     * 1 means add and 2 means edit; init reads it to pick the title, and the OK handler reads it
     * to choose insertEntry or editEntryByID, so it must be set before init runs.
     */
    int Action = 1;

    public dx_AH_Items(Context context)
    {
        _context = context;
    }
    /**
     * Opens the dialog in add mode with the barcode prefilled. The not-found warning stays visible
     * only for a non-empty barcode; "" hides it, and a null argument throws at equals.
     */
    public void Add(String _Barcode)
    {
        Action = 1;
        init();

        if (_Barcode.equals(""))
        {
            lblWarning_ItemNotFound.setVisibility(View.GONE);
        }
        txtBarcode.setText(_Barcode);
    }

    /**
     * _id is set before init so that the OK handler later edits that row. The result is always
     * false because saving happens only when OK is pressed.
     */
    public boolean Update(long ID)
    {
        Action = 2;
        _id = ID;
        init();
        FillValues();

        return false;
    }

    /**
     * Loads the row whose _id matches; if several rows came back, the last one would win. Null
     * columns fall back to "" or 0 through dx_tools.IsNull. It must run after init, because it
     * writes into the views that init creates.
     */
    private void FillValues()
    {
        SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
        _SQLite_Tools.open();
        String SQLCommand = String.format("SELECT * FROM [Items] WHERE _id = %1$s ",String.valueOf(_id));
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null)
        {
            if (c.moveToFirst())
            {
                do{
                    GUID       = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"GUID")),"").toString();
                    Name       = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Name")),"").toString();
                    Short_name = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Short name")),"").toString();
                    Code       = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Code")),"").toString();
                    Barcode    = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Barcode")),"").toString();
                    _id_VATTypes =
                            Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"_id_VATTypes")),0).toString());

                    ID_Unit =
                            Long.valueOf(dx_tools.IsNull(c.getLong  (dx_tools.getColumnIndex(c,"_id_Units")),0).toString());
                    Sales_price =
                            Double.valueOf(dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c,"Sales price")),0).toString());

                    Comment    = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Description")),"").toString();
                    // Boolean.valueOf gives true only for the text "true" in any letter case,
                    // which matches the String.valueOf(Unpaid) written on save; any other stored
                    // text reads as unchecked.
                    Unpaid =Boolean.valueOf(dx_tools.IsNull(
                            c.getString(dx_tools.getColumnIndex(c,"Unpaid")),false).toString());

                }while  (c.moveToNext());
            }
            c.close();
        }
        _SQLite_Tools.close();
        txtName.setText(Name);
        txtShortName.setText(Short_name);
        txtCode.setText(Code);
        txtBarcode.setText(Barcode);
        txtSalesPrice.setText(dx_tools.getFormatedAmountStr(Sales_price));
        txtComment.setText(Comment);
        chk_Unpaid.setChecked(Unpaid);

        // The spinners are positioned last, from the _id_VATTypes and ID_Unit values just read
        // from the row.
        setVATType();
        setUnit();

    }

    /**
     * Creates the VAT helper if none exists yet. A negative position leaves the spinner's current
     * selection unchanged.
     */
    public void setVATType()
    {
        if (dx_AH_VATTypes == null) {dx_AH_VATTypes = new dx_AH_VATTypes(_context);}
        int Position = dx_AH_VATTypes.getPosition((Long)dx_tools.IsNull(_id_VATTypes, 0));
        if (Position >=0)
        {
            txtVATTypes.setSelection(Position);
        }
    }


    
    /**
     * Each call inflates a fresh form and fresh spinner helpers and reassigns every view field, so
     * the fields always point at the most recently built dialog.
     */
    public void init()
    {

        // Get layout for prompts.
        final LayoutInflater li = LayoutInflater.from(_context);
        promptsView = li.inflate(R.layout.j_item_item_dialog, null);


        lblWarning_ItemNotFound = (TextView) promptsView.findViewById(R.id.lblWarning_ItemNotFound);
        txtBarcode = (EditText) promptsView.findViewById(R.id.txt_itemDialog_barcode);
        btn_barcode = (ImageButton) promptsView.findViewById(R.id.btn_itemDialog_barcode);
        txtName = (EditText) promptsView.findViewById(R.id.txt_itemDialog_name);
        txtShortName = (EditText) promptsView.findViewById(R.id.txt_itemDialog_short_name);
        txtCode = (EditText) promptsView.findViewById(R.id.txt_itemDialog_code);
        txtSalesPrice = (EditText) promptsView.findViewById(R.id.txt_itemDialog_sales_price);

        txtComment = (EditText) promptsView.findViewById(R.id.txt_itemDialog_comment);
        chk_Unpaid = (CheckBox) promptsView.findViewById(R.id.chk_itemDialog_unpaid);

        txtVATTypes = (Spinner) promptsView.findViewById(R.id.txt_itemDialog_VATTypes);
        // These same helper objects are what setVATType, setUnit and the OK handler query, so
        // spinner positions and unit values come from the data the spinners display.
        dx_AH_VATTypes = new dx_AH_VATTypes(_context);
        dx_AH_VATTypes.VATTypes_Apapter VATTypesAdapter =  dx_AH_VATTypes.VATTypes_Apapter;
        txtVATTypes.setAdapter(VATTypesAdapter);
        txtVATTypes.setPrompt("Select VAT type!");

        txtUnit = (Spinner) promptsView.findViewById(R.id.txt_itemDialog_Unit);
        dx_AH_Units = new dx_AH_Units(_context);
        dx_AH_Units.Units_Adapter UnitsAdapter =  dx_AH_Units.Units_Adapter;
        txtUnit.setAdapter(UnitsAdapter);
        txtUnit.setPrompt("Select Unit!");

        txtName.requestFocus();

        // Construct the dialog builder.
        AlertDialog.Builder alert = new AlertDialog.Builder(_context);
        alert.setView(promptsView);

        switch (Action)
        {
            case 1:
                alert.setTitle(R.string.add);
                // Add mode preselects the default unit from settings; edit mode leaves unit
                // selection to FillValues.
                ID_Unit = default_id_units();
                setUnit();
                break;
            case 2:
                lblWarning_ItemNotFound.setVisibility(View.GONE);
                alert.setTitle(R.string.edit);
                break;
        }
        // The dialog can't be dismissed with the back key.
        alert.setCancelable(false);
        // Both builder listeners are empty. The working handlers are attached to the buttons after
        // show, because a builder listener dismisses the dialog on every click, which would close
        // it even when the name is missing.
        alert.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        });
        // Display alert.
        final AlertDialog dialog = alert.create();
        // The soft keyboard starts hidden, and the window resizes when the keyboard does appear.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();







        // getButton returns the buttons only after the dialog is shown, which is why this step
        // comes after show().
        final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        // Setup ok button.
        ok.setCompoundDrawablesWithIntrinsicBounds(
                _context.getResources().getDrawable(R.drawable.ic_action_accept_green), null, null, null);
        ok.setTypeface(null, Typeface.BOLD);

        // Setup cancel button.
        cancel.setCompoundDrawablesWithIntrinsicBounds(
                _context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);


        btn_barcode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });



        // Takes the record id from the selected row view's tag, so the VAT adapter is expected to
        // tag each row view with its id. Selections made through setVATType also pass through
        // here.
        txtVATTypes.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id)
            {
                _id_VATTypes  = Long.valueOf(view.getTag().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Same tag-based lookup as the VAT spinner, keeping ID_Unit equal to the unit that is
        // shown.
        txtUnit.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id)
            {
                ID_Unit  = Long.valueOf(view.getTag().toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

       // Settings and Action for Cancel button.
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

       // Settings and Action for Ok button.
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Every form value is copied into the public fields before validation, so the
                // fields hold the entered values even when the save is refused.
                Name = txtName.getText().toString();
                Short_name = txtShortName.getText().toString();
                Comment = txtComment.getText().toString();
                if (txtSalesPrice!=null)
                {
                    // The price text is converted and rounded through dx_tools, and that rounded
                    // value is both kept in Sales_price and saved.
                    Sales_price = dx_tools.getRoundedAmount(
                            dx_tools.getDouble(txtSalesPrice.getText().toString())
                                    );
                }

                Unit = dx_AH_Units.getValue(ID_Unit);

                Unpaid = chk_Unpaid.isChecked();

                Code = txtCode.getText().toString();
                Barcode = txtBarcode.getText().toString();


                // A whitespace-only name such as "   " trims to empty, so the name field shows the
                // required error, nothing is saved and the dialog stays open.
                if (Name.trim().equals(""))
                {
                    dx_tools.setError(
                            txtName,
                            _context.getResources().getString(R.string.required)
                                     );
                }
                else
                {
                    SQLite_Tools _SQLite_Tools = null;
                    try
                    {
                        // When the demo limit is reached, this returns before the database is
                        // opened: the dialog stays open and the listener is not called. The check
                        // runs in edit mode too.
                        if ( dx_tools.DemoRecordLimitReached(_context, "[Items]", null) )
                        {return;}

                        _SQLite_Tools = new SQLite_Tools(_context);
                        _SQLite_Tools.open();

                        // Edit mode keeps the GUID loaded from the row; add mode, or a row with an
                        // empty GUID, gets a new value from dx_math.GetGUID.
                        GUID = GUID!=null && !GUID.equals("") ? GUID : dx_math.GetGUID();

                        // Pairs of bracketed column name and text value. The last three flags are
                        // written as "true" on both insert and update.
                        String[][] _Entries  =
                                    { { "[GUID]",GUID }
                                    , { "[Code]",Code }
                                    , { "[Name]",Name }
                                    , { "[Short name]",Short_name }
                                    , { "[Sales price]",String.valueOf(Sales_price) }
                                    , { "[Barcode]",Barcode }
                                    , { "[_id_VATTypes]",String.valueOf(_id_VATTypes) }
                                    , { "[_id_Units]",String.valueOf(ID_Unit) }
                                    , { "[Description]",Comment }
                                    , { "[Unpaid]",String.valueOf(Unpaid) }
                                    , { "[Active]","true" }
                                    , { "[Is uploadable in eInvoice]","true" }
                                    , { "[Show in sale]","true" }
                                    };

                        if (Action == 1)
                        {
                          // The new row's id is kept in _id, so it can be read from this object
                          // once onEvent fires.
                          _id = _SQLite_Tools.insertEntry("[Items]",_Entries);
                        }
                        if (Action == 2)
                        {
                            _SQLite_Tools.editEntryByID("[Items]",_id,_Entries);
                        }
                    }
                    catch (Exception ex)
                    {
                        // The exception is passed to the default uncaught handler, and the return
                        // keeps the dialog open and skips the listener; the finally block still
                        // closes the database.
                        Thread.getDefaultUncaughtExceptionHandler()
                                .uncaughtException(Thread.currentThread(), ex);
                        return;
                    }
                    finally
                    {
                        if (_SQLite_Tools != null){_SQLite_Tools.close();}
                    }

                    // Dismissing and notifying happen only after the write completed without an
                    // exception.
                    dialog.dismiss();
                    if (mListener != null) {mListener.onEvent();}
                }
            }
        }); // ok.setOnClickListener
    }

    /**
     * Reads item_default_unit from the Operations settings, using "0" when it is absent; a
     * non-numeric stored value makes Long.valueOf throw NumberFormatException.
     */
    public long default_id_units()
    {
        return Long.valueOf(
        dx_tools.GetSettings(_context,"Operations", "item_default_unit","0"));
    }

    /**
     * Works like setVATType, but for units: it creates the helper if needed and ignores a negative
     * position.
     */
    public void setUnit()
    {
        if (dx_AH_Units == null) {dx_AH_Units = new dx_AH_Units(_context);}
        int Position = dx_AH_Units.getPosition((Long)dx_tools.IsNull(ID_Unit, 0));
        if (Position >=0)
        {
            txtUnit.setSelection(Position);
        }
    }



    /**
     * The row is deleted only when its _id_DX is 0. For example, _id_DX 0 deletes the row, shows
     * the success toast and returns true, while _id_DX 15 shows the cannot-delete toast and
     * returns false. A missing row also gets that toast and false, and an exception goes to the
     * default handler and returns false.
     */
    public boolean Delete(long ID)
    {
        SQLite_Tools _SQLite_Tools = null;
        try
        {
            _SQLite_Tools = new SQLite_Tools(_context);
            _SQLite_Tools.open();
            boolean CanDelete = false;
            long _id_DX = 0l;

            String SQLCommand =
                    String.format("SELECT [_id_DX] FROM Items WHERE [_id] = %1$s",ID);
            Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
            int index_id_DX = dx_tools.getColumnIndex(c,"_id_DX");

            if (c.moveToFirst())
            {
                do{
                    _id_DX = (Long) dx_tools.IsNull(c.getLong(index_id_DX),0);
                    if (_id_DX == 0l)
                    {
                        CanDelete = true;
                    }
                }while  (c.moveToNext());
            }
            c.close();
            if (CanDelete)
            {
                SQLCommand =
                        String.format("DELETE FROM [Items] WHERE [_id] = %1$s"
                                ,ID);
                _SQLite_Tools.db().execSQL(SQLCommand);
                dxToast.show(_context, R.string.Warning_RecordSuccessfullyDeleted,
                        Toast.LENGTH_SHORT);

                return true;
            }
            else
            {
                dxToast.show(_context,
                        R.string.Warning_CantDeleteItemAddedOutsideOfProgram,
                        Toast.LENGTH_SHORT
                    );
            }
        }
        catch (Exception ex)
        {
            Thread.getDefaultUncaughtExceptionHandler()
                  .uncaughtException(Thread.currentThread(), ex);
        } finally
        {
            if (_SQLite_Tools != null){_SQLite_Tools.close();}
        }

        return false;
    }
}
