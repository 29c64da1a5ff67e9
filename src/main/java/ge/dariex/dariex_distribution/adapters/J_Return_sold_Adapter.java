/*
 * Binds one row of a sales-return list from a cursor. After SimpleCursorAdapter copies the mapped
 * columns, bindView shows the formatted Total_price, colors two status strips by sync state, and
 * sets the waybill, delete and update icons from their columns. newView inflates the constructor's
 * layout. Because rows are recycled, each view is set on both branches of its check.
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

public class J_Return_sold_Adapter extends SimpleCursorAdapter {
    private final LayoutInflater inflater;
    private int _layout;

    public J_Return_sold_Adapter(Context context, int layout, Cursor c, String[] from, int[] to) {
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
        // Called first so that the formatted amount and icons set below override the column
        // mapping.
        super.bindView(view, context, cursor);

        TextView tvTotalAmount = (TextView) view.findViewById(R.id.tvTotalAmount_jreturn_soldItem);
        Double d=(Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor,"Total_price")), 0);
        tvTotalAmount.setText(dx_tools.getFormatedAmountStr(d));

        TextView tvStatus =(TextView) view.findViewById(R.id.tvState_jreturn_soldItem);
        TextView tvStatus2 =(TextView) view.findViewById(R.id.tvState2_jreturn_soldItem);
        // blue_0700 marks a synchronized row on both strips; white is set explicitly so a recycled
        // view loses an earlier row's blue.
        if (dx_tools.getBoolean(cursor,"synchronized")){
            tvStatus.setBackgroundColor(context.getResources().getColor(R.color.blue_0700));
            tvStatus2.setBackgroundColor(context.getResources().getColor(R.color.blue_0700));
        }else{
            tvStatus.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            tvStatus2.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        ImageView tv_rsWaybill =(ImageView) view.findViewById(R.id.tv_rsWaybill_jreturn_soldItem);
        // The waybill icon depends only on WAYBILL_NUMBER being non-null. It is hidden with
        // INVISIBLE, keeping its space, whereas the delete and update icons below collapse with
        // GONE.
        if (cursor.getString(dx_tools.getColumnIndex(cursor,"WAYBILL_NUMBER"))!= null){
            tv_rsWaybill.setVisibility(View.VISIBLE);
        }else{
            tv_rsWaybill.setVisibility(View.INVISIBLE);
        }

        ImageView tv_intent_delete =(ImageView) view.findViewById(R.id.tv_intent_delete_jreturn_soldItem);
        // Each flag is read through dx_tools.getBoolean by column name, and its icon shows when
        // the flag is true.
        if (dx_tools.getBoolean(cursor, "intent_delete"))
        {
            tv_intent_delete.setVisibility(View.VISIBLE);
        }else{
            tv_intent_delete.setVisibility(View.GONE);
        }

        ImageView tv_intent_update =(ImageView) view.findViewById(R.id.tv_intent_update_jreturn_soldItem);
        if (dx_tools.getBoolean(cursor, "intent_update"))
        {
            tv_intent_update.setVisibility(View.VISIBLE);
        }else{
            tv_intent_update.setVisibility(View.GONE);
        }
    }
}
