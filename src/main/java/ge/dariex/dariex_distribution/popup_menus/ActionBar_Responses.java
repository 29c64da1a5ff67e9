/*
 * Shared codes of the last action-bar click; 0 means none.
 */
package ge.dariex.dariex_distribution.popup_menus;

public class ActionBar_Responses
{  
	public static int _SaveCancel = 0;
	public static int _AddSearch  = 0;
	//1 = add; 2 = search
}
