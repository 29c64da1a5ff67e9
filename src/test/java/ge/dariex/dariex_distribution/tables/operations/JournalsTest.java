/*
 * Robolectric tests of the six operation journals, reached before every test from a fresh demo
 * log-in's Journals menu. Static helpers build documents the way the app does: make fills a
 * document screen and saves it, and save writes an order or sale through its business object.
 * next, pick, period and rowMenu drive activity starts, menu entries and popups, and
 * JournalsSendTest imports several of these helpers. JOURNALS ties each journal title to its list
 * view and total label, and the tests walk it to check totals by period, opening a row, confirmed
 * deletion, and unpaid and discount totals.
 */
package ge.dariex.dariex_distribution.tables.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.Sale;
import ge.dariex.dariex_distribution.bo.SaleQuote;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List_Item;
import ge.dariex.dariex_distribution.operations.DocumentScreens;
import ge.dariex.dariex_distribution.operations.inventory.O_Inventory;
import ge.dariex.dariex_distribution.operations.return_sold.O_RETURN_SOLD;
import ge.dariex.dariex_distribution.operations.sales.O_Sale;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_current;

/** The journals, each opened as the app opens it: log-in (trial, demo/demo), main menu, Journals. */
@RunWith(RobolectricTestRunner.class)
public class JournalsTest {

	private Activity journals;

	@Before
	public void logIn() {
		journals = pick(DemoStart.logIn(), R.id.lvTitle_mMainMenuComList, R.string.journals_more);
	}

	/** Builds the activity the intent that {@code from} started last resolves to. */
	static Activity next(Activity from) {
		// Takes the intent the activity queued with startActivity, and fails the test if there is
		// none.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return next(intent);
	}

	static Activity next(Intent intent) {
		try {
			// Resolving through the package manager lets implicit actions, such as the payment
			// screen's, map to their registered activity class.
			String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			Class<? extends Activity> c = Class.forName(name).asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume. Idling afterwards runs
			// work posted during those steps before the caller reads its views.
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
			// Entries are matched by title resource, not by position, so the lookup holds in any
			// menu order. A missing title ends in the AssertionError below.
			if (((M_Main_Menu_Com_List_Item) list.getAdapter().getItem(i)).getTitleID() == title) {
				list.performItemClick(null, i, i);
				return next(menu);
			}
		}
		throw new AssertionError("no entry " + menu.getString(title));
	}

	/**
	 * A line for item, DX item and unit 1 with no discount. Line_Total is qty times price, so
	 * line(2, 9) gives 18.
	 */
	static Oper_ItemObj line(double qty, double price) {
		Oper_ItemObj line = new Oper_ItemObj();
		line._id_Items = 1;
		line._id_ItemsDX = 1;
		line._ID_Unit = 1;
		line.Quantity = qty;
		line.Unit_Price = price;
		line.Unit_Price_Before_Discount = price;
		line.Line_Total = qty * price;
		return line;
	}

