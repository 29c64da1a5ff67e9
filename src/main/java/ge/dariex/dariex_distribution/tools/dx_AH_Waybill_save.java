/*
 * Shows a modal form for the waybill details of one sale or one sold-goods return, and saves them
 * as a single row of the "[Invoice report info]" table. showDialog inflates the layout, fills the
 * four code spinners and the driver and vehicle suggestion lists, and calls getValues when either
 * document id is nonzero. getValues pre-fills the form from an existing row or, failing that, from
 * distributor, customer, other-waybill and system-owner data, and it sets Action to choose between
 * insert and update. Spinner and checkbox handlers show or hide sections of the form. The OK
 * handler reads every field back, writes the row, dismisses the dialog and fires mListener; Cancel
 * fires aListener instead.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.act_DriverAdapter;
import ge.dariex.dariex_distribution.adapters.act_VehicleAdapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.interfaces.DriverObj;
import ge.dariex.dariex_distribution.interfaces.VehicleObj;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * One instance holds the views and values of one dialog. showDialog must run first, because every
 * view field and spinner helper is assigned only there, and the public set* methods read them.
 */
public class dx_AH_Waybill_save {
    /**
     * Used to inflate the layout and open the database. The date pickers and the parent-waybill
     * fetch cast it to Activity, so it must be an Activity when those buttons are pressed.
     */
    public Context _context;
    /**
     * Callback fired after the OK handler has written the row and dismissed the dialog.
     */
    public interface OnOKClickedEventListener {
        void onEvent();
    }
    public OnOKClickedEventListener mListener;

    /**
     * Fired by the Cancel button just before the dialog is dismissed; nothing is saved on that
     * path.
     */
    public dx_rs_services.OnAbortedEventListener aListener;
    public void setOKClieckedEventListener(OnOKClickedEventListener eventListener)
    {
        mListener = eventListener;
    }

    public void setAbortedEventListener(dx_rs_services.OnAbortedEventListener eventListener)
    {
        aListener = eventListener;
    }

    public dx_AH_Waybill_save(Context c){
        _context = c;
    }

    /**
     * Row id in "[Invoice report info]". getValues loads it when a row exists, and Action 1
     * updates that row; after an insert it holds the id returned by insertEntry.
     */
    public long _id;
    /**
     * Together with id_return_sold, this identifies the document that the waybill belongs to. Both
     * ids are written into the saved row, and getValues uses them to look up the customer and any
     * existing waybill row.
     */
    public long id_sale;
    public long id_return_sold;

    EditText txtBUYER_NAME;
    dx_datetime_picker DatePicker;
    dx_datetime_picker DeliveryDatePicker;
    EditText txtBEGIN_DATE;
    EditText txtDELIVERY_DATE;
    ImageButton btnBEGIN_DATE;
    ImageButton btnDELIVERY_DATE;
    EditText txtStartAddress;
    EditText txtEndAddress;
    EditText txtComment;
    EditText txtParentWaybillID;
    EditText txtDriver_name;
    AutoCompleteTextView txtDriver_PIN;
    ImageButton btnDriverPIN;
    EditText txtTRANSPORT_COST;
    EditText txtRECEPTION_INFO;
    EditText txtRECEIVER_INFO;
    AutoCompleteTextView txtCarNumber;
    ImageButton btnCarNumber;

    TextView lblEndAddress;
    TextView lblDriver_name;
    TextView lblDriver_PIN;
    TextView lblCarNumber;
    TextView lblTransportationType;
    TextView lblTrans_Cost;

    ImageButton SyncParentWaybillID;

    CheckBox chk_IsSubWaybill;
    CheckBox chk_CHEK_BUYER_TIN;
    CheckBox chk_DriverIsForeigner;
    LinearLayout Layout_ParentWaybillID;
    LinearLayout Layout_DELIVERY_DATE;
    /**
     * These values are filled only by the OK handler. The two date strings keep their earlier
     * value when the entered text fails to parse, which on a fresh instance means null.
     */
    String RECEPTION_INFO;
    String RECEIVER_INFO;
    String BEGIN_DATE;
    String DELIVERY_DATE;
    double TRANSPORT_COST;
    Spinner txtWaybillType;
    Spinner txtWaybillStatus;
    Spinner txtWaybillTransportationType;
    Spinner txtWaybillTransCostPayer;

    /**
     * Spinner item ids. getValues loads them from a stored row and turns them into selections
     * through the set* methods. The OK handler overwrites them from getSelectedItemId, which
     * returns AdapterView.INVALID_ROW_ID when nothing is selected.
     */
    long WaybillType_Id;
    long WaybillStatus_Id;
    long WaybillTransportationType_Id;
    long WaybillTransCostPayer_Id;

    /**
     * Parent waybill id. It is set from a stored row, by GetwaybillParentInfo, or from
     * txtParentWaybillID when OK is pressed.
     */
    String PARID;

