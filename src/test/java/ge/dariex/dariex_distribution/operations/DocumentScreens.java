package ge.dariex.dariex_distribution.operations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List;
import ge.dariex.dariex_distribution.operations.orders.O_Order;
import ge.dariex.dariex_distribution.operations.return_sold.O_RETURN_SOLD;
import ge.dariex.dariex_distribution.operations.sales.O_Sale;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

/**
 * Makes orders, sales and returns of sold goods through their real screens, from the program's
 * start: log in (DemoStart: trial accepted, demo / demo), open the document from the intent the app sends,
 * choose the customer with its auto-complete, add items with the code-and-quantity dialog and save
 * from the action bar. kind is the suffix of the document's view ids: "order", "sale" or
 * "return_sold".
 */
public class DocumentScreens {

	public static final String ORDER = "order", SALE = "sale", RETURN_SOLD = "return_sold";

	/** Logs in as demo / demo with the trial accepted (the demo database is filled); returns the main menu. */
	public static M_Main_Menu_Com_List logIn() {
		return DemoStart.logIn();
	}

	/**
	 * Opens a new document (Action 0) from the intent its main menu entry sends, or a saved one for
	 * editing (Action 1, its _id) as the journals do. Works after any of the tests' log-ins.
	 */
	public static Activity open(String kind, int action, long id) {
		Class<? extends Activity> type = kind.equals(ORDER) ? O_Order.class : kind.equals(SALE) ? O_Sale.class : O_RETURN_SOLD.class;
		Intent intent = kind.equals(ORDER) ? new Intent("ge.dariex.dariex_distribution.operations.orders.O_ORDER")
				: new Intent(RuntimeEnvironment.getApplication(), type);
		if (action != 0) {
			intent.putExtra("Action", action).putExtra("ID", id);
		}
		Activity doc = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return doc;
	}

	public static View view(Activity doc, String name) {
		return doc.findViewById(doc.getResources().getIdentifier(name, "id", doc.getPackageName()));
	}

	/** The text of the view with id name, once a background task (the customer's balance) has filled it; at most 5 s. */
	public static String awaitText(Activity doc, String name) throws InterruptedException {
		TextView text = (TextView) view(doc, name);
		for (int i = 0; i < 50 && text.getText().length() == 0; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		return text.getText().toString();
	}

	/** Long-presses the line at position and takes the item menuId of its popup menu. */
	public static void popup(ListView lines, int position, int menuId) {
		lines.getOnItemLongClickListener().onItemLongClick(lines, lines.getChildAt(position), position, position);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuId));
		ShadowLooper.idleMainLooper();
	}

	/** Types text into an auto-complete box and takes the suggestion at position. */
	public static void pick(AutoCompleteTextView box, String text, int position) {
		box.requestFocus();
		box.setText(text);
		ShadowLooper.idleMainLooper();
		box.showDropDown();
		ShadowLooper.idleMainLooper();
		box.setListSelection(position);
		ShadowLooper.idleMainLooper();
		box.performCompletion();
		ShadowLooper.idleMainLooper();
	}

	public static void customer(Activity doc, String kind, String name) {
		pick((AutoCompleteTextView) view(doc, "txtCustomer_" + kind), name, 0);
	}

	/** Opens the code-and-quantity dialog and adds each code with its quantity; the dialog stays open. */
	public static AlertDialog addItems(Activity doc, String kind, String... codesAndQuantities) {
		view(doc, "btn_add_OperItem_" + kind).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < codesAndQuantities.length; i += 2) {
			TextView code = (TextView) dialog.findViewById(R.id.txtItemcodeOperDialog);
			TextView quantity = (TextView) dialog.findViewById(R.id.txtQuantityOperDialog);
			code.requestFocus();
			code.setText(codesAndQuantities[i]);
			quantity.requestFocus();
			quantity.setText(codesAndQuantities[i + 1]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		return dialog;
	}

	/**
	 * Saves from the action bar; a sale or a return confirms its payment dialog with paid, and the
	 * waybill dialog a saved sale opens is cancelled.
	 */
	public static void save(Activity doc, String kind, String paid) {
		save(doc, kind, paid, false);
	}

	/** Saves, or with send "save and send" from the action bar. */
	public static void save(Activity doc, String kind, String paid, boolean send) {
		shadowOf(doc).clickMenuItem(send ? R.id.savesync_actionBarOperation : R.id.save_actionBarOperation);
		ShadowLooper.idleMainLooper();
		if (!kind.equals(ORDER) && paid != null) {
			AlertDialog redeem = ShadowAlertDialog.getLatestAlertDialog();
			((TextView) redeem.findViewById(R.id.redeem_txtPAID_AMOUNT)).setText(paid);
			redeem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			AlertDialog waybill = ShadowAlertDialog.getLatestAlertDialog();
			if (waybill != redeem && waybill.isShowing()) {
				waybill.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				ShadowLooper.idleMainLooper();
			}
		}
	}

	/**
	 * Logs in, makes a document of kind for the customer found by name with the given item codes
	 * and quantities, saves it (paying paid for a sale or a return) and returns its screen.
	 */
	public static Activity make(String kind, String customer, String paid, String... codesAndQuantities) {
		logIn();
		return another(kind, customer, paid, codesAndQuantities);
	}

	/** As make, for one more document after the log-in. */
	public static Activity another(String kind, String customer, String paid, String... codesAndQuantities) {
		Activity doc = open(kind, 0, 0);
		customer(doc, kind, customer);
		AlertDialog items = addItems(doc, kind, codesAndQuantities);
		items.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		save(doc, kind, paid);
		return doc;
	}

	/** The first column of the first row of a query on the app's database, as text (null when no row). */
	public static String value(String sql) {
		SQLite_Tools db = new SQLite_Tools(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.db().rawQuery(sql, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}
}
