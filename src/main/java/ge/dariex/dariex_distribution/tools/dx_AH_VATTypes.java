/*
 * Builds a spinner adapter over every row of the local [VATTypes] table and finds a VAT type's
 * spinner position from its _id_DX. The constructor opens the cursor through GetCursor and hands
 * it to VATTypes_Apapter, which shows Name and tags each text view with the row's _id_DX.
 * getPosition scans that same adapter cursor.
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

/**
 * Spinner source for all [VATTypes] rows. Each row shows Name and carries its _id_DX as the view
 * tag.
 */
public class dx_AH_VATTypes
{
    public VATTypes_Apapter   VATTypes_Apapter;
    public Context            _context;


    public dx_AH_VATTypes(Context _Context)
    {
        _context = _Context;
        Cursor cursor = GetCursor();

        VATTypes_Apapter = new VATTypes_Apapter(
                _context,
                R.layout.act_std_line1,
                cursor,
                new String[] { "Name" },
                new int[] { R.id.act_text1 }
            );
    }

    /**
     * The cursor is returned open, because the adapter reads its rows after construction.
     */
    public Cursor GetCursor()
    {
        SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
        _SQLite_Tools.open();
        String SQLCommand =
                "SELECT [_id],[_id_DX],[Name] FROM [VATTypes]";
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        return c;
    }

    /**
     * Matches on _id_DX, not on _id. With rows whose _id_DX are 5, 7 and 9, getPosition(7) returns
     * 1, while getPosition(8), an empty table or a missing cursor returns 0, the first row.
     */
    public int getPosition(long _id)
    {
        Cursor c = VATTypes_Apapter.getCursor();
        if (c != null)
        {
            int id_DX_ColumnIndex = dx_tools.getColumnIndex(c, "_id_DX");
            // Rewinds to before the first row, because the adapter's binding may have left the
            // cursor anywhere.
            c.moveToPosition(-1);
            while (c.moveToNext())
            {
                if (_id == c.getLong(id_DX_ColumnIndex))
                {
                    return c.getPosition();
                }
            }
        }

        return 0;
    }


    public class VATTypes_Apapter extends SimpleCursorAdapter
    {
        private Context context;
        private int     layout;

        public VATTypes_Apapter(Context context, int layout, Cursor cs, String[] from, int[] to)
        {
            // Whatever layout is passed, both the superclass and newView use act_std_line1.
            super(context, R.layout.act_std_line1, cs, from, to);
            this.context = context;
            this.layout = R.layout.act_std_line1;
        }
        @Override
        public void bindView(View v, Context context, Cursor cursor)
        {
            super.bindView(v, context, cursor);
            TextView name_text = (TextView)v.findViewById(R.id.act_text1);
            if(name_text!=null)
            {
                // The tag is a boxed Long, so readers must cast it to Long.
                name_text.setTag(cursor.getLong(dx_tools.getColumnIndex(cursor, "_id_DX")));
            }
        }
        /**
         * The tag is set here when a row view is created, and again in bindView when it is reused.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(layout, parent, false);

            String  name        = cursor.getString(dx_tools.getColumnIndex(cursor, "Name"));
            long    _id         = cursor.getLong(dx_tools.getColumnIndex(cursor, "_id_DX"));

            TextView name_text        = (TextView)v.findViewById(R.id.act_text1);
            if(name_text!=null)
            {
                name_text.setText(name);
                name_text.setTag(_id);
            }
            return v;
        }
    }
}
