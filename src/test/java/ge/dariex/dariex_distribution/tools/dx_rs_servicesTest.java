/*
 * Tests the waybill work of dx_rs_services, and the tax-number lookup in the sale screen, against
 * a WaybillServiceStandIn on a free port alongside the CompanyService rule. Each test logs in as
 * demo, builds the main menu from the intent the log-in starts, and points the connection settings
 * at the service with direct upload on. Sales are made either through bo.Sale's save or through
 * the screens. upload drives the waybill dialog and waits for its completed or aborted event.
 * Received waybills are read from rs.waybills, and the numbers the app stored are read from v_Sale
 * or v_Return sold.
 */
package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.Sale;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List;
import ge.dariex.dariex_distribution.menus.M_Settings;
import ge.dariex.dariex_distribution.operations.DocumentScreens;
import ge.dariex.dariex_distribution.operations.return_sold.O_RETURN_SOLD;
import ge.dariex.dariex_distribution.operations.sales.O_Sale;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.settings.s_connection;
import ge.dariex.dariex_distribution.settings.s_settings_connections;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import revenue.WaybillServiceStandIn;

/** The waybill jobs, from the log-in screen, against the revenue service stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class dx_rs_servicesTest {
	@Rule
	public CompanyService service = new CompanyService();
	WaybillServiceStandIn rs;
	M_Main_Menu_Com_List menu;

	@Before
	public void logIn() throws Exception {
		// start(0) binds a free port, and rs.url() then gives the address written into the
		// rs_ge_URL setting.
		rs = new WaybillServiceStandIn(new File("stubs/server/revenue/taxpayers.txt")).start(0);
		A_Log_in login = service.logIn("demo", "demo");
		menu = Robolectric.buildActivity(M_Main_Menu_Com_List.class, shadowOf(login).getNextStartedActivity()).setup().get();
		dx_tools.SetSettings(menu, "Connections", "rs_ge_URL", rs.url());
		// The settings are loaded first; then the user, password and direct-upload flag are
		// changed and saved back.
		s_connection.Get();
		s_connection.rs_ge_username = "demo_rs";
		s_connection.rs_ge_password = "demo_rs";
		s_connection.upload_waybill_directly_from_android = true;
		s_connection.save();
	}

	@After
	public void stop() {
		rs.stop();
		// Licences registered by a test are cleared so they do not carry over.
		dx_lm.LicencesList.clear();
	}

	@Test
	public void aNewCustomersNameAndVatPayerStatusComeFromItsTaxNumber() throws Exception {
		Activity sale = DemoStart.open(menu, R.string.sale, O_Sale.class);
		ShadowLooper.idleMainLooper();
		TextView code = (TextView) sale.findViewById(R.id.txtIndCode_sale);
		// Typing the tax number and moving focus to the customer box opens the new customer
		// dialog; its RS button fills the name and VAT type from the service.
		code.requestFocus();
		code.setText("204000011");
		sale.findViewById(R.id.txtCustomer_sale).requestFocus();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		add.findViewById(R.id.btnRS).performClick();

		assertEquals("Kakheti Wines LLC", ((TextView) add.findViewById(R.id.txtName)).getText().toString());
		Spinner vat = (Spinner) add.findViewById(R.id.txtVATTypes);
		// The chosen VAT type must be the id that GetVATTypesID(sale, false) returns.
		assertEquals(dx_main_services.GetVATTypesID(sale, false), vat.getSelectedItemId());
	}

	/** a sale to Corner Shop LLC through bo.Sale's save; each line: item, unit, quantity, price, unpaid */
	long sale(boolean taxInvoice, Object[]... lines) {
		Sale s = new Sale(menu);
		// The list is created before Clear is called and filled after it; customer 1 is used as
		// both the local and the DX customer.
		s.SaleItemsArrayList = new ArrayList<Oper_ItemObj>();
		s.Clear();
		s.id_Customer = s.id_DX_Customer = 1;
		s.id_Locations = dx_current.ID_Locations;
		s.HasTaxInvoice = taxInvoice;
		s.SaleItemsArrayList.addAll(items(lines));
		return s.save(menu, dxEnums.OperationsTypeENUM.Sale.getValue());
	}

	static ArrayList<Oper_ItemObj> items(Object[]... lines) {
		ArrayList<Oper_ItemObj> items = new ArrayList<Oper_ItemObj>();
		for (Object[] l : lines) {
			Oper_ItemObj o = new Oper_ItemObj();
			// Each line must be { Integer, Integer, Double, Double, Boolean } in that order, so a
			// plain 3 given as a quantity fails the cast with ClassCastException. VAT is fixed at
			// 18 percent, with zero VAT and excise amounts.
			o._id_Items = o._id_ItemsDX = (Integer) l[0];
			o._ID_Unit = (Integer) l[1];
			o.Quantity = (Double) l[2];
			o.Unit_Price = o.Unit_Price_Before_Discount = (Double) l[3];
			o.Unpaid = (Boolean) l[4];
			o.VAT_Percent = 18.0;
			o.VAT_Amount = o.Excise_Amount = 0.0;
			items.add(o);
		}
		return items;
	}

	/** the waybill dialog of a sale or return: a sub-waybill or not, then OK, and waits for the upload to end */
	void upload(long sale, long returnSold, boolean subWaybill) throws Exception {
		final boolean[] done = { false };
		// The listeners are attached after upload opens the dialog and before OK is clicked. Both
		// the completed and the aborted event end the wait, so a failed send also returns here.
		dx_rs_services waybill = new dx_rs_services();
		waybill.upload(menu, sale, returnSold);
		waybill.setCompletedEventListener(() -> done[0] = true);
		waybill.setAbortedEventListener(() -> done[0] = true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CheckBox sub = (CheckBox) dialog.findViewById(R.id.waybill_save_IsSubWaybill);
		// The sub-waybill box is clicked only when its state differs from the one asked for.
		if (sub.isChecked() != subWaybill) sub.performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(done);
	}

	static void waitFor(boolean[] done) throws InterruptedException {
		waitUntil(() -> done[0]);
	}

	/** runs the main looper until done holds (at most 30 s) */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Runs up to 3000 passes of idling plus a 10 ms sleep, about 30 s in all; the assert fails
		// the test if the condition never held.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue("finished", done.getAsBoolean());
	}

	/** the waybill number a sale or return shows (its row of v_Sale or v_Return sold) */
	String waybillNumber(String view, long id) {
		SQLite_Tools db = new SQLite_Tools(menu).open();
		Cursor c = db.db().rawQuery("SELECT [WAYBILL_NUMBER] FROM [" + view + "] WHERE _id = ?", new String[] { String.valueOf(id) });
		// Gives null both when the document has no row in the view and when its number is null.
		String n = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return n;
	}

	WaybillServiceStandIn.Waybill last() {
		WaybillServiceStandIn.Waybill w = null;
		// Keeps the last value in the map's iteration order, or null when no waybill is held.
		for (WaybillServiceStandIn.Waybill each : rs.waybills.values()) w = each;
		return w;
	}

	/** the texts of the message and error screens started since the last call */
	String shown() {
		StringBuilder s = new StringBuilder();
		// Every started intent of the application is drained, so each call also clears older
		// messages; an "error" extra is preferred over "text".
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			s.append(i.hasExtra("error") ? i.getStringExtra("error") : i.getStringExtra("text")).append('\n');
		return s.toString();
	}

	@Test
	public void theServiceUserCheckAnswersValidForTheRightPairAndTheCodesMessageForAWrongOne() throws Exception {
		M_Settings settingsMenu = DemoStart.open(menu, R.string.settings, M_Settings.class);
		((ListView) settingsMenu.findViewById(R.id.lvTitle_mMainMenuComList)).performItemClick(null, 0, 0);
		// The first entry of the settings menu starts the connection settings, built from the
		// menu's next started intent.
		Activity settings = Robolectric.buildActivity(s_settings_connections.class, shadowOf(settingsMenu).getNextStartedActivity()).setup().get();
		TextView password = (TextView) settings.findViewById(R.id.txtrs_ge_Password_settings_connection);
		assertEquals("demo_rs", password.getText().toString());
		// Clears earlier messages so only the check's own answer is read.
		shown();
		settings.findViewById(R.id.btn_rs_ge_settings_connection).performClick();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		String valid = shown();
		// The valid answer holds both the success text and 400000001, the company identification
		// code.
		assertTrue(valid, valid.contains(settings.getString(R.string.successfully_connected_)) && valid.contains("400000001"));

		password.setText("wrong");
		settings.findViewById(R.id.btn_rs_ge_settings_connection).performClick();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// A wrong password gives the wrong-credential text as the only message.
		assertEquals(settings.getString(R.string.wrong_user_credential_) + "\n", shown());
	}

	@Test
	public void theWaybillBodyCarriesTheBuyerTheSellerAndEachLineWithItsUnitAmountAndVatType() throws Exception {
		// Three lines for customer 1 with a tax invoice: item 1 in unit 1, item 6 in unit 2 marked
		// unpaid, and item 1 again in unit 4.
		long id = sale(true, new Object[] { 1, 1, 3.0, 1.2, false }, new Object[] { 6, 2, 2.0, 18.0, true },
				new Object[] { 1, 4, 1.0, 14.4, false });
		upload(id, 0, false);

		WaybillServiceStandIn.Waybill w = last();
		// A plain waybill goes with TYPE 2 and no PAR_ID.
		assertEquals("204000001", w.fields.get("BUYER_TIN"));
		assertEquals("1", w.fields.get("CHEK_BUYER_TIN"));
		assertEquals("2", w.fields.get("TYPE"));
		assertEquals("731001", w.fields.get("SELER_UN_ID"));
		assertFalse("PAR_ID only for a sub-waybill", w.fields.containsKey("PAR_ID"));
		assertEquals(3, w.goods.size());
		Map<String, String> water = w.goods.get(0), nuts = w.goods.get(1), box = w.goods.get(2);
		assertEquals("Mineral water 0.5 l", water.get("W_NAME"));
		assertEquals("1", water.get("UNIT_ID"));
		// Water's AMOUNT is 3.0 times 1.2, or 3.6. The unpaid nuts line goes with 0 instead of 2.0
		// times 18.0, which is 36.
		assertEquals(3.6, Double.parseDouble(water.get("AMOUNT")), 1e-9);
		assertEquals("2", nuts.get("UNIT_ID"));
		assertEquals("unpaid lines go with no amount", 0, Double.parseDouble(nuts.get("AMOUNT")), 1e-9);
		// Unit 4 goes as UNIT_ID 99, with the unit's name "box" in UNIT_TXT.
		assertEquals("a unit the service doesn't know", "99", box.get("UNIT_ID"));
		assertEquals("box", box.get("UNIT_TXT"));
		assertTrue("VAT type with a tax invoice", water.containsKey("VAT_TYPE"));
		assertEquals(w.number, waybillNumber("v_Sale", id));
	}

	@Test
	public void savingTheWaybillAgainReplacesItsLinesAndKeepsItsNumber() throws Exception {
		long id = sale(false, new Object[] { 2, 1, 4.0, 2.5, false }, new Object[] { 4, 1, 1.0, 2.9, false });
		upload(id, 0, false);
		String number = last().number;
		upload(id, 0, false);

		// After two uploads of the same sale there are two waybills in all: the one held at start
		// and this sale's. The second keeps the same number and holds only the two current lines.
		assertEquals(2, rs.waybills.size());
		WaybillServiceStandIn.Waybill w = last();
		assertEquals(number, w.number);
		assertEquals(2, w.goods.size());
		assertFalse("no VAT type without a tax invoice", w.goods.get(0).containsKey("VAT_TYPE"));
	}

	@Test
	public void aSubWaybillWithoutItsParentIsRefusedWithTheServicesText() throws Exception {
		long id = sale(false, new Object[] { 2, 1, 4.0, 2.5, false });
		shown();
		// The service refuses a sub-waybill with no parent; its code -103 and its text reach the
		// shown messages, and the sale stores no number.
		upload(id, 0, true);

		assertEquals("only the demo van's waybill", 1, rs.waybills.size());
		String shown = shown();
		assertTrue(shown, shown.contains("-103") && shown.contains("The parent waybill is unknown"));
		assertEquals(null, waybillNumber("v_Sale", id));
	}

	@Test
	public void aSubWaybillHangsOnTheParentWaybillTheCompanyServiceGives() throws Exception {
		// A sale of item 1003, quantity 2. The dialog opens with the sub-waybill box ticked, and
		// the sync button fills the parent number 7001 from the company service before OK.
		AlertDialog dialog = saveThroughTheScreens(DocumentScreens.SALE, "1003", "2");
		assertTrue("a sale of a distributor is a sub-waybill", ((CheckBox) dialog.findViewById(R.id.waybill_save_IsSubWaybill)).isChecked());
		dialog.findViewById(R.id.waybill_save_btnSyncParentWaybillID).performClick();
		TextView parent = (TextView) dialog.findViewById(R.id.waybill_save_txtParentWaybillID);
		waitUntil(() -> parent.getText().toString().equals("7001"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String number = numberShown("v_Sale");

		WaybillServiceStandIn.Waybill w = last();
		assertEquals(w.number, number);
		// A sub-waybill goes with TYPE 6 and carries the parent in PAR_ID.
		assertEquals("6", w.fields.get("TYPE"));
		assertEquals("7001", w.fields.get("PAR_ID"));
	}

	@Test
	public void theDriverAndVehicleBoxesSuggestFromTheirListsAsTheyAreTyped() throws Exception {
		new dx_rs_services().upload(menu, sale(false, new Object[] { 2, 1, 1.0, 2.5, false }), 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		AutoCompleteTextView driver = (AutoCompleteTextView) dialog.findViewById(R.id.waybill_save_txtDriverPIN);
		AutoCompleteTextView car = (AutoCompleteTextView) dialog.findViewById(R.id.waybill_save_txtCarNumber);
		// Each partial entry must leave exactly one suggestion once the looper has run the
		// filtering.
		driver.setText("0100");
		car.setText("AA-0");
		ShadowLooper.idleMainLooper();

		assertEquals(1, driver.getAdapter().getCount());
		assertEquals(1, car.getAdapter().getCount());
	}

	@Test
	public void eachReturnKeepsItsOwnWaybillNumber() throws Exception {
		// Two returns, of item 1002 and of item 1003, one each. The second holds the service's
		// latest number, while the first, the return with _id 1, keeps its own.
		saveThroughTheScreens(DocumentScreens.RETURN_SOLD, "1002", "1").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String first = numberShown("v_Return sold");
		saveThroughTheScreens(DocumentScreens.RETURN_SOLD, "1003", "1").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String second = numberShown("v_Return sold");

		assertEquals(last().number, second);
		assertEquals(first, waybillNumber("v_Return sold", 1));
	}

	@Test
	public void aSaleWhoseWaybillInfoTheServiceRefusesIsKeptToBeSentAgain() throws Exception {
		long id = sale(true, new Object[] { 1, 1, 3.0, 1.2, false });
		upload(id, 0, false);
		// The company service's SaveInvoiceReportInfo_sale operation is set to refuse, and the
		// change is committed before the sale is sent again.
		try (Statement st = service.server.db().createStatement()) {
			st.execute("UPDATE [Operations] SET [Shape] = 'refuse', [Target] = 'Info refused' WHERE [Name] = 'SaveInvoiceReportInfo_sale'");
		}
		service.server.db().commit();

		// sent as the sales journal sends one sale
		boolean[] done = { false }, failed = { false };
		// The failed event sets both flags, so done ends the wait and failed shows which event
		// came. [synchronized] must stay 0, with NULL read as 0.
		SynchronizationHelper task = new SynchronizationHelper(menu, "SALE", String.valueOf(id));
		task.setCompletedEventListener(() -> done[0] = true);
		task.setFailedEventListener(() -> done[0] = failed[0] = true);
		task.execute();
		waitFor(done);
		assertTrue(failed[0]);
		assertEquals("0", DocumentScreens.value("SELECT IFNULL([synchronized], 0) FROM [Sale] WHERE [_id] = " + id));
	}

	/** a sale or return to Corner Shop LLC made and saved through its screens; returns the waybill dialog it opens */
	AlertDialog saveThroughTheScreens(String kind, String... codesAndQuantities) throws InterruptedException {
		boolean sale = kind.equals(DocumentScreens.SALE);
		Activity doc = sale ? DemoStart.open(menu, R.string.sale, O_Sale.class) : DemoStart.open(menu, R.string.return_sold, O_RETURN_SOLD.class);
		// The customer is chosen by the text "Corner", and the balance text is awaited before
		// items are added; the items dialog is then closed with Negative.
		DocumentScreens.customer(doc, kind, "Corner");
		DocumentScreens.awaitText(doc, kind + "_txtOrganizationBalance");
		DocumentScreens.addItems(doc, kind, codesAndQuantities).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		DocumentScreens.save(doc, kind, null);
		// Saving asks for the paid amount. 5 is entered and OK clicked, and after idling the
		// latest dialog is the waybill dialog returned to the caller.
		AlertDialog redeem = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) redeem.findViewById(R.id.redeem_txtPAID_AMOUNT)).setText("5");
		redeem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** waits for the last document of the view to show a waybill number */
	String numberShown(String view) throws InterruptedException {
		SQLite_Tools db = new SQLite_Tools(menu).open();
		// MAX(_id) is taken as the document just saved, and the wait for its number lasts up to 30
		// s.
		Cursor c = db.db().rawQuery("SELECT MAX(_id) FROM [" + view + "]", null);
		c.moveToFirst();
		long id = c.getLong(0);
		c.close();
		db.close();
		waitUntil(() -> waybillNumber(view, id) != null);
		return waybillNumber(view, id);
	}

	@Test
	public void aSalesWaybillIsSavedWithItsTransportAndLinesAndTheSaleShowsItsNumber() throws Exception {
		// Item 1001 with quantity 6 and item 2002 with quantity 2. The sub-waybill box is clicked,
		// and the waybill then goes as a plain TYPE 2.
		AlertDialog dialog = saveThroughTheScreens(DocumentScreens.SALE, "1001", "6", "2002", "2");
		dialog.findViewById(R.id.waybill_save_IsSubWaybill).performClick();
		assertEquals("the distributor's driver", "01001000001", ((TextView) dialog.findViewById(R.id.waybill_save_txtDriverPIN)).getText().toString());
		((TextView) dialog.findViewById(R.id.waybill_save_txtCarNumber)).setText("BB-002-BB");
		((Spinner) dialog.findViewById(R.id.waybill_save_txtTransportationType)).setSelection(1);
		((TextView) dialog.findViewById(R.id.waybill_save_txtTrans_Cost)).setText("12.5");
		// Transport spinner position 1 is sent as TRANS_ID 2 and the cost 12.5 as TRANSPORT_COAST.
		// The driver number keeps its filled-in value, and its name comes along as DRIVER_NAME.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String number = numberShown("v_Sale");

		WaybillServiceStandIn.Waybill w = last();
		assertEquals(w.number, number);
		assertEquals("2", w.fields.get("TYPE"));
		assertEquals("BB-002-BB", w.fields.get("CAR_NUMBER"));
		assertEquals("01001000001", w.fields.get("DRIVER_TIN"));
		assertEquals("Giorgi Beridze", w.fields.get("DRIVER_NAME"));
		assertEquals("2", w.fields.get("TRANS_ID"));
		assertEquals(12.5, Double.parseDouble(w.fields.get("TRANSPORT_COAST")), 1e-9);
		assertEquals("Tbilisi, Rustaveli Ave. 10", w.fields.get("END_ADDRESS"));
		assertEquals(2, w.goods.size());
		// The second goods line is the chocolate bar with quantity 2, from the second code
		// entered.
		assertEquals("Chocolate bar 100 g", w.goods.get(1).get("W_NAME"));
		assertEquals(2, Double.parseDouble(w.goods.get(1).get("QUANTITY")), 1e-9);
	}

	@Test
	public void aReturnsWaybillHoldsItsLinesAndTheReturnShowsItsNumber() throws Exception {
		saveThroughTheScreens(DocumentScreens.RETURN_SOLD, "1002", "2").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String number = numberShown("v_Return sold");

		WaybillServiceStandIn.Waybill w = last();
		assertEquals(w.number, number);
		// A return's waybill goes with TYPE 5 and holds one line, the lemonade.
		assertEquals("5", w.fields.get("TYPE"));
		assertEquals(1, w.goods.size());
		assertEquals("Lemonade 1 l", w.goods.get(0).get("W_NAME"));
	}
}
