/*
 * Exposes waybill transportation types through a SimpleCursorAdapter and finds a type's row
 * position from its _id. The constructor runs the query stored in the
 * sql_WaybillTransportationType string resource once and hands the cursor to the adapter.
 * getPosition scans that shared cursor and leaves it at the match or past the end. The query has
 * to return _id and Name columns, because the from mapping and newView read them by name.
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

public class dx_AH_WaybillTransportationType {
    public Context _context;
    public WaybillTransportationType_Apapter WaybillTransportationType_Apapter;
    public dx_AH_WaybillTransportationType(Context context) {
        this._context = context;
        Cursor cursor = GetCursor();
        WaybillTransportationType_Apapter = new WaybillTransportationType_Apapter(_context, R.layout.act_std_line1, cursor,
                new String[] {"Name"}, new int[] {R.id.act_text1});
    }
    /**
     * Opens a new SQLite_Tools and returns the cursor without closing the helper, so the adapter
     * can still read through it.
     */
    public Cursor GetCursor() {
        SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
        _SQLite_Tools.open();
        String SQLCommand = _context.getResources().getString(R.string.sql_WaybillTransportationType);
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        return c;
    }

    /**
     * Scans on the _id column. For rows with _id 2, 4 and 6, an id of 6 gives 2. An id that is not
     * found, or a null cursor, gives 0, the same result as a match on the first row.
     */
    public int getPosition(long _id) {
        Cursor c = WaybillTransportationType_Apapter.getCursor();
        if(c != null) {
            int ci_id_DX = dx_tools.getColumnIndex(c,"_id");
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                if (_id == c.getLong(ci_id_DX))
                    return c.getPosition();
            }
        }
        return 0;
    }

    public class WaybillTransportationType_Apapter extends SimpleCursorAdapter {
        private Context context;
        private int layout;

        public WaybillTransportationType_Apapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            // The passed layout is ignored in favour of act_std_line1.
            super(context, R.layout.act_std_line1, c, from, to);
            this.context = context;
            this.layout = R.layout.act_std_line1;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(layout, parent, false);
            String name = cursor.getString(dx_tools.getColumnIndex(cursor,"Name"));
            long _id = cursor.getLong(dx_tools.getColumnIndex(cursor,"_id"));
            TextView name_text = (TextView) v.findViewById(R.id.act_text1);
            if (name_text != null) {
                name_text.setText(name);
                name_text.setTag(_id);
            }
            return v;
        }
    }
}
