/*
 * Runs the first page of a payment form, where the user picks a customer by identification code,
 * by name or from a search screen, then an address, a date and an amount, and sees the customer's
 * balance and the resulting new debt. Customers are read once from the local SQLite database into
 * two lists, one ordered by name and a copy sorted by code, and each list feeds its own
 * autocomplete field. Every choice writes its ids into the bo_payment object of the hosting
 * O_Payment activity, and then GetDebt starts a background balance lookup. When that lookup
 * completes, it sets Total_price and calls calc_new_debt. Callbacks that run off the UI thread
 * change views only through setText and setVisibility, which post the change to the UI thread.
 */
package ge.dariex.dariex_distribution.operations.payments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.act_OrgAdapter;
import ge.dariex.dariex_distribution.adapters.act_OrgAddressAdapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.bo.DateTimeHelper;
import ge.dariex.dariex_distribution.bo.OrganizationBalanceHelper;
import ge.dariex.dariex_distribution.interfaces.OrgAddressObj;
import ge.dariex.dariex_distribution.interfaces.OrgObj;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_AH_Organizations;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_datetime_picker;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps no payment data of its own beyond lookup lists and computed amounts; the payment being
 * edited lives in the host's bo_payment.
 */
public class O_Payment_p1_Main extends Fragment {
	View rootView;
	public Activity mActivity;
	
	public TextView txtPaymentDate,txtAmount,txtOrganizationBalance,txt_new_debt;
	public LinearLayout ll_new_debt_payment;
	public AutoCompleteTextView txtIndCode;
	public AutoCompleteTextView txtCustomer;
	public AutoCompleteTextView txtCustomer_address;
	ImageButton btnDropdownIndCode;
	ImageButton btnDropdownCustomer;
	ImageButton btnDropdownCustomerAddress;
	ImageButton btnSearchCustomer;
	ImageButton btnPaymentDatePicker;
	
	act_OrgAdapter OrgAdapter;
	public act_OrgAddressAdapter OrgAddressAdapter;
	act_OrgAdapter OrgIndCodeAdapter;
	dx_datetime_picker PaymentDatePicker;
	public DateTimeHelper DTHelper;
	public OrganizationBalanceHelper OBHelper;
	ProgressBar pb_date;
	
	/**
	 * Balance for the current customer and date, adjusted by prev_Total_price; GetDebt sets it and
	 * calc_new_debt adds it into the new debt.
	 */
	double Total_price;
	/**
	 * Amount parsed from txtAmount; calc_new_debt sets it to 0 first, so empty or unparseable text
	 * counts as zero.
	 */
	public double PaidAmount;
	
	/**
	 * Code held in txtIndCode when it gained focus or when a customer was last chosen; on focus
	 * loss an unchanged code skips the lookup.
	 */
	public String PrevCode = null;
	/**
	 * Customers in the Name order of the SQL query; all lookups by id or code search this list.
	 */
	ArrayList<OrgObj> CustomersArrayList;
	/**
	 * Shallow copy of the customer list sorted by Code, used by the identification-code field.
	 */
	ArrayList<OrgObj> Customers_IncCodeArrayList;
	/**
	 * Entry 0 is always a placeholder with ids 0 holding the customer's own actual address; the
	 * rows from the addresses table follow it.
	 */
	public ArrayList<OrgAddressObj> CustomersAddressArrayList;
	double debt_before;
	private ImageButton btn_GetBalance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Must be set before GetCustomers, which opens the database with this activity.
		mActivity = getActivity();
		View rootView = inflater.inflate(R.layout.o_payment_p1_main, container, false);
		
		//Customers array list
		GetCustomers();

