/*
 * Loads every row of the Units table into a SimpleCursorAdapter for list or spinner views. It maps
 * between a unit's _id_DX, its displayed Name and its row position. The constructor runs the query
 * once and hands the cursor to the adapter. getValue and getPosition scan that same cursor and
 * leave it moved.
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

public class dx_AH_Units {
    public Context _context;
    public Units_Adapter Units_Adapter;
    public dx_AH_Units(Context context) {
        this._context = context;
        Cursor cursor = GetCursor();
        Units_Adapter = new Units_Adapter(_context, R.layout.act_std_line1, cursor,
                new String[] {"Name"}, new int[] {R.id.act_text1});
    }
    /**
     * Opens a new SQLite_Tools and returns the raw cursor without closing the helper, which keeps
     * the cursor readable for the adapter.
     */
    public Cursor GetCursor() {
        SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
        _SQLite_Tools.open();
        String SQLCommand = "SELECT [_id],[_id_DX],[Name] FROM [Units]";
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        return c;
    }
    /**
     * Scans linearly on _id_DX, not _id. Returns the Name of the first matching row, or null when
     * no row matches or the adapter has no cursor.
     */
    public String getValue(long _id) {
        Cursor c = Units_Adapter.getCursor();
        if(c != null) {
            int ci_id = dx_tools.getColumnIndex(c,"_id_DX");
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                if (_id == c.getLong(ci_id)) {
                    return c.getString(dx_tools.getColumnIndex(c, "Name"));
                }
            }
        }
        return null;
    }

    /**
     * Runs the same scan but returns the cursor position. For rows with _id_DX 4, 7 and 9, an id
     * of 7 gives 1. An unknown id gives 0, the same as a match on the first row.
     */
    public int getPosition(long _id) {
        Cursor c = Units_Adapter.getCursor();
        if(c != null) {
            int ci_id = dx_tools.getColumnIndex(c,"_id_DX");
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                if (_id == c.getLong(ci_id))
                    return c.getPosition();
            }
        }
        return 0;
    }

    public class Units_Adapter extends SimpleCursorAdapter {
        private Context context;
        private int layout;

        public Units_Adapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            // The layout argument is ignored; rows always use act_std_line1.
            super(context, R.layout.act_std_line1, c, from, to);
            this.context = context;
            this.layout = R.layout.act_std_line1;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            TextView name_text = (TextView) view.findViewById(R.id.act_text1);
            if (name_text != null) {
                name_text.setTag(cursor.getLong(dx_tools.getColumnIndex(cursor,"_id_DX")));
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(layout, parent, false);
            String name = cursor.getString(dx_tools.getColumnIndex(cursor,"Name"));
            long _id = cursor.getLong(dx_tools.getColumnIndex(cursor,"_id_DX"));
            TextView name_text = (TextView) v.findViewById(R.id.act_text1);
            if (name_text != null) {
                name_text.setText(name);
                name_text.setTag(_id);
            }
            return v;
        }
    }
}
