/*
 * Edits the app's connection settings, which live in the static s_connection store. onCreate calls
 * s_connection.Get(), copies each value into a text field or checkbox, and wires the buttons. Fill
 * copies the widgets back, and s_connection.save() persists them; every check and lookup button
 * and onDestroy do this first. The check buttons run a SoapCaller or dx_rs_services call on a
 * worker thread and report success in a dialog, while the lookup buttons run a background task and
 * open AnyTableViewer, whose pick comes back through onActivityResult. Saving to and loading from
 * Google Drive is a chain of activities keyed by request codes 1 to 4, with the settings written
 * to and parsed from a flat XML of Prop elements.
 */
package ge.dariex.dariex_distribution.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import dk.raldetor.types.DataTable;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.dbviewer.AnyTableViewer;
import ge.dariex.dariex_distribution.google.g_drive_CreateFile;
import ge.dariex.dariex_distribution.google.g_drive_EditFile;
import ge.dariex.dariex_distribution.google.g_drive_QueryFiles;
import ge.dariex.dariex_distribution.google.g_drive_fileRetrieveContents;
import ge.dariex.dariex_distribution.operations.sync.SoapCaller;
import ge.dariex.dariex_distribution.operations.sync.SoapMain;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.tools.dx_NetworkSniff;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_rs_services;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Apart from the Drive file name and content, the class keeps no settings of its own; every other
 * value lives in s_connection or in the widgets.
 */
public class s_settings_connections extends Activity
{
	/**
	 * Each text field mirrors one string setting of s_connection; onCreate loads them and Fill
	 * reads them back in the same order.
	 */
	EditText txtWebServiceURL_settings_connection;
	EditText txtWebServiceURL_LAN_settings_connection;
	EditText txtServerName_settings_connection;
	EditText txtDatabaseName_settings_connection;
	EditText txtUserName_settings_connection;
	EditText txtPassword_settings_connection;
	EditText txtServerCommandTimeout_settings_connection;
	/**
	 * The rs_ge credentials go through s_connection like the other fields but are not written to
	 * the Drive file.
	 */
	EditText txtrs_ge_userName_settings_connection; 
	EditText txtrs_ge_Password_settings_connection;

	/**
	 * The first two checkboxes form an exclusive pair: only the LAN box is stored, as LAN_Mode,
	 * and the other box is kept as its inverse.
	 */
	CheckBox chkWebServiceURL_settings_connection;
	CheckBox chkWebServiceURL_LAN_settings_connection;
	CheckBox chk_upload_waybill_directly_from_android_settings_connection;
	
	Button btnSet_defaults_settings_connection;
	Button btnSaveSettings_settings_connection;
	Button btnLoadSettings_settings_connection;
	
	ImageButton btn_rs_ge_settings_connection;
	ImageButton btnWebServiceURL_Check_settings_connection;
	ImageButton btnWebServiceURL_LAN_Check_settings_connection;
	ImageButton btnDatabaseName_Check_settings_connection;
	ImageButton btn_get_databases_settings_connection;
	ImageButton btn_get_localIPs_settings_connection;
	
