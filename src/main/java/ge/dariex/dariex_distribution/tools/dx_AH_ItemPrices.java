/*
 * Holds an adapter over the price types in v_ItemPriceTypesFull and looks up item prices. The
 * adapter tags each row with _id_DX, and getPosition maps an _id_DX back to a row. Get reads an
 * item's price for a price type, using the item's own sales price for type 0 or -100. GetName
 * resolves type 0 to the current default dx_current.ID_ItemPriceTypes before looking up the name.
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

public class dx_AH_ItemPrices {
	public Context _context;
	
	public PriceTypes_Apapter PriceTypes_Apapter;
	
	public dx_AH_ItemPrices(Context context) {
		_context = context;
		Cursor c = GetCursor();
    	PriceTypes_Apapter =
				new PriceTypes_Apapter(_context, R.layout.act_std_line1, c,
		    					         new String[] {"Name"}, 
		    					         new int[] { R.id.act_text1 } );
	}
	
	/**
	 * Returns 0 when no row is found; with type 3, the price comes from the ItemPrices row whose
	 * [_id_Items] equals ID_Items_DX, so ID_Items is not used on that path.
	 */
	public double Get(long ID_Items, long	ID_Items_DX, long ID_ItemPriceType ){
		double returnValue = 0;
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
		_SQLite_Tools.open();
		String SQLCommand = "";
		// Type 0 or -100 takes the Items table path, which must match both ids; IFNULL lets an
		// item with a null _id_DX match when ID_Items_DX is 0.
		if (ID_ItemPriceType != 0L && ID_ItemPriceType != -100L) {
			SQLCommand = String.format("SELECT [Price] FROM [ItemPrices] WHERE [_id_Items] = %1$s AND [_id_ItemPriceTypes] = %2$s", ID_Items_DX, ID_ItemPriceType);
		}else {
			// Default price type: the item's own sales price
			SQLCommand = String.format("SELECT [Sales price] AS [Price] FROM [Items] WHERE (IFNULL([_id_DX],0) = %1$s AND [_id] = %2$s)", ID_Items_DX, ID_Items, ID_ItemPriceType);
		}
		// Only the first returned row is read.
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		if(c != null && c.moveToFirst()){
			returnValue = c.getDouble(dx_tools.getColumnIndex( c, "Price" ));
		}
		if (c != null) c.close();
		_SQLite_Tools.close();
		return returnValue;
	}

	public String GetName(long ID_ItemPriceType ){
		String returnValue = "";
		// Only 0 is remapped to the current default type; -100 is looked up as given.
		long ID_ItemPriceType_DX = ID_ItemPriceType == 0 ? dx_current.ID_ItemPriceTypes : ID_ItemPriceType;
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
		_SQLite_Tools.open();
		String SQLCommand = String.format("SELECT [Name] FROM [ItemPriceTypes] WHERE [_id_DX] = %1$s", ID_ItemPriceType_DX);
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		if(c != null && c.moveToFirst()){
			returnValue = c.getString(dx_tools.getColumnIndex( c, "Name" ));
		}
		if (c != null) c.close();
		_SQLite_Tools.close();
		return returnValue;
	}
	
	/**
	 * The cursor stays open because the adapter keeps reading it.
	 */
	public Cursor GetCursor(){
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
		_SQLite_Tools.open();
		
		String SQLCommand = "SELECT [_id],[_id_DX],[Name],[Code] FROM [v_ItemPriceTypesFull]";
						
		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		
		return c;
	}
	/**
	 * Compares against _id_DX and returns 0 when no row matches.
	 */
	public int getPosition(long _id) {
		int position = 0;
		
		Cursor c = PriceTypes_Apapter.getCursor();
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
	public class PriceTypes_Apapter extends SimpleCursorAdapter {
		private Context context;
		private int layout;

		@SuppressWarnings("deprecation")
		public PriceTypes_Apapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			// The layout argument is ignored; every row uses act_std_line1.
			super(context, R.layout.act_std_line1, c, from, to);
			this.context = context;
			this.layout = R.layout.act_std_line1;
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			super.bindView(v, context, c);
			TextView name_text = v.findViewById(R.id.act_text1);
			if (name_text != null) {
				name_text.setTag(c.getLong(dx_tools.getColumnIndex(c, "_id_DX")));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(layout, parent, false);

			// Name and tag come from the row at creation; bindView sets them again for reused
			// views.
			String name = cursor.getString(dx_tools.getColumnIndex(cursor, "Name"));
			long _id = cursor.getLong(dx_tools.getColumnIndex(cursor, "_id_DX"));

			TextView name_text = v.findViewById(R.id.act_text1);
			if (name_text != null) {
				name_text.setText(name);
				name_text.setTag(_id);
			}

			return v;

		}
	}	
}