		// GetCustomers above has already built the lists that the adapters below are given.
		txtIndCode = (AutoCompleteTextView)rootView.findViewById(R.id.txtIndCode);
		txtCustomer = (AutoCompleteTextView)rootView.findViewById(R.id.txtCustomer);
		txtCustomer_address = (AutoCompleteTextView)rootView.findViewById(R.id.txtCustomer_address);
		txtPaymentDate = (TextView)rootView.findViewById(R.id.txtPaymentDateTime);
		txtAmount = (TextView)rootView.findViewById(R.id.txtAmount);
		txtOrganizationBalance = (TextView)rootView.findViewById(R.id.payment_txtOrganizationBalance);
		// pb_date and txtPaymentDate must be found before GetDate runs, because it shows the
		// progress bar and its callback writes the date text.
		pb_date = (ProgressBar) rootView.findViewById(R.id.progressBar_date_payment);
		ll_new_debt_payment = (LinearLayout) rootView.findViewById(R.id.ll_new_debt_payment);
		txt_new_debt = (TextView) rootView.findViewById(R.id.txt_new_debt_payment);

		//Get Date
		GetDate();
		
		//Dropdowns and buttons
		btnSearchCustomer = (ImageButton)rootView.findViewById(R.id.btnSearchCustomer_payment);
		btn_GetBalance = (ImageButton)rootView.findViewById(R.id.btnGetOrganizationBalance);
		btnPaymentDatePicker = (ImageButton)rootView.findViewById(R.id.btnPaymentDatePicker);
		btnDropdownIndCode = (ImageButton)rootView.findViewById(R.id.btnDropdownIndCode);
		btnDropdownCustomer = (ImageButton)rootView.findViewById(R.id.btnDropdownCustomer);
		btnDropdownCustomerAddress = (ImageButton)rootView.findViewById(R.id.btnDropdownCustomerAddress);
		
		//into the AutoCompleteTextView
		OrgIndCodeAdapter = new act_OrgAdapter(mActivity, R.layout.act_organizations, Customers_IncCodeArrayList,false);
		// Suggestions appear only after three characters are typed; the same threshold is used for
		// all three fields.
		txtIndCode.setThreshold(3);
		txtIndCode.setAdapter(OrgIndCodeAdapter);
		
		OrgAdapter = new act_OrgAdapter(mActivity, R.layout.act_organizations, CustomersArrayList,true);
		txtCustomer.setThreshold(3);
		txtCustomer.setAdapter(OrgAdapter);
		
		OrgAddressAdapter = new act_OrgAddressAdapter(mActivity, R.layout.act_organizations_address, CustomersAddressArrayList,true);
		txtCustomer_address.setThreshold(3);
		txtCustomer_address.setAdapter(OrgAddressAdapter);
		
		// Only a new payment (id 0) gets the current time as a default; the SQL form is stored
		// while the display form is shown.
		if (Parent().bo_payment.id_Payment==0){
			//Date(DateTimeSQL)
			Parent().bo_payment.PaymentDate=dx_current.DateTimeSQL();
			txtPaymentDate.setText(dx_current.DateTime());
		}
		
		//Payment Date picker
		PaymentDatePicker = new dx_datetime_picker(txtPaymentDate,mActivity);
		
		// Registers this fragment with the host; if the host is not O_Payment, the cast fails and
		// the call is skipped.
		try {
			((O_Payment) getActivity()).onFragmentCreated(this);
		} catch (ClassCastException e) {}
		
