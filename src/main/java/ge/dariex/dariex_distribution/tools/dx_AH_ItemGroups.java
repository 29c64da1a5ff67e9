/*
 * Lists item groups with the number of items in each, counted from v_ItemsEx. When the flag is
 * set, only items with a nonzero Quantity are counted. The adapter shows Name and cnt and tags
 * each name view with the group's _id_DX. getPosition, GetName and GetLevel are also keyed on
 * _id_DX. refresh reruns the query and swaps in the new cursor.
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
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_AH_ItemGroups {
	public Context _context;
	/**
	 * Read by GetCursor on each call, so a change takes effect at the next refresh.
	 */
	public boolean show_only_items_with_balances_sale;
	
	public ItemGroups_Apapter ItemGroups_Apapter;
	
	public dx_AH_ItemGroups(Context context, boolean _show_only_items_with_balances_sale) {
		show_only_items_with_balances_sale = _show_only_items_with_balances_sale;
		_context = context;
		Cursor c = GetCursor();
    	ItemGroups_Apapter = new 
    			ItemGroups_Apapter(_context, R.layout.act_item_groups, c,   
		    					         new String[] {"Name", "cnt"}, 
		    					         new int[] { R.id.act_item_group_name, R.id.txt_count_item_groups } );
	}

	/**
	 * changeCursor closes the previous cursor after swapping in the new one.
	 */
	public void refresh() {
		ItemGroups_Apapter.changeCursor(GetCursor());
	}

	/**
	 * Returns the first matching group's Name, or "" when no group has that _id_DX.
	 */
	public String GetName(long ID_ItemGroups ){
		String returnValue = "";
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
		_SQLite_Tools.open();
		String SQLCommand = String.format("SELECT [Name] FROM [ItemGroups] WHERE [_id_DX] = %1$s", ID_ItemGroups);
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		if(c != null && c.moveToFirst()){
			returnValue = c.getString(dx_tools.getColumnIndex( c, "Name" ));
		}
		if (c != null) c.close();
		_SQLite_Tools.close();
		return returnValue;
	}

	/**
	 * Returns 0 when no group matches, which looks the same as a group whose Level is 0.
	 */
	public long GetLevel(long ID_ItemGroups ){
		long returnValue = 0;
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
		_SQLite_Tools.open();
		String SQLCommand = String.format("SELECT [Level] FROM [ItemGroups] WHERE [_id_DX] = %1$s", ID_ItemGroups);
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		if(c != null && c.moveToFirst()){
			returnValue = c.getLong(dx_tools.getColumnIndex( c, "Level" ));
		}
		if (c != null) c.close();
		_SQLite_Tools.close();
		return returnValue;
	}

	public Cursor GetCursor(){
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
		_SQLite_Tools.open();
		
		// The subquery counts items per group, and the LEFT JOIN keeps every group; the WHERE then
		// keeps groups with at least one counted item plus all Level 0 groups. With the flag set,
		// a Level 1 group whose items all have Quantity 0 is dropped, while a Level 0 group with
		// no counted items stays with a null cnt.
		String SQLCommand = String.format(
				"SELECT ig.[_id],ig.[_id_DX],ig.[Name],ig.[Code] , i.cnt FROM [ItemGroups] ig LEFT JOIN " +
						"\t(SELECT" + 
						"\ti.[_id_ItemGroups], COUNT(*) cnt FROM v_ItemsEx i %1$s GROUP BY " +
						"\ti.[_id_ItemGroups]) i ON" +
						"\ti.[_id_ItemGroups] = ig._id_DX WHERE i.[_id_ItemGroups] IS NOT NULL OR ig.Level = 0"
			, show_only_items_with_balances_sale ? "WHERE i.[Quantity] <> 0" : "");

		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		return c;
	}
	/**
	 * Matches on _id_DX, not _id, and returns 0 when nothing matches or the cursor is null.
	 */
	public int getPosition(long _id) {
		int position = 0;
		
		Cursor c = ItemGroups_Apapter.getCursor();
		if (c != null) {
			int ci_id_DX = dx_tools.getColumnIndex(c, "_id_DX");
			
			c.moveToPosition(-1);
			while (c.moveToNext()) { 
				if ( _id == c.getLong(ci_id_DX) ) {
					position = c.getPosition();
					break;
				}
			}  		
		}
		return position;
	}
	public class ItemGroups_Apapter extends SimpleCursorAdapter {
		private Context context;
		private int layout;
		
		@SuppressWarnings("deprecation")
		public ItemGroups_Apapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			// The layout argument is ignored; every row uses act_item_group_name's layout
			// act_item_groups.
			super(context, R.layout.act_item_groups, c, from, to);
			this.context = context;
			this.layout = R.layout.act_item_groups;
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			super.bindView(v, context, c);
			TextView name_text = v.findViewById(R.id.act_item_group_name);
			if(name_text != null) {
				name_text.setTag(c.getLong(dx_tools.getColumnIndex( c, "_id_DX" )));
			}
		}

		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			
		    LayoutInflater inflater = LayoutInflater.from(context);
		    View v = inflater.inflate(layout, parent, false);

			// newView sets only the name and tag; the cnt text is written by the base class in
			// bindView.
			String name = cursor.getString(dx_tools.getColumnIndex( cursor, "Name" ));
			long _id = cursor.getLong(dx_tools.getColumnIndex( cursor, "_id_DX" ));
			
			TextView name_text = v.findViewById(R.id.act_item_group_name);
			if(name_text != null) {
				name_text.setText(name);
				name_text.setTag(_id);
			}

		    return v;

		}
		
	}
}
