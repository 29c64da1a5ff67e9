package ge.dariex.dariex_distribution.analytics;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.Payment;
import ge.dariex.dariex_distribution.bo.ReturnSold;
import ge.dariex.dariex_distribution.bo.Sale;
import ge.dariex.dariex_distribution.bo.SaleQuote;
import ge.dariex.dariex_distribution.fragments.Fr_filter;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List_Item;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

import java.util.ArrayList;

/** Shared steps of the analysis tests: the trial log-in, the menus, the filter and the documents. */
final class Analysis {

	static final String TODAY = dx_current.DateTimeSQL();
	static final String PAST = "2020-03-10 10:00:00";
	static final String[] MARCH_2020 = { "01.03.2020 00:00:00", "31.03.2020 23:59:59" };
	static final String[] YEAR_2019 = { "01.01.2019 00:00:00", "31.12.2019 23:59:59" };

	private static Activity mainMenu;

	/** Trial log-in as demo/demo: the demo database is filled and the main menu opens. */
	static void logIn() {
		dx_lm.LicencesList.clear();
		A_Log_in logIn = Robolectric.buildActivity(A_Log_in.class).setup().get();
		((TextView) logIn.findViewById(R.id.etUser_login)).setText("demo");
		((EditText) logIn.findViewById(R.id.etPassword_login)).setText("demo");
		logIn.findViewById(R.id.bLogIn_login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		mainMenu = next(logIn);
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

	// ---- documents, saved by the bo classes the document screens save with ----

	/** Two of each document today and in March 2020 (customers 1 Corner Shop, 2 Green Market, 3 Cafe Aragvi). */
	static void documents() {
		sale(TODAY, 1, 1, 10, 1.20, 2, 2, 2.50);
		sale(TODAY, 2, 1, 5, 1.20);
		sale(PAST, 3, 4, 1, 2.90);
		order(TODAY, 1, 3, 4, 3.80);
		order(PAST, 2, 5, 3, 3.20);
		returnSold(TODAY, 1, 1, 2, 1.20);
		returnSold(PAST, 2, 2, 1, 2.50);
		payment(TODAY, 1, dxEnums.OperationsTypeENUM.PaymentIn, 10);
		payment(TODAY, 2, dxEnums.OperationsTypeENUM.PaymentIn, 4);
		payment(PAST, 3, dxEnums.OperationsTypeENUM.PaymentIn, 7);
		payment(TODAY, 3, dxEnums.OperationsTypeENUM.PaymentOut, 3);
	}

	/** Lines as item id, quantity, unit price. */
	private static ArrayList<Oper_ItemObj> lines(double... l) {
		ArrayList<Oper_ItemObj> list = new ArrayList<Oper_ItemObj>();
		for (int i = 0; i < l.length; i += 3) {
			Oper_ItemObj o = new Oper_ItemObj();
			o._id_Items = o._id_ItemsDX = (long) l[i];
			o._ID_Unit = 1;
			o.Quantity = l[i + 1];
			o.Unit_Price = o.Unit_Price_Before_Discount = l[i + 2];
			list.add(o);
		}
		return list;
	}

	private static double total(ArrayList<Oper_ItemObj> lines) {
		double t = 0;
		for (Oper_ItemObj o : lines) t += o.Quantity * o.Unit_Price;
		return t;
	}

	static long sale(String date, long customer, double... l) {
		Sale s = new Sale(mainMenu);
		s.SaleItemsArrayList = lines(l);
		s.Date = date;
		s.id_Customer = s.id_DX_Customer = customer;
		s.Total_price = s.Total_price_before_discount = total(s.SaleItemsArrayList);
		return s.save(mainMenu, dxEnums.OperationsTypeENUM.PaymentIn.getValue());
	}

	static long order(String date, long customer, double... l) {
		SaleQuote s = new SaleQuote(mainMenu);
		s.SaleQuoteItemsArrayList = lines(l);
		s.OrderDate = date;
		s.id_Customer = s.id_DX_Customer = customer;
		s.Total_price = s.Total_price_before_discount = total(s.SaleQuoteItemsArrayList);
		return s.save(mainMenu);
	}

	static long returnSold(String date, long customer, double... l) {
		ReturnSold r = new ReturnSold(mainMenu);
		r.ItemsArrayList = lines(l);
		r.Date = date;
		r.id_Customer = r.id_DX_Customer = customer;
		r.Total_price = total(r.ItemsArrayList);
		return r.save(mainMenu, dxEnums.OperationsTypeENUM.PaymentOut.getValue());
	}

	static long payment(String date, long customer, dxEnums.OperationsTypeENUM type, double amount) {
		Payment p = new Payment(mainMenu);
		p.SetOperationType(type.getValue());
		p.PaymentDate = date;
		p.id_Customer = p.id_DX_Customer = customer;
		p.Total_price = amount;
		SQLite_Tools db = new SQLite_Tools(mainMenu).open();
		try {
			return p.Save(mainMenu, db);
		} finally {
			db.close();
		}
	}
}
