// Stand-in for the Google Drive file query screen (Google Drive can't be had here): a folder on the device,
// "google_drive" in the app's files, stands for the drive, and a file's name there is its DriveId.
package ge.dariex.dariex_distribution.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * Looks for the file named by the "FileName" extra and returns RESULT_OK with "exists" and, when
 * it exists, its "DriveId".
 */
public class g_drive_QueryFiles extends Activity {

	/** the folder standing for the drive */
	public static File drive(Context context) {
		File folder = new File(context.getFilesDir(), "google_drive");
		folder.mkdirs();
		return folder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String FileName = getIntent().getStringExtra("FileName");
		boolean exists = FileName != null && new File(drive(this), FileName).isFile();

		Intent result = new Intent();
		result.putExtra("exists", exists);
		if (exists)
			result.putExtra("DriveId", FileName);
		setResult(RESULT_OK, result);
		finish();
	}
}
