/*
 * Opens the routes list from the organizations references after a demo log-in and checks its rows,
 * its search, and what the organization groups entry shows instead of a screen. The @After hook
 * logs out so each test begins signed out.
 */
package ge.dariex.dariex_distribution.tables.others;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tables.Flow;

@RunWith(RobolectricTestRunner.class)
public class T_RoutesTest {

	@After
	public void logOut() {
		Flow.logOut();
	}

	@Test
	public void routesAreListedAndFoundByNameAndOrganizationGroupsAreSoon() {
		Activity organizations = Flow.references(Flow.logIn("demo", "demo"), R.string.organizations);
		T_Routes routes = Flow.open(organizations, R.id.lvTitle_mMainMenuComList, R.string.routes);
		ListView list = (ListView) routes.findViewById(R.id.lvList_tItems);
		// Three rows are expected, the first being the "All routes" entry.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("All routes", Flow.text(list.getAdapter().getView(0, null, list), android.R.id.text1));

		SearchView search = (SearchView) Flow.optionsMenu(routes).findItem(R.id.search).getActionView();
		// The query "tbil" has to match "Tbilisi", so the match ignores case; the count is read
		// only after Flow.filtered(list, 1).
		search.setQuery("tbil", false);
		Flow.filtered(list, 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Tbilisi", Flow.text(list.getAdapter().getView(0, null, list), android.R.id.text1));

		Flow.click(organizations, R.id.lvTitle_mMainMenuComList, R.string.organizations_groups);
		// The organization groups entry starts an activity whose "text" extra is the Warning_soon
		// string, not a groups list.
		Intent soon = shadowOf(organizations).getNextStartedActivity();
		assertEquals(organizations.getString(R.string.Warning_soon), soon.getStringExtra("text"));
	}
}
