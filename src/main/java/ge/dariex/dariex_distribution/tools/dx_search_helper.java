/*
 * onCreateMenu needs activity and listview to be set first. It wires the menu's search item so
 * that both submitted and changed text pass through filter.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SearchView;

import ge.dariex.dariex_distribution.R;

// The action bar's search field of a list: each typed text goes to the filter of the list's adapter.
public class dx_search_helper {
	public Activity activity;
	public ListView listview;

	public void onCreateMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.search);
		// A menu without a search item is left unchanged.
		if (item == null) return;
		SearchView searchView = (SearchView) item.getActionView();
		searchView.setQueryHint(activity.getResources().getString(R.string.search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				return filter(query);
			}
			public boolean onQueryTextChange(String newText) {
				return filter(newText);
			}
		});
	}

	private boolean filter(String text) {
		// When the adapter cannot filter, the listener returns false, which leaves the text to the
		// SearchView's own handling. Empty text is passed on like any other.
		if (!(listview.getAdapter() instanceof Filterable)) return false;
		((Filterable) listview.getAdapter()).getFilter().filter(text);
		return true;
	}
}
