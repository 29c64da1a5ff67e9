package ge.dariex.dariex_distribution.popup_menus;

public class PopupMenu_Responses
{
	/**
	 * Set by PopupMenu_AddEditDelete on an item click; 0 means none.
	 */
	public static int _AddEditDelete = 0;
	//1 = add, 2 = edit, 3 = delete
	
}
