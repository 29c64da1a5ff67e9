package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;

/**
 * Stand-in for the camera barcode scanner (the camera is a device this host does not have): the
 * code is typed into a box instead of being read by the camera. OK returns it with RESULT_OK in
 * the "SCAN_RESULT" extra, as the scanner did; back returns RESULT_CANCELED. An empty box returns
 * nothing.
 */
public class BarcodeGooglePlayServicesVision extends Activity {

	public static final String SCAN_RESULT = "SCAN_RESULT";

	EditText txtBarcode;
	Button btnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.barcode);

		int pad = (int) (16 * getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		txtBarcode = new EditText(this);
		txtBarcode.setHint(R.string.barcode);
		txtBarcode.setSingleLine(true);
		txtBarcode.setInputType(InputType.TYPE_CLASS_TEXT);
		txtBarcode.setImeOptions(EditorInfo.IME_ACTION_DONE);
		layout.addView(txtBarcode, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		btnOK = new Button(this);
		btnOK.setText(R.string.ok);
		layout.addView(btnOK, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnBarcode();
			}
		});

		txtBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					returnBarcode();
					return true;
				}
				return false;
			}
		});
	}

	void returnBarcode() {
		String barcode = txtBarcode.getText().toString().trim();
		if (barcode.isEmpty()) {
			txtBarcode.requestFocus();
			return;
		}
		Intent data = new Intent();
		data.putExtra(SCAN_RESULT, barcode);
		setResult(RESULT_OK, data);
		finish();
	}
}
