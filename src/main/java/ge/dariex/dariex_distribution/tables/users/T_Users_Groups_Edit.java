/*
 * Edits one UserGroups row, or creates one, in a form that receives the row id in the
 * users_groups_id extra. onCreate picks the mode from that id. With 0 the fields stay empty for a
 * new row, with a positive id the row's values are loaded into the form, and with a negative id a
 * failure toast is shown and the screen exits. Saving comes from the action bar or a yes in the
 * save-changes dialog, and it inserts or updates the row before exiting. Cancel and back both
 * raise that dialog first, and exits go through exitActivity, which returns RESULT_OK.
 */
package ge.dariex.dariex_distribution.tables.users;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialog_SaveChanges;
import ge.dariex.dariex_distribution.alerts.Toasts;
import ge.dariex.dariex_distribution.checkers.Checker;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_SaveCancel;
import ge.dariex.dariex_distribution.popup_menus.ActionBar_SaveCancel_Actions;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class T_Users_Groups_Edit extends FragmentActivity implements AlertDialog_SaveChanges._Listener {

  Toasts _toast = new Toasts();
  Checker _checker = new Checker();
  SQLite_Tools _SQLite_Tools;
  ActionBar_SaveCancel_Actions _actionBarActons;
  ActionBar_SaveCancel _actionBar;
  private static final String _table = "UserGroups";
  /**
   * The order decides which view each column fills in the onCreate switch: index 0 fills the id
   * label, and indexes 1 to 3 fill the Code, Name and Description fields.
   */
  private static final String [] _columns =
  {
    "_id",
    "Code",
    "Name",
    "Description"
  };

  private long _id;
  private TextView tv_id;
  private EditText etCode, etName, etDescription;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.t_users_groups_edit);

    Intent i = getIntent();
    _id = i.getLongExtra("users_groups_id", 0); // 0 -> add; >0 -> edit

    tv_id = (TextView) findViewById(R.id.tvIDValue_tUsersGroupsEdit);
    etCode = (EditText) findViewById(R.id.etCodeValue_tUsersGroupsEdit);
    etName = (EditText) findViewById(R.id.etNameValue_tUsersGroupsEdit);
    etDescription = (EditText) findViewById(R.id.etDescriptionValue_tUsersGroupsEdit);

    if(_id == 0)  //  add
    {
      setTitle(R.string.app_name_UserAdding);
    }

    else if(_id > 0)  //  edit
    {
      setTitle(R.string.app_name_UserEditing);

      _SQLite_Tools = new SQLite_Tools(T_Users_Groups_Edit.this);
      _SQLite_Tools.open();
      Cursor c = _SQLite_Tools.getEntryByID(_table, _id, _columns);

      if(c != null)
      {
        c.moveToFirst();
        // Each row the cursor returns overwrites the fields, so if several rows came back the last
        // one's values would remain.
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
        {
          for(int j=0; j<_columns.length; j++)
          {
            switch(j)
            {
            case 0:
              tv_id.setText(c.getString(dx_tools.getColumnIndex(c, _columns[j])));
              break;

            case 1:
              etCode.setText(c.getString(dx_tools.getColumnIndex(c, _columns[j])));
              break;

            case 2:
              etName.setText(c.getString(dx_tools.getColumnIndex(c, _columns[j])));
              break;

            case 3:
              etDescription.setText(c.getString(dx_tools.getColumnIndex(c, _columns[j])));
              break;
            }
          }
        }
        c.close();
      }

      else _toast.Table_Is_Empty(T_Users_Groups_Edit.this);

      // The helper is closed right after loading, and saveData opens its own.
      _SQLite_Tools.close();
    }

    else
    {
      _toast.Action_Failed(T_Users_Groups_Edit.this);
      exitActivity();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.action_bar_save_cancel, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result;

    switch(item.getItemId())
    {
    case R.id.save_actionBarSaveCancel:
      saveData();
      result = true;
      break;

    case R.id.cancel_actionBarSaveCancel:
      exitAlert();
      result = true;
      break;

    default:
      result = super.onOptionsItemSelected(item);
        break;
    }
    
    return result;
  }

  public void saveData()
  {
    // When isFilled returns false for the name field, nothing is saved and the screen stays open.
    if (!_checker.isFilled(etName)) return;
    // These are column and value pairs, and Code and Description may be saved as empty strings.
    String[][] _entry = {
      {"Code", etCode.getText().toString()},
      {"Name", etName.getText().toString()},
      {"Description", etDescription.getText().toString()},
    };

    _SQLite_Tools = new SQLite_Tools(T_Users_Groups_Edit.this);
    _SQLite_Tools.open();

    try
    {
      if(_id == 0) // insert
      {
        // A negative id from insertEntry counts as failure; for example, -1 shows the not-inserted
        // toast.
        long id = _SQLite_Tools.insertEntry(_table, _entry);
        if(id < 0) _toast.Was_Not_Inserted(T_Users_Groups_Edit.this);
        else _toast.Successfully_Inserted(T_Users_Groups_Edit.this);
      }

      else if(_id > 0)
      {
        // An update shows no toast on success.
        _SQLite_Tools.editEntryByID(_table, _id, _entry);
      }
    }

    catch(Exception E)
    {
      // Any exception is shown in a plain dialog with its toString text. The helper is still
      // closed and exitActivity still runs afterward.
      String error =  E.toString();
      Dialog d = new Dialog(this);
      d.setTitle(R.string.attention_EE);
      TextView tv = new TextView(this);
      tv.setText(error);
      d.setContentView(tv);
      d.show();
    }

    _SQLite_Tools.close();
    exitActivity();
  }

  public void exitAlert()
  {
    DialogFragment dialog = new AlertDialog_SaveChanges();
    dialog.show(getFragmentManager(), "AlertDialog_SaveChanges");
  }

  @Override
  public void onYesClick(DialogFragment dialog)
  {
    saveData();
  }

  @Override
  public void onNoClick(DialogFragment dialog)
  {
    exitActivity();
  }

  public void exitActivity()
  {
    Intent i = new Intent("ge.dariex.dariex_distribution.tables.users.T_USERS_GROUS");
    // _id keeps the value from the intent, so a newly added row returns 0 here.
    i.putExtra("added_id", _id);
    // RESULT_OK is set on every path, including a no in the dialog, so the list screen reloads
    // each time this screen closes.
    setResult(RESULT_OK, i);
    finish();
  }

  @Override
  public void onBackPressed()
  {
    // Back asks about saving instead of closing the screen directly.
    exitAlert();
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
  }
}
