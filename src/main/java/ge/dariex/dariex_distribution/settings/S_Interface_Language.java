/*
 * Lets the user choose the interface language "ka", "en" or "ru" with three radio buttons, and
 * keeps the choice in the [Interface Language] column of the first AppParameters row. onCreate
 * reads that row, creating it with "ka" when the table has none, and checks the matching button. A
 * click on a different button applies the locale, stores it in the shared preferences, rebuilds
 * the screen and writes the row. The OK/Cancel reply saves again on OK and, either way, opens the
 * settings menu.
 */
package ge.dariex.dariex_distribution.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.communicators.Communicator_Boolean;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.Locale;

public class S_Interface_Language extends Activity implements Communicator_Boolean
{
	private String myTable = "AppParameters";
	private String[] myColumns= {"[Interface Language]"};
	private String interfaceLanguage;
	private String[][] myEntries;
	private long myID;
	
	private boolean success;
	private Cursor myCursor;
	private RadioButton rbKA;
	private RadioButton rbEN;
	private RadioButton rbRU;
		
	/**
	 * Language last applied; a click that selects it again does nothing.
	 */
	private String lastInterfaceLanguage;
	
    /** Called when the activity is first created. */
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.s_interface_languages);
        
    	rbKA = (RadioButton) findViewById(R.id.rbKA_sInterfaceLanguages);
        rbEN = (RadioButton) findViewById(R.id.rbEN_sInterfaceLanguages);
        rbRU = (RadioButton) findViewById(R.id.rbRU_sInterfaceLanguages);
        
        SQLite_Tools _SQLite_Tools = new SQLite_Tools(this);
  	   	_SQLite_Tools.open();
  	   	
  	   	//get myID and verify DB entries and DB table columns
  	   	myTable = "[AppParameters]";
  	   	myColumns = new String[]{"[Interface Language]"};
        // Only the first row is used; its _id and language drive the rest of the screen.
        myCursor = _SQLite_Tools.getAllEntries(myTable, myColumns, "1");
        
        // With no row, one is inserted holding "ka". myID is left as it was, and later edits look
        // the row up again instead of relying on it.
        if(myCursor == null || myCursor.moveToFirst() == false) //DB does not have needed entries
        {  
        	interfaceLanguage = "ka"; 
        	myEntries = new String[][]{  
        			{"[Interface Language]", interfaceLanguage}};
        	
        	_SQLite_Tools.insertEntry(myTable, myEntries);
        }
        else
    	{
            myID = myCursor.getLong(dx_tools.getColumnIndex(myCursor, "_id")); 
            
            // Read from the row itself: getEntryDataByID throws on a row that holds no language yet.
            interfaceLanguage = myCursor.getString(dx_tools.getColumnIndex(myCursor, "Interface Language"));
			 
            // A null or empty stored value falls back to "ka" without being written back.
            if(interfaceLanguage == null || interfaceLanguage == "")
            {
            	interfaceLanguage = "ka";
            }
        }  
		 
		 if(interfaceLanguage.equals("ka"))
		 {
			 rbKA.setChecked(true);
		 }
		 else if(interfaceLanguage.equals("en"))
		 {
			 rbEN.setChecked(true);
		 }
		 else if(interfaceLanguage.equals("ru"))
		 {
			 rbRU.setChecked(true);
		 }
		 else
		 {
			 //Default value
			 interfaceLanguage = "ka";
			 rbKA.setChecked(true);
			 // Any other stored code is replaced by "ka" in the database too, so the next start
			 // finds a known value.
			 editDBInterfaseLanguage(interfaceLanguage);
		 }
		 
		 lastInterfaceLanguage = interfaceLanguage;
  	   	 
  	 	myCursor.close();
  	 	_SQLite_Tools.close();
    }

	/**
	 * Maps the clicked button's id to a code; an unknown id keeps the previous code, so nothing
	 * changes.
	 */
	public void onLanguageRBClicked_sInterfaceLanguages(View v)
	{	 	
		
		 int x = v.getId();
		 if(x == R.id.rbKA_sInterfaceLanguages)
		 {
			 interfaceLanguage = "ka"; 
		 }
		 else if(x == R.id.rbEN_sInterfaceLanguages)
		 {
			 interfaceLanguage = "en";
		 }
		 else if(x == R.id.rbRU_sInterfaceLanguages)
		 {
			 interfaceLanguage = "ru";
		 }
		
		// Example: with "ka" stored, clicking rbEN sets "en", which differs, so the locale
		// switches to "en" and the row is updated to "en".
		if(!interfaceLanguage.equals(lastInterfaceLanguage))
		{		 
			lastInterfaceLanguage = interfaceLanguage;
			setInterfaseLanguage(interfaceLanguage);
			// The rebuilt instance reads the language from the database in its onCreate, so the
			// row must hold the new value by then.
			editDBInterfaseLanguage(interfaceLanguage);
		}
		
	 }
	
	/**
	 * Looks up the first AppParameters row again and writes language into it by _id. Returns false
	 * when no row exists or when the edit throws, and in that case shows the exception text in a
	 * dialog; otherwise returns true.
	 */
	public boolean editDBInterfaseLanguage(String language)
	{
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(this);
 	   	_SQLite_Tools.open();
 	   	
 	   	//get myID and verify DB entries and DB table columns
        Cursor editCursor = _SQLite_Tools.getAllEntries(myTable, myColumns, "1");
        
        if(editCursor == null || editCursor.moveToFirst() == false) //DB does not have needed entries
        {  
        	_SQLite_Tools.close();
        	success = false;
        }
        else
    	{
        	myID = editCursor.getLong(dx_tools.getColumnIndex(editCursor, "_id"));       		
        	myEntries = new String[][]{  
        			{"[Interface Language]", language}};
        	        	
        	//perform DB edit
        	try
        	{        		
            	_SQLite_Tools.editEntryByID(myTable, myID, myEntries); 
        		_SQLite_Tools.close();
        		success = true;
        	}
        	catch (Exception e) 
        	{  
            	String error = e.toString();  
            	
            	Dialog d = new Dialog(this);  
            	
            	d.setTitle(R.string.attention_EE);  
            	
            	TextView tv = new TextView(this);  
            	
            	tv.setText(error);  
            	
            	d.setContentView(tv);  
            	
            	d.show();        
            	
            	_SQLite_Tools.close();
            	success = false;
        	}  	
        }   
		
		// The cursor is closed on every path; the database itself is closed inside each branch
		// above.
		if(editCursor != null)
		{
			editCursor.close();
		}
		return success;  
	}
	
	//sets the interface language
	public void setInterfaseLanguage(String language)
	{		
		 // language is a bare two-letter code, so the locale carries no country.
		 Locale locale = new Locale(language);
		 Locale.setDefault(locale);
		 Configuration config = new Configuration();
		 config.locale = locale;
		 getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		 // The log-in screen applies the language it finds under this preference at each start.
		 android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putString("Interface Language", language).commit();
		 // Rebuilding the screen makes its texts load in the new locale. Inflating the layout again
		 // would add its OK/Cancel fragment a second time, which the fragment manager refuses.
		 recreate();
	}
	
	/**
	 * Reply from the OK/Cancel part: true saves the current language once more, and both answers
	 * then open the settings menu and close this screen.
	 */
	@Override  
	public void commBooleanResponse(Boolean r)  
	{  
		Log.d("Settings - Interfase Language", "OK Click Handler");
		
		if(r)
		{
			//OK Clicked
			editDBInterfaseLanguage(interfaceLanguage);
		}
		
		//Proceed to Menu Settings
		Intent i = new Intent("ge.dariex.dariex_distribution.menus.M_SETTINGS"); //M_SETTINGS	 
		startActivity(i);	
		finish();	
	} 
	
	@Override  
	protected void onPause()  
	{  
		super.onPause();  
	}
	
	@Override
    protected void onDestroy()  
    {  
        super.onDestroy();  
    }  
	
}
