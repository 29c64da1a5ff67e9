// Stand-in for the Google Drive file reading screen (Google Drive can't be had here): reads a file of the folder
// standing for the drive (g_drive_QueryFiles.drive).
package ge.dariex.dariex_distribution.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Returns RESULT_OK with the text of the file whose DriveId is the "DriveId" extra as "Content".
 */
public class g_drive_fileRetrieveContents extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			File file = new File(g_drive_QueryFiles.drive(this), getIntent().getStringExtra("DriveId"));
			Intent result = new Intent();
			result.putExtra("Content", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			setResult(RESULT_OK, result);
		} catch (IOException e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
		finish();
	}
}
