/*
 * Starts the activity named by action with 0 under bundleKey, written as an int. It then finishes
 * the calling Activity and always returns true.
 */
package ge.dariex.dariex_distribution.popup_menus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Popup_Actions
{
	public boolean addEntry(Context context, String action, String bundleKey)
    {
    	Bundle b = new Bundle();  
		   
		b.putInt(bundleKey, 0);  //we are adding entry
				
		Intent i = new Intent(action);  
		   
		i.putExtras(b);  
				
		context.startActivity(i);
			
		((Activity) context).finish();
		return true;
    }
}
