/*
 * Binds one row of an inventory list from a cursor. After SimpleCursorAdapter copies the mapped
 * columns, bindView shows the formatted Total_price, an item count in parentheses, a sync color on
 * two status strips, and the delete and update icons. newView inflates the saved layout id.
 * Because row views are recycled, each view changed here is set on both sides of its condition.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class J_Inventory_Adapter extends SimpleCursorAdapter {

    private final LayoutInflater inflater;
    private int _layout;

    public J_Inventory_Adapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        _layout = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(_layout, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Must precede the custom binding so the values set below win over the plain column
        // mapping.
        super.bindView(view, context, cursor);

        TextView tvTotalAmount = (TextView) view.findViewById(R.id.tvTotalAmount_jinventoryItem);
        Double d=(Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor,"Total_price")), 0);
        tvTotalAmount.setText(dx_tools.getFormatedAmountStr(d));

        TextView txtRecordCount_jinventoryItem =(TextView) view.findViewById(R.id.txtRecordCount_jinventoryItem);
        // The column is looked up by this exact name, space included, so it must match the
        // cursor's column name.
        String ItemCount=(String) dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor,"Items count")),"0");
        // A count of 12 is shown as "(12)"; "0" is the fallback handed to IsNull.
        String record_count ="(".concat(ItemCount).concat(")");
        txtRecordCount_jinventoryItem.setText(record_count);

        TextView tvStatus =(TextView) view.findViewById(R.id.tvState_jinventoryItem);
        TextView tvStatus2 =(TextView) view.findViewById(R.id.tvState2_jinventoryItem);

        // A synchronized row paints both strips blue_0700; any other row resets them to white,
        // which also clears a color left by a recycled view.
        if (dx_tools.getBoolean(cursor,"synchronized")){
            tvStatus.setBackgroundColor(context.getResources().getColor(R.color.blue_0700));
            tvStatus2.setBackgroundColor(context.getResources().getColor(R.color.blue_0700));
        }else{
            tvStatus.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            tvStatus2.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        ImageView tv_intent_delete =(ImageView) view.findViewById(R.id.tv_intent_delete_jinventoryItem);
        // GONE rather than INVISIBLE, so an unflagged row takes no space for the icon.
        if (dx_tools.getBoolean(cursor, "intent_delete"))
        {
            tv_intent_delete.setVisibility(View.VISIBLE);
        }else{
            tv_intent_delete.setVisibility(View.GONE);
        }

        ImageView tv_intent_update =(ImageView) view.findViewById(R.id.tv_intent_update_jinventoryItem);
        if (dx_tools.getBoolean(cursor, "intent_update"))
        {
            tv_intent_update.setVisibility(View.VISIBLE);
        }else{
            tv_intent_update.setVisibility(View.GONE);
        }

    }
}
