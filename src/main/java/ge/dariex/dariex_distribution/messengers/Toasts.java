/*
 * Shows fixed status messages as long toasts, one method per message, each resolving a string
 * resource through the given context.
 */
package ge.dariex.dariex_distribution.messengers;

import android.content.Context;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;

public class Toasts {
	/**
	 * The class has no state; each call creates and shows a new toast.
	 */
	public void Table_Is_Empty(Context c){
		Toast toast;
		// The resource ID overload of makeText looks the text up through c's resources; every
		// method uses LENGTH_LONG.
		toast = Toast.makeText(c, R.string.table_is_empty_EE, Toast.LENGTH_LONG);
		toast.show();
	}
	public void No_Entry_Selected(Context c){
		Toast toast;
		toast = Toast.makeText(c, R.string.no_entry_selected_EE, Toast.LENGTH_LONG);
		toast.show();
	}
	public void Invalid_Selection(Context c){
		Toast toast;
		toast = Toast.makeText(c, R.string.invalid_selection_EE, Toast.LENGTH_LONG);
		toast.show();
	}
	public void Action_Failed(Context c){
		Toast toast;
		toast = Toast.makeText(c, R.string.action_failed_EE, Toast.LENGTH_LONG);
		toast.show();
	}
	public void Successfully_Inserted(Context c){
		Toast toast;
		toast = Toast.makeText(c, R.string.successfully_inserted_EE, Toast.LENGTH_LONG);
		toast.show();
	}
	public void Was_Not_Inserted(Context c){
		Toast toast;
		toast = Toast.makeText(c, R.string.was_not_inserted_EE, Toast.LENGTH_LONG);
		toast.show();
	}
	public void Complited_Successfully(Context c){
		Toast toast;
		toast = Toast.makeText(c, R.string.completed_successfully_EE, Toast.LENGTH_LONG);
		toast.show();
	}
	public void Complited_Unsuccessfully(Context c){
		Toast toast;
		toast = Toast.makeText(c, R.string.completed_unsuccessfully_EE, Toast.LENGTH_LONG);
		toast.show();
	}
}
