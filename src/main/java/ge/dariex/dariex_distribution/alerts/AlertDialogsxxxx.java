/*
 * A DialogFragment subclass that adds no members or behavior of its own.
 */
package ge.dariex.dariex_distribution.alerts;

import android.app.DialogFragment;

public class AlertDialogsxxxx  extends DialogFragment {

}
