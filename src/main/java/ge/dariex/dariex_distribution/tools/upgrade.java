/*
 * Lets the user download a new APK and then asks the system to install it. A button press starts
 * make_upgrade_Task, which shows a WaitDialog with a progress value. The task streams the file
 * from the "upgrade_url" preference into the app's files directory, then starts an ACTION_VIEW
 * intent for the saved package. Any exception in the task goes to the default uncaught-exception
 * handler, which onCreate sets to ExceptionHandler.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.ExceptionHandler;
import ge.dariex.dariex_distribution.messengers.WaitDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class upgrade extends Activity {
	
	Button btn_upgrade;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first, so the catch in doInBackground hands its exceptions to
		// ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.a_upgrade);
		
		btn_upgrade = (Button)findViewById(R.id.btn_upgrade);
		
		btn_upgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				make_upgrade_Task _make_upgrade = new make_upgrade_Task(upgrade.this);
				_make_upgrade.execute();
			}
		});

	}
	
	class make_upgrade_Task extends AsyncTask<Void, Void, Void> {
		private WaitDialog dialog;
		int totalbuffer;
		public Context context;
		
	    /**
	     * Runs on the UI thread from the click listener, so the dialog is built there before the
	     * task starts.
	     */
	    public make_upgrade_Task(Context c) {
	    	context = c;
	        dialog = new WaitDialog(context, 1);
	    }

	    public void execute(View.OnClickListener onClickListener) {}

	    @Override
	    protected void onPreExecute()
	    {
	        dialog.show(String.format("%1$s\n%2$s", context.getResources().getString(R.string.Please_wait), context.getResources().getString(R.string.downloading_in_progress)), 100);
	    }
	    
	    @Override
		protected void onPostExecute(final Void result)
		{
			// doInBackground already dismisses the dialog after a successful download, so it is
			// dismissed here only if it is still open.
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	    
		@Override
		protected Void doInBackground(Void... params) {		
			try {
			    URL url = new URL(PreferenceManager.getDefaultSharedPreferences(context).getString("upgrade_url", "https://updates.example/Downloads/distribution.apk"));
			    HttpURLConnection	urlConnection = (HttpURLConnection) url.openConnection();
			    urlConnection.setUseCaches(false);
			    urlConnection.addRequestProperty("Cache-Control", "no-cache");
			    FileOutputStream fos = context.getApplicationContext().openFileOutput("Dariex_Distribution.apk", Context.MODE_WORLD_READABLE);

			    InputStream in = null;
			    try {
			    in = new BufferedInputStream(urlConnection.getInputStream());
			    final BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			    final StringBuilder total = new StringBuilder();
			    final byte[] b = new byte[8192];
			    int		currentbuffer = 0;
			    int		percent = 0;
			    // The server-reported length; it is -1 when the length is unknown, in which case
			    // progress stays at 0.
			    totalbuffer = urlConnection.getContentLength();
			    int read;
			    while ((read = in.read(b)) != -1) {
			    	fos.write(b, 0, read);
			    	currentbuffer += read;
			    	// content length is -1 when the server does not report it
			    	percent = (totalbuffer > 0) ? (int)((currentbuffer*100L)/totalbuffer) : 0;
			    	// The long multiplication keeps large files from overflowing int: 500,000 of
			    	// 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25. The clamp covers more
			    	// bytes arriving than were reported.
			    	if (percent>100) percent = 100;
			    	dialog.setProgress(percent);
			    }
			    } finally {
			    	// Runs whether or not reading failed, closing both streams and the connection
			    	// before the file is used.
			    	if (in != null) in.close();
			    	fos.close();
			    	urlConnection.disconnect();
			    }
			    dialog.dismiss();
			    
			    ContextWrapper c = new ContextWrapper(context);
				// openFileOutput writes under getFilesDir, so this path names the file just
				// downloaded.
				String pathToApk = c.getFilesDir().getPath() + "/Dariex_Distribution.apk";
				
				Intent promptInstall = new Intent(Intent.ACTION_VIEW)
			    .setDataAndType(Uri.parse("file:" + pathToApk),"application/vnd.android.package-archive");
			  
				startActivity(promptInstall);
			}
			catch(Exception ex)
			{
				// Forwards the failure to the handler installed in onCreate instead of letting the
				// task end silently.
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
			}
			return null;
		}
	}
}
