/*
 * Fills each row of a sale's item list from an Oper_ItemObj, using the same row layout as the
 * order list. A row shows the item text and numbers with unpaid items greyed. A discount strip is
 * shown only when the unit price no longer equals the price before discount, with the percentage
 * text, an up or down icon and a colour chosen by the sign of DiscountPercent.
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

public class O_Sale_Adapter extends ArrayAdapter<Oper_ItemObj> {
    private Context context;
    private ArrayList<Oper_ItemObj> items;

    public O_Sale_Adapter(Context context, int textViewResourceId,  ArrayList<Oper_ItemObj> objects) {
        super(context, R.layout.o_sale_p2_items, objects);
        this.context 		 = context;
        this.items 		 = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflation happens only for a fresh row. Reused rows keep whatever the last item set, so
        // every visual property below is assigned on each call.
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


            // Boolean.valueOf turns the text of the IsNull result into a flag that is true only
            // for "true", ignoring case. True greys quantity, unit, price and total; false gives
            // blue quantity, dark grey unit and green amounts.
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

            LinearLayout ll_Discount = (LinearLayout) v.findViewById(R.id.ll_DiscountPercent_OperItem);
            // Any inequality, lower or higher, shows the strip. Equal prices go to the else branch
            // and hide it so a recycled row does not keep another item's discount.
            if (!o.Unit_Price.equals(o.Unit_Price_Before_Discount)  ) {
                ll_Discount.setVisibility(View.VISIBLE);
                TextView txt_Discount = (TextView) v.findViewById(R.id.txt_DiscountPercent_OperItem);
                ImageView Image_Discount = (ImageView) v.findViewById(R.id.Image_DiscountPercent_OperItem);

                // The percentage shown is GetDiscount() run through the price formatter with " %"
                // added. The sign test below reads DiscountPercent directly.
                txt_Discount.setText(String.valueOf(dx_tools.getFormatedPriceStr(o.GetDiscount())) +" %");

                // A negative percent gets the discount_up drawable and colour, and a positive one
                // gets discount_down. Exactly zero, while the prices differ, gets an empty
                // drawable and white text.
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
                ll_Discount.setVisibility(View.GONE);
            }
        }

        return v;
    }

}
