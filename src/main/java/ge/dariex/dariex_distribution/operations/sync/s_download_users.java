/*
 * Settings-style screen whose buttons start a users-only synchronization or open other screens:
 * connection settings, license, backup and restore, the database viewer, and upgrade. The database
 * viewer is reached only after the admin check dialog reports OK.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dx_license;
import ge.dariex.dariex_distribution.dbviewer.DBViewer;
import ge.dariex.dariex_distribution.settings.s_settings_connections;
import ge.dariex.dariex_distribution.tools.A_backup;
import ge.dariex.dariex_distribution.tools.dx_AH_is_admin;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.upgrade;

public class s_download_users extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_download_users);
		// Each button id must exist in the s_download_users layout, because findViewById returns
		// null otherwise and setOnClickListener would throw.
		Button btn_sync = (Button) findViewById(R.id.bSync_oSynchronization);
		btn_sync.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Builds a new task object on every click, passing the USERS_ONLY mode string and
				// a null third argument to SynchronizationHelper as they stand.
				SynchronizationHelper task = new SynchronizationHelper(
						s_download_users.this, "USERS_ONLY", null);
				task.execute();
			}
		});

		Button Settings = (Button) findViewById(R.id.Settings);
		Settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(),
						s_settings_connections.class);
				startActivity(i);
			}
		});

		Button btnLicense_Settings = (Button) findViewById(R.id.btnLicense_Settings);
		btnLicense_Settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(),
						dx_license.class);
				startActivity(i);
			}
		});

		Button btnBackup_Restore_Settings = (Button) findViewById(R.id.btnBackup_Restore_Settings);
		btnBackup_Restore_Settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent myIntent = new Intent(s_download_users.this, A_backup.class);
				startActivity(myIntent);
			}
		});

		Button btnDatabaseStructure_Settings = (Button) findViewById(R.id.btnDatabaseStructure_Settings);
		btnDatabaseStructure_Settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dx_AH_is_admin ba = new dx_AH_is_admin(
						s_download_users.this);
				// The listener is attached right after the dialog is shown, and nothing else
				// happens on this screen until dx_AH_is_admin fires onEvent.
				ba.showDialog();

				ba.setOKClieckedEventListener(new dx_AH_is_admin.OnOKClickedEventListener()
				{
					@Override
					public void onEvent()
					{
						Intent myIntent = new Intent(s_download_users.this, DBViewer.class);
						// Path to the app's database file, passed to DBViewer in the db extra;
						// with a DB_NAME of sales.db it reads
						// //data//ge.dariex.dariex_distribution//databases//sales.db.
						String currentDBPath = "//data//ge.dariex.dariex_distribution" + "//databases//"
								+ dx_current.DB_NAME;
						myIntent.putExtra("db", currentDBPath);
						startActivity(myIntent);
					}
				});
			}
		});

		Button btnUpgrade_Settings = (Button) findViewById(R.id.btnUpgrade_Settings);
		btnUpgrade_Settings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(s_download_users.this,
						upgrade.class);
				startActivity(i);
			}
		});

	}
}
