/*
 * Activity that lists users from v_Users and opens T_Users_Edit to add or edit an entry.
 * Permission flags read from default shared preferences decide whether tapping a row opens the
 * editor and whether the action bar's add choice does anything. The editor is started for result,
 * and a RESULT_OK answer makes the list rebuild through refresh. Each refresh opens a fresh
 * SQLite_Tools, binds the columns to the item layout's views and closes it again.
 */
package ge.dariex.dariex_distribution.tables.users;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.Toasts;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete_Actions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class T_Users extends Activity {
	/*
	 * Declarations
	 */

	// Clasess
	SharedPreferences _pref;
	SQLite_Tools _SQLite_Tools;
	PopupMenu_AddEditDelete_Actions _popupMenuActon;
	ActionBar_AddSearch _actionBar;
	IconizedMenu _popupMenu;
	Toasts _toast;

	// Booleans
	boolean _addingAllowed, _editingAllowed, _deletingAllowed,
			_viewingAllowed;
	
	private static final String _table = "v_Users";
	private static final String[] _columns = {
			"Code",
			"Name",
			"User Group" 
			};
	
	// ListViews
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_users);

		_pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Adding, editing and deleting are off unless the preference is set; viewing is on by
		// default.
		_addingAllowed = _pref.getBoolean("Users_Addiing_Allowed", false);
		_editingAllowed = _pref.getBoolean("Users_Editing_Allowed", false);
		_deletingAllowed = _pref.getBoolean("Users_Deleting_Allowed", false);
		_viewingAllowed = _pref.getBoolean("Users_Viewing_Allowed", true);

		listView = (ListView) findViewById(R.id.lvList_tUsers);

		refresh();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long id) {
				// Tapping a row always goes through the edit action, which sends the row id, but
				// only when viewing is allowed.
				if (_viewingAllowed) {
					popupMenuAction(R.id.edit_pmAddEditDelte, id);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so nothing happens here.
				return false;
			}
		});

	}

	/** Popup menu Actions **/
	public void popupMenuAction(int action, long id) {
		Intent i = new Intent(this, T_Users_Edit.class);
		// The add action sends id 0, which the editor treats as a new user; any other action sends
		// the row id.
		i.putExtra("users_id", action == R.id.add_pmAddEditDelte ? 0 : id);
		startActivityForResult(i, 1);
	}

	public void refresh() {
		// The three column names are bound in order to the three view ids of the item layout.
		_SQLite_Tools = new SQLite_Tools(this);
		_SQLite_Tools.open();
		_SQLite_Tools
				.dbRefresh(
						R.layout.t_users_item,
						R.id.lvList_tUsers,
						_table,
						_columns,
						new int[] { R.id.tvCode_tUsersItem,
								R.id.tvName_tUsersItem,
								R.id.tvGroup_tUsersItem
							});
		_SQLite_Tools.close();
	}

	/* Action Bar METHODS */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_bar_add_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int r;// response
		_actionBar = new ActionBar_AddSearch(item);
		_actionBar.action();
		// The branch is chosen by the static response value read right after action() runs on the
		// selected item: 1 means add, 2 shows the item title.
		r = ActionBar_Responses._AddSearch;
		switch (r) {
		case 1:
			if (_addingAllowed) {
				popupMenuAction(R.id.add_pmAddEditDelte, 0);
			}
			break;
		case 2:
			Toast.makeText(this, "Selected Item: " + item.getTitle(),
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the editor, which used request code 1, rebuilds the list.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			long finaID = data.getLongExtra("added_id", 0);
			refresh();
		}
	}

	/* LifyCycle Methods */
	@Override
	protected void onPause() {
		super.onPause();
	};

	@Override
	protected void onStop() {
		super.onStop();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper most recently created by refresh.
		_SQLite_Tools.close();
	}

}
