/*
 * Feeds Locations rows to a list widget and maps between location ids and names or list positions.
 * The constructor opens a cursor over every location and wraps it in Locations_Apapter, which
 * shows Name and tags each row's text view with its _id_DX. getPosition scans that same adapter
 * cursor, while GetName runs its own query by _id_DX.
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

public class dx_AH_Locations
{
    public Locations_Apapter   Locations_Apapter;
    public Context             _context;


    public dx_AH_Locations(Context _Context)
    {
        _context = _Context;
        Cursor cursor = GetCursor();

        Locations_Apapter = new Locations_Apapter(
                _context,
                R.layout.act_std_line1,
                cursor,
                new String[] { "Name" },
                new int[] { R.id.act_text1 }
            );
    }

    /**
     * An id of 0 is replaced by dx_current.ID_Locations, and the lookup matches _id_DX, not _id.
     * It returns the first matching row's name, or "" when no row matches.
     */
    public String GetName(long ID_Locations)
    {
        String returnValue="";
        ID_Locations =
         ID_Locations == 0l ? dx_current.ID_Locations : ID_Locations;

        SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
        _SQLite_Tools.open();
        String SQLCommand = String.format("SELECT [Name] FROM [Locations] WHERE [_id_DX] = %1$s", ID_Locations);
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                returnValue = c.getString(dx_tools.getColumnIndex(c, "Name"));
            }
            c.close();
        }
        _SQLite_Tools.close();
        return returnValue;
    }

    /**
     * The SQLite_Tools is not closed here, because the returned cursor is handed to the adapter.
     * Rows come back in query order, and getPosition reports positions in that same order.
     */
    public Cursor GetCursor()
    {

        SQLite_Tools _SQLite_Tools = new SQLite_Tools(_context);
        _SQLite_Tools.open();
        String SQLCommand =
                "SELECT [_id],[_id_DX],[Name],[Code] FROM [Locations]";
        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        return c;
    }

    /**
     * Matches on _id_DX. Rewinding to -1 makes the scan start at the first row whatever the
     * cursor's last position was. With rows whose _id_DX values are 5 and 9, getPosition(9)
     * returns 1, while an unknown 7 returns 0, the same position as the first row.
     */
    public int getPosition(long _id)
    {
        int id_DX_ColumnIndex;

        Cursor c = Locations_Apapter.getCursor();
        if ( c != null)
        {
            id_DX_ColumnIndex = dx_tools.getColumnIndex(c,"_id_DX");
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



    /**
     * The layout argument is ignored and act_std_line1 is always used. Each row's act_text1 gets
     * its _id_DX as a Long tag.
     */
    public class Locations_Apapter extends SimpleCursorAdapter
    {
        private Context context;
        private int     layout;

        public Locations_Apapter(Context context, int layout, Cursor cs, String[] from, int[] to)
        {
            super(context,R.layout.act_std_line1, cs, from, to);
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
                name_text.setTag(cursor.getLong(dx_tools.getColumnIndex(cursor, "_id_DX")));
            }
        }
        /**
         * The tag is set here when a row view is created; bindView updates it when the view is reused.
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
