package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Folder or file picker dialog. It opens in the external storage folder and lists ".." and the
 * folders of the current folder (with the files too in FileSelector mode); a click on a folder
 * opens it, a click on a file chooses it. OK asks the owner activity through Callbacks.isValid
 * and then hands over the folder and the chosen file name (null in DirectorySelector mode) with
 * onConfirmSelect; the dialog stays open while isValid refuses or no file is chosen.
 */
public class dx_file_select_fragment extends DialogFragment {

	public enum Mode {
		FileSelector, DirectorySelector
	}

	public interface Callbacks {
		void onConfirmSelect(String absolutePath, String fileName);

		boolean isValid(String absolutePath, String fileName);
	}

	public static dx_file_select_fragment newInstance(Mode mode, int okButtonText, int cancelButtonText,
			int headerText, int iconResource, int directoryIconResource, int fileIconResource) {
		dx_file_select_fragment f = new dx_file_select_fragment();
		Bundle args = new Bundle();
		args.putString("mode", mode.name());
		args.putInt("ok", okButtonText);
		args.putInt("cancel", cancelButtonText);
		args.putInt("header", headerText);
		args.putInt("icon", iconResource);
		args.putInt("directory_icon", directoryIconResource);
		args.putInt("file_icon", fileIconResource);
		f.setArguments(args);
		return f;
	}

	Callbacks mCallbacks;
	Mode mode;
	File currentFolder;
	String selectedFile;
	TextView txtPath;
	ArrayAdapter<File> adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		mode = Mode.valueOf(args.getString("mode"));

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dx_file_select, null);
		txtPath = (TextView) view.findViewById(R.id.txt_file_select_path);
		ListView lvFiles = (ListView) view.findViewById(R.id.lv_file_select);

		adapter = new ArrayAdapter<File>(getActivity(), R.layout.act_std_line1, R.id.act_text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				File f = getItem(position);
				row.setText(f.equals(currentFolder.getParentFile()) ? ".." : f.getName());
				row.setCompoundDrawablesWithIntrinsicBounds(
						f.isDirectory() ? args.getInt("directory_icon") : args.getInt("file_icon"), 0, 0, 0);
				return row;
			}
		};
		lvFiles.setAdapter(adapter);
		lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				File f = adapter.getItem(position);
				if (f.isDirectory()) {
					open(f);
				} else {
					selectedFile = f.getName();
					txtPath.setText(f.getAbsolutePath());
				}
			}
		});

		open(Environment.getExternalStorageDirectory());

		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getInt("header"))
				.setIcon(args.getInt("icon"))
				.setView(view)
				.setPositiveButton(args.getInt("ok"), null)
				.setNegativeButton(args.getInt("cancel"), null)
				.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set after show, so a refused choice leaves the dialog open.
		((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == Mode.FileSelector && selectedFile == null) {
					return;
				}
				String folder = currentFolder.getAbsolutePath();
				if (mCallbacks.isValid(folder, selectedFile)) {
					mCallbacks.onConfirmSelect(folder, selectedFile);
					dismiss();
				}
			}
		});
	}

	/**
	 * Lists the folder: its parent first, then the folders and, as a file selector, the files, each
	 * group by name. An unreadable folder shows only its parent.
	 */
	void open(File folder) {
		currentFolder = folder;
		selectedFile = null;
		txtPath.setText(folder.getAbsolutePath());

		ArrayList<File> folders = new ArrayList<File>();
		ArrayList<File> files = new ArrayList<File>();
		File[] list = folder.listFiles();
		if (list != null) {
			Arrays.sort(list);
			for (File f : list) {
				if (f.isDirectory()) {
					folders.add(f);
				} else if (mode == Mode.FileSelector) {
					files.add(f);
				}
			}
		}
		adapter.clear();
		if (folder.getParentFile() != null) {
			adapter.add(folder.getParentFile());
		}
		adapter.addAll(folders);
		adapter.addAll(files);
	}
}
