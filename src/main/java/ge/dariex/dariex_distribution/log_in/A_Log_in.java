/*
 * A login screen. It applies the saved interface language, lists the local databases in a spinner
 * and the known users in an autocomplete field, and checks the license. It then matches the
 * entered name and password against the Users table and copies the session values into the static
 * fields of dx_current. After a match it opens either the first synchronization or the main menu.
 * setInterfaceLanguage re-inflates the layout and rebinds every view field, so listeners must be
 * attached again after each language change. It runs GetUserSync (which ends in GetLastUserInfo),
 * then SetVersionInfo, then LoadBasesSpinner, and later steps rely on views bound by earlier ones.
 */
package ge.dariex.dariex_distribution.log_in;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.messengers.ExceptionHandler;
import ge.dariex.dariex_distribution.settings.s_connection;
import ge.dariex.dariex_distribution.sqlite.SQLite_Bases;
import ge.dariex.dariex_distribution.sqlite.SQLite_OpenHelper;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_Bases_Spinner;
import ge.dariex.dariex_distribution.tools.dx_AH_is_admin;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.Locale;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class A_Log_in extends Activity {

	String[] UsersArrayList;
	ArrayAdapter<String> UserAdapter;
	ImageButton btnDropdownUsers;

	public dx_AH_Bases_Spinner AH_Bases;

	public Spinner txtBases;

	SQLite_Tools _SQLite_Tools;

	private long myID;
	private String myTable;
	SharedPreferences prefs;

	private Button bExit, bLogIn;
	private ImageButton bLogInPassword;
	LinearLayout layout_user_login;
	private String interfaceLanguage,
			lastInterfaceLanguage;
	private RadioButton rbKA, rbEN, rbRU;
	private AutoCompleteTextView etUser;
	private EditText etPassvord;
	Boolean success;
	/**
	 * Starts true, so GetUserSync hides the settings button until GetLic reports a missing
	 * license.
	 */
	Boolean LicExist = true;
	
	private String dbUser, dbPassword;

	private TextView txtVersion;
	TextView log_marquee_text;
	ImageButton bLogIn_Settings, btn_Bases_login;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Installed before any database work, so later failures go to ExceptionHandler, including
		// the demo SQL errors that getInitInfo forwards to it.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.a_log_in);
		
		new s_connection(getApplicationContext());
		SQLite_Bases SQLite_Bases = new SQLite_Bases(this);
		// The current database id is read before LoadInterfaceLanguage, because that call builds
		// AH_Bases, which getPosition needs.
		long id_bases = SQLite_Bases.GetCurrent_db();
				
		LoadInterfaceLanguage();
		
		int Position = AH_Bases.getPosition(id_bases);
		if (Position >= 0) {
			txtBases.setSelection(Position);
		}

		setListeners();
	}

	private void setListeners() {
		// This listener removes itself on the first layout pass, so it runs at most once per view
		// tree.
		ViewTreeObserver vto = bLogIn_Settings.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				bLogIn_Settings.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		etPassvord.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returns false, so the default long-press handling still runs after the login is
				// triggered.
				bLogIn.performClick();
				return false;
			}
		});

		etPassvord.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The inline login arrow is shown only while the password field holds text.
				if (etPassvord.getText().toString().equals("")){
					bLogInPassword.setVisibility(View.GONE);
				}else{
					bLogInPassword.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
		});

		bLogInPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bLogIn.performClick();
			}
		});
		
		btnDropdownUsers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Focusing the field or selecting its text makes the next keystroke replace the
				// current name; showDropDown then lists the users loaded by FillUsersAutoComplete.
				if (!etUser.hasFocus()) {
					dx_tools.setFocus(etUser, true);
				} else {
					dx_tools.selectAll(etUser);
				}
				etUser.showDropDown();
			}
		});
		
		txtVersion.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {

				dx_AH_is_admin dx_AH_is_admin = new dx_AH_is_admin(A_Log_in.this);
				dx_AH_is_admin.showDialog();
				dx_AH_is_admin.setOKClieckedEventListener(new dx_AH_is_admin.OnOKClickedEventListener() {
					
					@Override
					public void onEvent() {
						// Re-enables the dropdown that GetLastUserInfo disables when AppParameters
						// holds a synced user id.
						btnDropdownUsers.setEnabled(true);
					}
				});

				return false;
			}
		});
		
		
		
		txtBases.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		    {
		    	// Selections whose row view is missing or untagged are ignored.
		    	if (view != null && view.getTag() != null) {
		        	
		        	etPassvord.setError(null);
			        SimpleCursorAdapter a = (SimpleCursorAdapter) txtBases.getAdapter();
			        if (a != null) {
			            Cursor c = a.getCursor();
			            if (c != null) {
					        // file_name and _id are read from the adapter's cursor at its current
					        // position.
					        String SelectedDB_NAME = c.getString(dx_tools.getColumnIndex(c, "file_name"));
					        
					        // The user list is reloaded only when the chosen file differs from the
					        // active one, so the autocomplete matches the chosen database.
					        if (!dx_current.DB_NAME.equals(SelectedDB_NAME)) {
						    	dx_current.DB_NAME = SelectedDB_NAME;
					        	GetUserSync();
					        }
					        
			            	long ID = c.getLong(dx_tools.getColumnIndex(c,"_id")); 
			        		SQLite_Bases SQLite_Bases = new SQLite_Bases(A_Log_in.this);
			        		
			        		// Stores the chosen base as current, which onCreate and
			        		// onLanguageRBClicked_alogin later restore via GetCurrent_db.
			        		SQLite_Bases.SetCurrent_db(ID);
			            	popupParameterTiphelp();
			        	}
			        } 
		    	}
			}
		    
		    public void onNothingSelected(AdapterView<?> parent) {
		     
		    }
		});

		bLogIn_Settings.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				popupParameterTiphelp();
				return false;
			}
		});

	}

	

	@Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
		switch (reqCode){
		// Request code 103 is the one sent by onBasesClicked_alogin.
		case 103:
			
			// Rebuilt before any selection, because bases may have been added or removed on the
			// list screen.
			LoadBasesSpinner();
			
			if (resultCode == Activity.RESULT_OK){

				// With RESULT_OK, the "ID" extra must hold a decimal number; for example "7"
				// becomes 7 and is then mapped to its spinner position.
				long _id = Long.valueOf(data.getStringExtra("ID"));
				
				int Position = AH_Bases.getPosition(_id);
				if (Position >= 0) {
					txtBases.setSelection(Position);
				}
			}
			break;
		default:
			break;
		}
	}

	public void onBasesClicked_alogin(View v){

		Intent i = new Intent("ge.dariex.dariex_distribution.log_in.T_Bases");
		i.putExtra("SELECTION_MODE", true);
		startActivityForResult(i, 103);
		
	}

	public void onLoginClicked_alogin(View v) {

		// Reset on every attempt, so demo mode is on only when the trial prompt below switches it
		// on.
		dx_current.IsDemoMode = false;
		
		
		if(!GetLic()){
			
			final AlertDialogs alert = new AlertDialogs(this);
			alert.MessageEx(
					this.getBaseContext().getResources().getString(R.string.Warning), 
					 this.getBaseContext().getResources().getString(R.string.no_license_information_detected) + " \n\n" + this.getBaseContext().getResources().getString(R.string.continue_with_trial_version)
					 );
			alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
				
				@Override
				public void onEvent() {
					// Dialogresult 1 is the yes answer: demo mode is set and login runs from this
					// listener.
					if (alert.Dialogresult == 1) {
						dx_current.IsDemoMode = true;
						getInitInfo();
						
						try {
							dx_lm.LicencesList.add(getBaseContext().getResources().getString(R.string.LICENSE_DISTRIBUTION));
							dx_lm.LicencesList.add(getBaseContext().getResources().getString(R.string.LICENSE_INVENTORY));
							
						} catch (Exception e) {}
					}
				}
			});
			
			// The login continues here only if the listener already set demo mode before this
			// check; otherwise the method returns and any later yes is handled by the listener
			// itself.
			if (dx_current.IsDemoMode == false) {
				return;
			}
		}

		getInitInfo();

	}

	private void getInitInfo() {
		dx_current.User_Name = etUser.getText().toString();
		dx_current.Password = etPassvord.getText().toString();
		
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(this);
		_SQLite_Tools.open();
		// The session always uses the helper's database name, whatever the spinner set earlier.
		dx_current.DB_NAME = SQLite_OpenHelper.DB_NAME;
		
		// Demo mode: an empty database is filled with sample data
		if (dx_current.IsDemoMode == true) {
			Cursor mCount = _SQLite_Tools.db().rawQuery("SELECT COUNT(*) FROM Users", null);  
			mCount.moveToFirst();
			int count= mCount.getInt(0);
			mCount.close();
			
			// Demo data is loaded only into a database with no users, so existing data is never
			// mixed with it.
			if (count == 0){
				
				String s = dx_tools.ReadFromfile("demo_fill.sql", getBaseContext());

				try {
						String[] queries; 
						// Statements are split on ";\n"; for example "A;\nB;\n" yields "A" and
						// "B", because trailing empty pieces are dropped. The first failing
						// statement stops the loop.
						queries = s.split(";\n");
						for (String query : queries ) {
							_SQLite_Tools.db().execSQL(query);
						}
				} catch (Exception ex) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
				}
				
			}
		}
					
		// Old session values are cleared before the credential lookup fills them again.
		dx_current.clearValues();
						
		// IFNULL maps NULL to empty text, so a user with a NULL password matches an empty password
		// field.
		String SQLCommand = "SELECT [_id], [_id_DX] FROM [Users] WHERE IFNULL([Name],'') = ? AND IFNULL([Password],'') = ?"; 
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, new String[] { dx_current.User_Name, dx_current.Password });
		
		if (c != null && c.moveToFirst()) {
			
			// The session user id is the synced _id_DX, not the local _id.
			dx_current.ID_Users = c.getInt(dx_tools.getColumnIndex(c,"_id_DX"));
			dx_current.getInitValues(this);
			
			// There is no WHERE clause, so every AppParameters row gets this name.
			_SQLite_Tools.db().execSQL("UPDATE AppParameters SET [LastUserName] = ?", new Object[] { dx_current.User_Name });
			c.close();

			// Only the first SystemOwner row is read; if there is none, the owner fields keep
			// their cleared values.
			c = _SQLite_Tools.db().rawQuery("SELECT [ID-Currencies],[ID-VATTypes],[Identification Code],[Organization name] FROM [SystemOwner]", null);
			if (c != null && c.moveToFirst()) {
				dx_current.ID_Currencies = c.getInt(dx_tools.getColumnIndex(c,"ID-Currencies"));
				dx_current.ID_VATTypesOwner = c.getInt(dx_tools.getColumnIndex(c,"ID-VATTypes"));
				dx_current.Organization = c.getString(dx_tools.getColumnIndex(c,"Organization name"));
				dx_current.OrganizationIdentificationCode = c.getString(dx_tools.getColumnIndex(c,"Identification Code"));
			}

			getInitSettings();

			dx_current.permissions.fill(this);
			SQLCommand = "SELECT [First_sync_done], [syncDate_ItemBalances_local] FROM [AppParameters]"; 
			c.close();
			c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
			if (c != null && c.moveToFirst()) {
				String syncDate_ItemBalances_local = c.getString(dx_tools.getColumnIndex(c,"syncDate_ItemBalances_local"));
				Boolean First_sync_done =  dx_tools.getBoolean(c,"First_sync_done");
				c.close();
				_SQLite_Tools.close();
				// The first synchronization opens only when no local item-balance sync date exists
				// and First_sync_done is false; otherwise the main menu opens.
				if (syncDate_ItemBalances_local == null && !First_sync_done) {
					Intent intent = new Intent("ge.dariex.dariex_distribution.operations.sync.O_SYNCHRONIZATION");
					intent.putExtra("FIRST_SYNC", true);
					startActivity(intent);
					return;
				} else {
					Intent i = new Intent("ge.dariex.dariex_distribution.menus.M_MAIN_MENU_COM_LIST");
					startActivity(i);
					return;
				}
			} else {
				c.close();
			}
		} else {
			// On no match, the error is shown on the password field, and the user stays on this
			// screen.
			etPassvord.requestFocus();
			etPassvord.setError(getResources().getString(R.string.Username_or_password_is_incorrect));
		}
		c.close();
		_SQLite_Tools.close();
	}

	public void getInitSettings(){
		
	    String SQLCommand;
	    Cursor c;
	    int keyColumnIndex;
	    
	    // Only the TL.Core section is read; keys other than the two rounding grades are ignored,
	    // and missing keys leave the current dx_current values as they are.
	    SQLCommand = "SELECT [Key], [Value] FROM [Settings] WHERE [Section] = 'TL.Core' ";

		SQLite_Tools db = new SQLite_Tools(A_Log_in.this);
		db.open();
		c = db.db().rawQuery(SQLCommand, null);
		keyColumnIndex = dx_tools.getColumnIndex(c, "Key");
		if (c != null) {
			while (c.moveToNext()) {
				if (c.getString(keyColumnIndex).equals("AmountRoundGrade")){
					dx_current.Amount_round_grade = c.getInt(dx_tools.getColumnIndex(c,"Value"));
				}else if (c.getString(keyColumnIndex).equals("PriceRoundGrade")){
					dx_current.Price_round_grade = c.getInt(dx_tools.getColumnIndex(c,"Value"));
				}
		    }
		}
		c.close();
		db.close();
	}

	public void onSettingClicked(View v){
		// Opens the screen reached from the settings button, which GetUserSync shows when there
		// are no users or no license.
		Intent i = new Intent("ge.dariex.dariex_distribution.operations.sync.s_download_users");
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Also runs after onCreate, so the name and password fields are reset and the last user
		// refilled each time the screen returns.
		GetUserSync();

	}

	@Override
	public void onBackPressed() {
	  // The task is sent to the background instead of finishing, so the login screen stays as it
	  // is.
	  moveTaskToBack(true);
	}

	private void popupParameterTiphelp() {
		try {
			// The tip appears only while the settings button is visible; any error from
			// QuickAction is swallowed.
			if (bLogIn_Settings.getVisibility() == View.VISIBLE) {
				QuickAction quickAction = new QuickAction(this.getApplicationContext(), QuickAction.VERTICAL);
				quickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.fill_the_parameters_and_make_synchronization)));
				quickAction.show(bLogIn_Settings);
			}
		} catch (Exception e) {}
	}

	public void onLanguageRBClicked_alogin(View v) {
		int x = v.getId();
		
        // An unknown id leaves interfaceLanguage unchanged, so the check below then finds no
        // change.
        if (x == R.id.rbKA_alogin) {
        	interfaceLanguage= "ka";
        } else if (x == R.id.rbEN_alogin) {
        	interfaceLanguage= "en";
        } else if (x == R.id.rbRU_alogin) {
        	interfaceLanguage= "ru";

        } 
		// Clicking the current language does nothing, because lastInterfaceLanguage starts equal
		// to it in LoadInterfaceLanguage.
		if (!interfaceLanguage.equals(lastInterfaceLanguage)){
			lastInterfaceLanguage = interfaceLanguage;
			saveInterfaceLanguage(interfaceLanguage);
			// This re-inflates the layout, so the base selection is restored and listeners are
			// attached again to the new views.
			setInterfaceLanguage(interfaceLanguage);
			int Position = AH_Bases.getPosition(new SQLite_Bases(this).GetCurrent_db());
			if (Position >= 0) {
				txtBases.setSelection(Position);
			}
			setListeners();
		}
	}

	
	public void saveInterfaceLanguage(String language){
		SharedPreferences.Editor e = prefs.edit();
		// LoadInterfaceLanguage reads this key on the next start.
		e.putString("Interface Language", language);
		e.apply();
		e.commit();
	}

	private boolean GetLic() { 
		if(!dx_lm.LicenseRead(A_Log_in.this)){
			// A missing license shows the settings button, and LicExist keeps that visible on
			// later GetUserSync calls.
			bLogIn_Settings.setVisibility(View.VISIBLE);
			LicExist = false;
		}else {
			LicExist = true;
		}
		return LicExist;
	}
		
	private void LoadBasesSpinner(){
		// Must run after setContentView, since it binds the spinner from the current layout and
		// gives it a fresh adapter.
		txtBases = (Spinner) findViewById(R.id.txtBases_Login);
		AH_Bases = new dx_AH_Bases_Spinner(this);
		txtBases.setAdapter(AH_Bases.Bases_Apapter);
	}

	
	private void LoadInterfaceLanguage(){
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// "ka" is the default when no language was saved.
		interfaceLanguage = prefs.getString("Interface Language", "ka");
		lastInterfaceLanguage = interfaceLanguage;

		setInterfaceLanguage(interfaceLanguage);
	}

	private void GetLastUserInfo() {
	SQLite_Tools db = new SQLite_Tools(A_Log_in.this);

		db.open();
		// Binds the views that setListeners and SetVersionInfo use; txtVersion is assigned only
		// here.
		etUser = (AutoCompleteTextView) findViewById(R.id.etUser_login);
		etPassvord = (EditText) findViewById(R.id.etPassword_login);
		
		btnDropdownUsers =  (ImageButton) findViewById(R.id.btnDropdownUsers);
		
		txtVersion = (TextView) findViewById(R.id.txt_login_version);
		
		btnDropdownUsers.setEnabled(true);
		etUser.setEnabled(true);


	
		// IFNULL turns a NULL synced user into 0, which keeps the user field editable.
		Cursor c = db.db().rawQuery("SELECT IFNULL([syncID-Users],0) AS [syncID-Users] FROM [AppParameters] LIMIT 1", null);
		c.moveToFirst();
		
		int ID_Users = 0;
	    if (c.getCount()> 0){
	    	ID_Users = c.getInt(0);
	    }else{
	    	// A missing row is created, so later updates of LastUserName have a row to change.
	    	AddRowToAppParameters();
	    }
		if (ID_Users == 0){
			btnDropdownUsers.setEnabled(true);
			etUser.setEnabled(true);
		}
		else{
			
			// A nonzero synced user id locks the name field and dropdown to the synced user; the
			// admin dialog can re-enable the dropdown.
			btnDropdownUsers.setEnabled(false);
			etUser.setEnabled(false);
			
		}
		c.close();
		db.close();
	}

	private void GetUserSync() {
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(A_Log_in.this);
		
		_SQLite_Tools.open();
		
		bLogIn_Settings = (ImageButton) findViewById(R.id.bLogIn_Settings);
				
		Cursor mCount = _SQLite_Tools.db().rawQuery("SELECT COUNT(*) FROM Users", null);  
		mCount.moveToFirst();
		int count= mCount.getInt(0);
		mCount.close();
		
		// The settings button shows when the Users table is empty or the license is missing.
		if (count == 0 || !LicExist){
			bLogIn_Settings.setVisibility(View.VISIBLE);
		}else{
			bLogIn_Settings.setVisibility(View.GONE);
		}
		
		_SQLite_Tools.close();
		
		FillUsersAutoComplete();
    	try {
    		etUser.setText(null);
    		etPassvord.setText(null);
    		
			if (_SQLite_Tools == null) {
	        	_SQLite_Tools = new SQLite_Tools(A_Log_in.this);
			}
			_SQLite_Tools.open();
			// The name of the user whose _id_DX equals syncID-Users is preferred; for example,
			// with syncID-Users 5 the name of user 5 is shown, and LastUserName is used only when
			// no such user exists.
			Cursor c_lur = _SQLite_Tools.db().rawQuery("SELECT u.Name AS [LastUserNameEx], [LastUserName] FROM AppParameters p LEFT JOIN Users u ON u._id_DX = p.[syncID-Users] LIMIT 1  ", null);
	        c_lur.moveToFirst();
	        if (c_lur.getCount() > 0){
	        	String LastUserNameEx = c_lur.getString(dx_tools.getColumnIndex(c_lur,"LastUserNameEx"));
	        	String LastUserName = c_lur.getString(dx_tools.getColumnIndex(c_lur,"LastUserName"));
	        	
	        	if (LastUserNameEx == null){
	        		etUser.setText(LastUserName);
	        	} else {
	        		etUser.setText(LastUserNameEx);
	        	}
	        }
			c_lur.close();
			_SQLite_Tools.close();
			
			if (etUser.getTag() != ""){
				etPassvord.requestFocusFromTouch();
			}
	    	
    	} catch (Exception ex) {
    	}
		// Runs last, so the lock state it sets on the user field overrides the text work above.
		GetLastUserInfo();
	}

	
	public void setInterfaceLanguage(String l) {

		
		// Locale.setDefault and updateConfiguration make resources resolve in the chosen language
		// before the layout is inflated again.
		Locale locale = new Locale(l);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	    dx_current.localeString = l;
	    // Inflating again replaces every view, so each view field must be rebound below before any
	    // other method uses it.
	    setContentView(R.layout.a_log_in);
	    
		rbKA = (RadioButton) findViewById(R.id.rbKA_alogin);
		rbEN = (RadioButton) findViewById(R.id.rbEN_alogin);
		rbRU = (RadioButton) findViewById(R.id.rbRU_alogin);
		etUser = (AutoCompleteTextView) findViewById(R.id.etUser_login);
		etPassvord = (EditText) findViewById(R.id.etPassword_login);
		bLogIn = (Button) findViewById(R.id.bLogIn_login);
		bLogInPassword = (ImageButton) findViewById(R.id.bLogIn_LoginPassword);
		
		bLogIn_Settings = (ImageButton) findViewById(R.id.bLogIn_Settings);
		
        if (interfaceLanguage.equals("ka")) {
			rbKA.setChecked(true);		
        } else if (interfaceLanguage.equals("en")) {
        	rbEN.setChecked(true);
		} else if (interfaceLanguage.equals("ru")) {
			rbRU.setChecked(true);
		}
	    TextView log_marquee_text = (TextView) findViewById(R.id.log_marquee_text);
	    // The marquee text scrolls only while selected.
	    log_marquee_text.setSelected(true);

	    GetUserSync();
		// SetVersionInfo relies on txtVersion, which GetLastUserInfo bound at the end of
		// GetUserSync.
		SetVersionInfo();
	    
	    LoadBasesSpinner();

	}

	private void SetVersionInfo() {

		 try {
			 PackageInfo pInfo;
			 pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			 // The localized version label and the package versionName are joined with one space.
			 txtVersion.setText(String.format("%1$s %2$s", getResources().getString(R.string.version), pInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
		}
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The whole process ends with this screen, so all static dx_current state starts fresh on
		// the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void FillUsersAutoComplete() {

		UsersArrayList = null;
		
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(A_Log_in.this);
		_SQLite_Tools.open();
		
		String SQLCommand = "SELECT [_id],[_id_DX],[Name] FROM [Users]";
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		if (c != null) { 
			// The array is sized to the row count; NULL names are stored as empty strings.
			UsersArrayList = new String[c.getCount()];
			int i = 0;
			if (c.moveToFirst()) {
				do {
		        	UsersArrayList[i++] = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Name")), "").toString();
		        } while(c.moveToNext());
			}
			c.close();
		}
		
		UserAdapter	= new ArrayAdapter<String>(this, R.layout.act_users, R.id.search_usersName, UsersArrayList);
		// With a threshold of 1, suggestions start after the first typed character.
		etUser.setThreshold(1);
		etUser.setAdapter(UserAdapter);
		
		btnDropdownUsers =  (ImageButton) findViewById(R.id.btnDropdownUsers);
	}

	private void AddRowToAppParameters() {
	SQLite_Tools db = new SQLite_Tools(A_Log_in.this);
		
	ContentValues cv;
	    
		db.open();
	
		cv=new ContentValues();
	    
	    // Only LastUserName is set, and insertOrThrow throws if the row can't be added.
	    cv.put("[LastUserName]", "");
	    
	    db.db().insertOrThrow("[AppParameters]", null, cv);
	    db.close();
	}
}
