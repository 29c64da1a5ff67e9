/*
 * Asks the user to confirm or edit an email address in a dialog. showDialog prefills the field and
 * an optional title. OK copies the field text into send_email_mail_address, dismisses and fires
 * the OK listener, so the listener reads the address from this instance; Cancel fires the aborted
 * listener and dismisses. The text is passed on as typed, without checks.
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

public class dx_AH_send_email {

	/**
	 * Stays null until OK is pressed on this instance.
	 */
	public String send_email_mail_address;
	public dx_rs_services.OnAbortedEventListener aListener;
	public OnOKClickedEventListener mListener;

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
	
	EditText txt_send_email_mail_address;
	TextView lbl_send_email_TITLE;

	public dx_AH_send_email(Context c) {
		_context = c;
	}

	/**
	 * A null TITLE keeps the layout's own title text.
	 */
	public void showDialog(String TITLE, String email_address) {

		LayoutInflater li = LayoutInflater.from(_context);
		View promptsView = li.inflate(R.layout.a_dialog_send_email, null);

		txt_send_email_mail_address = (EditText) promptsView.findViewById(R.id.txt_send_email_mail_address);
		lbl_send_email_TITLE = (TextView) promptsView.findViewById(R.id.lbl_send_email_TITLE);
		
		txt_send_email_mail_address.setText(email_address);
		
		if (TITLE != null) {
			lbl_send_email_TITLE.setText(TITLE);
		}
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(_context);
		alert.setView(promptsView);					

	    alert.setCancelable(false);
		// This builder handler does not run, because the OK button's listener set after show()
		// replaces it.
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

        // getButton only returns the buttons once the dialog has been shown, so this must follow
        // dialog.show().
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
		  			
		  			// The address is stored before the listener fires, so the listener sees the
		  			// edited value.
		  			send_email_mail_address = txt_send_email_mail_address.getText().toString();					
					dialog.dismiss();  
					 
		             if (mListener != null) {
		            	 mListener.onEvent();
		             }
				}
	        });

	}

}
