package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import ge.dariex.dariex_distribution.R;

/**
 * Save-file dialog: a folder and a file name. OK asks the owner through Callbacks.onCanSave
 * whether the file may be written there; only a yes calls onConfirmSave and closes the dialog.
 * The owner is the target fragment when it implements Callbacks, else the activity.
 */
public class dx_file_save_fragment extends DialogFragment {

	public interface Callbacks {
		/**
		 * Whether the file may be saved as absolutePath/fileName; false keeps the dialog open.
		 */
		boolean onCanSave(String absolutePath, String fileName);

		void onConfirmSave(String absolutePath, String fileName);
	}

	private static final String ARG_PATH = "path";
	private static final String ARG_FILE_NAME = "fileName";

	Callbacks callbacks;
	EditText txtPath;
	EditText txtFileName;

	/**
	 * path null starts in the external storage folder.
	 */
	public static dx_file_save_fragment newInstance(String path, String fileName) {
		dx_file_save_fragment fragment = new dx_file_save_fragment();
		Bundle args = new Bundle();
		args.putString(ARG_PATH, path);
		args.putString(ARG_FILE_NAME, fileName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getTargetFragment() instanceof Callbacks)
			callbacks = (Callbacks) getTargetFragment();
		else if (activity instanceof Callbacks)
			callbacks = (Callbacks) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		String path = args.getString(ARG_PATH);
		if (path == null)
			path = Environment.getExternalStorageDirectory().getAbsolutePath();

		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, 0);

		txtPath = new EditText(getActivity());
		txtPath.setSingleLine(true);
		txtPath.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		txtPath.setText(path);
		layout.addView(txtPath);

		txtFileName = new EditText(getActivity());
		txtFileName.setSingleLine(true);
		txtFileName.setText(args.getString(ARG_FILE_NAME, ""));
		layout.addView(txtFileName);

		// The OK handler is set in onStart so that a refused save leaves the dialog open.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.select_export_file_path)
				.setView(layout)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog == null)
			return;
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String absolutePath = txtPath.getText().toString().trim();
				String fileName = txtFileName.getText().toString().trim();
				if (fileName.isEmpty()) {
					txtFileName.requestFocus();
					return;
				}
				if (callbacks == null) {
					dismiss();
				} else if (callbacks.onCanSave(absolutePath, fileName)) {
					callbacks.onConfirmSave(absolutePath, fileName);
					dismiss();
				}
			}
		});
	}
}
