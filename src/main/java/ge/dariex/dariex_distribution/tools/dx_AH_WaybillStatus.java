/*
 * Provides a SimpleCursorAdapter over waybill status rows and finds a row's position by its _id.
 * The SQL comes from the sql_waybillStatus string resource and runs once, in the constructor.
 * getPosition scans the adapter's own cursor and leaves it moved. The query must return _id and
 * Name columns, which newView and the from mapping read.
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

public class dx_AH_WaybillStatus {
    public Context _context;
    public WaybillStatus_Apapter WaybillStatus_Apapter;
    public dx_AH_WaybillStatus(Context context) {
        this._context = context;
        Cursor cursor = GetCursor();
        WaybillStatus_Apapter = new WaybillStatus_Apapter(_context, R.layout.act_std_line1, cursor,
                new String[] {"Name"}, new int[] {R.id.act_text1});
    }
    public Cursor GetCursor() {
        SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
        _SQLite_Tools.open();
        // The query text is stored in resources, so the selected columns and their order are
        // defined there.
        String SQLCommand = _context.getResources().getString(R.string.sql_waybillStatus);
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        return c;
    }

    /**
     * Matches on the _id column, even though the variable is named ci_id_DX. For rows with _id 1,
     * 2 and 3, an id of 3 gives 2. A missing id or a null cursor gives 0, the same as a match on
     * the first row.
     */
    public int getPosition(long _id) {
        Cursor c = WaybillStatus_Apapter.getCursor();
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

    public class WaybillStatus_Apapter extends SimpleCursorAdapter {
        private Context context;
        private int layout;

        public WaybillStatus_Apapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            // The layout argument is ignored; act_std_line1 is always used.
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