		// PrevCode is set before the text changes, so the later focus loss sees an unchanged code
		// and does not look the customer up again.
		txtIndCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				OrgObj Customer=(OrgObj) parent.getItemAtPosition(pos);
				if (Customer!=null){
					PrevCode=Customer.Code;
					txtIndCode.setText(Customer.Code);
					FillCustomerInfo(Customer); 
				}
			}
			
		});
		
		// Picking by name also writes the chosen code into txtIndCode, so the two fields stay in
		// step.
		txtCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				OrgObj Customer=(OrgObj) parent.getItemAtPosition(pos);
				if (Customer!=null){
					PrevCode=Customer.Code;
					txtIndCode.setText(Customer.Code);
					FillCustomerInfo(Customer); 
				}
			}
			
		});

		// Stores both the local and the DX id of the chosen address. GetDebt runs even when the
		// item is null, using whatever ids are already stored.
		txtCustomer_address.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				OrgAddressObj CustomerAddress = (OrgAddressObj) parent.getItemAtPosition(pos);
				if (CustomerAddress!=null){
					Parent().bo_payment.id_DX_CustomerAddress=CustomerAddress.ID_DX;
					Parent().bo_payment.id_CustomerAddress=CustomerAddress.ID;
					txtCustomer_address.setText(CustomerAddress.Actual_Address);
				}
				//Get Payment Debt before
				GetDebt();
			}	
		});

		//Button click events 
		btnSearchCustomer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GetOrganization();
			}
		});
		
		// Asks dx_main_services directly with the displayed date converted to SQL form. Any
		// exception, including a date that fails to parse, ends in an error dialog, and a null
		// balance shows nothing.
		btn_GetBalance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Object Balance;
				Integer Customer_die_status;
				Customer_die_status=0;
				try {
					dx_main_services dx_main_services = new dx_main_services(mActivity.getBaseContext());
					Balance = dx_main_services.GetOrganizationBalance(dx_tools.getFormatedDateToSQL(txtPaymentDate.getText().toString()),
							dx_current.ID_Distributors, 
							Parent().bo_payment.id_DX_Customer,
							Parent().bo_payment.id_DX_CustomerAddress,
							Parent().bo_payment.OrganizationType);
					if (Balance != null) {
						String msg = String.format("%1$s:", mActivity.getResources().getString(R.string.balance));
						dxToast.show(mActivity, msg, String.valueOf(Balance),
								1);
					}
				} catch (Exception ex) {
					AlertDialogs.MessageError(mActivity,String.valueOf(ex.getMessage()));
				}
			}
		});
		
		// The picker is recreated if it is null before its dialog is shown.
		btnPaymentDatePicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PaymentDatePicker==null){
					PaymentDatePicker = new dx_datetime_picker(txtPaymentDate,mActivity);
				}
				PaymentDatePicker.showDialog();
			}
		});

		// When the date text cannot be parsed, PaymentDate keeps its previous value, and GetDebt
		// still runs with that value.
		PaymentDatePicker.setDateChangedEventListener(new dx_datetime_picker.OnDateChangedEventListener() {
			public void onEvent() {
				try {
					Parent().bo_payment.PaymentDate=dx_tools.getFormatedDateToSQL(txtPaymentDate.getText().toString());
				} catch (ParseException e) {
				}
				//Get Payment Debt before
				GetDebt();
			}
		});
		
		// Each edit of the amount recomputes the new debt and reveals its row; the row is never
		// hidden again here.
		txtAmount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				calc_new_debt();
				ll_new_debt_payment.setVisibility(View.VISIBLE);			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		//Dropdowns events
		btnDropdownIndCode.setOnClickListener(new View.OnClickListener() {
			// When the field holds text, the adapter is reset to the full list so that the
			// dropdown is not cut down by the last filter; the field is then focused, or its text
			// selected, before the dropdown opens.
			public void onClick(View v) {
				if (!txtIndCode.getText().toString().equals("")){
					OrgIndCodeAdapter.setData(Customers_IncCodeArrayList);
					OrgIndCodeAdapter.notifyDataSetChanged();
				}
				if (!txtIndCode.hasFocus()){
					dx_tools.setFocus(txtIndCode, true);
				}else{
					dx_tools.selectAll(txtIndCode);
				}
				txtIndCode.showDropDown();
			}
		});
		
		// Same steps as the code dropdown, for the name field and its list.
		btnDropdownCustomer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!txtCustomer.getText().toString().equals("")){
					OrgAdapter.setData(CustomersArrayList);
					OrgAdapter.notifyDataSetChanged();
				}
				if (!txtCustomer.hasFocus()){
					dx_tools.setFocus(txtCustomer, true);
				}else{
					dx_tools.selectAll(txtCustomer);
				}
				txtCustomer.showDropDown();
			}
		});
		
		// Same steps again, for the address list built by GetCustomerAddresses.
		btnDropdownCustomerAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!txtCustomer_address.getText().toString().equals("")){
					OrgAddressAdapter.setData(CustomersAddressArrayList);
					OrgAddressAdapter.notifyDataSetChanged();
				}
				if (!txtCustomer_address.hasFocus()){
					dx_tools.setFocus(txtCustomer_address, true);
				}else{
					dx_tools.selectAll(txtCustomer_address);
				}
				txtCustomer_address.showDropDown();
			}
		});
		
		//events
		txtIndCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// On losing focus, a code that changed since focus was gained either clears the
			// customer (empty text) or is looked up. A failed lookup returns null, which
			// FillCustomerInfo turns into the create-customer dialog.
			public void onFocusChange(View v, boolean hasFocus) {
		        if(!hasFocus) {
		            String IndCode = txtIndCode.getText().toString();
		            if (!IndCode.equals(PrevCode)){
		            	if (txtIndCode.getText().toString().equals("")){
		             		ClearOrgInfo();
		             	}else{
		             		OrgObj Customer = GetCustomer(IndCode);
		             		FillCustomerInfo(Customer);
		             	}
		            }
		        }else{
		        	PrevCode=txtIndCode.getText().toString();
		        }
		    }
		});
		
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int ResultCode, Intent data) {
		OrgAddressObj Organization_address=null;
		
		// Request code 1 is the customer search started by GetOrganization; both the customer id
		// and the address id come back as strings and are parsed to long.
		switch (requestCode) {
		case (1):
			if (ResultCode == Activity.RESULT_OK) {
				//get Customer
				Parent().bo_payment.id_Customer=Long.valueOf(data.getStringExtra("ID")); 
				OrgObj Customer = GetCustomer(Parent().bo_payment.id_Customer);
				Parent().bo_payment.id_DX_Customer=Long.valueOf(Customer.ID_DX);
				PrevCode=Customer.Code;
				txtIndCode.setText(Customer.Code);
				FillCustomerInfo(Customer);
				
				//Get Organization address
				Parent().bo_payment.id_CustomerAddress=Long.valueOf(data.getStringExtra("ID-Organization addresses")); 
				
				// This matching has to follow FillCustomerInfo, because that call zeroes the
				// address ids and rebuilds CustomersAddressArrayList. The placeholder entry has ID
				// 0, so it matches only when the returned address id is 0.
				for (OrgAddressObj Address : CustomersAddressArrayList) {
					if (Address.ID==Parent().bo_payment.id_CustomerAddress){
						Organization_address=Address;
						break;
					}
				}
				if (Organization_address!=null){
					Parent().bo_payment.id_DX_CustomerAddress = Organization_address.ID_DX;
					txtCustomer_address.setText(Organization_address.Actual_Address);
				}
			}
			break;
		}
	}
	
	/**
	 * Adds Total_price to the previous debt and moves it by the paid amount, in a direction set by
	 * the operation type. It writes through setText because GetDebt calls it from its completion
	 * callback.
	 */
	private void calc_new_debt() {
		String lPaidAmount = txtAmount.getText().toString();
		try {
				PaidAmount=0;
				PaidAmount=Double.parseDouble(lPaidAmount);
		} catch (Exception e) {}
			
			double new_debt;
			if (Parent().bo_payment.OperationType == dxEnums.OperationsTypeENUM.PaymentIn.getValue()) {
				// For example, with debt_before 0, Total_price 150 and a paid amount of 40,
				// PaymentIn gives 0 - 40 + 150 = 110, and any other type gives 0 + 40 + 150 = 190.
				new_debt = debt_before - PaidAmount +Total_price;
			} else {
				new_debt = debt_before + PaidAmount +Total_price;
			}

			setText(txt_new_debt, String.valueOf(dx_tools.getFormatedAmountStr(Double.valueOf(new_debt))));
		
	}
	
	/**
	 * Opens the customer table in selection mode, preselecting the current customer id; the result
	 * comes back to onActivityResult under request code 1.
	 */
	private void GetOrganization() {
		//ბიზნეს-ერთეულების ცხრილი
		Intent intent = new Intent("ge.dariex.dariex_distribution.tables.organizations.T_CUSTOMERS"); 
		intent.putExtra("SELECTION_MODE", true);
		intent.putExtra("ID", String.valueOf(Parent().bo_payment.id_Customer));
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Always clears the field error and the previous customer first, and always ends by calling
	 * GetDebt. A null customer marks the code as not found and opens a dialog to create a customer
	 * with the typed code.
	 */
	public void FillCustomerInfo(OrgObj  Customer){
		txtIndCode.setError(null);
		ClearOrgInfo();
		if (Customer==null){
			dx_tools.setError(txtIndCode, getResources().getString(R.string.customer_notfound));
			final dx_AH_Organizations AH_Organizations = new dx_AH_Organizations(mActivity);
			//add to create
			AH_Organizations.Add(txtIndCode.getText().toString());
			AH_Organizations.setOKClieckedEventListener(new dx_AH_Organizations.OnOKClickedEventListener() {
				// The new customer is appended to both lists with ID_DX 0, so it is not placed at
				// its sorted position. It is then found again by its code and passed back into
				// this method, which fills the form this time.
				public void onEvent() {
				//add to customers.arraylist
				CustomersArrayList.add(new OrgObj(AH_Organizations._id,0,AH_Organizations.Identification_code,
						AH_Organizations.Name,AH_Organizations.Actual_Address,AH_Organizations.Foreigner,0,
						AH_Organizations._id_VATTypes,AH_Organizations.Has_Tax_Invoice));
				//add to customers_inccode.arraylist
				Customers_IncCodeArrayList.add(new OrgObj(AH_Organizations._id,0,AH_Organizations.Identification_code,
						AH_Organizations.Name,AH_Organizations.Actual_Address,AH_Organizations.Foreigner,0,
						AH_Organizations._id_VATTypes,AH_Organizations.Has_Tax_Invoice));
				//Get new customer
				OrgObj Customer=GetCustomer(AH_Organizations.Identification_code);
				//Fill customer info
				FillCustomerInfo(Customer);
				}
			});

		}else{
			//General
			Parent().bo_payment.id_Customer=Customer.ID;
			// The address ids are reset to 0, so a stale address from a previous customer is not
			// carried over.
			Parent().bo_payment.id_DX_Customer=Customer.ID_DX;
			Parent().bo_payment.id_CustomerAddress=0l;
			Parent().bo_payment.id_DX_CustomerAddress=0l;
			//Organization address
			GetCustomerAddresses(Customer.Actual_Address);
			txtCustomer.setText(Customer.Name);

			// The adapter gets the list rebuilt just above, and the address text defaults to the
			// customer's own actual address, which is also the placeholder entry.
			OrgAddressAdapter.setData(CustomersAddressArrayList);
			txtCustomer_address.setText(Customer.Actual_Address);
		}
		//Get Payment Debt before
		GetDebt();

	}
	
	/**
	 * Asks for the date in the background only when Action is 0 and the DateFromServer setting
	 * reads "true", with "false" as its default. The completed callback and the failed callback
	 * both hide the progress bar and drop the helper.
	 */
	public void GetDate(){
		//Check Date
		if ((Parent().bo_payment.Action==0) && 
				(Boolean.valueOf(dx_tools.GetSettings(mActivity,"Operations","DateFromServer", "false")))) {
			pb_date.setVisibility(View.VISIBLE);
			DTHelper = new DateTimeHelper(mActivity);
			//Event is fired when Completed
			DTHelper.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
				public void onEvent() {
					//Fill Payment Date
					if (DTHelper!=null){
						if (txtPaymentDate!=null){
							try {
								// The helper returns the date in SQL form, and it is converted to
								// display form for the field.
								String PaymentDate = dx_tools.getFormatedDateFromSQL(DTHelper.Date);
								setText(txtPaymentDate,PaymentDate);
								// Stores the date in SQL form, converted back from the text the
								// field is given.
								Parent().bo_payment.PaymentDate=dx_tools.getFormatedDateToSQL(PaymentDate);
							} catch (Exception ex) {}
						}
					}
					try {
						setVisibility(pb_date,View.GONE);
					} catch (Exception ex) {}
					// Dropping the reference makes the null check above skip any later completion
					// of this helper.
					DTHelper=null;
				}
			});
			DTHelper.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
				public void onEvent() {
					try {
						setVisibility(pb_date,View.GONE);
					} catch (Exception ex) {}
					DTHelper=null;
				}
			});
			DTHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Builds a new helper on each call with the current customer, address and date, so each call
	 * queries with the values stored at that moment. The balance text is blanked until the result
	 * arrives.
	 */
	public void GetDebt(){
		txtOrganizationBalance.setText("");
		OBHelper=new OrganizationBalanceHelper(mActivity);
		OBHelper.ID_Organizations=Parent().bo_payment.id_Customer;
		OBHelper.ID_Organization_addresses=Parent().bo_payment.id_CustomerAddress;
		OBHelper.Date=Parent().bo_payment.PaymentDate;
		OBHelper.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener(){
			public void onEvent() {
				// The fragment may have left its activity by the time the task completes, so the
				// host and the payment are checked before use.
				if (Parent()!=null){
					if (Parent().bo_payment!=null){
						//Organization balance
						double Balance;
						// A null prev_Total_price counts as 0. For example, with a helper balance
						// of 500 and prev_Total_price 120, type 6 gives 620 and any other type
						// gives 380.
						if (Parent().bo_payment.OperationType==6){
							Balance =OBHelper.Balance +(Double)dx_tools.IsNull(Parent().bo_payment.prev_Total_price, 0);
						}else{
							Balance =OBHelper.Balance -(Double)dx_tools.IsNull(Parent().bo_payment.prev_Total_price, 0);
						}
						if (txtOrganizationBalance!=null){
							setText(txtOrganizationBalance, String.format("%1$s", dx_tools.getFormatedQuantityStr(Balance)));
						}
						//Recalculate new debt
						Total_price = Balance;
						calc_new_debt();

					}
				}
			}
		});
		// started once its listener is set: the task calls it from its own thread
		OBHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Posts the change to the UI thread. When the fragment has no activity the change is dropped,
	 * and exceptions from the view are swallowed.
	 */
	private void setText(final TextView text,final String value){
		Activity activity = getActivity(); 
		if (activity!=null){
		    activity.runOnUiThread(new Runnable() {
		      public void run() {
		    	  try {
					text.setText(value);
				} catch (Exception ex){
					
				}
		      }
		    });
		}
	}
	
	/**
	 * Works the same way as setText, but changes visibility.
	 */
	private void setVisibility(final View viewObj,final int value){
		Activity activity = getActivity(); 
		if (activity!=null){
		    activity.runOnUiThread(new Runnable() {
		      public void run() {
		    	  try {
					viewObj.setVisibility(value);
				} catch (Exception ex){
					
				}
		      }
		    });
		}
	}
	
	/**
	 * Every access to the payment goes through this cast, so it requires the host activity to be
	 * O_Payment.
	 */
	private O_Payment Parent(){
		O_Payment Parent = (O_Payment) getActivity();
		return Parent;
	}
	
	/**
	 * Zeroes all four customer and address ids and empties the address list and its adapter, then
	 * clears the name and address text.
	 */
	private void ClearOrgInfo(){
		//Org
		Parent().bo_payment.id_Customer =0l;
		Parent().bo_payment.id_DX_Customer =0l;
		Parent().bo_payment.id_CustomerAddress =0l;
		Parent().bo_payment.id_DX_CustomerAddress =0l;
		//Array list clear
		CustomersAddressArrayList.clear();
		OrgAddressAdapter.setData(CustomersAddressArrayList);
		//Fields
		txtCustomer.setText("");
		txtCustomer_address.setText("");
	}
	
	/**
	 * Linear search by local ID in the name-ordered list; it returns the first match, or null when
	 * no customer has that id.
	 */
	public OrgObj GetCustomer(long id){
		OrgObj _Customer=null;
		for (OrgObj Customer : CustomersArrayList) {
			if (Customer.ID==id){
				_Customer=Customer;
				break;
			}
		}
		return _Customer;
	}
	
	/**
	 * Exact, case-sensitive match on Code. It clears the field error, then sets a not-found error
	 * on txtIndCode when no customer matches.
	 */
	public OrgObj GetCustomer(String CustomerCode) {
		txtIndCode.setError(null);
		OrgObj _Customer = null;
		for (OrgObj Customer : CustomersArrayList) {
			if (Customer.Code.equals(CustomerCode)) {
				_Customer = Customer;
				break;
			}
		}
		
		if (_Customer == null) {
			dx_tools.setError(txtIndCode, getResources().getString(R.string.indcode_notfound));
		}
		return _Customer;
	}
	
	/**
	 * Loads only once, because the null check skips the query when the lists already exist. Only
	 * rows whose IsCustomer is non-zero are read, and null columns become 0, "" or false.
	 */
	private void GetCustomers(){
		if (CustomersArrayList==null){
		    CustomersArrayList = new ArrayList<OrgObj>();
		    Customers_IncCodeArrayList = new ArrayList<OrgObj>();
			SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
			_SQLite_Tools.open();
			String SQLCommand = "SELECT [_id],[_id_DX],[Identification code],[Name],[Actual Address],[Foreigner],[_id_ItemPriceTypes]," +
					             "[_id_VATTypes],[Has Tax Invoice] FROM [Organizations] WHERE IFNULL([IsCustomer],0)<>0 " +
					             " ORDER BY Name";
            Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
            if (c != null) {
                   if (c.moveToFirst()) {
	                    do {
	                    	// Foreigner and Has Tax Invoice go through Boolean.valueOf, so they
	                    	// are true only when the stored text is "true", ignoring case.
	                    	CustomersArrayList.add(new OrgObj
	                    	(Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id")),0).toString()),
	                    	 Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_DX")), 0).toString()),
	                    	 dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Identification code")),"").toString(),
	                    	 dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")),"").toString(),
	                    	 dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")),"").toString(),
	                    	 Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Foreigner")),false).toString()),
	                    	 Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_ItemPriceTypes")),0).toString()),
	                    	 Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_VATTypes")),0).toString()),
	                      	 Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Has Tax Invoice")),false).toString())));
	                    } while (c.moveToNext());
                   }
                   c.close();
            }
            _SQLite_Tools.db().close();
            //Clone for AutoCompleteTextView
            Customers_IncCodeArrayList = (ArrayList<OrgObj>) CustomersArrayList.clone();
			Collections.sort(Customers_IncCodeArrayList, new CustomersComparator());
		}
		
		if (CustomersAddressArrayList==null){
			CustomersAddressArrayList = new ArrayList<OrgAddressObj>();
		}
	}
	
	/**
	 * Rebuilds the list as the placeholder first, then the rows for the current customer. The DX
	 * id is matched against [ID-Organizations] when it is non-zero, and otherwise the local id
	 * against [ID-ANDROID:Organizations]. For example, with id_DX_Customer 0 and id_Customer 42,
	 * the filter is [ID-ANDROID:Organizations] = 42. When both ids are 0, only the placeholder
	 * remains.
	 */
	public void GetCustomerAddresses(String Actual_Address){
		if (CustomersAddressArrayList==null){
			CustomersAddressArrayList = new ArrayList<OrgAddressObj>();
		}
		CustomersAddressArrayList.clear();
		CustomersAddressArrayList.add(new OrgAddressObj(0,0,"",Actual_Address,true));
		
		SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
		_SQLite_Tools.open();
		String SQLCommand =	"SELECT [_id],[_id_DX],[Actual Address],[Name] FROM [Organization addresses] WHERE %1$s = %2$s";
		if (Parent().bo_payment.id_DX_Customer!=0){
			long ID_Customer = Parent().bo_payment.id_DX_Customer;
			SQLCommand = String.format(SQLCommand, "[ID-Organizations]", ID_Customer);
		}else if (Parent().bo_payment.id_Customer!=0){
			long ID_Customer = Parent().bo_payment.id_Customer;
			SQLCommand = String.format(SQLCommand, "[ID-ANDROID:Organizations]", ID_Customer);
		}else{
			_SQLite_Tools.db().close();
			return;
		}

        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        if (c != null) {
        	if (c.moveToFirst()) {
	        	do{
	        		CustomersAddressArrayList.add(new OrgAddressObj
	        		(Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id")),0).toString()),
	        		 Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_DX")),0).toString()),
	        		 dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")),"").toString(),
	        		 dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")),"").toString(),false));
	        	} while (c.moveToNext());
            }
			c.close();
        }
		_SQLite_Tools.db().close();
	}
	
	/**
	 * Orders customers by Code with String.compareTo, which is lexicographic and case-sensitive.
	 */
	public class CustomersComparator implements Comparator<OrgObj> {
		 @Override
	     public int compare(OrgObj left, OrgObj right) {
			return left.Code.compareTo(right.Code);
	     }
	}

}
