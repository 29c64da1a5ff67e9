/*
 * Turns a clicked action-bar item into a code in ActionBar_Responses._AddSearch: 1 for add, 2 for
 * search.
 */
package ge.dariex.dariex_distribution.popup_menus;

import android.view.MenuItem;

import ge.dariex.dariex_distribution.R;

public class ActionBar_AddSearch
{
	private MenuItem _item;

	public ActionBar_AddSearch(MenuItem item)
	{
		_item = item;	
	}
	
	public void action()
	{
		// Reset first so that an unknown item leaves 0 rather than the previous click's code.
		ActionBar_Responses._AddSearch  = 0;
		
		switch (_item.getItemId())
		{
			case R.id.add_abAddSearch:
			{
				ActionBar_Responses._AddSearch  = 1;
				break;
			}				
			case R.id.search:
			{
				ActionBar_Responses._AddSearch  = 2;
				break;
			}			
			default:
			{
				break;
			}
		}
	}
}
