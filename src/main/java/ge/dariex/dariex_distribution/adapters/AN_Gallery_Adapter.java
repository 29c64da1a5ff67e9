/*
 * Binds each cursor row of a photo list to an inflated item view. The base SimpleCursorAdapter
 * first fills the from/to column mapping. Then bindView adds the comment text and decodes the
 * stored image blob. It shows the image's byte size after re-encoding it, and picks an icon and
 * caption from the row's "operation" code. newView inflates a fresh view, and bindView fills it.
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class AN_Gallery_Adapter extends SimpleCursorAdapter {

	/**
	 * Layout resource id kept from the constructor so newView can inflate it.
	 */
	private int _layout;
	private final LayoutInflater inflater;

	public AN_Gallery_Adapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		_layout = layout;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Inflates with a null root, so the new view is not attached and parent-based layout params
	 * are not resolved here.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return (inflater.inflate(_layout, null));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Runs the standard from/to mapping first; the lookups below then set the extra fields.
		super.bindView(view, context, cursor);
		TextView tvComment = (TextView) view
				.findViewById(R.id.tvComment_PhotoItem);
		// The comment view is optional: layouts without tvComment_PhotoItem skip this step.
		if (tvComment != null)
			tvComment.setText(cursor.getString(dx_tools.getColumnIndex(cursor,
					"Comment")));

		TextView txtSize = (TextView) view
				.findViewById(R.id.txtSize_PhotoItem);
		// Image decoding and the size label only run when the layout has the size view; the
		// ImageView inside this block is then looked up and used without a null check.
		if (txtSize != null) {
			Bitmap theImage = null;
			byte[] photo = cursor.getBlob(dx_tools.getColumnIndex(cursor,
					"image"));
			ByteArrayInputStream imageStream = new ByteArrayInputStream(photo);
			// Decodes the whole blob at full resolution; no sampling options are passed.
			theImage = BitmapFactory.decodeByteArray(photo, 0, photo.length);

			ImageView Image_ItemsItem = (ImageView) view
					.findViewById(R.id.Image_ItemsItem);
			Image_ItemsItem.setImageBitmap(theImage);

			// size shown is that of the image re-encoded as PNG
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 is ignored; the byte count reflects the
			// PNG encoding, not the stored blob's length.
			theImage.compress(Bitmap.CompressFormat.PNG, 0, stream);
			byte[] byteArray = stream.toByteArray();
			txtSize.setText(dx_tools.humanReadableByteCount(byteArray.length,
					true));
		}

		TextView tvOperation_name = (TextView) view
				.findViewById(R.id.tvOperation_name);
		// The "0" fallback matches none of the codes tested below, so such rows keep whatever icon
		// and caption the view already shows.
		String operation = (String) dx_tools.IsNull(cursor.getString(dx_tools
				.getColumnIndex(cursor, "operation")), "0");
		ImageView _image = (ImageView) view
				.findViewById(R.id.Image_operations_Item);
		// Independent checks for codes 2, 19, 9, 6, 7 and 11; each sets both icon and caption, and
		// at most one can match a given string.
		if (operation.equals("2")) {
			_image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_dx_menu_sales));
			tvOperation_name.setText(context.getResources().getString(
					R.string.sale));
		}
		if (operation.equals("19")) {
			_image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_dx_menu_order));
			tvOperation_name.setText(context.getResources().getString(
					R.string.order));
		}
		if (operation.equals("9")) {
			_image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_dx_menu_sales_return));
			tvOperation_name.setText(context.getResources().getString(
					R.string.return_sold));
		}
		if (operation.equals("6")) {
			_image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_dx_menu_cash_in));
			tvOperation_name.setText(context.getResources().getString(
					R.string.cash_in));
		}

		if (operation.equals("7")) {
			_image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_dx_menu_cash_out));
			tvOperation_name.setText(context.getResources().getString(
					R.string.cash_out));
		}
		// Code 11 pairs the data-formats icon with the inventory caption.
		if (operation.equals("11")) {
			_image.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_dx_menu_data_formats));
			tvOperation_name.setText(context.getResources().getString(
					R.string.inventory));
		}

	}
}
