/*
 * Shows a popup built from a menu resource and reports the chosen item through
 * PopupMenu_Responses._AddEditDelete: 1 for add, 2 for edit, 3 for delete, and 0 when no matching
 * item was chosen.
 */
package ge.dariex.dariex_distribution.popup_menus;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.menus.IconizedMenu;

public class PopupMenu_AddEditDelete
{
	IconizedMenu _popup;
	
    Context _context;
    
    View _view;
    
    int _menuRes;
    
	
	public PopupMenu_AddEditDelete(Context context, View view, int menuRes)
	{
		_context = context;
		
		_view = view;
		
		_menuRes = menuRes;
		
		_popup = new IconizedMenu(_context, _view);
		
		// Inflated once in the constructor, so repeated show calls reuse the same items.
		_popup.getMenuInflater().inflate(_menuRes, _popup.getMenu());	
	}
	
	public void show()
	{
		// Reset before showing. The listener sets the code only when an item is clicked, after
		// show has returned, so readers must wait for that click.
		PopupMenu_Responses._AddEditDelete = 0;
		
		_popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
				{
				   	case R.id.add_pmAddEditDelte:				   			   
				   	{			   		
				   		PopupMenu_Responses._AddEditDelete = 1;					
				   						   		
				   		break;
				   	}
				   	case R.id.edit_pmAddEditDelte:			   				  
				    {		   		
				   		PopupMenu_Responses._AddEditDelete = 2;					
					   	
					   	break;
				   	}
				    case R.id.delete_pmAddEditDelte:			   			     
				    {		   		
				   		PopupMenu_Responses._AddEditDelete = 3;					
					   	
					   	break;					   					   	
				    }				    
				    default:
				    {	
				    	break;		
				    }
				}
                return false;
            }
        });		
        _popup.show();
	}	
}
