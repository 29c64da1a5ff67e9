/*
 * Activity for adding or editing one user: a users_id extra of 0 opens an empty form, a positive
 * id loads that row from v_Users, and a negative id ends the activity with a failure toast. The
 * group spinner is filled from UserGroups before the row is loaded so the stored group name can be
 * selected. Picking a group looks up that group's _id_DX by name. Saving validates the name and
 * password fields, then inserts into or updates Users and returns RESULT_OK to T_Users. Cancel and
 * the back key both ask through AlertDialog_SaveChanges whether to save first.
 */
package ge.dariex.dariex_distribution.tables.users;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialog_SaveChanges;
import ge.dariex.dariex_distribution.alerts.Toasts;
import ge.dariex.dariex_distribution.checkers.Checker;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_SaveCancel;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_SaveCancel_Actions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.List;

public class T_Users_Edit extends FragmentActivity 
implements   AlertDialog_SaveChanges._Listener, AdapterView.OnItemSelectedListener {
	/*        Declarations        */
	
	//Clasess
	SQLite_Tools _SQLite_Tools;
	ActionBar_SaveCancel_Actions _actionBarActons;
	ActionBar_SaveCancel _actionBar;
	Checker _checker = new Checker();
	Toasts _toast = new Toasts();
	
	//Longs
	private long
		_id,
		_id_UserGroups;
	
	private static final String 
		_table = "v_Users";
	private static final String[] 
		_columns = {
			"_id",
			"Code",
			"Name",
			"Password",
			"Administrator",
			"_id_UserGroups",
			"[User Group]",
			"Comment",
			};

	//EditTexts
	private EditText
		etCode,
		etName, 
		etPassword,
		etConfirmPassword,
		etComment;
    
    //Spinners
	private Spinner spUserGroup;

	//CheckBoxes
	private CheckBox cbAdministrator;
	
	//TexdViews
	private TextView 
		tv_id,
		tvUserGroup;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_users_edit);
		
		// A missing extra reads as 0, so the form opens in adding mode.
		_id = getIntent().getLongExtra("users_id", 0);

		tv_id = (TextView) findViewById(R.id.tvIDValue_tUsersEdit);
		etCode = (EditText) findViewById(R.id.etCodeValue_tUsersEdit);
		etName = (EditText) findViewById(R.id.etNameValue_tUsersEdit);
		etPassword = (EditText) findViewById(R.id.etPasswordValue_tUsersEdit);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPasswordValue_tUsersEdit);
		cbAdministrator = (CheckBox) findViewById(R.id.cbAdmin_tUsersEdit);
		tvUserGroup = (TextView) findViewById(R.id.tvUsersGroup_tUsersEdit);
		spUserGroup = (Spinner) findViewById(R.id.spUsersGroup_tUsersEdit);
		etComment = (EditText) findViewById(R.id.etCommentValue_tUsersEdit);
		
        // Spinner on item click listener
        spUserGroup.setOnItemSelectedListener(this);
		
        // Must run before the row is read, because case 6 below looks up the group name in this
        // spinner's adapter.
        loadUserGroupData();
        
		if (_id == 0) {
			setTitle(R.string.app_name_UserAdding);
		}
		
		else if (_id > 0) {
			setTitle(R.string.app_name_UserEditing);
			
		//Open database and read the user's entry
			SQLite_Tools
		db = new SQLite_Tools(this);
			db.open();
			// The _columns order fixes the case numbers in the switch below, so adding or
			// reordering a column means renumbering the cases.
			Cursor c = db.getEntryByID(_table, _id, _columns);
			
//if c not null
if (c != null) {
	c.moveToFirst();

//Get data For all columns
c.moveToFirst();
// Each row runs through every column; with one row per id, the fields end up holding that row's
// values.
while (!c.isAfterLast()) {    		
	for (int j=0; j < _columns.length; j++) {
		
	switch (j) {
	case 0:
		tv_id.setText(c.getString(
		dx_tools.getColumnIndex(c, _columns[j])));
		break;

	case 1:
		etCode.setText(c.getString(
			dx_tools.getColumnIndex(c, _columns[j])));
		break;
		
	case 2:
		etName.setText(c.getString(
			dx_tools.getColumnIndex(c, _columns[j])));
		break;

	case 3:
		etPassword.setText(c.getString(
			dx_tools.getColumnIndex(c, _columns[j])));
		
		// Both password fields get the stored value, so saving without touching them passes the
		// match check.
		etConfirmPassword.setText(c.getString(
				dx_tools.getColumnIndex(c, _columns[j])));
		break;

	case 4:
		// Administrator is stored as the text "true" or "false", the same form saveData writes
		// with String.valueOf.
		if ("true".equals(c.getString (
		dx_tools.getColumnIndex(c, _columns[j])))) {
			cbAdministrator.setChecked(true);
		}
		else {
			cbAdministrator.setChecked(false);
		}
		break;
		
	case 5:
	    _id_UserGroups = c.getLong(
	    dx_tools.getColumnIndex(c, _columns[j]));
		break;
		
	case 6:
		// The cursor reports the bracketed column as plain "User Group", so that name is used here
		// instead of _columns[j].
		tvUserGroup.setText(c.getString(
    	dx_tools.getColumnIndex(c, "User Group")));
		// Selects the spinner entry whose text equals the stored group name.
		spUserGroup.setSelection(((ArrayAdapter<String>) spUserGroup.getAdapter()).getPosition(tvUserGroup.getText().toString()));
		break;
		
	case 7:
		etComment.setText(c.getString(
			dx_tools.getColumnIndex(c, _columns[j])));
		break;


	}

	}
	
	c.moveToNext();
}
	c.close();

} //if c not null

else {
	_toast.Table_Is_Empty(T_Users_Edit.this);
}
			db.close();

		} else {
			// Reached only for a negative id.
			_toast.Action_Failed(T_Users_Edit.this);
			finish();
		}

	
	} 
	// END oncCreate
	
	
	private void loadUserGroupData() {
        _SQLite_Tools = new SQLite_Tools(this);
        _SQLite_Tools.open();

	
	 // The list of group names from UserGroups becomes the spinner's items, in the order it is
	 // returned.
	 List<String> _userGroupList = _SQLite_Tools.getTableAllData("UserGroups");
     
	 _SQLite_Tools.close();
	 
	    // Creating adapter for spinner
	    ArrayAdapter<String>
	dataAdapter = new ArrayAdapter<String>(
			T_Users_Edit.this, android.R.layout.simple_spinner_item, _userGroupList);
	 
	    // Drop down layout style - list view with radio button
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 
	    // attaching data adapter to spinner
	    spUserGroup.setAdapter(dataAdapter);
		
	}

	/*        spUserGroup Specials Actions        */

	
	   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        // The selection callback also fires when the spinner first sets its selection, so it
	        // replaces the group id read from the row with the one looked up here by name.
	        String Group = parent.getItemAtPosition(position).toString();
	        _SQLite_Tools = new SQLite_Tools(this).open();
	        // Looks up by Name, so two groups with the same name resolve to the first row the
	        // query returns.
	        _id_UserGroups = DatabaseUtils.longForQuery(_SQLite_Tools.db(), "SELECT [_id_DX] FROM [UserGroups] WHERE [Name] = ?", new String[] { Group });
	        _SQLite_Tools.close();
	 
	        // Showing selected spinner item
	        Toast.makeText(
	                parent.getContext(), "You selected: " + Group,
	        Toast.LENGTH_LONG).show();
	    }

	 

	    public void onNothingSelected(AdapterView<?> arg0) {
	    }

	    
	/*        /spUserGroup Specials Actions        */


	/*        ActionBar METHODS        */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.action_bar_save_cancel, menu);
	    return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem 
