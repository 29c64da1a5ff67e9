/*
 * Fills each row of an inventory item list from an Oper_ItemObj. A row shows the name, code,
 * quantity, unit, price and line total, a checked box, and a colour-coded difference between
 * quantity and calculated balance. The number fields are greyed when the item is flagged unpaid. A
 * marker icon is shown when the item's id appears in the _data_not_existed table, which the caller
 * assigns before the list is drawn.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import dk.raldetor.types.DataTable;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.ArrayList;

public class O_Inventory_Adapter extends ArrayAdapter<Oper_ItemObj> {
    private Context context;
    private ArrayList<Oper_ItemObj> items;

    /**
     * Set by the caller, and may stay null, in which case no row gets the marker. For each row,
     * column index 3 of the table is read as text and compared with the item's _id_Items.
     */
    public DataTable _data_not_existed;

    public O_Inventory_Adapter(Context context, int textViewResourceId,  ArrayList<Oper_ItemObj> objects) {
        super(context, R.layout.o_inventory_p2_items, objects);
        this.context 		 = context;
        this.items 		 = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. A reused row still carries the
        // text, colours and icon visibility of the item it showed before, so every branch below
        // sets them again.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.t_oper_item_inventory, null);
        }

        Oper_ItemObj o = items.get(position);
        if (o != null) {
            TextView tvName = (TextView) v.findViewById(R.id.tvName_OperItem);
            TextView tvCode = (TextView) v.findViewById(R.id.tvCode_OperItem);
            TextView tvQuantity = (TextView) v.findViewById(R.id.tvQuantity_OperItem);
            TextView tvUnit = (TextView) v.findViewById(R.id.tvUnit_OperItem);
            TextView tvUnit_Price = (TextView) v.findViewById(R.id.tvUnit_Price_OperItem);
            TextView tvLine_Total = (TextView) v.findViewById(R.id.tvLine_Total_OperItem);
            CheckBox tvChecked = (CheckBox) v.findViewById(R.id.tvChecked_OperItem);
            TextView txtDifference = (TextView) v.findViewById(R.id.txtDifference_OperItem);

            if (tvName != null) 		 tvName.setText(o.Name);
            if (tvCode != null) 		 tvCode.setText(o.Code);
            if (tvQuantity != null)      tvQuantity.setText(o.Quantity.toString());
            if (tvUnit != null)          tvUnit.setText(o.Unit);
            if (tvUnit_Price != null)    tvUnit_Price.setText(dx_tools.getFormatedPriceStr(o.Unit_Price));
            if (tvLine_Total != null)    tvLine_Total.setText(dx_tools.getFormatedAmountStr(o.Line_Total));
            if (tvChecked != null)       tvChecked.setChecked(o.checked);

            // For example, Quantity 10 and Calculated_balance 7 give 3, shown green; 5 and 8 give
            // -3, shown red; equal values give 0, shown white.
            double Differenc = o.Quantity - o.Calculated_balance;// ჯამური ოდენობა - დარჩენილი ნაშთი = სხვაობა
            if (Differenc > 0) {
                txtDifference.setTextColor(Color.GREEN);
            } else if (Differenc < 0) {
                txtDifference.setTextColor(Color.RED);
            } else
            {
                txtDifference.setTextColor(Color.WHITE);
            }
            txtDifference.setText(dx_tools.getFormatedAmountStr(Differenc));


            // The value from dx_tools.IsNull, with false as the fallback argument, is turned into
            // text and parsed by Boolean.valueOf. Only text equal to "true", ignoring case, takes
            // the grey branch; anything else gets the normal colours.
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

            ImageView img_not_exists_OperItem = (ImageView) v.findViewById(R.id.img_not_exists_OperItem);
            // Hidden first, because a recycled row may still show the marker from another item. It
            // is made visible again only on a match.
            img_not_exists_OperItem.setVisibility(View.GONE);

            if(_data_not_existed != null) {
                // Stops at the first matching row, so an id repeated in the table still just shows
                // the icon once. An empty table leaves it hidden.
                for (int i = 0, rowSize = _data_not_existed.DataRows.length; i < rowSize; i++) {
                    String _id = _data_not_existed.DataRows[i].getFields()[3].getFieldData();
                    if (String.valueOf(o._id_Items).equals(_id)) {
                        img_not_exists_OperItem.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }

        return v;
    }
}
