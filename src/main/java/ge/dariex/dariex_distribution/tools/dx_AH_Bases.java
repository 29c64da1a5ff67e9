/*
 * Adds, edits and deletes rows of the Bases table through one dialog. Add picks a free database
 * file name and Update loads a row into the public name, file_name and comment fields; both then
 * call Do. Do builds the dialog from those fields and writes the edited values back on OK. After a
 * successful save it calls the listener set with setOKClieckedEventListener. Action records the
 * mode and has to be set before Do runs. Delete removes the row and then asks whether to remove
 * the database file it names.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.sqlite.SQLite_Bases;

public class dx_AH_Bases {

	public Context _context;
	/**
	 * A value of 1 inserts a new row and 2 edits the row at _id; both Do and its OK handler switch
	 * on it.
	 */
	int Action = 1;
	
	EditText txt_name;
	EditText txt_file_name;
	EditText txt_comment;
	
	public String name;
	public String file_name;
	public String comment;
	
	/**
	 * Set from the Update argument in edit mode, or from the insert result in add mode, and
	 * readable by the listener.
	 */
	public long _id;
	
	// ********************************************************************************************
	public OnOKClickedEventListener mListener;	
	public interface OnOKClickedEventListener {
		public abstract void onEvent();
	}
	public void setOKClieckedEventListener(OnOKClickedEventListener eventListener)	{	
		mListener=eventListener;  
	}	
	// ********************************************************************************************	

	public dx_AH_Bases(Context context) {
		_context = context;
	}

	public void Add() {
		Action = 1;

		
		// გენერირდება ფაილის ავტომატიური სახელი
		int i = 1;
		// Tries dx_Distribution1.db, dx_Distribution2.db and so on, keeping the first name whose
		// path in the app database directory does not exist. For example, with files 1 and 2
		// present, file_name becomes dx_Distribution3.db.
		while (i > 0) {
			file_name = String.format("dx_Distribution%1$s.db", i);
			if (!dx_tools.FileExists(_context, _context.getDatabasePath(file_name).getPath())) { break; }
			i++;
		}
				
		
		// name and comment are not reset here, so values from an earlier call on the same object
		// prefill the dialog.
		Do();
	}
	
	public boolean Update(long ID) {

		Action = 2;
		
		_id = ID;
		
		SQLite_Bases db = new SQLite_Bases(_context);
    	String SQLCommand = String.format("SELECT name, file_name, comment, last_active FROM Bases WHERE _id = %1$s", _id);
		Cursor c = db.db().rawQuery(SQLCommand, null);
		// If no row has this ID, the fields keep their previous values and the dialog still opens.
		if ((c != null) && (c.moveToFirst())) {
			
			name = c.getString(dx_tools.getColumnIndex(c, "name"));
			file_name = c.getString(dx_tools.getColumnIndex(c, "file_name"));
			comment = c.getString(dx_tools.getColumnIndex(c, "comment"));
		}
		if (c != null) c.close();
		
		Do();
		
		// Returns false in every case; a completed edit is reported only through the listener.
		return false;
	}
	
	// *********************************************************************************************************
	private void Do() {
	
		LayoutInflater li = LayoutInflater.from(_context);
		View promptsView = li.inflate(R.layout.j_base_item_dialog, null);

		txt_name = (EditText) promptsView.findViewById(R.id.txt_name_baseDialog);
		txt_file_name = (EditText) promptsView.findViewById(R.id.txt_file_name_baseDialog);
		txt_comment = (EditText) promptsView.findViewById(R.id.txt_comment_baseDialog);
		
		txt_name.setText(name);
		txt_file_name.setText(file_name);
		txt_comment.setText(comment);
		
	    AlertDialog.Builder alert = new AlertDialog.Builder(_context);
	    alert.setView(promptsView);
	    
	    // In edit mode the file name field is disabled, so the stored file name cannot be changed.
	    switch (Action) {
	    
	    case 1: {
	        
	    	alert.setTitle(R.string.add);
	        break;
	    }
	    case 2: {

	    	txt_file_name.setEnabled(false);
	        alert.setTitle(R.string.edit);
	        break;
	    }
	    }
	    
	    
	    alert.setCancelable(false);
	    
	    // These empty handlers make the dialog create both buttons; the handlers that do the work
	    // are attached after show.
	    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
		});
	    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
		});
	    
		final AlertDialog dialog = alert.create();
		dialog.show();

		// getButton yields the buttons only after show(). A View.OnClickListener set on a button
		// replaces the dialog's own click handling, so OK no longer closes the dialog by itself
		// and can keep it open when validation fails.
		final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		ok.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable(R.drawable.ic_action_accept_green), null, null, null);
		ok.setTypeface(null, Typeface.BOLD);

		final Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		cancel.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);
		cancel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	dialog.dismiss();
		    }
		});

	
		ok.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    
		    	name = txt_name.getText().toString();
		    	file_name = txt_file_name.getText().toString();
		    	comment = txt_comment.getText().toString();

			    // A blank or whitespace-only name marks the field with an error and leaves the
			    // dialog open; file_name is not checked.
			    if ( name.trim().equals("")) { 
			    	
			    	dx_tools.setError(txt_name, _context.getResources().getString(R.string.required));
				
				} else { 
					
					SQLite_Bases db = new SQLite_Bases(_context);
			    	String[][] _Entries = {	
			    			{"[name]",		name},
			    			{"[file_name]",	file_name},
			    			{"[comment]",	comment}
			        };

			    	switch (Action) {
				    	case 1 : {
				    		_id = db.insertEntry("[Bases]",_Entries);
				    		break;
				    	}
				    	case 2 : {
				    		db.editEntryByID("[Bases]", _id, _Entries);
				    		break;
				    	}
			    	}  
			    	
		            // The dialog closes and the listener runs only after the row has been written.
		            dialog.dismiss();
			    	
					if (mListener!=null)
						mListener.onEvent();
				}  
		    }
		});
		
	}
	
	
	// ********************************************************************************************
	/**
	 * @param ID the ID of the record to delete
	 * @return boolean
	 */
	public boolean Delete(long ID) {
		
		long l_id = ID;
		boolean success = false;
		try
		{
			SQLite_Bases db = new SQLite_Bases(_context);
			String SQLCommand = "";
			
	    	// file_name is read before the row is deleted, because the confirmation callback runs
	    	// later and needs it; if no row is found, the field keeps its earlier value.
	    	SQLCommand = String.format("SELECT file_name FROM Bases WHERE _id = %1$s", l_id);
			
			Cursor c = db.db().rawQuery(SQLCommand, null);
			if ((c != null) && (c.moveToFirst())) {
				
				file_name = c.getString(dx_tools.getColumnIndex(c, "file_name"));
			}
			c.close();
			
	    	// The row is deleted at once; the later question only decides what happens to the
	    	// file.
	    	SQLCommand = String.format("DELETE FROM [Bases] WHERE [_id] = %1$s", ID);
			db.db().execSQL(SQLCommand);

			dxToast.show(_context, R.string.Warning_RecordSuccessfullyDeleted, Toast.LENGTH_SHORT);

	        final AlertDialogs alert = new AlertDialogs(_context);
	        alert.MessageEx(_context.getResources().getString(R.string.Warning), _context.getResources().getString(R.string.delete_database_file_));

			alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
				@Override
				public void onEvent() {
					
					// The file is removed only on a Dialogresult of 1, and an empty file name
					// skips the removal.
					if (alert.Dialogresult == 1) {
					
						if (!file_name.equals("")) {
							_context.deleteDatabase(file_name);
						}
					}

				}
				
				
			});	

			// true means the row was deleted and the question was shown; the user's answer about
			// the file does not change the result.
			success = true;
			
		} catch (Exception e) {
			// Any exception goes to the default uncaught-exception handler, and the method returns
			// false.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
			success = false;
		}	

		
		return success;
	
	}
	// ********************************************************************************************
}
