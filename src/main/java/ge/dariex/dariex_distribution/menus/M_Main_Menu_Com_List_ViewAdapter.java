/*
 * Draws each menu row from the row layout and view IDs held in the M_Menu_Globals singleton, not
 * from the layoutID given to the constructor, which reaches only ArrayAdapter. getView reuses
 * recycled rows through a ViewHolder kept in the view tag and gives the journals row its own title
 * style. For journal rows it runs a COUNT query against the local SQLite database on every bind,
 * shows the result, and sets the matching totals flag in the singleton. Rows without a count are
 * drawn with the count view hidden.
 */
package ge.dariex.dariex_distribution.menus;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.List;

public class M_Main_Menu_Com_List_ViewAdapter  extends ArrayAdapter<M_Main_Menu_Com_List_Item> {

	Context context;

	public M_Main_Menu_Com_List_ViewAdapter(Context context, List<M_Main_Menu_Com_List_Item> items, int layoutID) {
		super(context, layoutID, items);
		this.context = context;
	}

	/**
	 * Caches the child views of an inflated row in its tag, so findViewById runs once per inflated
	 * row rather than on every bind.
	 */
	private class ViewHolder {
		TextView tvTitle;
		TextView tvTitleDescription;
		TextView tvCount;
		ImageView ivImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		M_Main_Menu_Com_List_Item rowItem = getItem(position);

		M_Menu_Globals g = M_Menu_Globals.getInstance();
		// Read on every call, so the activity must store these IDs in the singleton before the
		// list is drawn; a holder built with one set of IDs is reused for recycled rows.
		int layoutID = g.getCurrentMenuListItemLayoutID();
		int titleID = g.getCurrentMenuListItemLayoutTitleID();
		int titleDescritionID = g.getCurrentMenuListItemLayouttitleDescritionID();
		int imageID = g.getCurrentMenuListItemLayoutImageID();
		int CountID = g.getcurrentMenuListItemLayoutCountID();

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;

		// A null convertView means a new row is inflated; otherwise the holder saved in the tag is
		// reused.
		if (convertView == null) {
			convertView = mInflater.inflate(layoutID, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(titleID);
			holder.tvTitleDescription = (TextView) convertView.findViewById(titleDescritionID);
			holder.ivImage = (ImageView) convertView.findViewById(imageID);
			holder.tvCount = (TextView) convertView.findViewById(CountID);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ivImage.setImageResource(rowItem.getImageID());

		//More Item row
		if(rowItem.getTitleID() == R.string.journals_more) {
			holder.tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
		} else {
			holder.tvTitle.setTextColor(Color.parseColor("#00BDCE"));
			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		}

		// Show record counts on journal rows
		if(rowItem.getTitleID() == R.string.orders_journal || rowItem.getTitleID() == R.string.sales_journal
				|| rowItem.getTitleID() == R.string.sales_returns_journal
				|| rowItem.getTitleID() == R.string.cash_ins_journal || rowItem.getTitleID() == R.string.cash_outs_journal
				|| rowItem.getTitleID() == R.string.inventory_journal) {

			// A new counter is made on each bind of a journal row, and each count opens and closes
			// the database, so scrolling and invalidateViews re-query every time.
			M_Main_Menu_Com_List_ViewAdapter.TableCounter tableCounter = new M_Main_Menu_Com_List_ViewAdapter.TableCounter(context);
			// A recycled row may have had its count hidden by the else branch below, so it is made
			// visible again.
			if (holder.tvCount.getVisibility()!= View.VISIBLE){
				holder.tvCount.setVisibility(View.VISIBLE);
			}

			if(rowItem.getTitleID() == R.string.orders_journal) {
				holder.tvCount.setText(tableCounter.calc_orders_count());
				g.totals_calculated_orders_journal = true;
			}
			if(rowItem.getTitleID() == R.string.sales_journal){
				holder.tvCount.setText(tableCounter.calc_sales_count());
				g.totals_calculated_sales_journal = true;
			}
			if(rowItem.getTitleID() == R.string.sales_returns_journal){
				holder.tvCount.setText(tableCounter.calc_return_sold_count());
				g.totals_calculated_sales_returns_journal = true;
			}
			if(rowItem.getTitleID() == R.string.cash_ins_journal) {
				holder.tvCount.setText(tableCounter.calc_cash_in_count());
				g.totals_calculated_cash_ins_journal = true;
			}
			if(rowItem.getTitleID() == R.string.cash_outs_journal){
				holder.tvCount.setText(tableCounter.calc_cash_out_count());
				g.totals_calculated_cash_outs_journal = true;
			}
			if(rowItem.getTitleID() == R.string.inventory_journal){
				holder.tvCount.setText(tableCounter.calc_inventory_count());
				g.totals_calculated_inventory_journal = true;
			}
		} else if (holder.tvCount != null) {
			holder.tvCount.setVisibility(View.GONE);
		}

		// setText with an int resolves a string resource; rows whose description is null_value
		// show that resource's text.
		holder.tvTitle.setText(rowItem.getTitleID());
		holder.tvTitleDescription.setText(rowItem.getTitleDescriptionID());

		return convertView;
	}

	/**
	 * Counts rows in the local SQLite tables for the journal menu entries and returns them as
	 * text.
	 */
	private class TableCounter {
		Context context;

		public TableCounter(Context context) {
			this.context = context;
		}

		/**
		 * Returns "0" when anything in the query throws, such as a missing table or a database
		 * that cannot be opened; otherwise the first column of the first row, formatted as decimal
		 * text, so a count of 42 becomes "42".
		 */
		private String calc(String SQLCommand) {

			String s = "0";
			try {
				SQLite_Tools db = new SQLite_Tools(context);
				db.open();

				Cursor mCount = db.db().rawQuery(SQLCommand, null);
				mCount.moveToFirst();
				long count = (Long) dx_tools.IsNull(mCount.getLong(0), 0);

				mCount.close();
				db.close();
				s = String.format("%1$s", count);
			}catch (Exception e){}
			return s;
		}
		public String calc_orders_count(){ return calc("SELECT COUNT(*) FROM [Sale Quote]");}
		public String calc_sales_count() {return calc("SELECT COUNT(*) FROM [Sale]");}
		public String calc_return_sold_count() {return calc("SELECT COUNT(*) FROM [Return sold]");}
		/**
		 * Cash ins and cash outs share the Payments table; the Operation column separates them, 6
		 * for the cash ins row and 7 for the cash outs row.
		 */
		public String calc_cash_in_count() {return calc("SELECT COUNT(*) FROM [Payments] WHERE Operation = 6");}
		public String calc_cash_out_count() {return calc("SELECT COUNT(*) FROM [Payments] WHERE Operation = 7");}
		public String calc_inventory_count(){return calc("SELECT COUNT(*) FROM [Inventory]");}
	}

}
