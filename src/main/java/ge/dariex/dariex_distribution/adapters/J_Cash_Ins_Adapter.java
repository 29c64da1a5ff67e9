/*
 * Binds one row of a cash-in list from a cursor. SimpleCursorAdapter copies the mapped columns,
 * then bindView formats the Amount column and sets two icons and two status strips from flag
 * columns read through dx_tools.getBoolean. newView inflates the layout given to the constructor.
 * Since rows are recycled, each indicator is set in both branches so no state carries over from
 * the row that used the view before.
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

public class J_Cash_Ins_Adapter extends SimpleCursorAdapter {
    private final LayoutInflater inflater;
    private int _layout;

    public J_Cash_Ins_Adapter(Context context, int layout, Cursor c, String[] from, int[] to) {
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
        // Runs before the custom code so the formatted amount replaces any text the column mapping
        // put in the same view.
        super.bindView(view, context, cursor);

        TextView tvTotalAmount = (TextView) view.findViewById(R.id.tvTotalAmount_jordersItem);
        Double d=(Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor,"Amount")), 0);
        tvTotalAmount.setText(dx_tools.getFormatedAmountStr(d));

        TextView tvStatus =(TextView) view.findViewById(R.id.tvState_jordersItem);
        TextView tvStatus2 =(TextView) view.findViewById(R.id.tvState2_jordersItem);

        ImageView tv_intent_delete =(ImageView) view.findViewById(R.id.tv_intent_delete_jcashItem);
        // GONE removes the icon from the layout, so a row with neither flag shows no empty gap
        // where the delete and update icons would be.
        if (dx_tools.getBoolean(cursor, "intent_delete"))
        {
            tv_intent_delete.setVisibility(View.VISIBLE);
        }else{
            tv_intent_delete.setVisibility(View.GONE);
        }

        ImageView tv_intent_update =(ImageView) view.findViewById(R.id.tv_intent_update_jcashItem);
        if (dx_tools.getBoolean(cursor, "intent_update"))
        {
            tv_intent_update.setVisibility(View.VISIBLE);
        }else{
            tv_intent_update.setVisibility(View.GONE);
        }

        // Both status strips get the same color: blue_0700 for a synchronized row, plain white
        // otherwise.
        if (dx_tools.getBoolean(cursor,"synchronized")){
            tvStatus.setBackgroundColor(context.getResources().getColor(R.color.blue_0700));
            tvStatus2.setBackgroundColor(context.getResources().getColor(R.color.blue_0700));
        }else{
            tvStatus.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            tvStatus2.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }
    }
}
