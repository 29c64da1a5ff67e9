/*
 * Shows a modal search dialog in which the user picks one of three modes (item code, barcode,
 * name), types a value and confirms. On OK the typed text and a field tag ("code", "barcode" or
 * "name") go into the public SearchedValue and SearchedField. The dialog then closes and the
 * registered OnOKClickedEventListener is called so the caller can read those fields. The barcode
 * button starts a scanner activity whose result goes to the hosting activity, not to this class.
 * Callers register the listener first, then call show().
 */
package ge.dariex.dariex_distribution.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;

@SuppressLint("SetJavaScriptEnabled")
public class dx_AH_Search {
    public Context _context;
    public dx_AH_Search(Context context) {
        this._context = context;
    }
    /**
     * Each call runs init again, which inflates a fresh layout and builds a new dialog, so the
     * view fields always refer to the most recent dialog.
     */
    public void show() {
        init();
    }
    /**
     * Fired after OK, once SearchedValue and SearchedField are set; it takes no arguments, so the
     * listener reads the result from this instance's fields.
     */
    public interface OnOKClickedEventListener {
        void onEvent();
    }
    public OnOKClickedEventListener mListener;
    public void setOKClieckedEventListener(OnOKClickedEventListener eventListener) {
        mListener = eventListener;
    }
    View promptsView;
    EditText txtItemcode_search, txtItem_barcode_search, txtItemName_search;
    RadioButton rbt_Item_code_search, rbt_Item_barcode_search, rbt_Item_name_search;
    ImageButton btn_scan_barcode_search;
    LinearLayout ll_Item_code_search, ll_Item_barcode_search, ll_Item_name_search;
    String Code, Barcode, Name;
    /**
     * Keep their previous values (null before the first search) if OK is pressed while no mode is
     * checked.
     */
    public String SearchedValue, SearchedField;
    public void init() {
        promptsView = LayoutInflater.from(_context).inflate(R.layout.a_search, null);
        txtItemcode_search = (EditText) promptsView.findViewById(R.id.txtItemcode_search);
        txtItem_barcode_search = (EditText) promptsView.findViewById(R.id.txtItem_barcode_search);
        txtItemName_search = (EditText) promptsView.findViewById(R.id.txtItemName_search);
        rbt_Item_code_search = (RadioButton) promptsView.findViewById(R.id.rbt_Item_code_search);
        rbt_Item_barcode_search = (RadioButton) promptsView.findViewById(R.id.rbt_Item_barcode_search);
        rbt_Item_name_search = (RadioButton) promptsView.findViewById(R.id.rbt_Item_name_search);
        ll_Item_code_search = (LinearLayout) promptsView.findViewById(R.id.ll_Item_code_search);
        ll_Item_barcode_search = (LinearLayout) promptsView.findViewById(R.id.ll_Item_barcode_search);
        ll_Item_name_search = (LinearLayout) promptsView.findViewById(R.id.ll_Item_name_search);
        btn_scan_barcode_search = (ImageButton) promptsView.findViewById(R.id.btn_scan_barcode_search);
        AlertDialog.Builder alert = new AlertDialog.Builder(_context);
        alert.setView(promptsView);
        alert.setTitle(R.string.search);
        // Back press and outside touches do not close the dialog; only the two buttons do.
        alert.setCancelable(false);
        // These empty builder listeners only make the buttons appear. The real handlers are
        // attached after show(), because getButton returns null until the dialog has been shown.
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();
        final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable(R.drawable.ic_action_accept_green), null, null, null);
        ok.setTypeface(null, Typeface.BOLD);
        final Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancel.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);
        // The three radio buttons are coordinated by hand. Each click hides all input rows, shows
        // its own row and unchecks the other two, so only one mode stays checked after a click.
        rbt_Item_code_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetInvisible();
                ll_Item_code_search.setVisibility(View.VISIBLE);
                rbt_Item_barcode_search.setChecked(false);
                rbt_Item_name_search.setChecked(false);
            }
        });
        rbt_Item_barcode_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetInvisible();
                ll_Item_barcode_search.setVisibility(View.VISIBLE);
                rbt_Item_code_search.setChecked(false);
                rbt_Item_name_search.setChecked(false);
            }
        });
        rbt_Item_name_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetInvisible();
                ll_Item_name_search.setVisibility(View.VISIBLE);
                rbt_Item_barcode_search.setChecked(false);
                rbt_Item_code_search.setChecked(false);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Setting this listener replaces the dialog's automatic dismiss, so the handler dismisses
        // the dialog itself. The three tests run in order, so if more than one mode were checked,
        // a later test (name, then barcode) would overwrite an earlier one.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbt_Item_code_search.isChecked()) {
                    SearchedValue = txtItemcode_search.getText().toString();
                    SearchedField = "code";
                }
                if (rbt_Item_barcode_search.isChecked()) {
                    SearchedValue = txtItem_barcode_search.getText().toString();
                    SearchedField = "barcode";
                }
                if (rbt_Item_name_search.isChecked()) {
                    SearchedValue = txtItemName_search.getText().toString();
                    SearchedField = "name";
                }
                dialog.dismiss();
                // The listener is optional; without one, the result only sits in the public
                // fields.
                if (mListener != null)
                    mListener.onEvent();
            }
        });
        btn_scan_barcode_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isCameraAvailable()) {
                    // Casts _context to Activity, so this works only when the dialog was created
                    // from an Activity. The scanner runs with request code 0, and its result
                    // arrives in that activity's onActivityResult.
                    Intent intent = new Intent(dialog.getContext(), BarcodeGooglePlayServicesVision.class);
                    ((Activity) _context).startActivityForResult(intent, 0);
                } else {
                    dxToast.show(_context, "Rear Facing Camera Unavailable");
                }
            }
            // Tests PackageManager.FEATURE_CAMERA, which means a rear-facing camera; this matches
            // the toast text shown when it is missing.
            public boolean isCameraAvailable() {
                PackageManager pm = _context.getPackageManager();
                return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            }
        });
    }
    /**
     * Uses GONE so hidden rows also take no space; the radio handlers then reveal a single row.
     */
    public void SetInvisible() {
        ll_Item_code_search.setVisibility(View.GONE);
        ll_Item_barcode_search.setVisibility(View.GONE);
        ll_Item_name_search.setVisibility(View.GONE);
    }
}
