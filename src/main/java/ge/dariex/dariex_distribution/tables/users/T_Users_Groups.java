/*
 * Shows the UserGroups table in a list and routes add, edit and delete requests according to four
 * permission flags read from the default shared preferences. refresh() binds the Code, Name and
 * Description columns to the list rows through SQLite_Tools. A tap opens the edit screen. A long
 * press opens a popup menu, and each item is checked against the flags before popupMenuAction runs
 * it. Add and edit start the edit activity with request code 1 and the row id (0 for a new row),
 * and a RESULT_OK reply triggers another refresh. Deletion deletes by id and refreshes the list.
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
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.Toasts;
import ge.dariex.dariex_distribution.menus.IconizedMenu;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_AddSearch;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_Responses;
import ge.dariex.dariex_distribution.popup_menus.PopupMenu_AddEditDelete_Actions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class T_Users_Groups extends Activity {

  Toasts _toast;
  SQLite_Tools _SQLite_Tools;
  IconizedMenu _popupMenu;
  PopupMenu_AddEditDelete_Actions _popupMenuActon;
  ActionBar_AddSearch _actionBar;
  SharedPreferences _pref;
  /**
   * Permission flags are loaded once in onCreate, so later preference changes apply only when the
   * activity is created again.
   */
  boolean _addingAllowed, _editingAllowed, _deletingAllowed, _viewingAllowed;
  private static final String _table = "UserGroups";
  /**
   * Column names are in the same order as the view ids passed to dbRefresh, so the Nth column
   * fills the Nth view of each row.
   */
  private static final String [] _columns =
  {
    "Code",
    "Name",
    "Description"
  };

  private ListView listView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.t_users_groups);

    _pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    // When no preference has been stored, adding, editing and deleting default to off and viewing
    // defaults to on.
    _addingAllowed = _pref.getBoolean("Users_Addiing_Allowed", false);
    _editingAllowed = _pref.getBoolean("Users_Editing_Allowed", false);
    _deletingAllowed = _pref.getBoolean("Users_Deleting_Allowed", false);
    _viewingAllowed = _pref.getBoolean("Users_Viewing_Allowed", true);

    listView = (ListView) findViewById(R.id.lvList_tUsersGroups);
    // The list is bound before its click listeners are attached.
    refresh();

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View viewClicked, int position, final long id)
      {
        // A tap is routed as an edit with the row id, and it is gated only by the viewing flag.
        if(_viewingAllowed) popupMenuAction(R.id.edit_pmAddEditDelte, id);
      }
    });

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id)
      {
        // The popup is built once, anchored to the first long-pressed row, and reused for later
        // rows. Only the click listener is replaced on each long press, so it captures the current
        // row id.
        if(_popupMenu == null)
        {
          _popupMenu = new IconizedMenu(T_Users_Groups.this, view);
          _popupMenu.getMenuInflater().inflate(R.menu.popup_menu_add_edit_delete, _popupMenu.getMenu());
        }

        _popupMenu.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener()
        {
          @Override
          public boolean onMenuItemClick(MenuItem item)
          {
            int a = item.getItemId();
            // A menu item whose permission flag is off is dropped without any message.
            if((a == R.id.add_pmAddEditDelte && !_addingAllowed)
              || (a == R.id.edit_pmAddEditDelte && !_editingAllowed)
              || (a == R.id.delete_pmAddEditDelte && !_deletingAllowed)) return false;
            popupMenuAction(a, id);
            return false;
          }
        });
        _popupMenu.show();
        return true;
      }
    });
  }

  public void popupMenuAction(int actionId, long id)
  {
    switch(actionId)
    {
    case R.id.add_pmAddEditDelte:
      Intent ia = new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS_GROUPS_EDIT");
      // Id 0 tells the edit screen to insert a new row rather than load one.
      ia.putExtra("users_groups_id", 0);
      startActivityForResult(ia, 1);
      break;

    case R.id.edit_pmAddEditDelte:
      // Row ids from the list are positive, so 0 or less is treated as no selection.
      if(!(id > 0))
      {
        _toast.No_Entry_Selected(T_Users_Groups.this);
        break;
      }
      
      Intent ie = new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS_GROUPS_EDIT");
      ie.putExtra("users_groups_id", id);
      startActivityForResult(ie, 1);
      break;

    case R.id.delete_pmAddEditDelte:
      if(!(id > 0))
      {
        _toast.No_Entry_Selected(T_Users_Groups.this);
        break;
      }

      // Deletion happens only after the user answers yes.
      final AlertDialogs alert = new AlertDialogs(T_Users_Groups.this);
      alert.MessageEx(getResources().getString(R.string.Delete_record), getResources().getString(R.string.Are_you_sure));
      alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener()
      {
        public void onEvent()
        {
          if(alert.Dialogresult == 1)
          {
            // A separate helper is opened and closed just for the delete, leaving the helper that
            // backs the list untouched.
            SQLite_Tools dba = new SQLite_Tools(T_Users_Groups.this);
            dba.open();
            dba.deleteEntryByID(_table, id);
            dba.close();
            refresh();
          }
        }
      });
      break;
    }
  }

  public void refresh()
  {
    // The helper is left open after binding the list and is closed on the next refresh or in
    // onDestroy.
    SQLite_Tools previous = _SQLite_Tools;
    _SQLite_Tools = new SQLite_Tools(this);
    _SQLite_Tools.open();
    _SQLite_Tools.dbRefresh(R.layout.t_users_groups_item,
      R.id.lvList_tUsersGroups,
      _table,
      _columns,
      new int[] {
      R.id.tvCode_tUsersGroupsItem,
      R.id.tvName_tUsersGroupsItem,
      R.id.tvDescription_tUsersGroupsItem
    });
    // The previous helper stays open until the list has been bound through the new one.
    if(previous != null) previous.close();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.action_bar_add_search, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    _actionBar = new ActionBar_AddSearch(item);
    _actionBar.action();

    // The branch comes from ActionBar_Responses._AddSearch as read right after action() runs. 1
    // adds a row, 2 shows the item title in a toast, and any other value does nothing while the
    // item still counts as handled.
    int r = ActionBar_Responses._AddSearch;

    switch(r)
    {
    case 1: // Add
      // Add passes id 0, which the add case does not use.
      if(_addingAllowed) popupMenuAction(R.id.add_pmAddEditDelte, 0);
      break;

    case 2: // Search
      Toast.makeText(this, "Selected Item: " 
        + item.getTitle(), Toast.LENGTH_SHORT).show();
      break;
    }

    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    switch(requestCode)
    {
    case 1:
      // Any RESULT_OK reply to request 1 reloads the list. The edit screen sets RESULT_OK on each
      // of its exits.
      if(resultCode == Activity.RESULT_OK)
      {
        data.getLongExtra("added_id", 0);
        refresh();
      }
      break;
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Closes the helper left open by the last refresh.
    _SQLite_Tools.close();
  }

}
