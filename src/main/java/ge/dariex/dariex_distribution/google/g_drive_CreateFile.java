// Stand-in for the Google Drive file creation screen (Google Drive can't be had here): writes the file into the
// folder standing for the drive (g_drive_QueryFiles.drive).
package ge.dariex.dariex_distribution.google;

import android.app.Activity;
import android.os.Bundle;

import ge.dariex.dariex_distribution.alerts.dxToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the "Content" extra (text or bytes) to a new file named by the "FileName" extra.
 */
public class g_drive_CreateFile extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		write(this, getIntent().getStringExtra("FileName"), getIntent().getExtras().get("Content"));
		finish();
	}

	static void write(Activity activity, String FileName, Object Content) {
		try {
			FileOutputStream out = new FileOutputStream(new File(g_drive_QueryFiles.drive(activity), FileName));
			try {
				out.write(Content instanceof byte[] ? (byte[]) Content : String.valueOf(Content).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			dxToast.show(activity, FileName);
		} catch (IOException e) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
		}
	}
}
