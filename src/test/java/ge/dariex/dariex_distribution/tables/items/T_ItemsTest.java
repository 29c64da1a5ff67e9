/*
 * Robolectric test that the item list screen shows all eight demo items with a matching count
 * label, and that typing into the action-bar search narrows the list by name.
 */
package ge.dariex.dariex_distribution.tables.items;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tables.Flow;

@RunWith(RobolectricTestRunner.class)
public class T_ItemsTest {

	@After
	public void logOut() {
		Flow.logOut();
	}

	@Test
	public void itemListShowsEveryItemAndTheSearchFieldFiltersByName() {
		T_Items items = Flow.open(Flow.references(Flow.logIn("demo", "demo"), R.string.items), R.id.lvTitle_mMainMenuComList, R.string.item_list);
		ListView list = (ListView) items.findViewById(R.id.lvList_tItems);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("8", Flow.text(items, R.id.lblCOUNT_LISTS));

		SearchView search = (SearchView) Flow.optionsMenu(items).findItem(R.id.search).getActionView();
		search.setQuery("1 l", false);
		// The text "1 l" is expected to match two item names. Flow.filtered is given that count
		// before the adapter is read.
		Flow.filtered(list, 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Lemonade 1 l", Flow.text(list.getAdapter().getView(0, null, list), R.id.tvName_tItemsItem));
	}
}