	/**
	 * This one name is used both to look the settings file up on Drive and to create it when the
	 * lookup finds none.
	 */
	String GD_FileName = "dariex_distribution_pref.xml";
	/**
	 * Holds the XML text that GD_FillFile builds from s_connection; GD_EditFile and GD_CreateFile
	 * send it, so it must be built before either of them runs.
	 */
	String GD_Content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_settings_connection);

		// Loads the stored values into s_connection; it has to come before the setText calls
		// below, because they read those values.
		s_connection.Get();
		
		txtWebServiceURL_settings_connection = (EditText)findViewById(R.id.txtWebServiceURL_settings_connection);
		txtWebServiceURL_settings_connection.setText( s_connection.webServiceURL);
		
		txtWebServiceURL_LAN_settings_connection = (EditText)findViewById(R.id.txtWebServiceURL_LAN_settings_connection);
		txtWebServiceURL_LAN_settings_connection.setText( s_connection.webServiceURL_LAN);

		txtServerName_settings_connection = (EditText)findViewById(R.id.txtServerName_settings_connection);
		txtServerName_settings_connection.setText( s_connection.serverName);

		btn_get_databases_settings_connection = (ImageButton)findViewById(R.id.btn_get_databases_settings_connection);
		btn_get_localIPs_settings_connection = (ImageButton)findViewById(R.id.btn_get_localIPs_settings_connection);
				
		txtDatabaseName_settings_connection = (EditText)findViewById(R.id.txtDatabaseName_settings_connection);
		txtDatabaseName_settings_connection.setText( s_connection.databaseName);

		txtUserName_settings_connection = (EditText)findViewById(R.id.txtUserName_settings_connection);
		txtUserName_settings_connection.setText( s_connection.username);
		
		txtPassword_settings_connection = (EditText)findViewById(R.id.txtPassword_settings_connection);
		txtPassword_settings_connection.setText(s_connection.password );		
		
		txtServerCommandTimeout_settings_connection = (EditText)findViewById(R.id.txtServerCommandTimeout_settings_connection);
		// The timeout is kept as a string; it is parsed to an int only by the database check.
		txtServerCommandTimeout_settings_connection.setText(s_connection.ServerCommandTimeout );		
		
		txtrs_ge_userName_settings_connection = (EditText)findViewById(R.id.txtrs_ge_userName_settings_connection);
		txtrs_ge_userName_settings_connection.setText( s_connection.rs_ge_username);

		txtrs_ge_Password_settings_connection = (EditText)findViewById(R.id.txtrs_ge_Password_settings_connection);
		txtrs_ge_Password_settings_connection.setText( s_connection.rs_ge_password);


		chk_upload_waybill_directly_from_android_settings_connection = (CheckBox)findViewById(R.id.chk_upload_waybill_directly_from_android_settings_connection);
		chk_upload_waybill_directly_from_android_settings_connection.setChecked( s_connection.upload_waybill_directly_from_android );
		
		
		btnSet_defaults_settings_connection = (Button)findViewById(R.id.btnSet_defaults_settings_connection);
		btnSaveSettings_settings_connection = (Button)findViewById(R.id.btnSaveSettings_settings_connection);
		btnLoadSettings_settings_connection = (Button)findViewById(R.id.btnLoadSettings_settings_connection);

		chkWebServiceURL_settings_connection = (CheckBox)findViewById(R.id.chkWebServiceURL_settings_connection);
		chkWebServiceURL_LAN_settings_connection = (CheckBox)findViewById(R.id.chkWebServiceURL_LAN_settings_connection);
		
		// A false LAN_Mode checks the internet URL box and clears the LAN box, so exactly one of
		// the two starts checked.
		chkWebServiceURL_settings_connection.setChecked( ! s_connection.LAN_Mode );
		chkWebServiceURL_LAN_settings_connection.setChecked( s_connection.LAN_Mode );
		
		btnWebServiceURL_Check_settings_connection = (ImageButton)findViewById(R.id.btnWebServiceURL_Check_settings_connection);
		btnWebServiceURL_LAN_Check_settings_connection = (ImageButton)findViewById(R.id.btnWebServiceURL_LAN_Check_settings_connection);
		btnDatabaseName_Check_settings_connection = (ImageButton)findViewById(R.id.btnDatabaseName_Check_settings_connection);
		btn_rs_ge_settings_connection = (ImageButton)findViewById(R.id.btn_rs_ge_settings_connection);
		// ############################################################################ //
        // Try get local ip address                                            //
        // ############################################################################ //
		btn_get_localIPs_settings_connection.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				// Widget values are copied into s_connection and saved before the lookup starts,
				// so edits on screen are stored and not lost.
				Fill();
				s_connection.save();

				dx_NetworkSniff task = new  dx_NetworkSniff( s_settings_connections.this);
		        
				// The result arrives in the completed listener, which reads the shared
				// dx_current.LastResultObject rather than a value passed to it.
				task.execute(new Void[0]);

			    task.setCompletedEventListener(
			    		new dx_NetworkSniff.OnCompletedEventListener()
				    {
				        @Override
				        public void onEvent()
				        {
				        	// A null result means there is nothing to show, so the viewer is not
				        	// opened.
				        	if (dx_current.LastResultObject != null)
				            {
					        	//#### ResultObject ####//
				        		DataTable _Data = (DataTable)dx_current.LastResultObject;
				        		// The display titles are sized to the column count but only the
				        		// first one is set, so the result must have at least one column;
				        		// with none, index 0 throws.
				        		String[] fieldTitlesDisplay = new String[ _Data.getFieldTitles().length];
				        		fieldTitlesDisplay[0] = getResources().getString(R.string.name);
				        		_Data.setfieldTitlesDisplay(fieldTitlesDisplay );
				        		
				        		Intent i = new Intent(s_settings_connections.this, AnyTableViewer.class);
				    			i.putExtra("Table", (CharSequence) getResources().getString(R.string.Database_name));
				    			// The viewer is asked to return the ip column of the chosen row;
				    			// request code 109 routes that pick to onActivityResult, which
				    			// puts it into the web service URL.
				    			i.putExtra("ReturnColumn", "ip");
				    			startActivityForResult(i, 109);
				            }
				        }
				    }
				);
			    task.setFailedEventListener( new dx_NetworkSniff.OnFailedEventListener()
				    {
				        @Override
				        public void onEvent()
				        {
				        
				        }
				    } 
			    );			    
			}    	
		});

		// ############################################################################ //
        // Try get database names                                                //
        // ############################################################################ //
		btn_get_databases_settings_connection.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				Fill();
				s_connection.save();
				
				// Runs a plain SQL command through the sync helper; the rows come back through
				// dx_current.LastResultObject, the same way as in the IP lookup.
				SynchronizationHelper task = new  SynchronizationHelper( s_settings_connections.this, "EXECUTESQLPLAIN", "0");

				// Lists user databases by name and skips the system ones. In LIKE the underscore
				// matches any single character, so '%_LOG' drops every name of four or more
				// characters that ends in LOG.
				task.SQLCommand = "SELECT [Name] FROM master..sysdatabases WHERE [name]  NOT IN ('master','msdb','tempdb','model','distribution') AND [name] not like '%_LOG' ORDER BY [name]";
				
				task.WaitDialogSubTitle = "";
		        
				task.execute(new Void[0]);

			    task.setCompletedEventListener(
			    		new SynchronizationHelper.OnCompletedEventListener()
				    {
				        @Override
				        public void onEvent()
				        {
				        	if (dx_current.LastResultObject != null)
				            {
				        		//#### ResultObject ####//
				        		DataTable _Data = (DataTable)dx_current.LastResultObject;
				        		String[] fieldTitlesDisplay = new String[ _Data.getFieldTitles().length];
				        		fieldTitlesDisplay[0] = getResources().getString(R.string.name);
				        		_Data.setfieldTitlesDisplay(fieldTitlesDisplay );
				        		
				        		Intent i = new Intent(s_settings_connections.this, AnyTableViewer.class);
				    			i.putExtra("Table", (CharSequence) getResources().getString(R.string.Database_name));
				    			i.putExtra("ReturnColumn", "Name");
				    			// Request code 107 sends the chosen Name value to the database
				    			// name field.
				    			startActivityForResult(i, 107);
				            }
				        }
				    }
				);
			    task.setFailedEventListener( new SynchronizationHelper.OnFailedEventListener()
				    {
				        @Override
				        public void onEvent()
				        {
				        
				        }
				    } 
			    );			    
			}    	
		});		
		// A short click fills only the empty fields with generic defaults; text the user already
		// typed is left as it is.
		btnSet_defaults_settings_connection.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				//#### WebServiceURL ####//
				String Value = txtWebServiceURL_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtWebServiceURL_settings_connection.setText( "http://0.0.0.0:8088/MainService.asmx");
					txtWebServiceURL_settings_connection.setSelection( 7,14);
				}
				
				//#### WebServiceURL_LAN ####//
				Value = txtWebServiceURL_LAN_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtWebServiceURL_LAN_settings_connection.setText( "http://0.0.0.0:8088/MainService.asmx");
				}
					
				//#### serverName ####//
				Value = txtServerName_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtServerName_settings_connection.setText( ".\\DARIEX");
				}
					
				//#### databaseName ####//
				Value = txtDatabaseName_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtDatabaseName_settings_connection.setText( "");
				}
					
				//#### username ####//
				Value = txtUserName_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtUserName_settings_connection.setText( "sa");
				}
					
				//#### password ####//
				Value = txtPassword_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtPassword_settings_connection.setText( "YOUR_DB_PASSWORD");
				}
					
				//#### ServerCommandTimeout ####//
				Value = txtServerCommandTimeout_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					// The default is SoapMain.DEFAULT_TIMEOUT turned into text, since this setting
					// is stored as a string.
					txtServerCommandTimeout_settings_connection.setText(String.valueOf( SoapMain.DEFAULT_TIMEOUT));
				}
				
				dxToast.show(getBaseContext(), "Done!");
			}
			
		});
		
		// A long press fills the same empty fields with a different, test-oriented set of values
		// that includes a database name; like the short click, it never overwrites typed text.
		btnSet_defaults_settings_connection.setOnLongClickListener(new Button.OnLongClickListener()
		{
			public boolean onLongClick(View arg0) 
			{
				//#### WebServiceURL ####//
				String Value = txtWebServiceURL_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtWebServiceURL_settings_connection.setText( "http://192.168.0.140:8088/DarieX.WebService/MainService.asmx");
				}
				
				//#### WebServiceURL_LAN ####//
				Value = txtWebServiceURL_LAN_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtWebServiceURL_LAN_settings_connection.setText( "http://203.0.113.10:8088/DarieX.WebService/MainService.asmx");
				}
					
				//#### serverName ####//
				Value = txtServerName_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtServerName_settings_connection.setText( ".\\DAREIX");
				}
					
				//#### databaseName ####//
				Value = txtDatabaseName_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtDatabaseName_settings_connection.setText( "IZ_Template");
				}
					
				//#### username ####//
				Value = txtUserName_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtUserName_settings_connection.setText( "sa");
				}
					
				//#### password ####//
				Value = txtPassword_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtPassword_settings_connection.setText( "YOUR_DB_PASSWORD");
				}
					
				//#### ServerCommandTimeout ####//
				Value = txtServerCommandTimeout_settings_connection.getText().toString();
				if (Value == null || Value.isEmpty()) 
				{
					txtServerCommandTimeout_settings_connection.setText(String.valueOf( SoapMain.DEFAULT_TIMEOUT));
				}
				
				dxToast.show(getBaseContext(), "Done (filled with test values)!");
				// Returning true consumes the long press, so the short-click listener does not run
				// as well.
				return true;
			}
		});
		
		chkWebServiceURL_settings_connection.setOnClickListener(new CheckBox.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Clicking either box sets the other to its inverse. A click that unchecks one box
				// therefore checks the other, and the pair never ends up both on or both off.
				chkWebServiceURL_LAN_settings_connection.setChecked(!chkWebServiceURL_settings_connection.isChecked() );
			}
		});


		chkWebServiceURL_LAN_settings_connection.setOnClickListener(new CheckBox.OnClickListener()
		{
			public void onClick(View v) 
			{
				chkWebServiceURL_settings_connection.setChecked(!chkWebServiceURL_LAN_settings_connection.isChecked() );
			}
		});
		
		//#### Save to Google drive ####//
		btnSaveSettings_settings_connection.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Copies the widgets into s_connection without saving them locally. GD_FillFile
				// later builds the XML from those values, so this call must come before the Drive
				// query.
				Fill();
				//#### start g_drive_QueryFiles Query ####//
				Intent intent = new Intent( getBaseContext(), g_drive_QueryFiles.class);		
				intent.putExtra("FileName", GD_FileName);
				// Request code 1 marks this query as part of saving; onActivityResult then edits
				// the file or creates it.
				startActivityForResult(intent, 1);
			}
		}); 

		//#### Load from Google drive ####//
		btnLoadSettings_settings_connection.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0)
			{
				//#### start g_drive_QueryFiles Query ####//
				Intent intent = new Intent( getBaseContext(), g_drive_QueryFiles.class);		
				intent.putExtra("FileName", GD_FileName);
				// Request code 2 marks this query as part of loading; onActivityResult then reads
				// the file only if it was found.
				startActivityForResult(intent, 2);
			}
		});
		
		btn_rs_ge_settings_connection.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Fill();
				s_connection.save();
				
				final dx_rs_services dx_rs_services1 = new dx_rs_services();
				
				// The answer is awaited on a thread of its own, so the screen stays responsive.
				new Thread() { public void run() {
				// Both dx_rs_services calls run on the new thread. The result of CheckServiceUser
				// decides between the success dialog and the wrong-credential message.
				if ( 
					dx_rs_services1.CheckServiceUser ( s_settings_connections.this )
					)
				{
					// Runs only after CheckServiceUser succeeds; it looks up a value from
					// WaybillProps.SELER_UN_ID and shows the result next to the organization
					// label.
					String orgName = dx_rs_services1.get_tin_from_un_id( dx_rs_services1.WaybillProps.SELER_UN_ID ); 
							
					AlertDialogs.Message(s_settings_connections.this,
						getBaseContext().getResources().getString(R.string.successfully_connected_) + "\n\n" +
						getBaseContext().getResources().getString(R.string.organization) + ": " + orgName
					);
				}
				else
				{
					AlertDialogs.Message(s_settings_connections.this, R.string.wrong_user_credential_);
				}
				}}.start();
			}
		});	
				
		
		
		btnWebServiceURL_Check_settings_connection.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				try {
					Fill();
					s_connection.save();
					// The internet URL check goes ahead only when dx_tools reports connectivity;
					// otherwise the click does nothing more. The LAN check below has no such gate.
					if (dx_tools.isInternetkAvailable (getBaseContext() ) )
					{
						// The caller runs on its own thread. The loop below polls every 10 ms
						// until Result no longer reads "START".
						final SoapCaller sc = new SoapCaller();
						// SOAP_ADDRESS is not set here, unlike in the LAN check, so the caller
						// keeps the address it starts with.
						sc.context = s_settings_connections.this.getBaseContext();
						// Any answer to GetDate shows that the service replied, and the server
						// time it returns is shown to the user.
						sc.OPERATION_NAME = "GetDate";
						sc.join();
						sc.start();	
						// The answer is awaited on a thread of its own, so the screen stays responsive.
						new Thread() { public void run() {
						while ( sc.Result == "START" )
						{
							try {
								Thread.sleep(10);
							} catch (Exception e) {
								
							}
							
						}
						// Only success is reported; when isErrorRaised is set, this thread shows
						// nothing.
						if ( !sc.isErrorRaised )
						{
							AlertDialogs.Message(getApplicationContext(),
								getBaseContext().getResources().getString(R.string.successfully_connected_)  + "\n\n" +
								getBaseContext().getResources().getString(R.string.server_time) + ": " + "\n" + sc.Result
							);
						}
						}}.start();
					}
				} 
				catch (Exception ex) 
				{
					// Exceptions thrown while setting up the call go to the default
					// uncaught-exception handler; exceptions thrown inside the worker thread do
					// not pass through this catch.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex );					
				}	
			}    	
		});	

		btnWebServiceURL_LAN_Check_settings_connection.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				try {
					Fill();
					s_connection.save();
					final SoapCaller sc = new SoapCaller();
					// Points the caller at the LAN URL that was just saved; this is what sets this
					// check apart from the internet one.
					sc.SOAP_ADDRESS = s_connection.webServiceURL_LAN;
					sc.context = s_settings_connections.this.getBaseContext();
					sc.OPERATION_NAME = "GetDate";
					sc.join();
					sc.start();	
					// The answer is awaited on a thread of its own, so the screen stays responsive.
					new Thread() { public void run() {
					while ( sc.Result == "START" )
					{
						try {
							Thread.sleep(10);
						} catch (Exception e) {
							
						}
						
					}
					if ( !sc.isErrorRaised )
					{
						AlertDialogs.Message(getApplicationContext(),
							getBaseContext().getResources().getString(R.string.successfully_connected_) + "\n\n" +
							getBaseContext().getResources().getString(R.string.server_time) + ": " + "\n" + sc.Result
						);
					}
					}}.start();
				} 
				catch (Exception ex) 
				{
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex );					
				}	
			}    	
		});	
		
		btnDatabaseName_Check_settings_connection.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View arg0)
			{
				try {
					Fill();
					s_connection.save();
					final SoapCaller sc = new SoapCaller();
					sc.context = s_settings_connections.this.getBaseContext();
	
					try
					{
						// The typed timeout is used only if it parses as an int; empty or
						// non-numeric text keeps the SoapCaller's own DEFAULT_TIMEOUT.
						sc.DEFAULT_TIMEOUT = Integer.parseInt( s_connection.ServerCommandTimeout);
					}
					catch (NumberFormatException e) 
					{
					}
							
					// The database connection values are sent as parameters of GetConnectionState,
					// so the server gets the details just typed on screen.
					sc.sp().addEx("ServerName", s_connection.serverName);
					sc.sp().addEx("DatabaseName", s_connection.databaseName);
					sc.sp().addEx("DB_UserName", s_connection.username);
					sc.sp().addEx("DB_Password", s_connection.password);
					
					sc.OPERATION_NAME = "GetConnectionState";
				
					sc.join();
					sc.start();	
					// The answer is awaited on a thread of its own, so the screen stays responsive.
					new Thread() { public void run() {
					while ( sc.Result == "START" )
					{
						try {
							Thread.sleep(10);
						} catch (Exception e) {
							
						}
						
					}
					// Success shows only the confirmation text, with no value from the server.
					if ( !sc.isErrorRaised )
					{
						AlertDialogs.Message(getApplicationContext(),
							getBaseContext().getResources().getString(R.string.successfully_connected_) 
						);						
					}
					}}.start();
					
				} 
				catch (Exception ex) 
				{
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex );					
				}	
			}
				
		}
		);
	}


	// ############################################################################ //
    // onActivityResult                                                             //
    // ############################################################################ //
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) 
	{

		// ############################################################################ //
	    // Result of the file query for saving                                          //
	    // ############################################################################ //
	    if (requestCode == 1 && resultCode == RESULT_OK) 
	    {
	    	//#### Build XML content ####//
	    	GD_FillFile();				
	    	
	    	//#### Retrieve response ####//
	    	boolean exists = data.getBooleanExtra("exists", false);
	    	// The query activity reports whether the file exists. The content was just built by
	    	// GD_FillFile from the values Fill stored, so both branches send the current settings:
	    	// an existing file is overwritten by its DriveId, and otherwise a new file is created
	    	// under GD_FileName.
	    	if (exists)
	    	{
	    		String DriveId = data.getStringExtra("DriveId");
	    		
	    		//#### start g_drive_EditFile process ####//
	    		GD_EditFile(DriveId );
	    	}
	    	else
	    	{
	    		//#### start g_drive_CreateFile process ####//
	    		GD_CreateFile();
	    	}
	    	
	    }
	    // ############################################################################ //
	    // Result of the file query for loading                                         //
	    // ############################################################################ //
	    if (requestCode == 2 && resultCode == RESULT_OK) 
	    {
	    	// When the file is not found, loading stops with no message and the fields keep their
	    	// values.
	    	boolean folderExists = data.getBooleanExtra("exists", false);
	    	if(folderExists) 
	    	{
	    		//#### Read file ####//
	    		Intent intent = new Intent( getBaseContext(), g_drive_fileRetrieveContents.class);
		    	String DriveId = data.getStringExtra("DriveId");
		    	intent.putExtra("DriveId", DriveId );
		    	// Request code 3 chains the read, and its result fills the fields below.
		    	startActivityForResult(intent, 3);
	    	}
	    }
	    // ############################################################################ //
        // result of file read                                                          //
        // ############################################################################ //
	    if (requestCode == 3 && resultCode == RESULT_OK) 
	    {	    
		    // This local GD_Content is separate from the field of the same name, which still holds
		    // the last content built for saving.
		    String GD_Content = data.getStringExtra("Content");
		    // Loaded values reach only the text fields; s_connection is updated the next time Fill
		    // runs, for example in onDestroy or before a check.
		    GD_GetFromFile (GD_Content );
		    dxToast.show(this, "Successfully loaded!");
	    }
		// ############################################################################ //
        // Result of database select                                             //
        // ############################################################################ //
		if (requestCode == 107 && resultCode == RESULT_OK) 
		{
			//#### ReturnValue ####//
			String ReturnValue=  String.valueOf(data.getStringExtra("ReturnValue"));
			// String.valueOf turns a missing extra into the text null instead of throwing.
			txtDatabaseName_settings_connection.setText(ReturnValue);
		}	

		// ############################################################################ //
        // Result of local ip select                                                //
        // ############################################################################ //
		if (requestCode == 109 && resultCode == RESULT_OK) 
		{
			//#### ReturnValue ####//
			String ReturnValue=  String.valueOf(data.getStringExtra("ReturnValue"));
			// ReplaceIP keeps the scheme, port and path of the current URL and swaps only the host
			// for the picked IP.
			txtWebServiceURL_settings_connection.setText( ReplaceIP (ReturnValue ) );
		}	
	    
	}
	
	// ############################################################################ //
    // WebServiceURL replace IP                                                     //
    // ############################################################################ //
	private String ReplaceIP ( String Value)
	{
		// Reads the field directly rather than s_connection, so unsaved edits to the URL are kept.
		String source = txtWebServiceURL_settings_connection.getText().toString();
		if  (source.equals(""))
		{
			// An empty field falls back to the default template, so the picked IP still ends up in
			// a full URL.
			source = "http://0.0.0.0:8088/MainService.asmx";
		}

		// group 1 is the host between "http://" and ":8088"
		Pattern p = Pattern.compile("^(?:http:\\/\\/)(.*)(?::8088.*)");
		Matcher m = p.matcher(source); 

		if(m.matches())
		{
			//#### Replace selected ####//
			return new StringBuilder(source).replace(m.start(1), m.end(1), Value).toString();
		}
		else
		{
			// When nothing matches, such as with https or another port, the bare value replaces
			// the whole URL.
			return Value;
		}
	}
	
	
	
	// ############################################################################ //
    // Read settings from XML                                                       //
    // ############################################################################ //
	private void GD_GetFromFile( String GD_Content ) 
	{
		try 
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations where the parser supports it
			try
			{
				// With this feature on, parse rejects documents that have a DOCTYPE; if the parser
				// lacks the feature, the exception is swallowed and parsing goes on without it.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException pce)
			{
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// Parses the string in memory; a null or malformed input ends in the outer catch, and
			// no field is changed.
			InputSource is = new InputSource(new StringReader(GD_Content));
			Document doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();

			// Only the direct children of the first xml element are read; if there is no such
			// element, item(0) is null and the catch ends the load.
			NodeList nodeLst = doc.getElementsByTagName("xml").item(0).getChildNodes();

			for (int s = 0; s < nodeLst.getLength(); s++) 
			{
				Node fstNode = nodeLst.item(s);
				
				// Text and whitespace nodes are skipped. Element names are not checked, so any
				// child element with a Key attribute is used.
				if (fstNode.getNodeType() == Node.ELEMENT_NODE) 
				{
					// An element without Key, or with a known key but no Value, throws a
					// NullPointerException that ends the loop; fields set from earlier elements
					// keep their new values.
					String Key = fstNode.getAttributes().getNamedItem("Key").getNodeValue();
					
					// Keys are matched ignoring case, so the lower-camel keys that GD_FillFile
					// writes, such as webServiceURL, match here. Unknown keys are ignored, and a
					// repeated key leaves its last value.
					if (Key.equalsIgnoreCase( "WebServiceURL" ) )
					{
						txtWebServiceURL_settings_connection.setText( fstNode.getAttributes().getNamedItem("Value").getNodeValue() );
					}
					
					if (Key.equalsIgnoreCase( "WebServiceURL_LAN" ) )
					{
						txtWebServiceURL_LAN_settings_connection.setText( fstNode.getAttributes().getNamedItem("Value").getNodeValue() );
					}
					
					if (Key.equalsIgnoreCase( "serverName" ) )
					{
						txtServerName_settings_connection.setText( fstNode.getAttributes().getNamedItem("Value").getNodeValue() );
					}
					
					if (Key.equalsIgnoreCase( "databaseName" ) )
					{
						txtDatabaseName_settings_connection.setText( fstNode.getAttributes().getNamedItem("Value").getNodeValue() );
					}
					
					if (Key.equalsIgnoreCase( "username" ) )
					{
						txtUserName_settings_connection.setText( fstNode.getAttributes().getNamedItem("Value").getNodeValue() );
					}
					
					if (Key.equalsIgnoreCase( "password" ) )
					{
						txtPassword_settings_connection.setText( fstNode.getAttributes().getNamedItem("Value").getNodeValue() );
					}
					
					if (Key.equalsIgnoreCase( "ServerCommandTimeout" ) )
					{
						txtServerCommandTimeout_settings_connection.setText( fstNode.getAttributes().getNamedItem("Value").getNodeValue() );
					}
				}			
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	// ############################################################################ //
    // Write XML to StringWriter                                                    //
    // ############################################################################ //
	private void GD_FillFile()
	{
		
		try 
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// The document is built from s_connection, not from the widgets, so Fill must run
			// first.
			Document doc = dBuilder.newDocument();

			// root element 
			Element root = doc.createElement("xml");
			// A single root named xml holds one Prop element per setting; GD_GetFromFile reads the
			// same layout.
			doc.appendChild(root);
	        
			// tags element
	        Element tagsq = doc.createElement("Prop");
	        tagsq.setAttribute("Key", "webServiceURL");
	        // The serializer escapes quotes, ampersands and angle brackets in attribute values, so
	        // such values read back unchanged.
	        tagsq.setAttribute("Value", s_connection.webServiceURL);
	        root.appendChild(tagsq);

	        // tags element
	        tagsq = doc.createElement("Prop");
	        tagsq.setAttribute("Key", "webServiceURL_LAN");
	        tagsq.setAttribute("Value", s_connection.webServiceURL_LAN);
	        root.appendChild(tagsq);

	        // tags element
	        tagsq = doc.createElement("Prop");
	        tagsq.setAttribute("Key", "serverName");
	        tagsq.setAttribute("Value", s_connection.serverName);
	        root.appendChild(tagsq);
	        
	        // tags element
	        tagsq = doc.createElement("Prop");
	        tagsq.setAttribute("Key", "databaseName");
	        tagsq.setAttribute("Value", s_connection.databaseName);
	        root.appendChild(tagsq); 
	        
	        // tags element
	        tagsq = doc.createElement("Prop");
	        tagsq.setAttribute("Key", "username");
	        tagsq.setAttribute("Value", s_connection.username);
	        root.appendChild(tagsq); 
	        
	        // tags element
	        tagsq = doc.createElement("Prop");
	        tagsq.setAttribute("Key", "password");
	        tagsq.setAttribute("Value", s_connection.password);
	        root.appendChild(tagsq); 
	        
	        // tags element
	        tagsq = doc.createElement("Prop");
	        // Only these seven settings are written; LAN mode, the rs_ge credentials and the
	        // waybill checkbox stay out of the file.
	        tagsq.setAttribute("Key", "ServerCommandTimeout");
	        tagsq.setAttribute("Value", s_connection.ServerCommandTimeout );
	        root.appendChild(tagsq); 
	     
			// write the content into a string
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// Leaves out the XML declaration, so the content starts at the root element.
			transformer.setOutputProperty( "omit-xml-declaration", "yes" );
			 
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);			
			transformer.transform(new DOMSource(doc), result);
			
			// On any failure GD_Content keeps its previous value, which can still be null, and
			// that value is what the Drive step then sends.
			GD_Content= writer.toString();
		}
		catch(Exception e)
		{
			
		}
	}
	
	// ############################################################################ //
    // Edit file                                                                    //
    // ############################################################################ //
	private void GD_EditFile( String FILE_ID)
	{
		//#### start g_drive_EditFile process ####//
		Intent i = new Intent(this, g_drive_EditFile.class);
	    // Replaces the content of the file the query found; request code 4 is shared with the
	    // create path.
	    i.putExtra("FILE_ID", FILE_ID );
	    i.putExtra("Content", GD_Content );
	    startActivityForResult(i, 4);
	}	
	
	// ############################################################################ //
    // Create file                                                                    //
    // ############################################################################ //
	private void GD_CreateFile()
	{
		//#### start g_drive_CreateFile process ####//
	    Intent i = new Intent(this, g_drive_CreateFile.class);
	    // Creates a new file named GD_FileName that holds the built content.
	    i.putExtra("FileName", GD_FileName);
	    i.putExtra("Content", GD_Content );
	    startActivityForResult(i, 4);
	}
	
	// ############################################################################ //
    // Fill                                                                        //
    // ############################################################################ //
	private void Fill()
	{
		// Copies every widget into s_connection without saving; callers that need the values kept
		// call s_connection.save() afterwards.
		s_connection.webServiceURL = txtWebServiceURL_settings_connection.getText().toString();
		s_connection.webServiceURL_LAN = txtWebServiceURL_LAN_settings_connection.getText().toString();
		s_connection.serverName = txtServerName_settings_connection.getText().toString();
		s_connection.databaseName = txtDatabaseName_settings_connection.getText().toString();
		s_connection.username = txtUserName_settings_connection.getText().toString();
		s_connection.password = txtPassword_settings_connection.getText().toString();
		s_connection.ServerCommandTimeout = txtServerCommandTimeout_settings_connection.getText().toString();
	
		// LAN_Mode follows the LAN box alone; the click listeners keep the internet box as its
		// inverse.
		s_connection.LAN_Mode = chkWebServiceURL_LAN_settings_connection.isChecked();
		
		s_connection.rs_ge_username = txtrs_ge_userName_settings_connection.getText().toString();
		s_connection.rs_ge_password = txtrs_ge_Password_settings_connection.getText().toString(); 
		
		s_connection.upload_waybill_directly_from_android = chk_upload_waybill_directly_from_android_settings_connection.isChecked();
	
	}
	
	// #####################################################################//
    // On destroy                                                           //
    // #####################################################################//
	@Override
	protected void onDestroy()
	{
		// The widgets are read before super.onDestroy and then saved, so leaving the screen stores
		// whatever it shows, including values loaded from Drive.
		Fill();
		super.onDestroy();
		s_connection.save();
	}
	
}
