/*
 * Activity that asks for an export folder and file name and returns both as result extras. The
 * folder field is prefilled from the saved "Export"/"export_file_path" setting. The folder button
 * opens a directory-selector fragment, which calls back onConfirmSelect to fill that field. The
 * export button saves the path back to settings, then finishes with RESULT_OK and extras
 * "export_file_path" and "export_file_name".
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import ge.dariex.dariex_distribution.R;

public class dx_AH_ExportHelper extends Activity implements dx_file_select_fragment.Callbacks {
	
	public interface OnOKClickedEventListener
    {
        public void onEvent();
    }
	public void setOKClieckedEventListener(OnOKClickedEventListener eventListener) {
		mListener = eventListener;
	}
	public OnOKClickedEventListener mListener;
	
	EditText txt_export_file_name;
	EditText txt_export_file_path;
	ImageButton btn_export_file_dialog;
	Button btn_export;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_export_dialog);
		
		txt_export_file_name = findViewById(R.id.txt_export_file_name);
		txt_export_file_path = findViewById(R.id.txt_export_file_path);
		btn_export_file_dialog = findViewById(R.id.btn_export_file_dialog);
		btn_export = findViewById(R.id.btn_export);

		// The file name resets to output.csv each time the activity is created; only the folder is
		// remembered.
		txt_export_file_name.setText("output.csv");
		txt_export_file_path.setText( dx_tools.GetSettings(dx_AH_ExportHelper.this, "Export", "export_file_path", ""));

		btn_export_file_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = "";
				dx_file_select_fragment fsf = dx_file_select_fragment.newInstance(dx_file_select_fragment.Mode.DirectorySelector,
						R.string.ok, R.string.cancel, R.string.select_export_file_path, R.drawable.ic_dx_logo,
						R.drawable.ic_dx_folder, R.drawable.ic_dx_folder);
				// Shown with an empty tag; the chosen folder comes back through onConfirmSelect.
				fsf.show(getFragmentManager(), tag);
			}
		});
				
		btn_export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String export_file_path = txt_export_file_path.getText().toString();
				// Saving before finish makes the next opening prefill this path, even when it is
				// empty.
				dx_tools.SetSettings(dx_AH_ExportHelper.this, "Export", "export_file_path", export_file_path);

				String export_file_name = txt_export_file_name.getText().toString();
				
				Intent output = new Intent();
				output.putExtra("export_file_path", export_file_path);
				output.putExtra("export_file_name", export_file_name);
				setResult(RESULT_OK, output);
				finish();
			}
		});


	}

	@Override
	public void onConfirmSelect(String folder, String filename) {
		// A null folder leaves the field unchanged; the filename argument is not used.
		if( folder != null)
			txt_export_file_path.setText( folder );
	}

	@Override
	public boolean isValid(String currentFolder, String fileToOpen) {
		// Every folder and file is accepted by the selector.
		return true;
	}

}
