package ge.dariex.dariex_distribution.adapters;

import android.content.Context;
import android.database.Cursor;

/**
 * Rows of the sales analysis per customer, bound and formatted as in AN_Sale_DetailsEx_Adapter.
 */
public class AN_Sale_ByOrganizations_Adapter extends AN_Sale_DetailsEx_Adapter {

	public AN_Sale_ByOrganizations_Adapter(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
}
