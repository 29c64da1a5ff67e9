/*
 * Lets the user choose whether to search items by code, barcode or name, then returns the chosen
 * field and the typed value to the caller as the activity result. Each radio button selects one
 * field, shows only its input row and unchecks the other two. The item code can also be picked
 * from an item list opened for result with request code 100. The barcode can be filled from a
 * camera scanner opened with request code 0. Both answers arrive in onActivityResult, which writes
 * them into the matching text box.
 */
package ge.dariex.dariex_distribution.alerts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.BarcodeGooglePlayServicesVision;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class dx_search extends Activity {

    public interface OnOKClickedEventListener {

        void onEvent();

    }

    public OnOKClickedEventListener mListener;

    public void setOKClieckedEventListener(OnOKClickedEventListener eventListener) {
        mListener = eventListener;
    }

    EditText txtItemcode_search, txtItem_barcode_search, txtItemName_search;
    RadioButton rbt_Item_code_search, rbt_Item_barcode_search, rbt_Item_name_search;
    LinearLayout ll_Item_code_search, ll_Item_barcode_search, ll_Item_name_search;


    Button btn_ok_search;
    Button btn_cancel_search;
    ImageButton btn_scan_barcode_search, btnItemcode_search;

    /**
     * SearchedField is set only by the radio button handlers, so pressing OK before choosing one
     * returns empty strings for both the field and the value.
     */
    public String SearchedField = "";
    public String SearchedValue = "";

    String Barcode, Code, Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search);

        txtItemcode_search = (EditText) findViewById(R.id.txtItemcode_search);
        txtItem_barcode_search = (EditText) findViewById(R.id.txtItem_barcode_search);
        txtItemName_search = (EditText) findViewById(R.id.txtItemName_search);

        rbt_Item_code_search = (RadioButton) findViewById(R.id.rbt_Item_code_search);
        rbt_Item_barcode_search = (RadioButton) findViewById(R.id.rbt_Item_barcode_search);
        rbt_Item_name_search = (RadioButton) findViewById(R.id.rbt_Item_name_search);

        ll_Item_code_search = (LinearLayout) findViewById(R.id.ll_Item_code_search);
        ll_Item_barcode_search = (LinearLayout) findViewById(R.id.ll_Item_barcode_search);
        ll_Item_name_search = (LinearLayout) findViewById(R.id.ll_Item_name_search);

        btn_ok_search = (Button) findViewById(R.id.btn_ok_search);
        btn_cancel_search = (Button) findViewById(R.id.btn_cancel_search);

        btn_scan_barcode_search = (ImageButton) findViewById(R.id.btn_scan_barcode_search);
        btnItemcode_search = (ImageButton) findViewById(R.id.btnItemcode_search);

        btn_ok_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only the box matching the chosen field is read; for example, after choosing
                // "barcode", any text left in the code box is ignored.
                if (SearchedField.equals("code")) {
                    SearchedValue = txtItemcode_search.getText().toString();
                }
                if (SearchedField.equals("barcode")) {
                    SearchedValue = txtItem_barcode_search.getText().toString();
                }
                if (SearchedField.equals("name")) {
                    SearchedValue = txtItemName_search.getText().toString();
                }

                // The caller reads the "SearchedField" and "SearchedValue" extras from this
                // intent.
                Intent output = new Intent();
                output.putExtra("SearchedField", SearchedField);
                output.putExtra("SearchedValue", SearchedValue);
                setResult(RESULT_OK, output);

                finish();

            }
        });

        btn_cancel_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();

            }
        });

        // The three radio buttons are kept exclusive by hand: each handler unchecks the other two,
        // hides every row, shows its own row and focuses its text box.
        rbt_Item_code_search.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SearchedField = "code";
                SetInvisible();

                ll_Item_code_search.setVisibility(View.VISIBLE);
                rbt_Item_barcode_search.setChecked(false);
                rbt_Item_name_search.setChecked(false);
                txtItemcode_search.requestFocus();

            }
        });

        rbt_Item_barcode_search.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SearchedField = "barcode";
                SetInvisible();


                ll_Item_barcode_search.setVisibility(View.VISIBLE);
                rbt_Item_code_search.setChecked(false);
                rbt_Item_name_search.setChecked(false);
                txtItem_barcode_search.requestFocus();
            }
        });

        rbt_Item_name_search.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SearchedField = "name";
                SetInvisible();


                ll_Item_name_search.setVisibility(View.VISIBLE);
                rbt_Item_barcode_search.setChecked(false);
                rbt_Item_code_search.setChecked(false);

                txtItemName_search.requestFocus();
            }
        });

        btnItemcode_search.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        // Opens the item list by action name in selection mode; the picked row
                        // comes back under request code 100.
                        Intent intent = new Intent("ge.dariex.dariex_distribution.tables.items.T_ITEMS");
                        intent.putExtra("SELECTION_MODE", true);
                        startActivityForResult(intent, 100);

                    }
                }
        );

        btn_scan_barcode_search.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        // A scanner is started only when the device reports a camera feature;
                        // otherwise a toast is shown and nothing else changes.
                        if (isCameraAvailable() == true) {
                            Intent intent = new Intent(dx_search.this, BarcodeGooglePlayServicesVision.class);
                            startActivityForResult(intent, 0);
                        } else {
                            dxToast.show(dx_search.this, "Rear Facing Camera Unavailable");
                        }
                    }

                    public boolean isCameraAvailable() {
                        PackageManager pm = getPackageManager();
                        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
                    }
                }
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 carries a scanned barcode and 100 carries a picked item; other codes are
        // only passed to super.
        switch (requestCode) {
            case (0): {
                if (resultCode == RESULT_OK) {
                    // The scanner's text comes back in the "SCAN_RESULT" extra and is put in the
                    // barcode box as is.
                    String barcode_result = data.getStringExtra("SCAN_RESULT");
                    txtItem_barcode_search.setText(barcode_result);
                }
                break;
            }
            case (100): {
                if (resultCode == RESULT_OK) {

                    // The picked row id arrives as a string and is parsed to a long, then used to
                    // look up that item's Code; for example, ID "42" becomes the condition " [_id]
                    // = 42".
                    long _id = Long.valueOf(data.getStringExtra("ID"));
                    String Code = (String) dx_tools.getValue(getApplicationContext(), "Items", "Code", String.format(" [_id] = %1$s", _id), String.class);
                    txtItemcode_search.setText(Code);

                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses GONE rather than INVISIBLE so that hidden rows take no layout space; the radio handlers
     * call this first and then show a single row.
     */
    public void SetInvisible() {

        ll_Item_code_search.setVisibility(View.GONE);
        ll_Item_barcode_search.setVisibility(View.GONE);
        ll_Item_name_search.setVisibility(View.GONE);
    }

}
