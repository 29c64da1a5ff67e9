/*
 * Builds a cursor-backed list adapter of waybill types, with the query chosen by which of the two
 * document ids is non-zero. The constructor stores the ids, runs GetCursor and wraps the cursor in
 * the inner adapter, which shows the "Name" column in act_text1. getPosition then scans that
 * adapter's cursor to turn a row _id into a list position, so it only works once the constructor
 * has finished.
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

public class dx_AH_WaybillTypes {

	public WaybillTypes_Apapter WaybillTypes_Apapter;
	public long id_sale;
	public long id_return_sold;
	public Context _context;

	public dx_AH_WaybillTypes(Context c, long _id_sale, long _id_return_sold) {
		_context = c;
		id_sale = _id_sale;
		id_return_sold = _id_return_sold;

		Cursor cursor = GetCursor();
		WaybillTypes_Apapter = new WaybillTypes_Apapter(_context, R.layout.act_std_line1, cursor, new String[] { "Name" }, new int[] { R.id.act_text1 });
	}

	/**
	 * The return query is checked second, so it wins when both ids are non-zero; when both are
	 * zero SQLCommand stays null. The helper is opened and not closed here because the returned
	 * cursor is read later by the adapter.
	 */
	public Cursor GetCursor() {
		
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
		_SQLite_Tools.open();

		String SQLCommand = null;
		if (id_sale != 0) {
			SQLCommand = _context.getResources().getString(R.string.sql_waybillTypes_sale);
		}
		if (id_return_sold != 0) {
			SQLCommand = _context.getResources().getString(R.string.sql_waybillTypes_return_sold);
		}

		Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		return c;
	}

	/**
	 * Returns 0 both when no row matches and when the match is the first row; for example, with
	 * rows whose _id values are 5, 9 and 12, asking for 9 gives 1.
	 */
	public int getPosition(long _id) {
		int res = 0;

		Cursor c = WaybillTypes_Apapter.getCursor();
		if (c != null) {

			int ci_id_DX = dx_tools.getColumnIndex(c, "_id");

			// Rewinds to before the first row so the scan starts at row 0 wherever the cursor was
			// left.
			c.moveToPosition(-1);

			while (c.moveToNext()) {
				if (_id == c.getLong(ci_id_DX)) {
					res = c.getPosition();
					break;
				}
			}
		}
		return res;
	}

	/**
	 * The layout argument is ignored and act_std_line1 is always used. newView fills the name and
	 * tags the TextView with the row _id, but only when a view is created; bindView leaves
	 * rebinding "Name" to the from/to mapping.
	 */
	public class WaybillTypes_Apapter extends SimpleCursorAdapter {
		private Context context;
		private int layout;

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(layout, parent, false);

			String name = cursor.getString(dx_tools.getColumnIndex(cursor, "Name"));
			long _id = cursor.getLong(dx_tools.getColumnIndex(cursor, "_id"));

			TextView name_text = (TextView) v.findViewById(R.id.act_text1);
			if (name_text != null) {
				name_text.setText(name);
				name_text.setTag(_id);
			}

			return v;

		}

		public WaybillTypes_Apapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, R.layout.act_std_line1, c, from, to);
			this.context = context;
			this.layout = R.layout.act_std_line1;
		}

	}

}
