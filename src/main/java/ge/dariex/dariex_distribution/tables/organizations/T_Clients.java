/*
 * Activity that only shows the t_clients layout when created, with no data loading or event
 * handlers of its own.
 */
package ge.dariex.dariex_distribution.tables.organizations;

import android.app.Activity;
import android.os.Bundle;

import ge.dariex.dariex_distribution.R;

public class T_Clients extends Activity

{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.t_clients);		

	}
}
