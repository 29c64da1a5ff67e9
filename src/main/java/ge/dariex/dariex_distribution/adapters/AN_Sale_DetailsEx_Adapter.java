/*
 * SimpleCursorAdapter binds every from column to its to view. bindView then overwrites the
 * amount-type columns with dx_tools.getFormatedAmountStr text. The three subclasses only pass
 * their constructor arguments through.
 */
package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.Arrays;
import java.util.List;

/**
 * Rows of an analysis list (per item or per customer). The columns are bound as given; the
 * amount and quantity columns are shown through the amount formatter.
 */
public class AN_Sale_DetailsEx_Adapter extends SimpleCursorAdapter {
	/**
	 * A from entry is formatted only when it matches one of these names exactly, with the space
	 * and the underscore spellings both listed.
	 */
	private static final List<String> AMOUNT_COLUMNS = Arrays.asList("Total price", "Quantity", "Total_price", "Amount");
	private int _layout;
	private final LayoutInflater inflater;
	private final String[] _from;
	private final int[] _to;

	public AN_Sale_DetailsEx_Adapter(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this._layout = layout;
		this._from = from;
		this._to = to;
		inflater = LayoutInflater.from(context);
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The item layout is inflated without a parent, so the root's own layout_ attributes are
		// not applied.
		return (inflater.inflate(_layout, null));
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// super binds all columns first; the loop below then replaces only the text of the amount
		// columns, so this order must stay.
		super.bindView(view, context, cursor);
		for (int i = 0; i < _from.length; i++) {
			if (AMOUNT_COLUMNS.contains(_from[i])) {
				Double d = (Double) dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, _from[i])), Integer.valueOf(0));
				((TextView) view.findViewById(_to[i])).setText(dx_tools.getFormatedAmountStr(d));
			}
		}
	}
}
