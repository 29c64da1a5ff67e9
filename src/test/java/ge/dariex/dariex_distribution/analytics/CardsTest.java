/*
 * Tests the analysis screens against the trial demo database: the customer address map, the photo
 * gallery, item turns with the item card, and the customer card with its pages. Each test logs in
 * on the trial first. Where a test needs data, it makes documents through their own screens with
 * the Analysis helpers, then opens a screen and reads its views. After each test the
 * real-spinner-selection property is cleared and the log-in state is reset.
 */
package ge.dariex.dariex_distribution.analytics;

import static ge.dariex.dariex_distribution.analytics.Analysis.MARCH_2020;
import static ge.dariex.dariex_distribution.analytics.Analysis.TODAY;
import static ge.dariex.dariex_distribution.analytics.Analysis.column;
import static ge.dariex.dariex_distribution.analytics.Analysis.open;
import static ge.dariex.dariex_distribution.analytics.Analysis.period;
import static ge.dariex.dariex_distribution.analytics.Analysis.text;
import static ge.dariex.dariex_distribution.analytics.ReportsTest.amount;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.Photos;
import ge.dariex.dariex_distribution.interfaces.Photo_ItemObj;
import ge.dariex.dariex_distribution.maps.whole_map;
import ge.dariex.dariex_distribution.operations.DocumentScreens;
import ge.dariex.dariex_distribution.operations.sales.O_Sale;
import ge.dariex.dariex_distribution.tables.Flow;
import ge.dariex.dariex_distribution.tables.items.T_Items;
import ge.dariex.dariex_distribution.tables.organizations.T_Customers;

import java.util.ArrayList;
import java.util.Arrays;

