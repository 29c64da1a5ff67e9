/*
 * Finds local records that the server no longer links to the current distributor and offers to
 * delete them. Each button starts a SynchronizationHelper task that runs a server query; its
 * result is expected in dx_current.LastResultObject as a DataTable whose first field is an ID. The
 * completion listener compares those IDs with the _id_DX column of the matching local SQLite table
 * and collects the local rows that have no match. That list replaces dx_current.LastResultObject
 * and is shown in AnyTableViewer under request code 100 for items or 101 for organizations.
 * onActivityResult reads the same shared object back and deletes the listed rows after the user
 * confirms.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import dk.raldetor.types.AField;
import dk.raldetor.types.DataRow;
import dk.raldetor.types.DataTable;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.dbviewer.AnyTableViewer;
import ge.dariex.dariex_distribution.messengers.dxExceptionSQLite;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

import java.util.ArrayList;

/** Check events **/
public class A_check extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_check);
		
		// Each button only starts a check; all further work happens in the task callbacks.
		Button aCheck_check_items = (Button) findViewById(R.id.aCheck_check_items);
		aCheck_check_items.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check_items();
			}
		});

		Button aCheck_check_organizations = (Button) findViewById(R.id.aCheck_check_organizations);
		aCheck_check_organizations.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check_organizations();
			}
		});
		
	}

	
	/**
	 * The server query groups Routes by organization and distributor, so an organization on
	 * several routes yields one ID row. The WHERE on r.[ID-Distributors] drops organizations with
	 * no matching route, so only linked organizations come back.
	 */
	private void check_organizations() {
		
		final SynchronizationHelper task = new SynchronizationHelper(A_check.this, "EXECUTESQLEX", "0");
		// ID_Distributors is formatted straight into the SQL text, so it has to be a plain numeric
		// value.
		task.SQLCommand = String.format("SELECT o.[ID] FROM [Organizations] o " +
										"LEFT JOIN (SELECT r.[ID-Organizations], r.[ID-Distributors] FROM [Routes] r GROUP BY r.[ID-Organizations], r.[ID-Distributors]) r ON o.ID = r.[ID-Organizations] " +
										"WHERE r.[ID-Distributors] = %1$s", dx_current.ID_Distributors);
		task.WaitDialogSubTitle = "";
		task.execute();
		
		task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {

			@Override
			public void onEvent() {			

				// When no result object arrived, the listener does nothing at all.
				if (dx_current.LastResultObject != null) {
					
					final DataTable _data = (DataTable)dx_current.LastResultObject;
	
					final int rowSize = _data.DataRows.length;
					// When the server returns no rows, the comparison is skipped entirely, so
					// nothing is reported and no message appears.
					if (_data.DataRows.length == 0) { // მონაცება არ არსებობს &&&&&&&&&&&
						
		  		    } else {
		  		    	
	  		    		// ფორმირება მოსულ მონაცემთა თაბლი
	  		    		DataTable result_data = new DataTable();
	  		    		// Column order matters here: onActivityResult reads _id_DX from field
	  		    		// index 2 of each row.
	  		    		ArrayList<String> fieldTitles = new ArrayList<String>();
	  		    		fieldTitles.add("Name");
	  		    		fieldTitles.add("Identification code");
	  		    		fieldTitles.add("_id_DX");
				 		String[] ft = fieldTitles.toArray(new String[fieldTitles.size()]);
	  		    		result_data.setFieldTitles(ft);
	  		    		ArrayList<DataRow> DataRows = new ArrayList<DataRow>();
						
	  		    		SQLite_Tools db = new SQLite_Tools(getApplicationContext());
						db.open();
	  		    		String SQLCommand = String.format("" +
	  		    										"SELECT _id_DX, [Identification code], Name FROM [Organizations] " +
	  		    										"");

	  		    		// Reads every local organization, not only those of the current
	  		    		// distributor.
	  		    		Cursor c = db.db().rawQuery(SQLCommand, null);
						
						int counter = -1;
						if ((c != null) && (c.moveToFirst()) && (c.getCount() > 0)) {
							do {
				  		    	String _id_DX = c.getString(dx_tools.getColumnIndex(c, "_id_DX"));
				 		    	// Local rows without an _id_DX are never reported, because there
				 		    	// is nothing to compare them with.
				 		    	if (_id_DX != null) {
				 		    		
				 		    		boolean found = false;
				 		    		// Linear search of the server IDs held in field 0, compared as
				 		    		// strings. For example, server IDs 5, 7 and 9 against local
				 		    		// _id_DX 5 and 8 add only 8. The cost grows with local rows
				 		    		// times server rows.
				 		    		for (int i = 0; i < rowSize; i++) {
				 		    			 
				 		    			String id = _data.DataRows[i].getFields()[0].getFieldData();
				 		    			if (_id_DX.equals(id)) {
				 		    				found = true;
				 		    				break;
				 		    			}
				 		    		}
				 		    		if (! found) {
				 		    			 
				 		    			counter++;
				 		    			AField[] fields = new AField[]{
				 		    												new AField(c.getString(dx_tools.getColumnIndex(c, "Name"))),
				 		    												new AField(c.getString(dx_tools.getColumnIndex(c, "Identification code"))),
				 		    												new AField(_id_DX)
				 		    											};

				 		    			DataRow dr = new DataRow();
				 		    			dr.setFields(fields);
				 		    			DataRows.add(dr);

				 		    		}
				 		  		} 						
							} while (c.moveToNext());
						}
						// The cursor and database are closed before the viewer opens.
						c.close();
						db.close();
						// result Data Row --> 
		 				DataRow[] DataRowsArray = new DataRow[DataRows.size()];
		 				DataRowsArray = DataRows.toArray(DataRowsArray);
		 				result_data.setDataRow(DataRowsArray);
		 				// The server ID table is replaced here, and onActivityResult reads this
		 				// orphan list from the same field after the viewer returns. The Intent
		 				// carries only the title.
		 				dx_current.LastResultObject = result_data;
		 				if (result_data.DataRows.length == 0) { // მონაცება არ არსებობს &&&&&&&&&&&
	
							AlertDialogs.MessageAlert(A_check.this, R.string.record_not_found);
							
		 				} else {
							Intent i = new Intent(A_check.this, AnyTableViewer.class);
							i.putExtra("Table", (CharSequence) getResources().getString(R.string.check));
							// Request code 101 selects the organization branch in
							// onActivityResult.
							startActivityForResult(i, 101);
			  		    }		
		  		    }
				}
															
			}
		});
		
		// A failed task is ignored, and no message is shown.
		task.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
			@Override
			public void onEvent() {
				
			}
		});

	}
	
	/**
	 * The server query returns items linked to the distributor either directly through
	 * DistributorsItems or through their item group in DistributorsItemGroups. ISNULL turns a
	 * missing link into 0, so an unlinked item matches only when ID_Distributors is 0. An item
	 * linked both ways may come back twice, which is harmless because only membership is tested.
	 */
	private void check_items() {
		
		final SynchronizationHelper task = new SynchronizationHelper(A_check.this, "EXECUTESQLEX", "0");
		task.SQLCommand = String.format("SELECT i.ID" +
										"	FROM v_Items i " +
										"LEFT JOIN [DistributorsItems] di ON" +
										"	di.[ID-Items] = i.ID " +
										"LEFT JOIN [DistributorsItemGroups] dig ON" +
										"	dig.[ID-ItemGroups] = i.[ID-ItemGroups] " +
										"WHERE ISNULL(di.[ID-Distributors],0) = %1$s OR ISNULL(dig.[ID-Distributors],0) = %1$s", dx_current.ID_Distributors);
		task.WaitDialogSubTitle = "";
		task.execute();
		
		task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {

			@Override
			public void onEvent() {			

				if (dx_current.LastResultObject != null) {
					
					final DataTable _data = (DataTable)dx_current.LastResultObject;

					final int rowSize = _data.DataRows.length;
					// As with organizations, an empty server result ends the check silently.
					if (_data.DataRows.length == 0) { // მონაცება არ არსებობს &&&&&&&&&&&
						
		  		    } else {
		  		    	
	  		    		// ფორმირება მოსულ მონაცემთა თაბლი
	  		    		DataTable result_data = new DataTable();
	  		    		ArrayList<String> fieldTitles = new ArrayList<String>();
	  		    		fieldTitles.add("Name");
	  		    		fieldTitles.add("Code");
	  		    		fieldTitles.add("_id_DX");
				 		String[] ft = fieldTitles.toArray(new String[fieldTitles.size()]);
	  		    		result_data.setFieldTitles(ft);
	  		    		ArrayList<DataRow> DataRows = new ArrayList<DataRow>();
						
	  		    		SQLite_Tools db = new SQLite_Tools(getApplicationContext());
						db.open();
	  		    		String SQLCommand = String.format("" +
	  		    										"SELECT _id_DX, Code, Name FROM [Items] " +
	  		    										"");

	  		    		// Reads every local item, whatever its distributor links.
	  		    		Cursor c = db.db().rawQuery(SQLCommand, null);
						
						int counter = -1;
						if ((c != null) && (c.moveToFirst()) && (c.getCount() > 0)) {
							do {
				  		    	String _id_DX = c.getString(dx_tools.getColumnIndex(c, "_id_DX"));
				 		    	if (_id_DX != null) {
				 		    		
				 		    		boolean found = false;
				 		    		for (int i = 0; i < rowSize; i++) {
				 		    			 
				 		    			// Same string search of field 0 as in the organization
				 		    			// check.
				 		    			String id = _data.DataRows[i].getFields()[0].getFieldData();
				 		    			if (_id_DX.equals(id)) {
				 		    				found = true;
				 		    				break;
				 		    			}
				 		    		}
				 		    		if (! found) {
				 		    			 
				 		    			counter++;
				 		    			AField[] fields = new AField[]{
				 		    												new AField(c.getString(dx_tools.getColumnIndex(c, "Name"))),
				 		    												new AField(c.getString(dx_tools.getColumnIndex(c, "Code"))),
				 		    												new AField(_id_DX)
				 		    											};

				 		    			DataRow dr = new DataRow();
				 		    			dr.setFields(fields);
				 		    			DataRows.add(dr);

				 		    		}
				 		  		} 						
							} while (c.moveToNext());
						}
						c.close();
						db.close();
						// result Data Row --> 
		 				DataRow[] DataRowsArray = new DataRow[DataRows.size()];
		 				DataRowsArray = DataRows.toArray(DataRowsArray);
		 				result_data.setDataRow(DataRowsArray);
		 				dx_current.LastResultObject = result_data;
		 				if (result_data.DataRows.length == 0) { // მონაცება არ არსებობს &&&&&&&&&&&
	
							AlertDialogs.MessageAlert(A_check.this, R.string.record_not_found);
							
		 				} else {
							Intent i = new Intent(A_check.this, AnyTableViewer.class);
							i.putExtra("Table", (CharSequence) getResources().getString(R.string.check));
							// Request code 100 selects the item branch in onActivityResult.
							startActivityForResult(i, 100);
			  		    }		
		  		    }
				}
															
			}
		});
		
		task.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
			@Override
			public void onEvent() {
				
			}
		});

	}

	

    /**
     * Acts whatever resultCode the viewer returns; only requestCode and the rows still held in
     * LastResultObject decide what happens.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
         
        if (requestCode == 100) {  
        	
        	final DataTable _data_i = (DataTable)dx_current.LastResultObject;
        	// A null or empty list opens no confirmation.
        	if ((_data_i != null) && (_data_i.DataRows.length != 0)) {
        	
		        	final AlertDialogs alert = new AlertDialogs(this);
				    alert.MessageEx(getBaseContext().getResources().getString(R.string.Delete_searched_records), getBaseContext().getResources().getString(R.string.Are_you_sure));
					alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
						@Override
						public void onEvent() {
							
							// Declared outside the try so that the catch can report which item was
							// being deleted.
							String _id_DX = "";	
							try {
								// Only a Dialogresult of 1 deletes anything; any other answer
								// leaves the data unchanged.
								if (alert.Dialogresult == 1) {
									final int rowSize = _data_i.DataRows.length;
					    			for (int i = 0; i < rowSize; i++) {
					    				_id_DX = _data_i.DataRows[i].getFields()[2].getFieldData();
					    				// Runs one DELETE per row. An exception from any delete
					    				// ends the loop, so the rows after it are not attempted.
					    				dx_tools.ExecuteSQLEx(A_check.this, String.format("DELETE FROM Items WHERE [_id_DX] = %1$s", _id_DX));
					    			}
								}
							} catch (Exception ex) {
								dxExceptionSQLite dex = new dxExceptionSQLite(ex.getMessage(),"0");
								dex.ErrorDetails = String.format("Item id_DX = %1$s", _id_DX);
								// Passes the wrapped error, with the failing item ID, to the
								// default uncaught-exception handler instead of throwing it out of
								// the dialog callback.
								Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), dex);
							}
						}
	 				});
        	}
            
        }
        
        if (requestCode == 101) {  
        	
        	final DataTable _data_o = (DataTable)dx_current.LastResultObject;
        	if ((_data_o != null) && (_data_o.DataRows.length != 0)) {
        	
		        	final AlertDialogs alert = new AlertDialogs(this);
				    alert.MessageEx(getBaseContext().getResources().getString(R.string.Delete_searched_records), getBaseContext().getResources().getString(R.string.Are_you_sure));
					alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
						@Override
						public void onEvent() {
							
							try {
								if (alert.Dialogresult == 1) {
									final int rowSize = _data_o.DataRows.length;
					    			for (int i = 0; i < rowSize; i++) {
					    				String _id_DX = _data_o.DataRows[i].getFields()[2].getFieldData();
					    				dx_tools.ExecuteSQLEx(A_check.this, String.format("DELETE FROM Organizations WHERE [_id_DX] = %1$s", _id_DX));
					    			}
								}
							} catch (Exception ex) {
								// Organization failures pass the raw exception, without the ID
								// that failed.
								Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
							}
						}
	 				});
        	}
            
        }
        
        
    }

	
	
	
}
