/*
 * Binds item rows on an organization card with the same fields, color rules and picture lookup as
 * AN_ItemTurns_Adapter. It shows sale, sold-return and sale-quote amounts and quantities, the
 * unit, and the balance from "Quantity". Zero figures get the _0900 color and others the _0500
 * color: green for amounts, blue for quantities. Colors are resolved once in the constructor. Each
 * bindView opens a database helper, loads at most one picture for the row's _id_DX from Images,
 * toggles the frame, and closes everything before returning.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.ByteArrayInputStream;

public class AN_OrganizationCard_Items_Adapter extends SimpleCursorAdapter {
	private int _layout;
	private final LayoutInflater inflater;
	/**
	 * Resolved once in the constructor and read on every bind, so the per-row code avoids repeated
	 * resource lookups.
	 */
	int green_0900;
	int green_0500;
	int blue_0900;
	int blue_0500;

	/**
	 * A new helper is created and closed inside each bindView; the field holds only the most
	 * recent one.
	 */
	SQLite_Tools _SQLite_Tools;

	public AN_OrganizationCard_Items_Adapter(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this._layout = layout;
		inflater = LayoutInflater.from(context);
		green_0900 = context.getResources().getColor(R.color.green_0900);
		green_0500 = context.getResources().getColor(R.color.green_0500);

		blue_0900 = context.getResources().getColor(R.color.blue_0900);
		blue_0500 = context.getResources().getColor(R.color.blue_0500);
	}

	/**
	 * Inflates a fresh unattached view for the base adapter to pass into bindView.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return (inflater.inflate(_layout, null));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The standard from/to mapping runs before the custom fields, which are all found by id in
		// the same view.
		super.bindView(view, context, cursor);
		Cursor c = cursor;
		TextView txtSale_amount = (TextView) view
				.findViewById(R.id.txtSale_Amount_item_card);
		TextView txtReturnSold_amount = (TextView) view
				.findViewById(R.id.txtReturnSold_Amount_item_card);
		TextView txtSaleQuote_amount = (TextView) view
				.findViewById(R.id.txtsalequote_Amount_item_card);
		TextView txtSale_quantity = (TextView) view
				.findViewById(R.id.txtSale_Quantity_item_card);
		TextView txtReturnSold_quantity = (TextView) view
				.findViewById(R.id.txtReturnSold_Quantity_item_card);
		TextView txtSaleQuote_quantity = (TextView) view
				.findViewById(R.id.txtsalequote_Quantity_item_card);
		TextView txtSale_unit = (TextView) view
				.findViewById(R.id.txtSale_Unit_item_card);
		TextView txtReturnSold_unit = (TextView) view
				.findViewById(R.id.txtReturnSold_Unit_item_card);
		TextView txtSaleQuote_unit = (TextView) view
				.findViewById(R.id.txtsalequote_Unit_item_card);
		TextView txtBalance = (TextView) view
				.findViewById(R.id.txtbalance_item_card);
		// The boxed Double is unboxed for the zero test: 0.0 selects green_0900, while any other
		// value, such as 3.0, selects green_0500.
		Double d = (Double) dx_tools.IsNull(c.getDouble(dx_tools
				.getColumnIndex(c, "Sale_amount")), Integer.valueOf(0));
		txtSale_amount.setText(dx_tools.getFormatedAmountStr(d));
		if (d == 0)
			txtSale_amount.setTextColor(green_0900);
		else
			txtSale_amount.setTextColor(green_0500);
		Double d1 = (Double) dx_tools.IsNull(c.getDouble(dx_tools
				.getColumnIndex(c, "Sale_quantity")), Integer.valueOf(0));
		txtSale_quantity.setText(dx_tools.getFormatedAmountStr(d1));
		if (d1 == 0)
			txtSale_quantity.setTextColor(blue_0900);
		else
			txtSale_quantity.setTextColor(blue_0500);
		Double d2 = (Double) dx_tools.IsNull(c.getDouble(dx_tools
				.getColumnIndex(c, "ReturnSold_amount")), Integer.valueOf(0));
		// All three unit labels read the same "Unit" column; their placement among the amount
		// steps does not affect them.
		txtSale_unit.setText(c.getString(dx_tools.getColumnIndex(c, "Unit")));
		txtReturnSold_amount.setText(dx_tools.getFormatedAmountStr(d2));
		if (d2 == 0)
			txtReturnSold_amount.setTextColor(green_0900);
		else
			txtReturnSold_amount.setTextColor(green_0500);
		Double d3 = (Double) dx_tools.IsNull(c.getDouble(dx_tools
				.getColumnIndex(c, "ReturnSold_quantity")), Integer.valueOf(0));
		txtReturnSold_quantity.setText(dx_tools.getFormatedAmountStr(d3));
		if (d3 == 0)
			txtReturnSold_quantity.setTextColor(blue_0900);
		else
			txtReturnSold_quantity.setTextColor(blue_0500);
		Double d4 = (Double) dx_tools.IsNull(c.getDouble(dx_tools
				.getColumnIndex(c, "SaleQuote_amount")), Integer.valueOf(0));
		txtReturnSold_unit.setText(c.getString(dx_tools.getColumnIndex(c,
				"Unit")));
		txtSaleQuote_amount.setText(dx_tools.getFormatedAmountStr(d4));
		if (d4 == 0)
			txtSaleQuote_amount.setTextColor(green_0900);
		else
			txtSaleQuote_amount.setTextColor(green_0500);
		Double d5 = (Double) dx_tools.IsNull(c.getDouble(dx_tools
				.getColumnIndex(c, "SaleQuote_quantity")), Integer.valueOf(0));
		txtSaleQuote_quantity.setText(dx_tools.getFormatedAmountStr(d5));
		if (d5 == 0)
			txtSaleQuote_quantity.setTextColor(blue_0900);
		else
			txtSaleQuote_quantity.setTextColor(blue_0500);
		txtSaleQuote_unit.setText(c.getString(dx_tools.getColumnIndex(c,
				"Unit")));
		// The balance uses the "Quantity" column, separate from the per-operation quantities, with
		// the blue color pair.
		Double d6 = (Double) dx_tools.IsNull(c.getDouble(dx_tools
				.getColumnIndex(c, "Quantity")), Integer.valueOf(0));
		txtBalance.setText(dx_tools.getFormatedAmountStr(d6));
		if (d6 == 0)
			txtBalance.setTextColor(blue_0900);
		else
			txtBalance.setTextColor(blue_0500);
		// This key is matched against [Record ID] of Images rows whose [Table name] is 'Items'.
		long id = c.getLong(dx_tools.getColumnIndex(c, "_id_DX"));
		ImageView _Image = (ImageView) view
				.findViewById(R.id.Image_image_item_turns);
		RelativeLayout rl_image_item_turns = (RelativeLayout) view
				.findViewById(R.id.rl_image_item_turns);
		// item picture; its frame is hidden when the item has none
		_SQLite_Tools = new SQLite_Tools(context);
		_SQLite_Tools.open();
		// Formatting the long into the SQL lets only digits in; for example, id 7 gives "...
		// [Record ID] = 7 LIMIT 1".
		String SQLCommand = String
				.format("SELECT [image] FROM [Images] WHERE [Table name] = 'Items' AND [Record ID]  = %1$s LIMIT 1 ",
						id);
		Cursor ci = _SQLite_Tools.db().rawQuery(SQLCommand, null);
		if (ci != null) {
			// A found picture makes the frame visible; an empty result sets it GONE so a reused
			// view hides any earlier item's frame.
			if (ci.getCount() != 0) {
				rl_image_item_turns.setVisibility(View.VISIBLE);
				// With LIMIT 1 this loop runs at most once, reading the blob from column 0.
				while (ci.moveToNext()) {
					Bitmap theImage = null;
					byte[] photo = ci.getBlob(0);
					ByteArrayInputStream imageStream = new ByteArrayInputStream(
							photo);
					theImage = BitmapFactory.decodeByteArray(photo, 0, photo.length);
					_Image.setImageBitmap(theImage);
				}
			} else {
				rl_image_item_turns.setVisibility(View.GONE);
			}
		}
		// The cursor closes before the helper; both close on every bind, so no database handle
		// outlives this call.
		ci.close();
		_SQLite_Tools.close();
	}
}
