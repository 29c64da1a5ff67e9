/*
 * Shows and edits the organization name and identification code kept in the SystemOwner table.
 * onCreate binds the two text fields, then GetInfo loads the stored values and keeps the row's
 * _id. The save button writes the edited texts back to that same _id, shows a success toast and
 * closes the screen. GetInfo must run before any save, since the update is keyed on the _id it
 * fills.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.messengers.ExceptionHandler;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class A_CompanyInfo extends Activity
{
	
	EditText txt_organization_name,txt_organization_code;
	ImageButton btn_save_company_info;
	
	String  name ="", Identification_code ="";
	/**
	 * Row key read by GetInfo and used by the save handler; stays 0 if the SystemOwner table has
	 * no rows.
	 */
	long _id;
	String Actual_Address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.a_company_info);
		
		//-- Find controls
		txt_organization_name = (EditText) findViewById(R.id.txt_organization_name);
		txt_organization_code = (EditText) findViewById(R.id.txt_organization_code);
		btn_save_company_info = (ImageButton) findViewById(R.id.btn_save_company_info);
		
		GetInfo();
		
		btn_save_company_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				name = txt_organization_name.getText().toString();
				Identification_code = txt_organization_code.getText().toString();

				
				// A fresh SQLite_Tools is opened and closed around this single update instead of
				// being kept open for the activity's lifetime.
				SQLite_Tools db = new SQLite_Tools(getBaseContext());
				db.open();
				// Each pair is a column name and its new value; the names are bracketed because
				// they contain spaces.
				String[][] _Entries = { 
						{ "[Organization name]", name },
						{ "[Identification Code]", Identification_code } };
				
				db.editEntryByID("[SystemOwner]", _id, _Entries);
				db.close();
				
				dxToast.show(getBaseContext(), getBaseContext().getResources().getString(R.string.completed_successfully_EE));
				finish();
				
			}
		});
	}
	
	private void GetInfo()
	{	
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(getBaseContext());
		_SQLite_Tools.open();
		
		// No WHERE or LIMIT, so every row is visited and the loop overwrites the fields each time:
		// the last row returned supplies the _id and texts.
		String SQLCommand = String.format("SELECT * FROM [SystemOwner] ");
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

		if (c != null )
		{
		     if  (c.moveToFirst()) 
		     {
		              do {		                   		            	  
		            	 //-- Fill
		           	  	_id = c.getLong(dx_tools.getColumnIndex(c, "_id"));
		            	// IsNull is given an empty-string fallback for columns that are NULL.
		            	name = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Organization name")), "").toString(); 
		            	Identification_code = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Identification Code")), "").toString(); 
		            	Actual_Address = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")), "").toString(); 
		            	
		              } while(c.moveToNext());
		     }  
		     c.close();
		}
		_SQLite_Tools.close();
		 
		// When the table is empty, the fields keep their initial empty values.
		txt_organization_name.setText(name);
		txt_organization_code.setText(Identification_code);

	}

}
