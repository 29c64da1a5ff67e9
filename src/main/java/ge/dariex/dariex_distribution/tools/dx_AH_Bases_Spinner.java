/*
 * Builds a list adapter over every row of the Bases table, showing each row as "name (file_name)"
 * and tagging its text view with the row's _id. The constructor runs GetCursor once and hands that
 * cursor to the inner adapter. getPosition later walks the same cursor to turn an _id back into a
 * list position.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Bases;

public class dx_AH_Bases_Spinner {
	public Context _context;

	public Bases_Apapter Bases_Apapter;
	
	public dx_AH_Bases_Spinner(Context context) {
		_context = context;
		Cursor c = GetCursor();
    	Bases_Apapter = new 
    			Bases_Apapter(_context, R.layout.act_std_line1, c,   
		    					         new String[] {"name"}, 
		    					         new int[] { R.id.act_text1 } );
	}
	/**
	 * The returned cursor is not closed here, because the adapter reads from it for as long as the
	 * list is shown; _id must be selected because getPosition and the view tags use it.
	 */
	public Cursor GetCursor(){
		SQLite_Bases _SQLite_Bases = new SQLite_Bases(_context);
		
		String SQLCommand = "SELECT _id, name, file_name, comment FROM [Bases]";
						
		Cursor c = _SQLite_Bases.db().rawQuery(SQLCommand, null);
		
		return c;
	}
	/**
	 * Returns the index of the row whose _id matches, or 0 when the cursor is null or no row
	 * matches, so an unknown id selects the first row; with ids 5, 9, 12, getPosition(9) is 1 and
	 * getPosition(7) is 0.
	 */
	public int getPosition(long _id) {
		int position = 0;
		
		Cursor c = Bases_Apapter.getCursor();
		if (c != null) {
			int ci_id = dx_tools.getColumnIndex(c, "_id");
			
			// Rewinds before the first row so the scan starts at row 0 wherever the adapter last
			// left the shared cursor.
			c.moveToPosition(-1);
			while (c.moveToNext()) { 
				if ( _id == c.getLong(ci_id) ) {
					position = c.getPosition();
					break;
				}
			}  		
		}
		
		return position;
	}
	public class Bases_Apapter extends SimpleCursorAdapter {
		private Context context;
		private int layout;

		@SuppressWarnings("deprecation")
		public Bases_Apapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			// The layout argument is ignored; every row uses act_std_line1.
			super(context, R.layout.act_std_line1, c, from, to);
			this.context = context;
			this.layout = R.layout.act_std_line1;
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			// The base class writes the "name" column into act_text1 on every bind, including
			// right after newView. The text and the tag are then set again for the current row.
			super.bindView(v, context, c);
			TextView name_text = v.findViewById(R.id.act_text1);
			if (name_text != null) {
				String name = c.getString(dx_tools.getColumnIndex(c, "name"));
				String file_name = c.getString(dx_tools.getColumnIndex(c, "file_name"));
				// IsNull turns a null column into an empty string, so name "Main" with a null
				// file_name shows as "Main ()".
				name_text.setText((String) dx_tools.IsNull(name, "").toString().concat(" (").concat(dx_tools.IsNull(file_name,"").toString().concat(")")));
				name_text.setTag(c.getLong(dx_tools.getColumnIndex(c, "_id")));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(layout, parent, false);

			// Reads the row the cursor is on when the view is created, so the text and tag match
			// that row until bindView sets them again.
			String name = cursor.getString(dx_tools.getColumnIndex(cursor, "name"));
			String file_name = cursor.getString(dx_tools.getColumnIndex(cursor, "file_name"));
			long _id = cursor.getLong(dx_tools.getColumnIndex(cursor, "_id"));


			TextView name_text = v.findViewById(R.id.act_text1);
			if (name_text != null) {
				name_text.setText((String) dx_tools.IsNull(name, "").toString().concat(" (").concat(dx_tools.IsNull(file_name,"").toString().concat(")")));
				name_text.setTag(_id);
			}

			return v;

		}
	}	
}
