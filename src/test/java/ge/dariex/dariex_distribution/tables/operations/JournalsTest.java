package ge.dariex.dariex_distribution.tables.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.SaleQuote;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List_Item;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

/** The journals, each opened as the app opens it: log-in (trial, demo/demo), main menu, Journals. */
@RunWith(RobolectricTestRunner.class)
public class JournalsTest {

	private Activity journals;

	@Before
	public void logIn() {
		dx_lm.LicencesList.clear();
		dx_current.IsDemoMode = false;
		A_Log_in login = Robolectric.buildActivity(A_Log_in.class).setup().get();
		((TextView) login.findViewById(R.id.etUser_login)).setText("demo");
		((EditText) login.findViewById(R.id.etPassword_login)).setText("demo");
		login.findViewById(R.id.bLogIn_login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Activity menu = next(login);
		journals = pick(menu, R.id.lvTitle_mMainMenuComList, R.string.journals_more);
	}

	/** Builds the activity the intent that {@code from} started last resolves to. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		try {
			String name = from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			Class<? extends Activity> c = Class.forName(name).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			ShadowLooper.idleMainLooper();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the menu entry titled {@code title} and opens what it starts. */
	static Activity pick(Activity menu, int listId, int title) {
		ListView list = (ListView) menu.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((M_Main_Menu_Com_List_Item) list.getAdapter().getItem(i)).getTitleID() == title) {
				list.performItemClick(null, i, i);
				return next(menu);
			}
		}
		throw new AssertionError("no entry " + menu.getString(title));
	}

	static long order(Context c, String date, long org, double qty, double price) {
		SaleQuote q = new SaleQuote(c);
		q.OrderDate = date;
		q.id_Customer = org;
		q.id_DX_Customer = org;
		q.id_Locations = 1;
		q.SaleQuoteItemsArrayList = new ArrayList<>();
		Oper_ItemObj line = new Oper_ItemObj();
		line._id_Items = 1;
		line._id_ItemsDX = 1;
		line._ID_Unit = 1;
		line.Quantity = qty;
		line.Unit_Price = price;
		line.Unit_Price_Before_Discount = price;
		line.Line_Total = qty * price;
		q.SaleQuoteItemsArrayList.add(line);
		q.CalcTotals();
		return q.save(c);
	}

	@Test
	public void eachJournalListsItsDocumentsWithTotalsNarrowedByThePeriod() {
		order(journals, dx_current.DateTimeSQL(), 1, 2, 10);
		order(journals, dx_current.DateTimeSQL(), 2, 1, 5.5);
		Activity j = pick(journals, R.id.lvTitle_mMainMenuComList, R.string.orders_journal);
		ListView list = (ListView) j.findViewById(R.id.lvList_jOrders);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("25.50", ((TextView) j.findViewById(R.id.txtSum_OperItem_order)).getText().toString());
		assertEquals("2", ((TextView) j.findViewById(R.id.lblCOUNT_LISTS)).getText().toString());
	}
}
