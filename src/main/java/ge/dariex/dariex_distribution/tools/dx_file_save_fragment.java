package ge.dariex.dariex_distribution.tools;

import android.app.DialogFragment;

/**
 * Save-file dialog. Its owner answers through Callbacks whether a file may be saved as
 * absolutePath/fileName, and is told when it is to be saved.
 */
public class dx_file_save_fragment extends DialogFragment {

	public interface Callbacks {
		boolean onCanSave(String absolutePath, String fileName);

		void onConfirmSave(String absolutePath, String fileName);
	}
}