item) {
		// Save and cancel are handled here; any other item goes to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		  case R.id.save_actionBarSaveCancel:
		    saveData();
		    break;

		  case R.id.cancel_actionBarSaveCancel:
		    exitAlert();
		    break;

		  default:
		    handled = super.onOptionsItemSelected(item);
		    break;
		}
		return handled;
	}
	
	

	//SAVE user data
	public void saveData() {
		// Nothing is saved and the activity stays open when the name check fails.
		if (!_checker.isFilled(etName)) return;
		// The match check applies only when the confirmation field is not empty: password "abc"
		// with an empty confirmation saves, while "abc" against "abd" shows the error.
		if (etConfirmPassword.length() > 0 && !etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
			etConfirmPassword.setError(getResources().getString(R.string.passwords_do_not_match));
			return;
		}
		String[][] 
			ss = {
				{"Code", etCode.getText().toString()},
				{"Name", etName.getText().toString()},
				{"Password", etPassword.getText().toString()},
				{"Administrator", String.valueOf(cbAdministrator.isChecked())},
				{"_id_UserGroups", String.valueOf(_id_UserGroups)},
				{"Comment", etComment.getText().toString()},
				};


		
		_SQLite_Tools = new SQLite_Tools(this);
		_SQLite_Tools.open();
		// An id of 0 inserts a new row; any other id updates that row. Both write the six pairs in
		// ss.
		if (_id == 0) _SQLite_Tools.insertEntry("Users", ss);
		else _SQLite_Tools.editEntryByID("Users", _id, ss);
		_SQLite_Tools.close();

		exitActivity();
		
	}
	
	
	public void exitAlert() {
		// The dialog calls back onYesClick or onNoClick on this activity through
		// AlertDialog_SaveChanges._Listener.
		DialogFragment dialog = new AlertDialog_SaveChanges();
		dialog.show(getFragmentManager(), "AlertDialog_SaveChanges");
	}

	
	//Alert dialog listener methods------------------------------

	// Called by AlertDialog_SaveChanges through its _Listener interface
	@Override
	public void onYesClick(DialogFragment dialog) {
	    // User touched the dialog's positive button
		saveData();
	}

	/**
	 * Leaves without saving but still returns RESULT_OK, so the list refreshes anyway.
	 */
	@Override
	public void onNoClick(DialogFragment dialog) {
	    // User touched the dialog's negative button
		exitActivity();
	}

	
	public void exitActivity() {
		//Return some data an finish activity
		Intent i = new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS");
		// For a newly added user this is still 0, since the id of the inserted row is never read
		// back.
		i.putExtra("added_id", _id);
		setResult(Activity.RESULT_OK, i);
		finish();
		
	}
	
	//On back key  press
	@Override
	public void onBackPressed() {
		// The back key asks whether to save instead of closing right away.
		exitAlert();
	};
	
	/*        LifyCycle Methods        */
	@Override
	protected void onPause() {
		super.onPause();
	};
	
	@Override
	protected void onStop() {
		super.onStop();
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	




}
