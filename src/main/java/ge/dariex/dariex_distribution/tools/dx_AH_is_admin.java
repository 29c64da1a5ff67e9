/*
 * Shows a password prompt whose expected answer is built from the current date when the dialog
 * opens, and reports the result through two listeners. The caller creates it with a context, sets
 * the listeners, then calls showDialog. OK checks the typed text and, on a match, dismisses and
 * fires the OK listener; a wrong entry shows a toast and keeps the dialog open. Cancel fires the
 * aborted listener and dismisses. A long press on the title label shows the date in a popup, and a
 * swipe on it runs the same OK check.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;

import java.util.Calendar;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class dx_AH_is_admin {

	/**
	 * Both listeners may be null, and every call site checks for that first.
	 */
	public dx_rs_services.OnAbortedEventListener aListener;
	public OnOKClickedEventListener mListener;

	int Action = 0;
	
	/**
	 * Recomputed on each showDialog, so a dialog left open past midnight still expects the date it
	 * was opened on.
	 */
	String curDate;

    public interface OnOKClickedEventListener {
        void onEvent();
    }

    public void setOKClieckedEventListener(OnOKClickedEventListener eventListener) {
        mListener = eventListener;
    }
    
    public void setAbortedEventListener(dx_rs_services.OnAbortedEventListener eventListener) {
    	aListener = eventListener;
    }
    
	
	public Context _context;
	
	EditText txtPassword;
	TextView is_admin_lblTITLE;

	public dx_AH_is_admin(Context c) {
		_context = c;
	}
	
	boolean LeftSwipeDone;

	public void showDialog() {

		LayoutInflater li = LayoutInflater.from(_context);
		View promptsView = li.inflate(R.layout.a_dialog_is_admin, null);

		txtPassword = (EditText) promptsView.findViewById(R.id.is_admin_txtPASSWORD);
		is_admin_lblTITLE = (TextView) promptsView.findViewById(R.id.is_admin_lblTITLE);
		
		// MONTH is zero-based in Calendar, hence the +1 below.
		Calendar c = Calendar.getInstance();
		
		// The expected password is "-" followed by this date (year-month-day, no padding)
		curDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH); 
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(_context);
		alert.setView(promptsView);					

	    alert.setCancelable(false);
		// This builder handler does not run, because the button's own click listener set after
		// show() replaces it; that replacement is what lets a wrong password keep the dialog open.
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
	             if (mListener != null) {
	            	 mListener.onEvent();
	             }
				
			}
		});

	    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		final AlertDialog dialog = alert.create();
		dialog.show();

        // getButton only returns the buttons once the dialog has been shown, so these lines must
        // follow dialog.show().
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable( R.drawable.ic_action_accept_green ), null, null, null );
        ok.setTypeface(null, Typeface.BOLD);
					        
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancel.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable( android.R.drawable.ic_menu_close_clear_cancel), null, null, null );
        cancel.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v)   
            {  
            	if (aListener != null) {
            		aListener.onEvent();
            	}
            	dialog.dismiss();  
            }  
        });  
							        
        ok.setOnClickListener(new View.OnClickListener() {
		  		@Override
				public void onClick(View v) {
					
					String lPassword = txtPassword.getText().toString();
					
					// The comparison is exact: case, spaces and zero-padded day or month values
					// all fail.
					if (!lPassword.equals(String.format("-%1$s", curDate))) {
			        	dxToast.show(_context, _context.getResources().getString(R.string.password_is_incorrect_EE));
			        } else {
			        	
						dialog.dismiss();  
						 
			             if (mListener != null) {
			            	 mListener.onEvent();
			             }
			            	 
					};
				}
	        });

        is_admin_lblTITLE.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
			public boolean onLongClick(View v) {					
				// The popup lists curDate and is anchored to the password field; returning false
				// leaves the long click unconsumed.
				QuickAction quickAction = new QuickAction(_context,QuickAction.VERTICAL);
		        ActionItem id_Title = new ActionItem(1, curDate);					        
		        quickAction.addActionItem(id_Title);			        
		        quickAction.show(txtPassword);
				return  false;
			}
        }); 		        

        // Both swipe directions focus the password field and click OK, so they go through the same
        // password check.
        is_admin_lblTITLE.setOnTouchListener(new dx_OnSwipeTouchListener(_context) {
		    @Override
			public void onSwipeLeft() {
		    	txtPassword.requestFocus();
				ok.performClick();
   			}

			@Override
			public void onSwipeRight() {
			    	txtPassword.requestFocus();
					ok.performClick();
	    	}
	    }); 		        



	}

}