/** The map, the gallery, item turns with the item card, and the customer card with its pages. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	/**
	 * The main menu from the log-in. Reference lists such as items and customers are opened from
	 * it.
	 */
	private Activity main;

	@Before
	public void logIn() {
		main = Analysis.logIn();
	}

	@After
	public void logOut() {
		// Undoes the property set by the customer card test, so later tests run with the default
		// spinner selection.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		Flow.logOut();
	}

	/**
	 * One "name: address latitude, longitude" line per marker, in the map's own marker order. The
	 * cast fails if the screen is not a whole_map.
	 */
	static ArrayList<String> markers(Activity map) {
		ArrayList<String> shown = new ArrayList<String>();
		for (whole_map.Marker m : ((whole_map) map).markers) shown.add(m.Name + ": " + m.Address + " " + m.latitude + ", " + m.longitude);
		return shown;
	}

	@Test
	public void mapShowsTheAddressesThatHaveCoordinates() {
		// Only three demo addresses have coordinates, so the map shows exactly these three in this
		// order.
		assertEquals(Arrays.asList("Corner Shop LLC: Tbilisi, Rustaveli Ave. 10 41.6995, 44.796",
				"Cafe Aragvi LLC: Mtskheta, Aragvi street 3 41.8445, 44.719",
				"Green Market LLC - Green Market Saburtalo: Tbilisi, Vazha-Pshavela Ave. 30 41.728, 44.749"),
				markers(open(R.string.customer_addresses_map, 0)));
	}

	@Test
	public void galleryListsThePeriodsDocumentPhotosAndOpensTheirDocument() {
		// A null date keeps the screen's own time, so the sale is dated now. Its id is read after
		// the save.
		long sale = ((O_Sale) Analysis.document(DocumentScreens.SALE, null, "Green", "1001", "1")).bo_sale.id_Sale;
		Photos photos = new Photos(null);
		// The table name and record id tie the photo to the sale. The gallery shows that link as
		// the sale operation and uses it to open the document.
		photos.TableName = "v_Sale";
		photos.Record_ID = String.valueOf(sale);
		Photo_ItemObj photo = new Photo_ItemObj();
		photo.Image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		photo.Comment = "shop window";
		// The photo is dated today, like the sale, so it is listed before the filter is changed.
		photo.date = TODAY;
		photos.PhotosArrayList = new ArrayList<Photo_ItemObj>(Arrays.asList(photo));
		photos.save(org.robolectric.RuntimeEnvironment.getApplication(), null);

		Activity a = open(R.string.galary, 0);
		ListView list = (ListView) a.findViewById(R.id.lvList_an_galary);
		assertEquals(Arrays.asList("shop window"), column(list, R.id.tvComment_PhotoItem));
		assertEquals(Arrays.asList(a.getString(R.string.sale)), column(list, R.id.tvOperation_name));
		// A long click on row 0 opens that row's document. The intent's action and ID extra
		// identify the sale.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
		Intent document = shadowOf(a).getNextStartedActivity();
		assertEquals("ge.dariex.dariex_distribution.operations.sales.O_SALE", document.getAction());
		assertEquals(sale, document.getLongExtra("ID", 0));

		// A March 2020 period leaves out the photo dated today, so the list is empty.
		period(a, R.id.txt_filter, MARCH_2020);
		assertEquals(0, ((ListView) a.findViewById(R.id.lvList_an_galary)).getAdapter().getCount());
	}

	@Test
	public void itemTurnsAndTheItemsListOpenTheItemCard() {
		// 5 units are sold and 2 returned. The amounts 6 and 2.40 both work out to 1.20 a unit.
		Analysis.sale(null, "Green", "1001", "5");
		Analysis.returnSold(null, "Corner", "1001", "2");

		Activity turns = open(R.string.item_turns, 0);
		ListView list = (ListView) turns.findViewById(R.id.lvList_an_galary);
		// The row is found by name, because the row order is not asserted. A missing name would
		// give -1, and get() would then throw.
		int water = column(list, R.id.txtName_item_card).indexOf("Mineral water 0.5 l");
		assertEquals(amount(6), column(list, R.id.txtSale_Amount_item_card).get(water));
		assertEquals(amount(2.40), column(list, R.id.txtReturnSold_Amount_item_card).get(water));

		// The long click opens a popup, and its item card entry is clicked through the shadow's
		// listener.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(water, null, list), water, list.getAdapter().getItemId(water));
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.pm_item_card));

		Activity card = Analysis.next(turns);
		assertEquals("Mineral water 0.5 l", text(card, R.id.txtName_item_card));
		assertEquals(amount(6), text(card, R.id.txtSale_Amount_item_card));
		assertEquals(amount(5), text(card, R.id.txtSale_Quantity_item_card));
		assertEquals(amount(2.40), text(card, R.id.txtReturnSold_Amount_item_card));
		// Two operations: the sale and the return.
		assertEquals(2, ((ListView) card.findViewById(R.id.lvOperations_item_card)).getAdapter().getCount());

		// The same item card, this time reached from the item list in the references menu.
		T_Items items = Flow.open(Flow.references(main, R.string.items), R.id.lvTitle_mMainMenuComList, R.string.item_list);
		list = (ListView) items.findViewById(R.id.lvList_tItems);
		Flow.popup(list, column(list, R.id.tvName_tItemsItem).indexOf("Mineral water 0.5 l"), R.id.pm_item_card);
		card = Analysis.next(items);
		assertEquals("Mineral water 0.5 l", text(card, R.id.txtName_item_card));
		assertEquals(amount(6), text(card, R.id.txtSale_Amount_item_card));
	}

	/**
	 * Returns the view pager's page by the "android:switcher:<pager id>:<index>" fragment tag, or
	 * null if that page has not been created. The cast to the caller's type is unchecked.
	 */
	static <T> T page(FragmentActivity card, int index) {
		@SuppressWarnings("unchecked")
		T page = (T) card.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_oMain + ":" + index);
		return page;
	}

	@Test
	public void customerCardPagesAndItsMapPointSavedOnClose() {
		Analysis.sale(null, "Corner", "1001", "10", "1002", "2");
		Analysis.order(null, "Corner", "1003", "4");
		Analysis.returnSold(null, "Corner", "1001", "2");
		Analysis.cashIn(null, "204000001", "10");

		// Set before the card is built, so Robolectric applies the real spinner selection to it.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		T_Customers customers = Flow.open(Flow.references(main, R.string.organizations), R.id.lvTitle_mMainMenuComList, R.string.customers);
		ListView list = (ListView) customers.findViewById(R.id.lvList_tCustomers);
		Flow.popup(list, column(list, R.id.tvName_tCustomersItem).indexOf("Corner Shop LLC"), R.id.pm_organization_card);
		Intent intent = shadowOf(customers).getNextStartedActivity();
		// The controller is kept so the card can later be paused, stopped and destroyed.
		ActivityController<A_OrganizationCard> controller = Robolectric.buildActivity(A_OrganizationCard.class, intent).setup();
		FragmentActivity card = controller.get();
		ShadowLooper.idleMainLooper();

		assertEquals("Corner Shop LLC", text(card, R.id.txtName_organization_card));
		assertEquals(amount(17), text(card, R.id.txtSale_organization_card));
		assertEquals(amount(15.20), text(card, R.id.txtsalequote_organization_card));
		assertEquals(amount(10), text(card, R.id.txtcashin_organization_card));
		// the unsent documents count, as in the customers list: 125.50 + 17 - 2.40 - 10
		assertEquals(amount(130.10), text(card, R.id.txtbalance_organization_card));
		// The card's balance must match the balance shown for the same customer in the customers
		// list.
		assertEquals(column(list, R.id.tvBalance_tCustomersItem).get(column(list, R.id.tvName_tCustomersItem).indexOf("Corner Shop LLC")), text(card, R.id.txtbalance_organization_card));
		A_OrganizationCard_OPERATIONS operations = page(card, 1);
		// Four operations: the sale, the order, the return and the cash in.
		assertEquals(4, ((ListView) operations.getView().findViewById(R.id.lvOperations_organization_card)).getAdapter().getCount());
		A_OrganizationCard_ITEMS items = page(card, 2);
		// The items from the customer's documents, sorted by name.
		assertEquals(Arrays.asList("Lemonade 1 l", "Mineral water 0.5 l", "Orange juice 1 l"),
				column((ListView) items.getView().findViewById(R.id.lvItems_organization_card), R.id.txtName_item_card));

		A_OrganizationCard_OTHER other = page(card, 3);
		// Before the edit, the latitude is the demo value the map also shows.
		assertEquals("41.6995", other.txtLatitude.getText().toString());
		// Makes the coordinates page the selected one before its field is edited.
		card.getActionBar().setSelectedNavigationItem(3);
		((EditText) other.txtLatitude).setText("41.7001");
		// Closing the card saves the edited point. Afterwards the first marker shows the new
		// latitude while the longitude is unchanged.
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper();

		assertEquals("Corner Shop LLC: Tbilisi, Rustaveli Ave. 10 41.7001, 44.796", markers(open(R.string.customer_addresses_map, 0)).get(0));
	}
}
