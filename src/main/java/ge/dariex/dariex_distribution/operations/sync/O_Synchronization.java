/*
 * Lets the user choose which data to export and import, and whether to connect over the LAN or the
 * internet, then starts a SynchronizationHelper task. onCreate reads the FIRST_SYNC intent extra
 * and loads the connection settings. It binds the views and, on a first sync, locks the export and
 * import choices. It then fills six "pending" labels by counting unsynchronized rows in the local
 * SQLite database and shows the stored item-balance sync date. Click handlers copy each parent
 * checkbox's state down to its children, and the filter fragment is shown only while
 * cbx_sync_import_operations is ticked.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.google.g_drive_QueryFiles;
import ge.dariex.dariex_distribution.settings.s_connection;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class O_Synchronization extends Activity {

	/**
	 * Both sections are hidden when FIRST_SYNC is true.
	 */
	LinearLayout ll_sync_export;
	LinearLayout ll_sync_import_operations;
	/**
	 * Parent of cbx_sync_all_operations, which in turn is the parent of the six per-operation
	 * boxes below it.
	 */
	CheckBox cbx_sync_export;
	CheckBox cbx_sync_all_operations;
	CheckBox cbx_sync_order;
	CheckBox cbx_sync_sale;
	CheckBox cbx_sync_return_sold;
	CheckBox cbx_sync_cash_in;
	CheckBox cbx_sync_cash_out;
	CheckBox cbx_sync_inventory;
	/**
	 * Parent of the six import checkboxes that follow.
	 */
	CheckBox cbx_sync_Import;
	CheckBox cbx_sync_items;
	CheckBox cbx_sync_itemPrices;
	CheckBox cbx_sync_itemBalances;
	CheckBox cbx_sync_Organizations;
	CheckBox cbx_sync_import_all_other_tables;
	CheckBox cbx_sync_import_operations;

	/**
	 * These reflect s_connection.LAN_Mode on open and write it back when sync starts.
	 */
	RadioButton rbn_sync_via_internet;
	RadioButton rbn_sync_via_LAN;

	/**
	 * Filter fragment whose visibility follows cbx_sync_import_operations; the field has the same
	 * name as its type.
	 */
	Fr_filter Fr_filter;

	TextView txt_lastItemBalancesSyncDate;
	/**
	 * Each label shows how many local rows of one operation type are not yet synchronized.
	 */
	TextView txt_sync_order_count;
	TextView txt_sync_sale_count;
	TextView txt_sync_return_sold_count;
	TextView txt_sync_cash_in_count;
	TextView txt_sync_cash_out_count;
	TextView txt_sync_inventory_count;

	/**
	 * Read from the "FIRST_SYNC" intent extra; it is false when the extra is absent.
	 */
	Boolean FIRST_SYNC;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o_synchronization);

		// The display stays on for as long as this window is showing, including while the sync
		// task runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// ჯერ კომპიუტერიდან არ გვაქვს მონაცემები გატანილი? იმისთვის, რომ
		// წამოვიღოთ დანარჩენი მონაცემები
		FIRST_SYNC = this.getIntent().getBooleanExtra("FIRST_SYNC", false);

		// web service parameters (WSDL)
		s_connection.Get();

		ll_sync_export = (LinearLayout) findViewById(R.id.ll_sync_export);
		ll_sync_import_operations = (LinearLayout) findViewById(R.id.ll_sync_import_operations);
		cbx_sync_export = (CheckBox) findViewById(R.id.cbx_sync_export);
		cbx_sync_all_operations = (CheckBox) findViewById(R.id.cbx_sync_all_operations);
		cbx_sync_order = (CheckBox) findViewById(R.id.cbx_sync_order);
		cbx_sync_sale = (CheckBox) findViewById(R.id.cbx_sync_sale);
		cbx_sync_return_sold = (CheckBox) findViewById(R.id.cbx_sync_return_sold);
		cbx_sync_cash_in = (CheckBox) findViewById(R.id.cbx_sync_cash_in);
		cbx_sync_cash_out = (CheckBox) findViewById(R.id.cbx_sync_cash_out);
		cbx_sync_inventory = (CheckBox) findViewById(R.id.cbx_sync_inventory);
		cbx_sync_Import = (CheckBox) findViewById(R.id.cbx_sync_Import);
		cbx_sync_items = (CheckBox) findViewById(R.id.cbx_Items);
		cbx_sync_itemPrices = (CheckBox) findViewById(R.id.cbx_ItemPrices);
		cbx_sync_itemBalances = (CheckBox) findViewById(R.id.cbx_ItemBalances);
		cbx_sync_Organizations = (CheckBox) findViewById(R.id.cbx_Organizations);
		cbx_sync_import_all_other_tables = (CheckBox) findViewById(R.id.cbx_sync_import_all_other_tables);
		cbx_sync_import_operations = (CheckBox) findViewById(R.id.cbx_sync_import_operations);

		rbn_sync_via_internet = (RadioButton) findViewById(R.id.rbn_sync_via_internet);
		rbn_sync_via_LAN = (RadioButton) findViewById(R.id.rbn_sync_via_LAN);

		// Relies on s_connection.Get() having run above, so LAN_Mode holds the saved value.
		if (s_connection.LAN_Mode) {
			rbn_sync_via_LAN.setChecked(true);
		} else {
			rbn_sync_via_internet.setChecked(true);
		}

		// The layout must contain this fragment, because the listeners below call methods on it
		// without a null check.
		Fr_filter = (Fr_filter) getFragmentManager().findFragmentById(R.id.txt_sync_filter);

		// timestamp for item balances receiving:
		txt_lastItemBalancesSyncDate = (TextView) findViewById(R.id.sync_lastItemBalancesSyncDate);

		txt_sync_order_count = (TextView) findViewById(R.id.txt_sync_order_count);
		txt_sync_sale_count = (TextView) findViewById(R.id.txt_sync_sale_count);
		txt_sync_return_sold_count = (TextView) findViewById(R.id.txt_sync_return_sold_count);
		txt_sync_cash_in_count = (TextView) findViewById(R.id.txt_sync_cash_in_count);
		txt_sync_cash_out_count = (TextView) findViewById(R.id.txt_sync_cash_out_count);
		txt_sync_inventory_count = (TextView) findViewById(R.id.txt_sync_inventory_count);

		cbx_sync_export.requestFocus();

		// On a first sync the import boxes are disabled, not unticked, so the user cannot change
		// whatever checked state the layout gives them.
		if (FIRST_SYNC) {
			ll_sync_export.setVisibility(View.GONE);
			ll_sync_import_operations.setVisibility(View.GONE);

			cbx_sync_Import.setEnabled(false);
			cbx_sync_items.setEnabled(false);
			cbx_sync_itemPrices.setEnabled(false);
			cbx_sync_itemBalances.setEnabled(false);
			cbx_sync_Organizations.setEnabled(false);
			cbx_sync_import_all_other_tables.setEnabled(false);
			cbx_sync_import_operations.setEnabled(false);
		}

		// Each count opens and closes its own database connection, and these calls must come after
		// the labels are bound.
		calc_orders_count();
		calc_sales_count();
		calc_return_sold_count();
		calc_cash_in_count();
		calc_cash_out_count();
		calc_inventory_count();

		getLastItemBalancesSyncDate();

		final Button btn_sync = (Button) findViewById(R.id.bSync_oSynchronization);

		// A long press shows the internet service address in a popup. Any error is ignored, and
		// returning false reports the event as not consumed.
		rbn_sync_via_internet.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				try {
					QuickAction quickAction;
					quickAction = new QuickAction(getApplicationContext(), 1);
					quickAction.addActionItem(new ActionItem(1, s_connection.webServiceURL));
					quickAction.show(rbn_sync_via_internet);
				} catch (Exception ex) {
				}

				return false;
			}
		});

		// Same as the internet button, but shows the LAN service address.
		rbn_sync_via_LAN.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				try {
					QuickAction quickAction;
					quickAction = new QuickAction(getApplicationContext(), 1);
					quickAction.addActionItem(new ActionItem(1, s_connection.webServiceURL_LAN));
					quickAction.show(rbn_sync_via_LAN);
				} catch (Exception ex) {
				}

				return false;
			}
		});

		// Listen for sync button
		// --------------------------------------------------------------------------------------------------------------
		btn_sync.setOnClickListener(new View.OnClickListener() {
			// The chosen mode is stored in s_connection and saved before the task runs, so the
			// next launch opens with the same radio button. task.LAN_MODE is set only in the LAN
			// branch; otherwise it keeps the value from construction.
			public void onClick(View view) {
				// executing synchronization task
				SynchronizationHelper task = new SynchronizationHelper(O_Synchronization.this, null, null);
				if (rbn_sync_via_LAN.isChecked()) {
					s_connection.LAN_Mode = true;
					task.LAN_MODE = true;
				} else
					s_connection.LAN_Mode = false;
				s_connection.save();
				task.execute();
			}
		});

		cbx_sync_import_operations.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The filter is shown only while operations are selected for import.
				Fr_filter.setVisible(cbx_sync_import_operations.isChecked() ? View.VISIBLE : View.GONE);

			}
		});

		// Applies the same visibility rule once the fragment reports it was created, so its
		// initial state matches the checkbox.
		Fr_filter.setFragmentCreatedEventListener(new Fr_filter.OnFragmentCreatedEventListener() {

			@Override
			public void onEvent() {
				Fr_filter.setVisible(cbx_sync_import_operations.isChecked() ? View.VISIBLE : View.GONE);

			}
		});

		// On this screen, a refresh request only hides the fragment's sync spinner.
		Fr_filter.setRequestRefreshEventListener(new Fr_filter.OnRequestRefreshEventListener() {

			@Override
			public void onEvent() {
				Fr_filter.setSyncSpinnerVisible(false);

			}
		});

		final Button btn_rs_ge = (Button) findViewById(R.id.bCheck_rs_ge);

		btn_rs_ge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Starts g_drive_QueryFiles with a file name and an XML content string as extras,
				// using request code 1.
				Intent activity2Intent = new Intent(getBaseContext(), g_drive_QueryFiles.class);
				activity2Intent.putExtra("FileName", "dariex_distribution_pref.xml");
				activity2Intent.putExtra("Content", "<R><Server>./DBSERVER</Server><Database>IZ_TEMPLATE</Database></R>");

				startActivityForResult(activity2Intent, 1);
			}
		});

		cbx_sync_export.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// setChecked does not fire OnClickListener, so the cbx_sync_all_operations handler
				// never runs from here. The six children are therefore copied here from the value
				// just set. For example, unticking export unticks all_operations and then all six
				// operation boxes.
				cbx_sync_all_operations.setChecked(cbx_sync_export.isChecked());
				cbx_sync_order.setChecked(cbx_sync_all_operations.isChecked());
				cbx_sync_sale.setChecked(cbx_sync_all_operations.isChecked());
				cbx_sync_return_sold.setChecked(cbx_sync_all_operations.isChecked());
				cbx_sync_cash_in.setChecked(cbx_sync_all_operations.isChecked());
				cbx_sync_cash_out.setChecked(cbx_sync_all_operations.isChecked());
				cbx_sync_inventory.setChecked(cbx_sync_all_operations.isChecked());

			}
		});

		cbx_sync_all_operations.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Copies only to the six operation boxes; the export box above keeps its own
				// state.
				cbx_sync_order.setChecked(cbx_sync_all_operations.isChecked());
				cbx_sync_sale.setChecked(cbx_sync_all_operations.isChecked());
				cbx_sync_return_sold.setChecked(cbx_sync_all_operations.isChecked());
				cbx_sync_cash_in.setChecked(cbx_sync_all_operations.isChecked());
				cbx_sync_cash_out.setChecked(cbx_sync_all_operations.isChecked());
				cbx_sync_inventory.setChecked(cbx_sync_all_operations.isChecked());

			}
		});

		cbx_sync_Import.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Every import sub-option follows the parent. Because setChecked fires no click
				// listener, the filter-visibility handler on cbx_sync_import_operations does not
				// run from here.
				cbx_sync_items.setChecked(cbx_sync_Import.isChecked());
				cbx_sync_itemPrices.setChecked(cbx_sync_Import.isChecked());
				cbx_sync_itemBalances.setChecked(cbx_sync_Import.isChecked());
				cbx_sync_Organizations.setChecked(cbx_sync_Import.isChecked());
				cbx_sync_import_operations.setChecked(cbx_sync_Import.isChecked());
				cbx_sync_import_all_other_tables.setChecked(cbx_sync_Import.isChecked());
			}
		});

	}

	/**
	 * Matches the fragment by its class name and applies the same visibility rule as the checkbox
	 * handler.
	 */
	public void onFragmentCreated(Fragment fragment) {
		if (fragment.getClass().getName().equals(Fr_filter.class.getName())) {

			Fr_filter.setVisible(cbx_sync_import_operations.isChecked() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Callback signature for a fragment to report that it has been created.
	 */
	public interface OnFragmentCreatedListener {
		public void onFragmentCreated(Fragment fragment);
	}

	/**
	 * Reads the first row of AppParameters and writes the item-balances date into its label in
	 * square brackets; on any exception the label is left unchanged.
	 */
	private void getLastItemBalancesSyncDate() {
		try {
			SQLite_Tools tools = new SQLite_Tools(this);
			tools.open();
			Cursor c = null;
			try {
				String sql = "SELECT [syncDate_ItemBalances_local], [syncDate_OrgBalances_local] FROM [AppParameters]";
				c = tools.db().rawQuery(sql, null);

				// If AppParameters has no rows, the read below throws; the outer catch swallows
				// it.
				c.moveToFirst();

				// A NULL column becomes "", so the label shows "[]". A stored value v is shown as
				// "[v]".
				String _valueItemBalances = (String) dx_tools.IsNull(
						c.getString(dx_tools.getColumnIndex(c, "syncDate_ItemBalances_local")), "");
				String _valueOrgBalances = (String) dx_tools.IsNull(
						c.getString(dx_tools.getColumnIndex(c, "syncDate_OrgBalances_local")), "");

				// Only the item-balances date is displayed, although both columns are read.
				txt_lastItemBalancesSyncDate.setText(String.format("[%1$s]", _valueItemBalances));
			} finally {
				// Runs even when the read fails, closing the cursor first and then the database.
				if (c != null)
					c.close();
				tools.close();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Counts [Sale Quote] rows not yet synchronized and shows the number in txt_sync_order_count;
	 * on error the label is unchanged.
	 */
	private void calc_orders_count() {

		try {
			SQLite_Tools tools = new SQLite_Tools(this);
			tools.open();

			// IFNULL makes a NULL flag count as unsynchronized. For example, rows flagged 1, 0 and
			// NULL give a count of 2.
			String sql = "SELECT COUNT(*) AS cnt FROM [Sale Quote] WHERE IFNULL([synchronized],0) = 0";
			Cursor mCount = tools.db().rawQuery(sql, null);

			long _count = 0;
			// COUNT(*) always returns exactly one row, so an empty table still yields 0 here.
			mCount.moveToFirst();
			_count = (long) dx_tools.IsNull(mCount.getLong(dx_tools.getColumnIndex(mCount, "cnt")), 0);

			mCount.close();
			tools.close();

			txt_sync_order_count.setText(String.format("%1$s", _count));

		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern as calc_orders_count, applied to the [Sale] table.
	 */
	private void calc_sales_count() {

		try {
			SQLite_Tools tools = new SQLite_Tools(this);

			tools.open();

			long _count = 0;

			String sql = "SELECT COUNT(*) AS cnt FROM [Sale] WHERE IFNULL([synchronized],0) = 0";
			Cursor mCount = tools.db().rawQuery(sql, null);

			mCount.moveToFirst();
			_count = (long) dx_tools.IsNull(mCount.getLong(dx_tools.getColumnIndex(mCount, "cnt")), 0);

			mCount.close();
			tools.close();

			txt_sync_sale_count.setText(String.format("%1$s", _count));
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern, applied to the [Return sold] table.
	 */
	private void calc_return_sold_count() {

		try {
			SQLite_Tools tools = new SQLite_Tools(this);

			tools.open();

			long _count = 0;

			String sql = "SELECT COUNT(*) AS cnt FROM [Return sold] WHERE IFNULL([synchronized],0) = 0";
			Cursor mCount = tools.db().rawQuery(sql, null);

			mCount.moveToFirst();
			_count = (long) dx_tools.IsNull(mCount.getLong(dx_tools.getColumnIndex(mCount, "cnt")), 0);

			mCount.close();
			tools.close();

			txt_sync_return_sold_count.setText(String.format("%1$s", _count));
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern on [Payments], restricted to rows with Operation = 6.
	 */
	private void calc_cash_in_count() {

		try {
			SQLite_Tools tools = new SQLite_Tools(this);

			tools.open();

			long _count = 0;

			String sql = "SELECT COUNT(*) AS cnt FROM [Payments] WHERE IFNULL([synchronized],0) = 0 AND Operation = 6";
			Cursor mCount = tools.db().rawQuery(sql, null);

			mCount.moveToFirst();
			_count = (long) dx_tools.IsNull(mCount.getLong(dx_tools.getColumnIndex(mCount, "cnt")), 0);

			mCount.close();
			tools.close();

			txt_sync_cash_in_count.setText(String.format("%1$s", _count));
		} catch (Exception e) {
		}
	}

	/**
	 * Same as calc_cash_in_count, except that it counts Payments rows with Operation = 7.
	 */
	private void calc_cash_out_count() {

		try {
			SQLite_Tools tools = new SQLite_Tools(this);

			tools.open();

			long _count = 0;

			String sql = "SELECT COUNT(*) AS cnt FROM [Payments] WHERE IFNULL([synchronized],0) = 0 AND Operation = 7";
			Cursor mCount = tools.db().rawQuery(sql, null);

			mCount.moveToFirst();
			_count = (long) dx_tools.IsNull(mCount.getLong(dx_tools.getColumnIndex(mCount, "cnt")), 0);

			mCount.close();
			tools.close();

			txt_sync_cash_out_count.setText(String.format("%1$s", _count));
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern, applied to the [Inventory] table.
	 */
	private void calc_inventory_count() {

		try {
			SQLite_Tools tools = new SQLite_Tools(this);

			tools.open();

			long _count = 0;

			String sql = "SELECT COUNT(*) AS cnt FROM [Inventory] WHERE IFNULL([synchronized],0) = 0 ";
			Cursor mCount = tools.db().rawQuery(sql, null);

			mCount.moveToFirst();
			_count = (long) dx_tools.IsNull(mCount.getLong(dx_tools.getColumnIndex(mCount, "cnt")), 0);

			mCount.close();
			tools.close();

			txt_sync_inventory_count.setText(String.format("%1$s", _count));
		} catch (Exception e) {
		}
	}

}
