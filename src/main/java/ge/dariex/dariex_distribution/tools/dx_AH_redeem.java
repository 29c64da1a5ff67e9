/*
 * Shows a payment dialog for a sale or a return with the organization's name, code and address,
 * the previous debt, discounts, unpaid total and line total. It recomputes the resulting debt live
 * as the paid amount is typed. showDialog copies its totals and operation into fields that
 * calc_new_debt reads from the text watcher; a caller may preset PaidAmount to prefill the input.
 * OK parses the input into PaidAmount, dismisses and fires the OK listener, so the caller reads
 * PaidAmount there. Cancel fires the aborted listener and dismisses.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

public class dx_AH_redeem {

	public long _id;
	/**
	 * Serves as both the optional prefill before showDialog and the result after OK; calc_new_debt
	 * also rewrites it on every edit.
	 */
	public double PaidAmount;
	public dx_rs_services.OnAbortedEventListener aListener;
	public OnOKClickedEventListener mListener;

	/**
	 * Kept as fields so the text watcher and the total button can reach them after showDialog
	 * returns.
	 */
	double Total_price, debt_before;
	ImageButton btnLINE_TOTAL; 
	String operation;
	
	int Action = 0;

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
	
	EditText txtPAID_AMOUNT;
	TextView txtLINE_TOTAL, txt_redeem_debt_before;
	TextView txt_redeem_unpaid, txt_redeem_discount_amount, txt_redeem_discount_percent, txt_redeem_new_debt;

	public dx_AH_redeem(Context c) {
		_context = c;
	}

	/**
	 * An operation of "return_sold" reverses the debt formula and hides the discount rows; any
	 * other value is handled as a sale.
	 */
	public void showDialog(String _operation, double _Total_price, double Total_unpaid, double _debt_before, double discount_amount, 
			double discount_percent, long id_organizations, long id_organization_addresses) {

		debt_before = _debt_before;
		Total_price = _Total_price;
		operation = _operation;
		
		LayoutInflater li = LayoutInflater.from(_context);
		View promptsView = li.inflate(R.layout.o_redeem_dialog, null);

		btnLINE_TOTAL = (ImageButton) promptsView.findViewById(R.id.redeem_btnLINE_TOTAL);
		txtPAID_AMOUNT = (EditText) promptsView.findViewById(R.id.redeem_txtPAID_AMOUNT);

		txtLINE_TOTAL = (TextView) promptsView.findViewById(R.id.redeem_txtLINE_TOTAL);
		txt_redeem_debt_before = (TextView) promptsView.findViewById(R.id.txt_redeem_debt_before);
		txt_redeem_discount_amount = (TextView) promptsView.findViewById(R.id.txt_redeem_discount_amount);
		txt_redeem_discount_percent = (TextView) promptsView.findViewById(R.id.txt_redeem_discount_percent);
		txt_redeem_unpaid = (TextView) promptsView.findViewById(R.id.txt_redeem_unpaid);
		txt_redeem_new_debt = (TextView) promptsView.findViewById(R.id.txt_new_debt_redeem);

		SQLite_Tools db = new SQLite_Tools(_context);
		db.open();
		
		TextView txtName = (TextView) promptsView.findViewById(R.id.txtName_redeem);
		TextView txtcode = (TextView) promptsView.findViewById(R.id.txtcode_redeem);
		TextView txtOrganization_address_redeem = (TextView) promptsView.findViewById(R.id.txtOrganization_address_redeem);

		// IFNULL maps a missing address id to 0, so passing id_organization_addresses = 0 matches
		// organizations whose address id is null or 0.
		String SQLCommand = String.format(
				"SELECT [Name], [Identification code], [Actual Address] FROM [v_OrganizationsEx] WHERE [_id] = %1$s AND IFNULL( [_id-Organization addresses], 0) = %2$s",
				id_organizations, id_organization_addresses);
				
		Cursor c = db.db().rawQuery(SQLCommand, null);
		// If no row matches, the three labels keep their layout text.
		if (c != null && c.moveToFirst()) {
			txtName.setText((String) dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")), ""));
			txtcode.setText((String) dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Identification code")), ""));
			txtOrganization_address_redeem.setText((String) dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")), ""));
		}
		c.close();
		db.close();
		
		// Zero values are not written, so those labels keep their layout text; Total_unpaid is
		// shown without price formatting.
		if (debt_before != 0) {txt_redeem_debt_before.setText(String.valueOf(dx_tools.getFormatedPriceStr(debt_before)));}
		if (discount_amount != 0) {txt_redeem_discount_amount.setText(String.valueOf(dx_tools.getFormatedPriceStr(discount_amount)));}
		if (discount_percent != 0) {txt_redeem_discount_percent.setText(String.valueOf(dx_tools.getFormatedAmountStr(discount_percent)));}
		if (Total_unpaid != 0) {txt_redeem_unpaid.setText(String.valueOf(Total_unpaid));}
		if (PaidAmount != 0) {txtPAID_AMOUNT.setText(String.valueOf(PaidAmount));}
		
		txtLINE_TOTAL.setText(String.valueOf(dx_tools.getFormatedAmountStr(Total_price)));
		
		// Must run after operation, the totals and the prefilled paid amount are set, since it
		// reads all of them.
		calc_new_debt();

		if (operation.equals("return_sold")) {
			LinearLayout ll_redeem_discount_amount = (LinearLayout) promptsView.findViewById(R.id.ll_redeem_discount_amount);
			LinearLayout ll_redeem_discount_percent = (LinearLayout) promptsView.findViewById(R.id.ll_redeem_discount_percent);

			ll_redeem_discount_amount.setVisibility(View.GONE);
			ll_redeem_discount_percent.setVisibility(View.GONE);
		}

		final AlertDialog.Builder alert = new AlertDialog.Builder(_context);
		alert.setView(promptsView);					
	    alert.setTitle(R.string.payment);
	    alert.setCancelable(false);
		// This builder handler does not run; the OK button's own listener set after show()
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
		// The keyboard starts hidden, and the window resizes when it does appear.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();

        // getButton only returns the buttons once the dialog has been shown.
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
					
					String lPaidAmount = txtPAID_AMOUNT.getText().toString();

					// Resetting to 0 first means text that won't parse, such as "" or "abc",
					// yields 0, while "12.5" yields 12.5.
					try 
					{  
						PaidAmount = 0;  
					    PaidAmount = Double.parseDouble(lPaidAmount);   
		             } catch (Exception ex)   
		             {   
		             }  
				
					dialog.dismiss();
					 
		             if (mListener != null) {
		            	 mListener.onEvent();
		             }
		            	 				
					
				}
	        });      

        									        
        txtPAID_AMOUNT.addTextChangedListener(new TextWatcher() {                            
            @Override    
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {    

            }                      
            
            @Override    
            public void afterTextChanged(Editable s) {                            
            }                            
                            
            // Recomputes the new debt on every keystroke, including changes made by setText.
            @Override    
            public void onTextChanged(CharSequence s, int start,int before, int count) {                           
            	calc_new_debt();
            }    
        });    
        

        btnLINE_TOTAL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Filling the field with the formatted total also fires the text watcher, which
            	// recomputes the new debt.
            	txtPAID_AMOUNT.setText(String.valueOf(dx_tools.getFormatedAmountStr(Total_price)));
            }
		});
	}
	

  	/**
  	 * For a sale, new debt = previous debt − paid + total; for example, 100 − 30 + 50 = 120. For a
  	 * return it is previous debt + paid − total; for example, 100 + 30 − 50 = 80.
  	 */
  	private void calc_new_debt() {
  		
  		double new_debt;
		String lPaidAmount = txtPAID_AMOUNT.getText().toString();

		try 
		{  
			// Input that won't parse counts as 0 and also overwrites any value the caller preset.
			PaidAmount = 0;  
		    PaidAmount = Double.parseDouble(lPaidAmount);   
         } catch (Exception ex)   
         {   
         }  

		if (operation.equals("return_sold")) {
			new_debt = debt_before + PaidAmount - Total_price; 
		} else {
			new_debt = debt_before - PaidAmount + Total_price;
		}
		
  		txt_redeem_new_debt.setText(String.valueOf(dx_tools.getFormatedAmountStr(new_debt)));										
	}
  	
}
