/*
 * Shows standard long-duration toasts, each with one fixed string resource, in the context passed
 * in. The class holds no state, so any instance can be used.
 */
package ge.dariex.dariex_distribution.alerts;

import android.content.Context;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;

public class Toasts {

    public void Table_Is_Empty(Context c)
    {
        // makeText with a resource id looks the string up through the given context, so the text
        // follows that context's locale.
        Toast.makeText(c, R.string.table_is_empty_EE,
                Toast.LENGTH_LONG).show();
    }

    public void No_Entry_Selected(Context c)
    {
        Toast.makeText(c, R.string.no_entry_selected_EE,
                Toast.LENGTH_LONG).show();
    }

    public void Invalid_Selection(Context c)
    {
        Toast.makeText(c, R.string.invalid_selection_EE,
                Toast.LENGTH_LONG).show();
    }

    public void Action_Failed(Context c)
    {
        Toast.makeText(c, R.string.action_failed_EE,
                Toast.LENGTH_LONG).show();
    }


    public void Successfully_Inserted(Context c)
    {
        Toast.makeText(c, R.string.successfully_inserted_EE,
                Toast.LENGTH_LONG).show();
    }


    public void Was_Not_Inserted(Context c)
    {
        Toast.makeText(c, R.string.was_not_inserted_EE,
                Toast.LENGTH_LONG).show();
    }

    public void Complited_Successfully(Context c)
    {
        Toast.makeText(c, R.string.completed_successfully_EE,
                Toast.LENGTH_LONG).show();
    }

    public void Complited_Unsuccessfully(Context c)
    {
        Toast.makeText(c, R.string.completed_unsuccessfully_EE,
                Toast.LENGTH_LONG).show();
    }

}
