/*
 * Fills each row of an order's item list from an Oper_ItemObj. A row shows the name, code,
 * quantity, unit, unit price and line total, with the numbers greyed when the item is marked
 * unpaid. When the unit price differs from the price before discount, a discount strip appears
 * with the percentage, an arrow icon and a colour picked by the sign of DiscountPercent.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.ArrayList;

public class O_Order_Adapter extends ArrayAdapter<Oper_ItemObj> {
    private Context context;
    private ArrayList<Oper_ItemObj> items;

    public O_Order_Adapter(Context context, int textViewResourceId,  ArrayList<Oper_ItemObj> objects) {
        super(context, R.layout.o_order_p2_items, objects);
        this.context 		 = context;
        this.items 		 = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused as they are, so the colours and the discount strip's visibility
        // are set on every call rather than left from an earlier item.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.t_oper_item, null);
        }

        Oper_ItemObj o = items.get(position);
        if (o != null) {
            TextView tvName = (TextView) v.findViewById(R.id.tvName_OperItem);
            TextView tvCode = (TextView) v.findViewById(R.id.tvCode_OperItem);
            TextView tvQuantity = (TextView) v.findViewById(R.id.tvQuantity_OperItem);
            TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit_OperItem);
            TextView tvUnit_Price = (TextView) v.findViewById(R.id.tvUnit_Price_OperItem);
            TextView tvLine_Total = (TextView) v.findViewById(R.id.tvLine_Total_OperItem);

            if (tvName != null) 		 tvName.setText(o.Name);
            if (tvCode != null) 		 tvCode.setText(o.Code);
            if (tvQuantity != null)      tvQuantity.setText(o.Quantity.toString());
            if (tvUnit != null)          tvUnit.setText(o.Unit);
            if (tvUnit_Price != null)    tvUnit_Price.setText(dx_tools.getFormatedPriceStr(o.Unit_Price));
            if (tvLine_Total != null)    tvLine_Total.setText(dx_tools.getFormatedAmountStr(o.Line_Total));


            // Boolean.valueOf on the text of dx_tools.IsNull(o.Unpaid, false) is true only for
            // "true" in any case. That gives grey numbers; otherwise quantity is blue, unit dark
            // grey, and the prices green.
            if (Boolean.valueOf(dx_tools.IsNull(o.Unpaid, false).toString())) {
                tvQuantity.setTextColor(context.getResources().getColor(R.color.grey_0500));
                tvUnit.setTextColor(context.getResources().getColor(R.color.grey_0500));
                tvUnit_Price.setTextColor(context.getResources().getColor(R.color.grey_0500));
                tvLine_Total.setTextColor(context.getResources().getColor(R.color.grey_0500));
            } else {
                tvQuantity.setTextColor(context.getResources().getColor(R.color.blue_0500));
                tvUnit.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                tvUnit_Price.setTextColor(context.getResources().getColor(R.color.green_0300));
                tvLine_Total.setTextColor(context.getResources().getColor(R.color.green_0300));
            }

            final LinearLayout ll_Discount = (LinearLayout) v.findViewById(R.id.ll_DiscountPercent_OperItem);
            // The strip shows whenever the two prices are not equal by equals, whether the price
            // went down or up. Equal prices hide it in the else branch.
            if (!o.Unit_Price.equals(o.Unit_Price_Before_Discount)) {
                ll_Discount.setVisibility(View.VISIBLE);
                TextView txt_Discount = (TextView) v.findViewById(R.id.txt_DiscountPercent_OperItem);
                ImageView Image_Discount = (ImageView)  v.findViewById(R.id.Image_DiscountPercent_OperItem);

                // The text comes from GetDiscount() formatted as a price, with " %" appended,
                // while the icon and colour below depend on the sign of the DiscountPercent field.
                txt_Discount.setText(String.valueOf(dx_tools.getFormatedPriceStr(o.GetDiscount())) +" %");

                // A negative DiscountPercent gets the discount_up icon and colour, a positive one
                // gets discount_down. Zero, reached only when the prices still differ, gets an
                // empty drawable and white text.
                if(o.DiscountPercent<0)
                {
                    Image_Discount.setImageDrawable(getContext().getResources().getDrawable(R.drawable.discount_up));
                    txt_Discount.setTextColor(getContext().getResources().getColor(R.color.discount_up));
                }else if(o.DiscountPercent>0)
                {
                    Image_Discount.setImageDrawable(getContext().getResources().getDrawable(R.drawable.discount_down));
                    txt_Discount.setTextColor(getContext().getResources().getColor(R.color.discount_down));
                }else
                {
                    Image_Discount.setImageDrawable(getContext().getResources().getDrawable(R.drawable.empty));
                    txt_Discount.setTextColor(getContext().getResources().getColor(R.color.white_1000));
                }

            } else {
                // Hiding the strip matters for recycled rows that showed a discount for a previous
                // item.
                ll_Discount.setVisibility(View.GONE);
            }
        }

        return v;
    }

}
