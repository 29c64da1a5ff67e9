/*
 * Fills each row of a returned-sold item list from an Oper_ItemObj. It shows the name, code,
 * quantity, unit, formatted unit price and formatted line total, and greys the numeric fields when
 * the item is flagged unpaid. It has no discount strip, unlike the order and sale lists that share
 * the same row layout.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.ArrayList;

public class O_Return_Sold_Adapter extends ArrayAdapter<Oper_ItemObj> {
    private Context context;
    private ArrayList<Oper_ItemObj> items;

    public O_Return_Sold_Adapter(Context context, int textViewResourceId,  ArrayList<Oper_ItemObj> objects) {
        super(context, R.layout.o_return_sold_p2_items, objects);
        this.context 		 = context;
        this.items 		 = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a missing convertView causes inflation. A recycled row is rewritten in place, which
        // is why both colour branches set all four fields.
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
            // Price and total go through different dx_tools formatters, getFormatedPriceStr and
            // getFormatedAmountStr, so the two columns may show different precision.
            if (tvUnit_Price != null)    tvUnit_Price.setText(dx_tools.getFormatedPriceStr(o.Unit_Price));
            if (tvLine_Total != null)    tvLine_Total.setText(dx_tools.getFormatedAmountStr(o.Line_Total));


            // Unpaid is resolved through dx_tools.IsNull with false as the fallback, and its text
            // is parsed by Boolean.valueOf. Only "true", ignoring case, greys the numbers; the
            // else branch restores blue, dark grey and green.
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
        }

        return v;
    }

}
