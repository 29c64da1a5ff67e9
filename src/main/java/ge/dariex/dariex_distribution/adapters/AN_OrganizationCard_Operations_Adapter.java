/*
 * Binds one row of an organization's operation list from a cursor. SimpleCursorAdapter first
 * copies the mapped columns into the row, then bindView formats Total_price as an amount and picks
 * an icon from the operation code. newView inflates the layout id kept from the constructor. The
 * framework calls bindView on both new and recycled rows, so each view touched here is reset on
 * every bind.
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

public class AN_OrganizationCard_Operations_Adapter extends SimpleCursorAdapter {
    private final LayoutInflater inflater;
    private int _layout;

    public AN_OrganizationCard_Operations_Adapter(Context context, int layout, Cursor c, String[] from, int[] to) {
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
        // The base call must come first so the amount text and icon set below replace any value
        // the from/to mapping put into the same views.
        super.bindView(view, context, cursor);

        TextView tvTotalAmount = (TextView) view.findViewById(R.id.txtAmount_a_Organization_card_operations_Item);
        Double d=(Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor,"Total_price")), 0);
        tvTotalAmount.setText(dx_tools.getFormatedAmountStr(d));

        // The fallback "0" matches none of the codes below, so such a row is left with no icon.
        String operation = (String) dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor,"operation")), "0");
        ImageView _image =(ImageView) view.findViewById(R.id.Image_a_Organization_card_operations_Item);
        // Clearing first matters because rows are recycled: without it, a row whose code matches
        // none of the checks would keep the previous row's icon.
        _image.setImageDrawable(null);

        // The code is compared as a string, so a row matches at most one of these checks. For
        // example, "19" selects the order icon and "6" the cash-in icon.
        if (operation.equals("2"))
        {
            _image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dx_menu_sales));
        }
        if (operation.equals("19"))
        {
            _image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dx_menu_order));
        }
        if (operation.equals("9"))
        {
            _image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dx_menu_sales_return));
        }
        if (operation.equals("6"))
        {
            _image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dx_menu_cash_in));
        }
        if (operation.equals("7"))
        {
            _image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dx_menu_cash_out));
        }
    }

}
