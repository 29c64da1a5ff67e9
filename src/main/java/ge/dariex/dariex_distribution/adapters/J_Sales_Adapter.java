/*
 * Binds one row of a sales list from a cursor. SimpleCursorAdapter copies the mapped columns, then
 * bindView shows the rounded Total_price, colors a single sync strip, and sets the waybill, delete
 * and update icons. It also adds a discount percent block when the total differs from the
 * pre-discount price. newView inflates the saved layout id, and since row views are recycled, each
 * view touched here is set on both sides of its condition.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class J_Sales_Adapter extends SimpleCursorAdapter {
    private final LayoutInflater inflater;
    private int _layout;

    public J_Sales_Adapter(Context context, int layout, Cursor c, String[] from, int[] to) {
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
        super.bindView(view, context, cursor);

        TextView tvTotalAmount = (TextView) view.findViewById(R.id.tvTotalAmount_jsalesItem);
        // Total_price drives both the shown amount and the discount check, while the percent
        // itself is taken from Total_price_unrounded against Total_price_before_discount.
        Double  d_Total_price = (Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor,"Total_price")), 0);
        Double  d_Total_price_unrounded = (Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor,"Total_price_unrounded")), 0);
        Double  d_Total_price_before_discount = (Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor,"Total_price_before_discount")), 0);
        tvTotalAmount.setText(dx_tools.getFormatedAmountStr(d_Total_price));

        TextView tvStatus =(TextView) view.findViewById(R.id.tvState_jsalesItem);
        if (dx_tools.getBoolean(cursor, "synchronized"))
        {
            tvStatus.setBackgroundColor(context.getResources().getColor(R.color.blue_0700));
        }else{
            tvStatus.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        ImageView tv_rsWaybill =(ImageView) view.findViewById(R.id.tv_rsWaybill_jsalesItem);
        // A null WAYBILL_NUMBER hides the icon with INVISIBLE, which keeps its space in the row.
        if (cursor.getString(dx_tools.getColumnIndex(cursor,"WAYBILL_NUMBER"))!= null){
            tv_rsWaybill.setVisibility(View.VISIBLE);
        }else{
            tv_rsWaybill.setVisibility(View.INVISIBLE);
        }

        ImageView tv_intent_delete =(ImageView) view.findViewById(R.id.tv_intent_delete_jsalesItem);
        if (dx_tools.getBoolean(cursor, "intent_delete"))
        {
            tv_intent_delete.setVisibility(View.VISIBLE);
        }else{
            tv_intent_delete.setVisibility(View.GONE);
        }

        ImageView tv_intent_update =(ImageView) view.findViewById(R.id.tv_intent_update_jsalesItem);
        if (dx_tools.getBoolean(cursor, "intent_update"))
        {
            tv_intent_update.setVisibility(View.VISIBLE);
        }else{
            tv_intent_update.setVisibility(View.GONE);
        }

        LinearLayout ll_Discount =(LinearLayout) view.findViewById(R.id.ll_DiscountPercent_OperItem);
        // Shown only when the boxed Double values differ; an equal pair collapses the block with
        // GONE.
        if (!d_Total_price.equals(d_Total_price_before_discount))
        {
            // Example: a base of 50 and an unrounded total of 45 give 100 - 90 = 10 percent off; a
            // total of 55 gives -10.
            Double DiscountPercent = 100 - (d_Total_price_unrounded*100 / d_Total_price_before_discount);
            // A zero base makes the division return Infinity or NaN instead of throwing, so that
            // result is overwritten with 0 here, as it is when the total is zero.
            if (d_Total_price == 0 || d_Total_price_before_discount == 0)
            {
                DiscountPercent = (double) 0;
            }

            ll_Discount.setVisibility(View.VISIBLE);
            TextView txt_Discount =(TextView) view.findViewById(R.id.txt_DiscountPercent_OperItem);
            ImageView Image_Discount = (ImageView) view.findViewById(R.id.Image_DiscountPercent_OperItem);
            txt_Discount.setText(String.valueOf(dx_tools.getFormatedPriceStr(DiscountPercent)) + " %");
            // Below zero shows the discount_up icon and color, above zero discount_down. Exactly
            // zero, from the guard above or from a rounding-only difference, shows the empty
            // drawable with white text.
            if (DiscountPercent < 0)
            {
                Image_Discount.setImageDrawable(context.getResources().getDrawable(R.drawable.discount_up));
                txt_Discount.setTextColor(context.getResources().getColor(R.color.discount_up));
            }else if (DiscountPercent > 0){
                Image_Discount.setImageDrawable(context.getResources().getDrawable(R.drawable.discount_down));
                txt_Discount.setTextColor(context.getResources().getColor(R.color.discount_down));
            }else{
                Image_Discount.setImageDrawable(context.getResources().getDrawable(R.drawable.empty));
                txt_Discount.setTextColor(context.getResources().getColor(R.color.white_1000));
            }
        }else{
            ll_Discount.setVisibility(View.GONE);
        }

    }

}
