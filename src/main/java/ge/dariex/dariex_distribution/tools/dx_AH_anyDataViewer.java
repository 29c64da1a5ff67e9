/*
 * Opens a modal dialog that shows one record of any table, picked by table name and id, in a
 * generated field editor. Show opens the app database, puts it into the static
 * aSQLiteManager.database and Database._db, reads the record's fields, and lays them out in a
 * RecordEditorBuilder scroll view under a single OK button. Those static fields are replaced on
 * every call and stay set after the dialog closes.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.raldetor.RecordEditor.types.TableField;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.dbviewer.Database;
import ge.dariex.dariex_distribution.dbviewer.RecordEditorBuilder;
import ge.dariex.dariex_distribution.dbviewer.aSQLiteManager;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

import java.io.File;

public class dx_AH_anyDataViewer {

	public static void Show(Context context, long id, String tableName) {
		
		SQLite_Tools _db = new SQLite_Tools(context);
		_db.open();
		
		File _data = Environment.getDataDirectory();
		// The path is relative to the system data directory and is built from the package's
		// databases folder and dx_current.DB_NAME.
		String currentDBPath = "//data//ge.dariex.dariex_distribution//databases//"+dx_current.DB_NAME;
		File currentDB = new File(_data, currentDBPath);		

		aSQLiteManager.database = new Database(_data, currentDBPath, context);
		// The static handle is set before getRecord runs below.
		Database._db = _db.db();
		aSQLiteManager.database.isDatabase = true;
			
		TextView path = new TextView(context);
		
		TableField[] rec = aSQLiteManager.database.getRecord(tableName, id);

		final Dialog dial = new Dialog(context);
    	dial.setContentView(ge.dariex.dariex_distribution.R.layout.line_editor);
    	// Back cannot close the dialog, so the OK button is the only way out.
    	dial.setCancelable(false);
    	LinearLayout ll = (LinearLayout)dial.findViewById(ge.dariex.dariex_distribution.R.id.LineEditor);
    		    	
    	RecordEditorBuilder re = new RecordEditorBuilder(rec,true, context,aSQLiteManager.database);
    	re.setFieldNameWidth(200);
    	re.setTreatEmptyFieldsAsNull(true);
    	ScrollView sv = re.getScrollView();
    	    	
	    final Button btnOK = new Button(context);

	    LinearLayout llButtons = new LinearLayout(context);
	    llButtons.setOrientation(LinearLayout.HORIZONTAL);
	    llButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	    llButtons.addView(btnOK);
	    
	    // The button row is added before the scroll view, so OK sits above the fields.
	    ll.addView(llButtons);
	    ll.addView(sv);
	    
	    btnOK.setText(context.getResources().getString(R.string.OK));

	    // Weight 1 with FILL_PARENT lets the single button take the whole row.
	    btnOK.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

	    View.OnClickListener mClickListener = new View.OnClickListener() {
	    	@Override
	    	public void onClick(android.view.View v) {
	    		// The listener is attached only to btnOK, so this check always passes, and all it
	    		// does is dismiss the dialog.
	    		if (v == btnOK) {
	    			dial.dismiss();
	    		}
	    	}
	    };			    

	    btnOK.setOnClickListener(mClickListener);
		
		dial.show();

	}

}