    /**
     * Each helper supplies the adapter for its spinner and a getPosition lookup that maps a stored
     * id to a spinner position.
     */
    dx_AH_WaybillTypes dx_AH_WaybillTypes;
    dx_AH_WaybillStatus dx_AH_WaybillStatus;
    dx_AH_WaybillTransportationType dx_AH_WaybillTransportationType;
    dx_AH_WaybillTransCostPayer dx_AH_WaybillTransCostPayer;

    public String Name;
    // 0 = insert a new record, 1 = edit the existing record
    int Action = 0;

    /**
     * Builds the dialog in a fixed order. It binds the views, attaches the adapters, loads the
     * suggestion lists, pre-fills the form, and shows the dialog. Only after the dialog is shown
     * does it take over the button clicks and attach the field listeners. Pre-filling therefore
     * runs before any selection listener exists.
     */
    public void showDialog(long _id_sale, long _id_return_sold){
        id_sale = _id_sale;
        id_return_sold = _id_return_sold;
        final AlertDialog dialog ;
        LayoutInflater li = LayoutInflater.from(_context);
        View promptsView = li.inflate(R.layout.o_waybill_save_dialog, null);

        txtBUYER_NAME = (EditText) promptsView.findViewById(R.id.waybill_save_txtBUYER_NAME);
        // The buyer name and the buyer-TIN checkbox are display-only; getValues fills them from
        // the sale or return query.
        txtBUYER_NAME.setEnabled(false);
        txtBEGIN_DATE = (EditText) promptsView.findViewById(R.id.waybill_save_txtBEGIN_DATE);
        txtDELIVERY_DATE = (EditText) promptsView.findViewById(R.id.waybill_save_txtDELIVERY_DATE);
        txtParentWaybillID = (EditText) promptsView.findViewById(R.id.waybill_save_txtParentWaybillID);
        Layout_ParentWaybillID = (LinearLayout) promptsView.findViewById(R.id.waybill_save_LayoutParentWaybillID);
        Layout_DELIVERY_DATE = (LinearLayout) promptsView.findViewById(R.id.waybill_save_LayoutDELIVERY_DATE);
        SyncParentWaybillID = (ImageButton) promptsView.findViewById(R.id.waybill_save_btnSyncParentWaybillID);
        txtStartAddress = (EditText) promptsView.findViewById(R.id.waybill_save_txtStartAddress);
        txtEndAddress = (EditText) promptsView.findViewById(R.id.waybill_save_txtEndAddress);
        txtDriver_name = (EditText) promptsView.findViewById(R.id.waybill_save_txtDriverName);
        txtDriver_PIN = (AutoCompleteTextView ) promptsView.findViewById(R.id.waybill_save_txtDriverPIN);
        txtTRANSPORT_COST = (EditText) promptsView.findViewById(R.id.waybill_save_txtTrans_Cost);
        txtRECEPTION_INFO = (EditText) promptsView.findViewById(R.id.waybill_save_txtRECEPTION_INFO);
        txtRECEIVER_INFO= (EditText) promptsView.findViewById(R.id.waybill_save_txtRECEIVER_INFO);
        txtCarNumber = (AutoCompleteTextView) promptsView.findViewById(R.id.waybill_save_txtCarNumber);
        txtComment = (EditText) promptsView.findViewById(R.id.waybill_save_txtComment);

        btnBEGIN_DATE = (ImageButton) promptsView.findViewById(R.id.waybill_save_btnBEGIN_DATE);
        btnDELIVERY_DATE = (ImageButton) promptsView.findViewById(R.id.waybill_save_btnDELIVERY_DATE);
        btnDriverPIN = (ImageButton) promptsView.findViewById(R.id.waybill_save_btnDriverPIN);
        btnCarNumber = (ImageButton) promptsView.findViewById(R.id.waybill_save_btnCarNumber);

        lblEndAddress = (TextView) promptsView.findViewById(R.id.waybill_save_lblEndAddress);
        lblDriver_name = (TextView)  promptsView.findViewById(R.id.waybill_save_lblDriverName);
        lblDriver_PIN = (TextView) promptsView.findViewById(R.id.waybill_save_lblDriverPIN);
        lblCarNumber = (TextView) promptsView.findViewById(R.id.waybill_save_lblCarNumber);
        lblTransportationType = (TextView) promptsView.findViewById(R.id.waybill_save_lblTransportationType);
        lblTrans_Cost = (TextView) promptsView.findViewById(R.id.waybill_save_lblTrans_Cost);

        chk_CHEK_BUYER_TIN = (CheckBox) promptsView.findViewById(R.id.waybill_save_CHEK_BUYER_TIN);
        chk_CHEK_BUYER_TIN.setEnabled(false);
        chk_DriverIsForeigner = (CheckBox) promptsView.findViewById(R.id.waybill_save_DriverIsForeigner);
        chk_IsSubWaybill = (CheckBox) promptsView.findViewById(R.id.waybill_save_IsSubWaybill);

        txtWaybillType = (Spinner) promptsView.findViewById(R.id.waybill_save_txtWaybillType);
        txtWaybillStatus = (Spinner) promptsView.findViewById(R.id.waybill_save_txtWaybillStatus);
        txtWaybillTransportationType = (Spinner)promptsView.findViewById(R.id.waybill_save_txtTransportationType);
        txtWaybillTransCostPayer = (Spinner)promptsView.findViewById(R.id.waybill_save_txtTRAN_COST_PAYER);

        // The waybill-type list is built with the two document ids, so its contents can depend on
        // whether the dialog is for a sale or for a return.
        dx_AH_WaybillTypes = new dx_AH_WaybillTypes(_context,id_sale,id_return_sold);
        dx_AH_WaybillTypes.WaybillTypes_Apapter WaybillTypesAdapter = dx_AH_WaybillTypes.WaybillTypes_Apapter;
        txtWaybillType.setAdapter(WaybillTypesAdapter);
        txtWaybillType.setPrompt("Select waybill type!");
        dx_AH_WaybillStatus = new dx_AH_WaybillStatus(_context);
        dx_AH_WaybillStatus.WaybillStatus_Apapter WaybillStatusAdapter = dx_AH_WaybillStatus.WaybillStatus_Apapter;
        txtWaybillStatus.setAdapter(WaybillStatusAdapter);
        txtWaybillStatus.setPrompt("Select waybill Status!");
        dx_AH_WaybillTransportationType = new dx_AH_WaybillTransportationType(_context);
        dx_AH_WaybillTransportationType.WaybillTransportationType_Apapter WaybillTransportationTypeAdapter = dx_AH_WaybillTransportationType.WaybillTransportationType_Apapter;
        txtWaybillTransportationType.setAdapter(WaybillTransportationTypeAdapter);
        txtWaybillTransportationType.setPrompt("Select waybill Transportation type!");
        dx_AH_WaybillTransCostPayer = new dx_AH_WaybillTransCostPayer(_context);
        dx_AH_WaybillTransCostPayer.WaybillTransCostPayer_Apapter WaybillTransCostPayerAdapter = dx_AH_WaybillTransCostPayer.WaybillTransCostPayer_Apapter;
        txtWaybillTransCostPayer.setAdapter(WaybillTransCostPayerAdapter);
        txtWaybillTransCostPayer.setPrompt("Select waybill Transportation cost payer!");


        // The lists are loaded before the adapters are built on them; the button handlers below
        // hand the full list back to the adapter.
        GetDrivers();
        // A threshold of 3 means suggestions appear only after three characters are typed; the
        // arrow buttons below open the dropdown without that limit.
        DriverAdapter = new act_DriverAdapter(_context,R.layout.act_drivers,DriversArrayList,false);
        txtDriver_PIN.setThreshold(3);
        txtDriver_PIN.setAdapter(DriverAdapter);
        GetVehicles();
        VehicleAdapter = new act_VehicleAdapter(_context, R.layout.act_vehicles,VehiclesArrayList,false);
        txtCarNumber.setThreshold(3);
        txtCarNumber.setAdapter(VehicleAdapter);


        AlertDialog.Builder alert = new AlertDialog.Builder(_context);
        alert.setView(promptsView);
        alert.setTitle(R.string.upload_waybill);

        // When both ids are zero the form starts empty. In that case no spinner position is forced
        // and the type-dependent visibility is left to the selection listeners.
        if ((id_sale != 0L)|| (id_return_sold != 0L)) {
            getValues();
        }

        // With cancelling disabled, Back or a touch outside cannot close the dialog, so every
        // close goes through the OK or Cancel handler and its listener.
        alert.setCancelable(false);
        // Once ok.setOnClickListener replaces the button's handler after show, this builder
        // listener no longer runs; the save path fires mListener itself.
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mListener != null) {
                    mListener.onEvent();
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialog = alert.create();
        // The keyboard stays hidden when the dialog opens, and the window resizes instead of being
        // covered once the keyboard appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // getButton returns the buttons only after the dialog has been shown, so show must come
        // before the button setup below.
        dialog.show();
        // The buttons get their own click listeners below so the dialog is dismissed only explicitly
        final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setCompoundDrawablesWithIntrinsicBounds( _context.getResources().getDrawable(R.drawable.ic_action_accept_green), null, null, null);
        ok.setTypeface(null, Typeface.BOLD);
        final Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel.setCompoundDrawablesWithIntrinsicBounds( _context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);

        // Starts a parent-waybill fetch through dx_parent_waybill_info. When that completes,
        // GetwaybillParentInfo reads the parent id from the local database and fills the field. A
        // toast reports success, with the id, or failure. An exception thrown while starting the
        // fetch is shown in an error dialog.
        SyncParentWaybillID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dx_parent_waybill_info dx_parent_waybill_info;
                    dx_parent_waybill_info = new dx_parent_waybill_info();
                    dx_parent_waybill_info._Get((Activity)_context);
                    dx_parent_waybill_info.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                        @Override
                        public void onEvent() {
                            if (GetwaybillParentInfo()){
                                dxToast.show(_context,_context.getString(R.string.parent_waybill_info_successfully_retrieved),new StringBuilder(_context.getResources().getString(R.string.parent_waybill_id)).append(" :").append(PARID).toString(),Toast.LENGTH_LONG);
                            }else {
                                dxToast.show(_context,_context.getString(R.string.parent_waybill_info_failed_to_retrieve),Toast.LENGTH_LONG);
                            }
                        }
                    });
                } catch (Exception e){
                    AlertDialogs.MessageError(_context,String.valueOf(e.getMessage()));
                }
            }
        });

        btnDriverPIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field is empty the adapter is left as it is. Focusing the field, or
                // selecting all of its text if it already has focus, means the next typed
                // character replaces the whole value.
                if (!txtDriver_PIN.getText().toString().equals(""))
                {
                    DriverAdapter.setData(DriversArrayList);
                    DriverAdapter.notifyDataSetChanged();
                }
                if (!txtDriver_PIN.hasFocus()) {
                    dx_tools.setFocus(txtDriver_PIN,true);
                }else {
                    dx_tools.selectAll(txtDriver_PIN);
                }
                txtDriver_PIN.showDropDown();
            }
        });

        btnCarNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtCarNumber.getText().toString().equals(""))
                {
                    VehicleAdapter.setData(VehiclesArrayList);
                    VehicleAdapter.notifyDataSetChanged();
                }
                if (!txtCarNumber.hasFocus()) {
                    dx_tools.setFocus(txtCarNumber,true);
                }else {
                    dx_tools.selectAll(txtCarNumber);
                }
                txtCarNumber.showDropDown();
            }
        });

        // Picking a suggestion copies only the driver's PIN into the field; txtDriver_name is not
        // changed by the pick.
        txtDriver_PIN.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> AdapterView, View arg1, int position, long id) {
                DriverObj DriverObj = (DriverObj) AdapterView.getItemAtPosition(position);
                if (DriverObj!=null){
                    txtDriver_PIN.setText(DriverObj.PIN);
                }
            }
        });
        // Picking a suggestion copies only the vehicle's Number into the field.
        txtCarNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> AdapterView, View arg1, int position, long id) {
                VehicleObj VehicleObj = (VehicleObj) AdapterView.getItemAtPosition(position);
                if (VehicleObj!=null){
                    txtCarNumber.setText(VehicleObj.Number);
                }
            }
        });

        // The checkbox only toggles the parent-id row here. It matters again at save time, when a
        // checked box forces the stored type to 6.
        chk_IsSubWaybill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ParentWaybillID_show_hide();
            }
        });

        // Each status selection, including one made by setWaybillStatus, decides whether the
        // delivery-date row is shown.
        txtWaybillStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SetWaybillStatus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each type selection shows or hides the transportation section through SetWaybillType.
        txtWaybillType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SetWaybillType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The picker is created on first use, bound to txtBEGIN_DATE, and reused for later clicks.
        // Creating it casts the context to Activity.
        btnBEGIN_DATE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DatePicker==null) {
                    DatePicker = new dx_datetime_picker(txtBEGIN_DATE, (Activity) _context);
                }
                DatePicker.showDialog();

            }
        });

        // Works the same way as the begin-date picker, but writes into txtDELIVERY_DATE.
        btnDELIVERY_DATE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeliveryDatePicker==null) {
                    DeliveryDatePicker = new dx_datetime_picker(txtDELIVERY_DATE, (Activity) _context);
                }
                DeliveryDatePicker.showDialog();

            }
        });

        // Notifies aListener and closes the dialog without reading or saving any field.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aListener!=null) {aListener.onEvent();}
                dialog.dismiss();
            }
        });

        // Reads every field, including those hidden for type 3, and builds the row. It inserts or
        // updates according to Action, then dismisses the dialog and notifies mListener.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner item ids are used directly as the stored codes, and the same ids are
                // compared with 2, 3 and 6 elsewhere.
                WaybillType_Id = txtWaybillType.getSelectedItemId();
                WaybillStatus_Id =  txtWaybillStatus.getSelectedItemId();
                WaybillTransportationType_Id = txtWaybillTransportationType.getSelectedItemId();
                WaybillTransCostPayer_Id = txtWaybillTransCostPayer.getSelectedItemId();
                String Comment = txtComment.getText().toString();
                String StartAddress = txtStartAddress.getText().toString();
                String EndAddress = txtEndAddress.getText().toString();
                // For type 3 the destination fields are hidden, so the start address is used for both
                if (WaybillType_Id == 3) {
                    // For example, a start of "Warehouse" and an end of "Shop" are both saved as
                    // "Warehouse" when the type is 3.
                    EndAddress = StartAddress;
                }
                String Driver_name = txtDriver_name.getText().toString();
                String Driver_PIN = txtDriver_PIN.getText().toString();
                // The text is converted to a double and rounded by dx_tools before it is stored.
                // The same value also goes back into the TRANSPORT_COST field.
                TRANSPORT_COST = dx_tools.getRoundedAmount(dx_tools.getDouble(txtTRANSPORT_COST.getText().toString()));
                RECEPTION_INFO = txtRECEPTION_INFO.getText().toString();
                RECEIVER_INFO = txtRECEIVER_INFO.getText().toString();
                PARID = txtParentWaybillID.getText().toString();

                // Type 6 marks a sub-waybill
                if (chk_IsSubWaybill.isChecked()) {WaybillType_Id = 6;}

                String CarNumber = txtCarNumber.getText().toString();
                boolean DriverIsForeigner = chk_DriverIsForeigner.isChecked();
                // A parse failure is swallowed, so the field keeps its previous value. On the
                // first save of a fresh instance that value is null.
                if (txtBEGIN_DATE != null) {
                    try {BEGIN_DATE = dx_tools.getFormatedDateToSQL(txtBEGIN_DATE.getText().toString());} catch (ParseException e) {}
                }
                if (txtDELIVERY_DATE != null) {
                    try {DELIVERY_DATE = dx_tools.getFormatedDateToSQL(txtDELIVERY_DATE.getText().toString());} catch (ParseException e) {}
                }
                // A separate connection is opened for this single write and closed right after it.
                SQLite_Tools db = new SQLite_Tools(_context);
                db.open();
                // Each pair is a bracketed column name and its text value. The booleans are stored
                // as "true" or "false" through String.valueOf, the ids as decimal text, and
                // TRANSPORT_COST as Java's double text, for example "12.5".
                String[][] _Entries ={ {"[ID-Sale]", String.valueOf(id_sale)},
                        {"[ID-Return sold]", String.valueOf(id_return_sold)},
                        {"[WaybillTypeID]",String.valueOf(WaybillType_Id)},
                        {"[eWaybill status]",String.valueOf(WaybillStatus_Id)},
                        {"[TRAN_COST_PAYER]",String.valueOf(WaybillTransCostPayer_Id)},
                        {"[TRANSPORT_COST]",String.valueOf(TRANSPORT_COST)},
                        {"[RECEPTION_INFO]",RECEPTION_INFO},
                        {"[RECEIVER_INFO]",RECEIVER_INFO},
                        {"[eWaybill delivery date]",DELIVERY_DATE},
                        {"[eWaybill activation date]",BEGIN_DATE},
                        {"[PARID]",PARID},
                        {"[Comment]",Comment},
                        {"[TransportationTypeID]",String.valueOf(WaybillTransportationType_Id)},
                        {"[Transportation from]",StartAddress},
                        {"[Transportation to]",EndAddress},
                        {"[Driver name]",Driver_name},
                        {"[Driver PIN]",Driver_PIN},
                        {"[DriverIsForeigner]",String.valueOf(DriverIsForeigner)},
                        {"[Car number]",CarNumber}
                };
                // With Action 0 a new row is inserted and its id is kept in _id. With Action 1,
                // which getValues sets only when a row was found, that row is updated in place.
                if (Action == 0) {
                    _id = db.insertEntry("[Invoice report info]",_Entries);
                }

                if (Action == 1) {
                    db.editEntryByID("[Invoice report info]",_id,_Entries);
                }
                db.close();

                // The dialog is dismissed before mListener runs, so the listener sees the row
                // already written.
                dialog.dismiss();
                if (mListener != null) {mListener.onEvent();}
            }
        });
    }

    /**
     * The parent-id row follows the checkbox. This is called from the checkbox click and from
     * getValues after it sets the checkbox in code.
     */
    public void ParentWaybillID_show_hide(){
        if (chk_IsSubWaybill.isChecked()){
            Layout_ParentWaybillID.setVisibility(View.VISIBLE);
        }else{
            Layout_ParentWaybillID.setVisibility(View.GONE);
        }
    }


    /**
     * Maps the stored type id to a spinner position through the helper. A negative position,
     * meaning the id is not in the list, leaves the current selection unchanged.
     */
    public void setWaybillType(){
        int Position = dx_AH_WaybillTypes.getPosition((Long) dx_tools.IsNull(WaybillType_Id, 0));
        if (Position>=0) {
            txtWaybillType.setSelection(Position);
        }
    }

    /**
     * Applies the stored status id to the spinner. The spinner's listener then decides whether the
     * delivery-date row is shown.
     */
    public void setWaybillStatus(){

        int Position = dx_AH_WaybillStatus.getPosition((Long) dx_tools.IsNull(WaybillStatus_Id, 0));
        if (Position>=0) {
            txtWaybillStatus.setSelection(Position);
        }
    }

    // The delivery date is shown only for status 2
    private void SetWaybillStatus() {
        if(txtWaybillStatus.getSelectedItemId()==2){
           Layout_DELIVERY_DATE.setVisibility(View.VISIBLE);
        }else {
            Layout_DELIVERY_DATE.setVisibility(View.GONE);
        }
    }

    // Type 3 hides all transportation fields
    private void SetWaybillType() {
        if (txtWaybillType.getSelectedItemId()==3){
            txtWaybillTransportationType.setVisibility(View.GONE);
            lblTransportationType.setVisibility(View.GONE);
            txtCarNumber.setVisibility(View.GONE);
            lblCarNumber.setVisibility(View.GONE);
            txtDriver_name.setVisibility(View.GONE);
            lblDriver_name.setVisibility(View.GONE);
            txtDriver_PIN.setVisibility(View.GONE);
            lblDriver_PIN.setVisibility(View.GONE);
            btnDriverPIN.setVisibility(View.GONE);
            txtEndAddress.setVisibility(View.GONE);
            lblEndAddress.setVisibility(View.GONE);
            chk_DriverIsForeigner.setVisibility(View.GONE);
            btnCarNumber.setVisibility(View.GONE);
            txtTRANSPORT_COST.setVisibility(View.GONE);
            lblTrans_Cost.setVisibility(View.GONE);
            txtWaybillTransCostPayer.setVisibility(View.GONE);
        }else {
            txtWaybillTransportationType.setVisibility(View.VISIBLE);
            lblTransportationType.setVisibility(View.VISIBLE);
            txtCarNumber.setVisibility(View.VISIBLE);
            lblCarNumber.setVisibility(View.VISIBLE);
            txtDriver_name.setVisibility(View.VISIBLE);
            lblDriver_name.setVisibility(View.VISIBLE);
            txtDriver_PIN.setVisibility(View.VISIBLE);
            lblDriver_PIN.setVisibility(View.VISIBLE);
            btnDriverPIN.setVisibility(View.VISIBLE);
            txtEndAddress.setVisibility(View.VISIBLE);
            lblEndAddress.setVisibility(View.VISIBLE);
            chk_DriverIsForeigner.setVisibility(View.VISIBLE);
            btnCarNumber.setVisibility(View.VISIBLE);
            txtTRANSPORT_COST.setVisibility(View.VISIBLE);
            lblTrans_Cost.setVisibility(View.VISIBLE);
            txtWaybillTransCostPayer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Applies the stored transportation-type id, unless getPosition returns a negative value.
     */
    public void setWaybillTransportationType(){
        int Position= dx_AH_WaybillTransportationType.getPosition((Long) dx_tools.IsNull(WaybillTransportationType_Id, 0));
        if (Position>=0) {
            txtWaybillTransportationType.setSelection(Position);
        }
    }

    /**
     * Applies the stored cost-payer id, unless getPosition returns a negative value.
     */
    public void setWaybillTransCostPayer(){
        int Position= dx_AH_WaybillTransCostPayer.getPosition((Long) dx_tools.IsNull(WaybillTransCostPayer_Id, 0));
        if (Position>=0) {
            txtWaybillTransCostPayer.setSelection(Position);
        }
    }

    /**
     * Loaded at most once per instance; later showDialog calls on the same instance reuse the list
     * and do not re-read the table.
     */
    ArrayList<DriverObj> DriversArrayList;
    act_DriverAdapter DriverAdapter;
    /**
     * Reads every Drivers row into DriverObj. Null ids become 0 and null text becomes "", so the
     * adapter never sees null fields.
     */
    private void GetDrivers() {
        if (DriversArrayList == null) {
            DriversArrayList = new ArrayList<DriverObj>();
            SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
            _SQLite_Tools.open();
            String SQLCommand = "SELECT [_id],[_id_DX],[Full name],[Driver license number],[PIN] FROM [Drivers]";
            Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // The constructor arguments follow the selected columns: _id, _id_DX, full
                        // name, licence number, PIN.
                        DriversArrayList.add(new DriverObj(Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"_id")),0).toString()),
                                Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"_id_DX")),0).toString()),
                                dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Full name")), "").toString(),
                                dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Driver license number")), "").toString(),
                                dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"PIN")), "").toString()));
                    } while (c.moveToNext());
                }
                c.close();
            }
            _SQLite_Tools.close();
        }
    }
    /**
     * Loaded at most once per instance, in the same way as the driver list.
     */
    ArrayList<VehicleObj> VehiclesArrayList;
    act_VehicleAdapter VehicleAdapter;
    /**
     * Reads every Vehicles row into VehicleObj(_id, _id_DX, Number), with the same null defaults
     * as GetDrivers.
     */
    private void GetVehicles() {
        if (VehiclesArrayList == null) {
            VehiclesArrayList = new ArrayList<VehicleObj>();
            SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
            _SQLite_Tools.open();
            String SQLCommand = "SELECT [_id],[_id_DX],[Number] FROM [Vehicles]";
            Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        VehiclesArrayList.add(new VehicleObj(Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"_id")),0).toString()),
                                Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"_id_DX")),0).toString()),
                                dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Number")), "").toString()));
                    } while (c.moveToNext());
                }
                c.close();
            }
            _SQLite_Tools.close();
        }
    }

    /**
     * Fills the form in stages. It reads the customer from the sale or return, then looks for an
     * existing waybill row. If no row exists, it fills defaults: in distributor mode from the
     * distributor and its location, otherwise from another waybill; in both cases it adds the
     * customer address, the contact person and the system owner. It finishes with the type
     * visibility and, for new rows, the default status.
     */
    private void getValues() {

        SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
        _SQLite_Tools.open();
        String SQLCommand = null;

        // If both ids are nonzero, the return query wins because it is assigned last. showDialog
        // calls this only when at least one id is nonzero, so the command is never left null.
        if (id_sale!=0L) {
            SQLCommand = String.format(_context.getResources().getString(R.string.sql_sales), String.valueOf(id_sale));
        }
        if (id_return_sold!=0L) {
            SQLCommand = String.format(_context.getResources().getString(R.string.sql_returnSold), String.valueOf(id_return_sold));
        }
        long id_Customer = 0L;
        long id_DX_Customer = 0L;
        long id_CustomerAddress = 0L;
        long id_DX_CustomerAddress = 0L;

        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null) {
            if (c.moveToFirst()) {
                // When several rows come back, the last row's values are the ones kept.
                do {
                    id_Customer = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"ID-ANDROID:Organizations")),0).toString());
                    id_DX_Customer = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"ID-Organizations")),0).toString());
                    id_CustomerAddress = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"ID-ANDROID:Organization addresses")),0).toString());
                    id_DX_CustomerAddress = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"ID-Organization addresses")),0).toString());
                    chk_CHEK_BUYER_TIN.setChecked(Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Foreigner")), false).toString()));
                    txtBUYER_NAME.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Organization")), "").toString());
                    // The document date is the starting begin date; an existing waybill row
                    // overwrites it below.
                    try {txtBEGIN_DATE.setText(dx_tools.getFormatedDateFromSQL(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Date")), "").toString()));} catch (ParseException e) {}
                } while (c.moveToNext());
            }
            c.close();
        }

        Action = 0;
        // The existing-row lookup is formatted with both ids, in the order sale and then return.
        SQLCommand = String.format(_context.getResources().getString(R.string.sql_Invoice_report_info), String.valueOf(id_sale),String.valueOf(id_return_sold));
        boolean isWaybillInfo = false;
        c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    isWaybillInfo = true;
                    // IsNull returns Object, so the result is cast back to Long before it is
                    // unboxed into _id.
                    _id = (Long) dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"_id")),0);
                    txtCarNumber.setText(dx_tools.IsNull( c.getString(dx_tools.getColumnIndex(c, "Car number")), "").toString());
                    txtDriver_PIN.setText(dx_tools.IsNull( c.getString(dx_tools.getColumnIndex(c, "Driver PIN")), "").toString());
                    txtDriver_name.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Driver name")), "").toString());
                    txtStartAddress.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Transportation from")), "").toString());
                    txtEndAddress.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Transportation to")), "").toString());
                    txtRECEPTION_INFO.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "RECEPTION_INFO")), "").toString());
                    txtRECEIVER_INFO.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "RECEIVER_INFO")), "").toString());
                    txtComment.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Comment")), "").toString());
                    try {txtBEGIN_DATE.setText(dx_tools.getFormatedDateFromSQL(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "eWaybill activation date")), "").toString() ));} catch (ParseException e) {}
                    try {txtDELIVERY_DATE.setText(dx_tools.getFormatedDateFromSQL(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "eWaybill delivery date")), "").toString() ));} catch (ParseException e) {}
                    TRANSPORT_COST = c.getDouble(dx_tools.getColumnIndex(c, "TRANSPORT_COST"));
                    txtTRANSPORT_COST.setText(dx_tools.getFormatedAmountStr(TRANSPORT_COST));
                    WaybillType_Id = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"WaybillTypeID")), 0).toString());
                    setWaybillType();
                    // A null PARID becomes the two-space literal here, not "" as the other text
                    // columns do.
                    PARID = dx_tools.IsNull( c.getString(dx_tools.getColumnIndex(c, "PARID")), "  ").toString();
                    txtParentWaybillID.setText(PARID);
                    // This mirrors the save rule: a stored type of 6 checks the sub-waybill box,
                    // and any other type unchecks it.
                    if (WaybillType_Id==6) {
                        chk_IsSubWaybill.setChecked(true);
                    }else {
                        chk_IsSubWaybill.setChecked(false);
                    }
                    ParentWaybillID_show_hide();
                    WaybillStatus_Id = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"eWaybill status")), 0).toString());
                    setWaybillStatus();
                    WaybillTransportationType_Id = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"TransportationTypeID")), 0).toString());
                    setWaybillTransportationType();
                    WaybillTransCostPayer_Id = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"TRAN_COST_PAYER")), 0).toString());
                    setWaybillTransCostPayer();
                    chk_DriverIsForeigner.setChecked(Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"DriverIsForeigner")), false).toString()));
                    // Marks the dialog as editing this row. If several rows match, the last row's
                    // _id is the one that gets updated.
                    Action = 1;
                }while (c.moveToNext());
            }
            c.close();
            if (!isWaybillInfo) {
                // Distributor mode. For a sale the waybill defaults to a sub-waybill and its
                // parent id is read from the local database; for a return the sub-waybill option
                // is hidden. The foreigner flag defaults to checked unless distributor data below
                // overrides it.
                if (dx_current.ID_Distributors!=0) {
                    chk_DriverIsForeigner.setChecked(true);
                    if (id_sale!=0) {
                        chk_IsSubWaybill.setChecked(true);
                        GetwaybillParentInfo();
                    }else{
                        chk_IsSubWaybill.setVisibility(View.GONE);
                    }
                    ParentWaybillID_show_hide();
                    String TransportationFrom = "";
                    // When several rows match, the location address from the last row is used.
                    SQLCommand = String.format(_context.getResources().getString(R.string.sql_DistributorWaybillAddress), String.valueOf(dx_current.ID_Locations));
                    c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                TransportationFrom =dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Address")), "").toString();
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    // A sale ships from the distributor's location, so that address becomes the
                    // start; for a return the location address becomes the end.
                    if (id_return_sold==0) {
                        txtStartAddress.setText(TransportationFrom);
                    }else {
                        txtEndAddress.setText(TransportationFrom);
                    }

                    // The distributor's vehicle, driver PIN, driver name and foreigner flag
                    // replace the defaults. If the query returns no row, the checked foreigner
                    // flag set earlier stays.
                    SQLCommand = String.format(_context.getResources().getString(R.string.sql_DistributorWaybillInfo), String.valueOf(dx_current.ID_Distributors));
                    c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                txtCarNumber.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Vehicle")), "").toString());
                                txtDriver_PIN.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Driver PIN")), "").toString());
                                txtDriver_name.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Driver")), "").toString());
                                chk_DriverIsForeigner.setChecked(Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Driver is foreigner")), false).toString()));
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                } else {

                    // Outside distributor mode, vehicle and driver values are copied from the row
                    // this query returns. It is formatted with id_sale alone, so for a return it
                    // receives "0".
                    SQLCommand = String.format(_context.getResources().getString(R.string.sql_WaybillInfoBySameOrganization), String.valueOf(id_sale));
                    c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                txtCarNumber.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Car number")), "").toString());
                                txtDriver_PIN.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Driver PIN")), "").toString());
                                txtDriver_name.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Driver name")), "").toString());
                                chk_DriverIsForeigner.setChecked(Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"DriverIsForeigner")), false).toString()));
                            } while (c.moveToNext());
                        }
                        c.close();
                    }

                }
                String TransportationTo = "";
                // Looks up the customer's actual address by both the local and the DX ids of the
                // customer and the address. The contact person becomes the receiver info.
                SQLCommand = String.format(_context.getResources().getString(R.string.sql_waybillInfo2), String.valueOf(id_DX_Customer), String.valueOf(id_Customer), String.valueOf(id_DX_CustomerAddress),String.valueOf(id_CustomerAddress));
                c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            TransportationTo = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")), "").toString();
                            txtRECEIVER_INFO.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Contact person")), "").toString());
                        } while (c.moveToNext());
                    }
                    c.close();
                }

                // This is the mirror of the location rule: the customer address is the end for a
                // sale and the start for a return.
                if (id_return_sold==0) {
                    txtEndAddress.setText(TransportationTo);
                } else {
                    txtStartAddress.setText(TransportationTo);
                }

                SQLCommand = String.format("SELECT [First person], [First person position] FROM SystemOwner LIMIT 1");
                c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            // The reception info is the owner's position, a space, and the person.
                            // For example, position "Director" and person "N" give "Director N".
                            txtRECEPTION_INFO.setText(new StringBuilder(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "First person position")), "").toString()).append(" ").append(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "First person")), "").toString()).toString());
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                // A new waybill's delivery date defaults to the value of dx_current.DateTime().
                txtDELIVERY_DATE.setText(dx_current.DateTime());
            }
            // Selection listeners are attached only after getValues returns, so the type
            // visibility is applied here directly.
            SetWaybillType();
            // A new record starts with status id 1 selected, and that selection passes through the
            // status spinner's delivery-date rule.
            if (Action==0) {
                WaybillStatus_Id = 1;
                setWaybillStatus();
            }
        }
        _SQLite_Tools.close();
    }

    /**
     * Runs the parent-waybill query without parameters and puts the last row's ID-rsWaybill into
     * PARID and the field. It returns true if any row was read, and false with the field untouched
     * otherwise. getValues ignores the result; the sync completion handler uses it to pick its
     * toast.
     */
    private boolean GetwaybillParentInfo(){
        boolean returnValue = false;
        SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
        _SQLite_Tools.open();
        String SQLCommand = String.format(_context.getResources().getString(R.string.sql_waybillParentInfo));
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    PARID = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "ID-rsWaybill")),  "").toString();
                    txtParentWaybillID.setText(PARID);
                    returnValue = true;
                } while (c.moveToNext());
            }
            c.close();
        }
        _SQLite_Tools.close();
        return returnValue;
    }
}
