/*
 * Backs up the app's SQLite database to a chosen folder, restores it from a chosen file, or sends
 * it by email or a share chooser. Two checkboxes act as a backup/restore switch that also picks
 * which panel is visible. A directory or file picker reports back through onConfirmSelect, which
 * routes the path according to that switch. The last backup folder is kept in AppParameters:
 * Get_backup_file_path reads it on start and Set_backup_file_path stores each newly picked folder.
 * The copy itself is done by SQLite_Tools.exportDB and importDB.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.google.g_drive_CreateFile;
import ge.dariex.dariex_distribution.google.g_drive_EditFile;
import ge.dariex.dariex_distribution.google.g_drive_QueryFiles;
import ge.dariex.dariex_distribution.messengers.ExceptionHandler;
import ge.dariex.dariex_distribution.messengers.dxMailer;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

import java.io.File;

public class A_backup extends Activity implements dx_file_select_fragment.Callbacks
{
	//-------------- G Drive
	String GD_file_name;
	/**
	 * Bytes passed as the Content extra to the drive edit and create screens, with GD_file_name as
	 * the file name.
	 */
	byte[] GD_Content;
	
	ImageButton btn_backup_file_dialog, bBackup_More, btn_restore_file_dialog;
	EditText txt_backup_file_name, txt_backup_file_path, txt_restore_file_path;
	TextView txt_filesize_backup, txt_filesize_restrore;
	String backup_file_path;
	
	LinearLayout ll_Backup, ll_Restore;
	Button btn_backup, btn_restore;
	CheckBox chk_backup, chk_restore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.a_backup);
	
		//-- Find controls		
		btn_backup_file_dialog = (ImageButton) findViewById(R.id.btn_backup_file_dialog);
		btn_restore_file_dialog = (ImageButton) findViewById(R.id.btn_restore_file_dialog);
		
		btn_backup = (Button) findViewById(R.id.btn_backup);
		bBackup_More= (ImageButton) findViewById(R.id.bBackup_More);
		btn_restore = (Button) findViewById(R.id.btn_restore);
		
		chk_backup = (CheckBox) findViewById(R.id.chk_backup);
		chk_restore = (CheckBox) findViewById(R.id.chk_restore);
		
		txt_backup_file_name = (EditText) findViewById(R.id.txt_backup_file_name);
		txt_backup_file_path = (EditText) findViewById(R.id.txt_backup_file_path);
		txt_restore_file_path = (EditText) findViewById(R.id.txt_restore_file_path);
		
		txt_filesize_backup = (TextView)findViewById(R.id.txt_filesize_backup);
		txt_filesize_restrore = (TextView)findViewById(R.id.txt_filesize_restore);
		
		// Starts in backup mode, so a folder picked first goes to the backup path.
		chk_backup.setChecked(true);
		
		ll_Backup=(LinearLayout)findViewById(R.id.ll_backup);
		ll_Restore=(LinearLayout)findViewById(R.id.ll_restore);
		// The backup file name defaults to the current database name when one is set.
		if ( dx_current.DB_NAME!=null)
		{
			txt_backup_file_name.setText(dx_current.DB_NAME);
		}
		
		Get_backup_file_path();
		Get_backup_file_size();
		
		btn_backup_file_dialog.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) {
					
				String fragTag = "";
				
				// DirectorySelector mode for backup, since only a target folder is needed; the
				// file name comes from txt_backup_file_name.
				dx_file_select_fragment fsf = dx_file_select_fragment.newInstance(
					dx_file_select_fragment.Mode.DirectorySelector, 
					R.string.ok, 
					R.string.cancel, 
					R.string.backup_select_file_path, 
					R.drawable.ic_dx_logo, 
					R.drawable.ic_dx_folder,
					R.drawable.ic_dx_folder
				);
				
				fsf.show(getFragmentManager(), fragTag);									
			}
		});
		
		btn_restore_file_dialog.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0) {
					
				String fragTag = "";
				
				// FileSelector mode for restore; onConfirmSelect joins the chosen folder and file
				// name.
				dx_file_select_fragment fsf = dx_file_select_fragment.newInstance(
					dx_file_select_fragment.Mode.FileSelector, 
					R.string.ok, 
					R.string.cancel,
					R.string.backup_select_file_path, 
					R.drawable.ic_dx_logo, 
					R.drawable.ic_dx_folder, 
					R.drawable.ic_dx_folder
				);
				
				fsf.show(getFragmentManager(), fragTag);					
			}
		});
		
		
		// Returning true consumes the long press, so the normal click listener does not also run
		// when the finger lifts.
		btn_backup.setOnLongClickListener(new View.OnLongClickListener() {
						
						
			@Override
			public boolean onLongClick(View v) {
				
				// The dialog starts with a fixed recipient and collects the address; the OK
				// listener reads it back from send_email_mail_address.
				final dx_AH_send_email dx_AH_send_email1 = new dx_AH_send_email(A_backup.this);
				dx_AH_send_email1.showDialog(null, 	"support@mail.example");
						
				dx_AH_send_email1.setOKClieckedEventListener(new dx_AH_send_email.OnOKClickedEventListener()
				{
					@Override
					public void onEvent() {
								
						//--- Send email...						
					    String Subject = "Acme for Android db - " + dx_current.Organization;
					    
					    // dxMailer is set up through static fields, so AttachmentFile and
					    // recipients must be assigned before send is called; the attachment is the
					    // live database file from getDatabasePath.
					    dxMailer.AttachmentFile = getBaseContext().getDatabasePath(dx_current.DB_NAME).toString(); 
					    dxMailer.recipients = dx_AH_send_email1.send_email_mail_address;
			    		    
						dxMailer.send(A_backup.this, Subject, "");	
					}
				});			
				return true;
			}
		});

		
		btn_backup.setOnClickListener(new View.OnClickListener() {
				
				
			@Override
			public void onClick(View arg0) {
				
				// An empty folder puts a required-field error on the field instead of exporting;
				// any other text is passed on as typed.
				if (txt_backup_file_path.getText().toString().equals("")) {
					
					txt_backup_file_path.requestFocus();
					txt_backup_file_path.setError(getResources().getString(R.string.required));
				}
				else {
					
					txt_backup_file_path.setError(null);
					
			        SQLite_Tools.exportDB(A_backup.this, dx_current.DB_NAME, txt_backup_file_path.getText().toString(), txt_backup_file_name.getText().toString());
				}						
			}
		});
		
		
		bBackup_More.setOnClickListener(new View.OnClickListener() {
				
				
			@Override
			public void onClick(View arg0) {
						
			        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

					emailIntent.setType("application/db");
					
					// The database file is attached by a file Uri, and the chooser lets the user
					// pick any app that handles ACTION_SEND.
					String FileName = getBaseContext().getDatabasePath(dx_current.DB_NAME).toString(); 
				  	
				    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
					//-- --- Email selected file
					emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FileName)));                                       
					startActivity(Intent.createChooser(emailIntent, "Export database"));

			}
		});
		
		
		btn_restore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if (txt_restore_file_path.getText().toString().equals("")) {
					
					txt_restore_file_path.requestFocus();
					txt_restore_file_path.setError(getResources().getString(R.string.required));
				}
				else {
					
					txt_restore_file_path.setError(null);
					
					final String backup_db_filename = txt_restore_file_path.getText().toString();
					// The file at the entered path is handed to importDB for dx_current.DB_NAME;
					// the path comes from the picker or from manual typing.
					SQLite_Tools.importDB(A_backup.this, dx_current.DB_NAME, backup_db_filename);
					
					
				}						
				
			}
		});

		
		chk_restore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				// Each click sets the other box to the opposite state. The panels switch on every
				// click of this box, whatever its new checked state.
				chk_backup.setChecked(!chk_restore.isChecked());
				
				ll_Backup.setVisibility(View.GONE);
				ll_Restore.setVisibility(View.VISIBLE);
				
			}

		});
		
		chk_backup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				chk_restore.setChecked(!chk_backup.isChecked());
				
				ll_Backup.setVisibility(View.VISIBLE);
				ll_Restore.setVisibility(View.GONE);
			}
		});



		
	}

	
	@Override
	public void onConfirmSelect(String absolutePath, String fileName) {
		
		// do something with the directory path that was selected
		if(absolutePath != null){
		
			//-- Backup 		
			if ( chk_backup.isChecked())
			{			
				txt_backup_file_path.setError(null);
				txt_backup_file_path.setText(absolutePath);
				// The folder is stored at once, so the next visit starts from it even if no backup
				// is made.
				Set_backup_file_path(absolutePath);
				
				
			}
		
			//-- Restore			
			if ( chk_restore.isChecked())	
			{	
				txt_restore_file_path.setError(null);
				
			
				// Example: folder /sdcard/backups and file app.db give /sdcard/backups/app.db,
				// whose length is then shown as the restore size.
				String path = absolutePath + "/" + fileName;
				txt_restore_file_path.setText(path);
				txt_filesize_restrore.setText (dx_tools.humanReadableByteCount (Get_file_size(path), true));
				
			}
		}
	}

	@Override
	public boolean isValid(String absolutePath, String fileName) {
		
		// Every selection is accepted; no filtering is done here.
		return true;
		
	
	}


 	@Override
 	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
 	{
 	    // The same request code 1 is used when starting the query, edit and create screens, so
 	    // results from all three arrive in this case.
 	    final int REQUEST_CODE_CREATOR = 1;
 	    
 	    switch(requestCode) 
 	    {
 	        case (REQUEST_CODE_CREATOR) :
 	        	if (resultCode == Activity.RESULT_OK)	   
 	        	{
	               //------------------------------------- File Content
		           //--- Create/Get backup file path and name		    
	        	   GD_FillFile();
	               
	        	   // A missing "exists" extra counts as false, which leads to a new file being
	        	   // created.
	        	   boolean exists = data.getBooleanExtra("exists", false);;

		           if (exists)
		           {
		        	   //-- Get Drive ID
		        	   String DriveId = data.getStringExtra("DriveId");

		        	   //-- Edit 
		        	   GD_EditFile(DriveId);
		           }
		           else
		        	   //-- Create
		        	   GD_CreateFile();
		           
	        	}
	            break;	               
 	    }
 	}
 	
	private void GD_EditFile(final String FILE_ID)
	{
        Intent i = new Intent(this, g_drive_EditFile.class);
        i.putExtra("FILE_ID", FILE_ID);
        
        i.putExtra("Content", GD_Content);
          
        startActivityForResult(i, 1);
	}

	private void GD_CreateFile()
	{
        Intent i = new Intent(this, g_drive_CreateFile.class);
        i.putExtra("FileName", GD_file_name);
        
        i.putExtra("Content", GD_Content);
          
        startActivityForResult(i, 1);
	}
	
	private void GD_FillFile()
	{	
	}
	
	//------------------------------------------------------------------------------------ Path
	public void Get_backup_file_path()
	{
		String backup_file_path = null;
		
		// LIMIT 1 means only the first row of AppParameters is read.
		String SQLCommand = "SELECT [LastBackupPath] FROM [AppParameters] LIMIT 1";
	
		SQLite_Tools db = new SQLite_Tools(this);
		
		db.open(); 
	        
		Cursor c = db.db().rawQuery(SQLCommand, null);
	
		if (c != null )
		{
		  if  (c.moveToFirst()) 
		  {
			  //-- Get path
			  backup_file_path  = c.getString(dx_tools.getColumnIndex(c, "LastBackupPath"));
		  }
		  c.close();
		}
		
		db.close();
		
        //-- Set Default file name 
		if ( backup_file_path != null )
			txt_backup_file_path.setText(backup_file_path);
		else
			txt_backup_file_path.setText(Environment.getExternalStorageDirectory().getAbsolutePath().toString());

	}
	
	public void Get_backup_file_size()
	{
		File f = getBaseContext().getDatabasePath(dx_current.DB_NAME);
		// File.length gives 0 when the database file does not exist.
		long dbSize = f.length();
		
		txt_filesize_backup.setText (dx_tools.humanReadableByteCount (dbSize, true));

	}
	
	public long Get_file_size(String FileName)
	{
		File f = new File(FileName);
		// Returns 0 for a missing path, so the size label then shows zero instead of failing.
		long dbSize = f.length();
	
		return dbSize;
	}
		
	
	public void Set_backup_file_path(String path)
	{
		// No WHERE clause, so every row of AppParameters gets the path; with no rows nothing is
		// stored, and Get_backup_file_path then falls back to external storage.
		String SQLCommand = "UPDATE [AppParameters] SET [LastBackupPath] = ?";  
		
					
		SQLite_Tools db = new SQLite_Tools(this);
        	db.open(); 
        	
        	db.db().execSQL(SQLCommand, new Object[] { path });
	
		db.close();
	}

	private void SaveToGD()
	{
		final int REQUEST_CODE_CREATOR = 1;
		
		//-- File name
		GD_file_name = dx_current.DB_NAME + "_" + dx_math.GetDeviceID(getBaseContext());
		
        Intent intent = new Intent(getBaseContext(), g_drive_QueryFiles.class);
        intent.putExtra ("FileName", GD_file_name);
        // The result comes back in onActivityResult under request code 1.
        startActivityForResult(intent, REQUEST_CODE_CREATOR);
	}
}
