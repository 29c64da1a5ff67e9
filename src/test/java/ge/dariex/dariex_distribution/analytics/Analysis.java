package ge.dariex.dariex_distribution.analytics;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List_Item;
import ge.dariex.dariex_distribution.operations.DocumentScreens;
import ge.dariex.dariex_distribution.operations.payments.O_Payment;
import ge.dariex.dariex_distribution.operations.payments.O_Payment_p1_Main;
import ge.dariex.dariex_distribution.operations.return_sold.O_RETURN_SOLD;
import ge.dariex.dariex_distribution.operations.sales.O_Sale;
import ge.dariex.dariex_distribution.tools.dx_current;

import java.util.ArrayList;

/** Shared steps of the analysis tests: the trial log-in, the menus, the filter and the documents. */
final class Analysis {

	static final String TODAY = dx_current.DateTimeSQL();
	static final String PAST = "2020-03-10 10:00:00";
	static final String[] MARCH_2020 = { "01.03.2020 00:00:00", "31.03.2020 23:59:59" };
	static final String[] YEAR_2019 = { "01.01.2019 00:00:00", "31.12.2019 23:59:59" };

	private static Activity mainMenu;

	/** Trial log-in as demo/demo: the demo database is filled and the main menu opens. */
	static Activity logIn() {
		return mainMenu = DemoStart.logIn();
	}

	/** The activity the given one started last, built from its intent as the system would. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return start(intent);
	}

	static Activity start(Intent intent) {
		try {
			String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
			ShadowLooper.idleMainLooper();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the row of a menu list with this title (and description, unless 0). */
	static Activity click(Activity menu, int title, int description) {
		ListView list = (ListView) menu.findViewById(R.id.lvTitle_mMainMenuComList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			M_Main_Menu_Com_List_Item item = (M_Main_Menu_Com_List_Item) list.getAdapter().getItem(i);
			if (item.getTitleID() == title && (description == 0 || item.getTitleDescriptionID() == description)) {
				list.performItemClick(null, i, i);
				return next(menu);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Main menu, Analysis, then the row with this title and description. */
	static Activity open(int title, int description) {
		return click(click(mainMenu, R.string.analysis, 0), title, description);
	}

	/** Types a period (dd.MM.yyyy HH:mm:ss) into the screen's filter, as leaving the field does. */
	static void period(Activity a, int filterID, String[] period) {
		period(a, filterID, period[0], period[1]);
	}

	static void period(Activity a, int filterID, String from, String to) {
		Fr_filter filter = (Fr_filter) a.getFragmentManager().findFragmentById(filterID);
		filter.txt_DateTime_from.requestFocus();
		filter.txt_DateTime_from.setText(from);
		filter.txt_DateTime_to.setText(to);
		filter.txt_DateTime_to.requestFocus();
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of one view in every row of a list. */
	static ArrayList<String> column(AdapterView<?> list, int id) {
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	// ---- documents, made and saved through their screens ----

	static final String PAST_SHOWN = "10.03.2020 10:00:00";

	static void sale(String date, String customer, String... codesAndQuantities) {
		document(DocumentScreens.SALE, date, customer, codesAndQuantities);
	}

	static void order(String date, String customer, String... codesAndQuantities) {
		document(DocumentScreens.ORDER, date, customer, codesAndQuantities);
	}

	static void returnSold(String date, String customer, String... codesAndQuantities) {
		document(DocumentScreens.RETURN_SOLD, date, customer, codesAndQuantities);
	}

	/** A sale, order or return made through its screen, nothing paid; a null date keeps the screen's own (now). */
	static Activity document(String kind, String date, String customer, String... codesAndQuantities) {
		Activity doc = DocumentScreens.open(kind, 0, 0);
		DocumentScreens.customer(doc, kind, customer);
		awaitDebt(doc);
		if (date != null) {
			((TextView) DocumentScreens.view(doc, kind.equals(DocumentScreens.ORDER) ? "txtOrderDateTime_order" : "txtDateTime_" + kind)).setText(date);
		}
		DocumentScreens.addItems(doc, kind, codesAndQuantities).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		DocumentScreens.save(doc, kind, "0");
		return doc;
	}

	/** A sale or a return asks the customer's debt in the background before it can be saved. */
	private static void awaitDebt(Activity doc) {
		for (int i = 0; i < 1000 && (doc instanceof O_Sale && ((O_Sale) doc).bo_sale.Debt == null
				|| doc instanceof O_RETURN_SOLD && ((O_RETURN_SOLD) doc).bo_ReturnSold.Debt == null); i++) {
			SystemClock.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	static void cashIn(String date, String code, String amount) {
		payment(R.string.cash_in, date, code, amount);
	}

	static void cashOut(String date, String code, String amount) {
		payment(R.string.cash_out, date, code, amount);
	}

	/** A cash in or cash out made through its screen from the main menu, for the customer with this identification code. */
	private static void payment(int menuTitle, String date, String code, String amount) {
		O_Payment payment = DemoStart.open((M_Main_Menu_Com_List) mainMenu, menuTitle, O_Payment.class);
		O_Payment_p1_Main main = (O_Payment_p1_Main) payment.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_oMain + ":0");
		if (date != null) {
			main.txtPaymentDate.setText(date);
		}
		main.txtIndCode.requestFocus();
		main.txtIndCode.setText(code);
		main.txtAmount.requestFocus();
		main.txtAmount.setText(amount);
		payment.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));
		ShadowLooper.idleMainLooper();
	}
}
