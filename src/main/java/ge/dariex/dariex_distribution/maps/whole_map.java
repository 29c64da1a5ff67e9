// A plain stand-in for the map screen (a map renderer can't run here): it places the customers' addresses that have
// coordinates by their longitude and latitude on a blank field, each a dot with its name and address.
package ge.dariex.dariex_distribution.maps;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.ArrayList;
import java.util.List;

public class whole_map extends Activity {

	/** One marker: a customer's address and where it is. */
	public static class Marker {
		public final String Name, Address;
		public final double latitude, longitude;

		Marker(String Name, String Address, double latitude, double longitude) {
			this.Name = Name;
			this.Address = Address;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	public final List<Marker> markers = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.customer_addresses_map);

		SQLite_Tools db = new SQLite_Tools(this);
		db.open();
		Cursor c = db.db().rawQuery(getResources().getString(R.string.sql_whole_map), null);
		while (c.moveToNext()) {
			try {
				markers.add(new Marker(c.getString(dx_tools.getColumnIndex(c, "Name")), c.getString(dx_tools.getColumnIndex(c, "Actual Address")),
						Double.parseDouble(c.getString(dx_tools.getColumnIndex(c, "latitude"))),
						Double.parseDouble(c.getString(dx_tools.getColumnIndex(c, "longitude")))));
			} catch (NumberFormatException e) {
				// coordinates that aren't numbers can't be placed
			}
		}
		c.close();
		db.close();

		setContentView(new MapView(this));
	}

	/** The field: north up, the markers' extent filling it. */
	class MapView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MapView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(232, 240, 226));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
			for (Marker m : markers) {
				minLat = Math.min(minLat, m.latitude);
				maxLat = Math.max(maxLat, m.latitude);
				minLon = Math.min(minLon, m.longitude);
				maxLon = Math.max(maxLon, m.longitude);
			}
			float margin = 40f;
			paint.setTextSize(14f * getResources().getDisplayMetrics().density);
			for (Marker m : markers) {
				float x = margin + (float) ((m.longitude - minLon) / Math.max(1e-6, maxLon - minLon)) * (getWidth() - 4 * margin);
				float y = margin + (float) ((maxLat - m.latitude) / Math.max(1e-6, maxLat - minLat)) * (getHeight() - 3 * margin);
				paint.setColor(Color.RED);
				canvas.drawCircle(x, y, 8f, paint);
				paint.setColor(Color.BLACK);
				canvas.drawText(m.Name + ": " + m.Address, x + 12, y + 5, paint);
			}
		}
	}
}