	/**
	 * One document of the journal's kind made through its screen, as the app opens it, for customer
	 * org (1 Corner Shop, 2 Green Market, 3 Cafe Aragvi), dated date (as the screen shows dates),
	 * worth amount in item 1002 at 2.50 (a count of that many for an inventory); returns its _id.
	 */
	static long make(Activity c, int journal, String date, long org, double amount) throws InterruptedException {
		// Document screens get amount divided by the 2.50 price: 20 gives "8.0" and 7 gives "2.8".
		// Inventory counts use amount itself.
		String quantity = String.valueOf(amount / 2.5);
		switch (journal) {
			case R.string.orders_journal:
				return document(DocumentScreens.ORDER, R.id.txtOrderDateTime_order, date, org, quantity, "[Sale Quote]");
			case R.string.sales_journal:
				return document(DocumentScreens.SALE, R.id.txtDateTime_sale, date, org, quantity, "[Sale]");
			case R.string.sales_returns_journal:
				return document(DocumentScreens.RETURN_SOLD, R.id.txtDateTime_return_sold, date, org, quantity, "[Return sold]");
			case R.string.inventory_journal:
				// Inventory has no customer and is built directly. After its date and the location
				// spinner's second entry are set, idling lets the spinner's listener run before
				// lines are added.
				O_Inventory inv = Robolectric.buildActivity(O_Inventory.class, new Intent(c, O_Inventory.class)).setup().get();
				((TextView) inv.findViewById(R.id.txtDateTime_inventory)).setText(date);
				((Spinner) inv.findViewById(R.id.txtLocation_inventory)).setSelection(1);
				ShadowLooper.idleMainLooper();
				inv.findViewById(R.id.btn_add_OperItem_inventory).performClick();
				// Each dialog field gets focus before its text is set, as typing would. Positive
				// then adds the line and negative closes the dialog.
				AlertDialog count = ShadowAlertDialog.getLatestAlertDialog();
				count.findViewById(R.id.txtItemcodeOperDialog_inventory).requestFocus();
				((TextView) count.findViewById(R.id.txtItemcodeOperDialog_inventory)).setText("1002");
				count.findViewById(R.id.txtQuantityOperDialog_inventory).requestFocus();
				((TextView) count.findViewById(R.id.txtQuantityOperDialog_inventory)).setText(String.valueOf(amount));
				count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				count.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				// Save is called through onOptionsItemSelected with a RoboMenuItem for the save
				// action, the way an action-bar tap reaches it.
				inv.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));
				return lastId("[Inventory]");
			default:
				// Cash-ins and cash-outs share one payment screen, opened by its action. The
				// operation type extra tells the two apart.
				Intent intent = new Intent("ge.dariex.dariex_distribution.operations.payments.O_PAYMENT");
				intent.putExtra("OperationsType", (journal == R.string.cash_ins_journal ? dxEnums.OperationsTypeENUM.PaymentIn : dxEnums.OperationsTypeENUM.PaymentOut).getValue());
				Activity payment = next(intent);
				((TextView) payment.findViewById(R.id.txtPaymentDateTime)).setText(date);
				payment.findViewById(R.id.txtIndCode).requestFocus();
				((TextView) payment.findViewById(R.id.txtIndCode)).setText("20400000" + org);
				payment.findViewById(R.id.txtAmount).requestFocus();
				((TextView) payment.findViewById(R.id.txtAmount)).setText(String.valueOf(amount));
				payment.onOptionsItemSelected(new RoboMenuItem(R.id.save_actionBarOperation));
				ShadowLooper.idleMainLooper();
				return lastId("[Payments]");
		}
	}

	private static long document(String kind, int dateId, String date, long org, String quantity, String table) throws InterruptedException {
		Activity doc = DocumentScreens.open(kind, 0, 0);
		((TextView) doc.findViewById(dateId)).setText(date);
		// org 1 to 3 selects the name text used to find the customer. Any other org falls outside
		// the array and throws.
		DocumentScreens.customer(doc, kind, new String[] {"Corner", "Green", "Cafe"}[(int) org - 1]);
		// a sale or a return asks for the customer's balance in the background; its save needs it
		for (int wait = 0; wait < 200 && (doc instanceof O_Sale && ((O_Sale) doc).bo_sale.Debt == null
				|| doc instanceof O_RETURN_SOLD && ((O_RETURN_SOLD) doc).bo_ReturnSold.Debt == null); wait++) {
			// Polls up to 200 times, about two seconds plus idle time, until Debt is filled. Other
			// kinds leave the loop at once, and a timeout goes on to the save.
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// addItems returns the dialog it used, which is closed with its negative button once the
		// line is in.
		DocumentScreens.addItems(doc, kind, "1002", quantity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		DocumentScreens.save(doc, kind, "0");
		return lastId(table);
	}

	/**
	 * Takes the newest document to be the row with the highest _id. It opens and closes its own
	 * connection.
	 */
	private static long lastId(String table) {
		SQLite_Tools db = new SQLite_Tools(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.db().rawQuery("SELECT MAX(_id) FROM " + table, null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		db.close();
		return id;
	}

	/** An order or a sale of today saved through its bo class, with the given lines. */
	static void save(Activity c, int journal, long org, Oper_ItemObj... items) {
		// The varargs are copied into an ArrayList, the list type the bo line fields take.
		ArrayList<Oper_ItemObj> lines = new ArrayList<>(java.util.Arrays.asList(items));
		if (journal == R.string.orders_journal) {
			SaleQuote q = new SaleQuote(c);
			q.OrderDate = dx_current.DateTimeSQL();
			q.id_Customer = q.id_DX_Customer = org;
			q.SaleQuoteItemsArrayList = lines;
			// CalcTotals runs before save so the totals are worked out from the lines just set.
			q.CalcTotals();
			q.save(c);
		} else {
			Sale s = new Sale(c);
			s.Date = dx_current.DateTimeSQL();
			s.id_Customer = s.id_DX_Customer = org;
			s.SaleItemsArrayList = lines;
			s.CalcTotals();
			// Sales are saved with the Sale operation type; an order's save takes only the
			// context.
			s.save(c, dxEnums.OperationsTypeENUM.Sale.getValue());
		}
	}

	/**
	 * One row per journal: title string, list view, and total label, with 0 for inventory, which
	 * has no total checked. Cash-ins and cash-outs share the same list and total IDs.
	 */
	static final int[][] JOURNALS = {
			{R.string.orders_journal, R.id.lvList_jOrders, R.id.txtSum_OperItem_order},
			{R.string.sales_journal, R.id.lvList_jSales, R.id.txtSum_OperItem_sale},
			{R.string.sales_returns_journal, R.id.lvList_jreturn_sold, R.id.txtSum_OperItem_return_sold},
			{R.string.cash_ins_journal, R.id.lvList_jcash_ins, R.id.txtSum_OperItem},
			{R.string.cash_outs_journal, R.id.lvList_jcash_ins, R.id.txtSum_OperItem},
			{R.string.inventory_journal, R.id.lvList_jinventory, 0},
	};

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks an entry of the period filter's menu. */
	static void period(Activity j, int item) {
		// The filter button opens a popup, and its item listener is called directly with the
		// wanted item, as a tap would.
		j.findViewById(R.id.btnFilter_additional_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	@Test
	public void eachJournalListsItsDocumentsWithTotalsNarrowedByThePeriod() throws Exception {
		// Three documents per journal: two dated today, worth 20 for the first customer and 5.5
		// for the second, and one dated at last month's start, worth 7.
		String today = dx_current.DateTime();
		String lastMonth = dx_current.GetLastMonthStart();
		for (int[] journal : JOURNALS) {
			make(journals, journal[0], today, 1, 20);
			make(journals, journal[0], today, 2, 5.5);
			make(journals, journal[0], lastMonth, 1, 7);
		}
		// the journals menu counts each journal's documents
		ListView menu = (ListView) journals.findViewById(R.id.lvTitle_mMainMenuComList);
		assertEquals(JOURNALS.length, menu.getAdapter().getCount());
		for (int i = 0; i < JOURNALS.length; i++) {
			assertEquals("3", text(menu.getAdapter().getView(i, null, menu), R.id.tvCount_mMainMenuComListItem));
		}
		for (int[] journal : JOURNALS) {
			String name = journals.getString(journal[0]);
			Activity j = pick(journals, R.id.lvTitle_mMainMenuComList, journal[0]);
			ListView list = (ListView) j.findViewById(journal[1]);
			// The starting period leaves out last month's document, so two rows remain and total
			// 20 + 5.5 = 25.50.
			assertEquals(name, 2, list.getAdapter().getCount());
			if (journal[2] != 0) assertEquals(name, "25.50", text(j, journal[2]));
			assertEquals(name, "2", text(j, R.id.lblCOUNT_LISTS));
			if (journal[0] == R.string.sales_journal) {
				// The options menu is built into a RoboMenu by calling onCreateOptionsMenu, which
				// supplies the search view to type into.
				Menu bar = new RoboMenu(j);
				j.onCreateOptionsMenu(bar);
				((SearchView) bar.findItem(R.id.search).getActionView()).setQuery("Green", false);
				// Polls up to 100 times, about two seconds, until the search narrows the list to
				// the second customer's sale.
				for (int wait = 0; wait < 100 && list.getAdapter().getCount() != 1; wait++) {
					Thread.sleep(20);
					ShadowLooper.idleMainLooper();
				}
				assertEquals(1, list.getAdapter().getCount());
				Cursor found = (Cursor) list.getAdapter().getItem(0);
				assertEquals("Green Market LLC", found.getString(found.getColumnIndex("Organization")));
			}
			// Last month keeps only the 7.00 document. The current-year period is then expected to
			// count all three.
			period(j, R.id.pm_last_month);
			assertEquals(name, 1, list.getAdapter().getCount());
			if (journal[2] != 0) assertEquals(name, "7.00", text(j, journal[2]));
			period(j, R.id.pm_current_year);
			assertEquals(name, "3", text(j, R.id.lblCOUNT_LISTS));
		}
	}

	/** Long-presses row {@code pos} and picks {@code item} of the menu that opens. */
	static void rowMenu(ListView list, int pos, int item) {
		// The row is clicked and then long-pressed with the same position and id, the order a
		// touch produces. The popup shown last is the one acted on.
		long id = list.getAdapter().getItemId(pos);
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, id);
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, id);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	@Test
	public void aDocumentOpensFromItsJournalOnItsScreenWithItsLines() throws Exception {
		// The lines list of each document screen, in JOURNALS order. The two payment kinds have 0
		// here and are checked by their amount instead.
		int[] lines = {R.id.lvList_OperItem_order, R.id.lvList_OperItem_sale, R.id.lvList_OperItem_return_sold, 0, 0, R.id.lvList_OperItem_inventory};
		for (int i = 0; i < JOURNALS.length; i++) {
			int[] journal = JOURNALS[i];
			make(journals, journal[0], dx_current.DateTime(), 1, 20);
			long id = make(journals, journal[0], dx_current.DateTime(), 2, 7);
			Activity j = pick(journals, R.id.lvTitle_mMainMenuComList, journal[0]);
			// Row 1 is the second document made, worth 7, whose _id the edit intent must carry.
			rowMenu((ListView) j.findViewById(journal[1]), 1, R.id.edit_pmAddEditDelte);
			Intent open = shadowOf(j).peekNextStartedActivity();
			assertEquals(1, open.getIntExtra("Action", 0));
			assertEquals(id, open.getLongExtra("ID", 0));
			Activity screen = next(j);
			if (lines[i] != 0) {
				ListView items = (ListView) screen.findViewById(lines[i]);
				assertEquals(1, items.getAdapter().getCount());
			} else {
				assertEquals("7.00", text(screen, R.id.txtAmount));
			}
		}
	}

	@Test
	public void deletingAsksFirstAndDecliningKeepsTheDocument() throws Exception {
		for (int[] journal : JOURNALS) {
			String name = journals.getString(journal[0]);
			long deleted = make(journals, journal[0], dx_current.DateTime(), 1, 20);
			long kept = make(journals, journal[0], dx_current.DateTime(), 2, 7);
			Activity j = pick(journals, R.id.lvTitle_mMainMenuComList, journal[0]);
			ListView list = (ListView) j.findViewById(journal[1]);
			// Declining first must leave the row in place, so row 0 is still the first document
			// when the positive answer deletes it.
			for (int answer : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
				rowMenu(list, 0, R.id.delete_pmAddEditDelte);
				assertEquals(name, deleted, list.getAdapter().getItemId(0));
				ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
				ShadowLooper.idleMainLooper();
			}
			assertEquals(name, 1, list.getAdapter().getCount());
			assertEquals(name, kept, list.getAdapter().getItemId(0));
			assertEquals(name, "1", text(j, R.id.lblCOUNT_LISTS));
		}
	}

	@Test
	public void ordersAndSalesTotalTheirUnpaidLinesApartAndShowEachDocumentsDiscount() {
		for (int[] journal : new int[][] {JOURNALS[0], JOURNALS[1]}) {
			// The first customer gets 2 at 9, reduced from 10 (18), plus an unpaid line of 5; the
			// second gets 4. The total 22.00 is 18 + 4, and the 5 shows only in the unpaid label.
			Oper_ItemObj discounted = line(2, 9);
			discounted.Unit_Price_Before_Discount = 10.0;
			Oper_ItemObj unpaid = line(1, 5);
			unpaid.Unpaid = true;
			save(journals, journal[0], 1, discounted, unpaid);
			save(journals, journal[0], 2, line(1, 4));
			Activity j = pick(journals, R.id.lvTitle_mMainMenuComList, journal[0]);
			assertEquals("22.00", text(j, journal[2]));
			assertEquals("5.00", text(j, journal[0] == R.string.orders_journal ? R.id.txtSumUnpaid_OperItem_order : R.id.txtSumUnpaid_OperItem_sale));
			ListView list = (ListView) j.findViewById(journal[1]);
			View first = list.getAdapter().getView(0, null, list);
			assertEquals(View.VISIBLE, first.findViewById(R.id.ll_DiscountPercent_OperItem).getVisibility());
			// 10.00 % is 9 against 10 before the discount. The second document has no discounted
			// line, so its discount row is hidden.
			assertEquals("10.00 %", text(first, R.id.txt_DiscountPercent_OperItem));
			View second = list.getAdapter().getView(1, null, list);
			assertEquals(View.GONE, second.findViewById(R.id.ll_DiscountPercent_OperItem).getVisibility());
		}
	}
}
