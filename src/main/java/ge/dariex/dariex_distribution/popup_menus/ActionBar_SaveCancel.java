/*
 * Turns a clicked action-bar item into a code in ActionBar_Responses._SaveCancel: 1 for save, 2
 * for cancel.
 */
package ge.dariex.dariex_distribution.popup_menus;

import android.view.MenuItem;

import ge.dariex.dariex_distribution.R;

public class ActionBar_SaveCancel
{
	private MenuItem _item;

	public ActionBar_SaveCancel(MenuItem item)
	{
		_item = item;	
	}
	
	public void action()
	{
		// Reset first so that an unknown item leaves 0 rather than the previous click's code.
		ActionBar_Responses._SaveCancel  = 0;
		
		switch (_item.getItemId())
		{
			case R.id.save_actionBarSaveCancel:
			{
				ActionBar_Responses._SaveCancel  = 1;
				break;
			}				
			case R.id.cancel_actionBarSaveCancel:
			{
				ActionBar_Responses._SaveCancel  = 2;
				break;
			}			
			default:
			{
				break;
			}
		}
	}
}
