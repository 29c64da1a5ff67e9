/*
 * Binds rows of an item's operations list. After the base column mapping, it formats the "amount"
 * and "quantity" columns with getFormatedAmountStr. It then sets a row icon from the "operation"
 * code. Views come from inflating the constructor's layout without a parent.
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

public class AN_ItemCard_Operations_Adapter extends SimpleCursorAdapter {
	private int _layout;
	private final LayoutInflater inflater;

	public AN_ItemCard_Operations_Adapter(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this._layout = layout;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Inflates a fresh unattached view; the base adapter then hands it to bindView.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return (inflater.inflate(_layout, null));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		TextView tvTotalAmount = (TextView) view
				.findViewById(R.id.txtAmount_a_item_card_operations_Item);
		// The primitive from getDouble is boxed before IsNull, and the result is cast back to
		// Double for formatting.
		Double d = (Double) dx_tools.IsNull(cursor.getDouble(dx_tools
				.getColumnIndex(cursor, "amount")), Integer.valueOf(0));
		tvTotalAmount.setText(dx_tools.getFormatedAmountStr(d));

		TextView tvQuantity = (TextView) view
				.findViewById(R.id.txtQuantity_a_item_card_operations_Item);
		// Quantity uses the same amount formatter, so it displays with the same number formatting
		// as the amount.
		Double d2 = (Double) dx_tools.IsNull(cursor.getDouble(dx_tools
				.getColumnIndex(cursor, "quantity")), Integer.valueOf(0));
		tvQuantity.setText(dx_tools.getFormatedAmountStr(d2));

		// A null operation falls back to "0", which matches no branch below.
		String operation = (String) dx_tools.IsNull(cursor.getString(dx_tools
				.getColumnIndex(cursor, "operation")), "0");
		ImageView _image = (ImageView) view
				.findViewById(R.id.Image_a_item_card_operations_Item);
		// Only codes 2, 19 and 9 change the icon; there is no caption here, and any other code
		// leaves the image as it was.
		if (operation.equals("2")) {
			_image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_dx_menu_sales));
		}
		if (operation.equals("19")) {
			_image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_dx_menu_order));
		}
		if (operation.equals("9")) {
			_image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_dx_menu_sales_return));
		}
	}
}
