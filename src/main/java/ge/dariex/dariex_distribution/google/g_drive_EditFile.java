// Stand-in for the Google Drive file editing screen (Google Drive can't be had here): replaces the content of a
// file in the folder standing for the drive (g_drive_QueryFiles.drive).
package ge.dariex.dariex_distribution.google;

import android.app.Activity;
import android.os.Bundle;

/**
 * Replaces the content of the file whose DriveId is the "FILE_ID" extra with the "Content" extra.
 */
public class g_drive_EditFile extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		g_drive_CreateFile.write(this, getIntent().getStringExtra("FILE_ID"), getIntent().getExtras().get("Content"));
		finish();
	}
}
