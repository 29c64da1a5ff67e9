/*
 * Fragment for choosing the customer, address, price type, location and dates of the sale quote
 * held by the hosting O_Order activity. When its view is created it loads customers from the local
 * SQLite Organizations table into two lists, one in name order and one in code order, and binds
 * them and an address list to three autocomplete fields. Picking a customer by code, by name or
 * through the search activity all lead to FillCustomerInfo, which writes IDs into
 * Parent().bo_saleQuote, reloads the addresses and starts the asynchronous balance lookup in
 * GetDebt. Shared state such as the quote, the checkboxes and the load and info-filled flags lives
 * on the parent activity, reached through Parent() on every use. Background helpers report back
 * through setText and setVisibility, which post to the UI thread.
 */
package ge.dariex.dariex_distribution.operations.orders;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import ge.dariex.dariex_distribution.tools.dx_AH_ItemPrices;
import ge.dariex.dariex_distribution.tools.dx_AH_Locations;
import ge.dariex.dariex_distribution.tools.dx_AH_Organizations;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_datetime_picker;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The view fields are only assigned in onCreateView, so every method below that touches them
 * assumes the view has already been created.
 */
public class O_Order_p1_Main extends Fragment {

	
	/**
	 * Captured at the start of onCreateView and used as the context for SQLite access, adapters,
	 * dialogs and helper tasks.
	 */
	public Activity mActivity;
		
	public AutoCompleteTextView txtIndCode;
	public AutoCompleteTextView txtCustomer;
	public AutoCompleteTextView txtCustomer_address;
	
	ImageButton btnDropdownIndCode;
	ImageButton btnDropdownCustomer;
	ImageButton btnDropdownCustomerAddress;
	ImageButton btnSearchCustomer;

	
	View rootView;
	public Spinner txtPriceType;
	public Spinner txtLocation;
	/**
	 * Code that was in txtIndCode when it gained focus or when a customer was last picked; the
	 * focus-loss handler compares against it so an unchanged code is not looked up again.
	 */
	String PrevCode=null; 
	/**
	 * Customers in name order, as returned by the SQL query; GetCustomer searches this list.
	 */
	ArrayList<OrgObj> CustomersArrayList;
	/**
	 * Shallow copy of CustomersArrayList sorted by code, so both lists share the same OrgObj
	 * instances; customers added through the add-organization dialog are appended to the end of
	 * both lists.
	 */
	ArrayList<OrgObj> Customers_IncCodeArrayList;
	/**
	 * Address choices for the selected customer: entry 0 is the customer's own actual address with
	 * both IDs 0, followed by rows from Organization addresses; the list is cleared and refilled
	 * in place, so the adapter keeps seeing the same instance.
	 */
	public ArrayList<OrgAddressObj> CustomersAddressArrayList;
	act_OrgAdapter OrgAdapter;
	act_OrgAdapter OrgIndCodeAdapter;
	act_OrgAddressAdapter OrgAddressAdapter;
	public dx_AH_ItemPrices AH_ItemPrices;
	public dx_AH_Locations AH_Locations;
	public TextView txtOrderDate;
	public TextView txtDeliveryDate;
	public TextView txtPaymentDate;
	
	dx_datetime_picker OrderDatePicker;
	dx_datetime_picker DeliveryDatePicker;
	dx_datetime_picker PaymentDatePicker;
	
	ImageButton btnOrderDatePicker;
	ImageButton btnDeliveryDatePicker;
	ImageButton btnPaymentDatePicker;
	
	private ImageButton btn_GetBalance;
	public TextView txtOrganizationBalance;
	/**
	 * Most recently started balance lookup; a completing lookup shows its result only while it is
	 * still this field, and clears the field only if it still holds it.
	 */
	public OrganizationBalanceHelper OBHelper;
	/**
	 * Made visible while the order date is being fetched from the server in GetDate, and hidden
	 * when that fetch completes or fails.
	 */
	ProgressBar pb_date;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Must be set first, because GetCustomers opens the database with it.
    	mActivity = this.getActivity();

    	
		View rootView = inflater.inflate(R.layout.o_order_p1_main, container, false);

		// Runs before the adapters are built because they receive these lists; the null check
		// inside means the query runs only once per fragment instance, even if the view is created
		// again.
		GetCustomers();
		
		txtIndCode = (AutoCompleteTextView) rootView.findViewById(R.id.txtIndCode_order);
		txtCustomer = (AutoCompleteTextView) rootView.findViewById(R.id.txtCustomer_order);
		txtCustomer_address = (AutoCompleteTextView) rootView.findViewById(R.id.txtCustomer_address_order);
		
		txtPriceType = (Spinner) rootView.findViewById(R.id.txtPriceType_order);
		txtLocation = (Spinner) rootView.findViewById(R.id.txtLocation_order);
		// The checkboxes are stored on the parent activity, and the handlers here read them from
		// there.
		Parent().chk_hastaxinvoice = (CheckBox) rootView.findViewById(R.id.chk_hastaxinvoice_order);
		Parent().chk_Foreigner = (CheckBox) rootView.findViewById(R.id.chk_Foreigner_order);
		
		btn_GetBalance = (ImageButton) rootView.findViewById(R.id.btnGetOrganizationBalance_order);
		txtOrganizationBalance = (TextView) rootView.findViewById(R.id.order_txtOrganizationBalance);

		// Found before GetDate because GetDate makes this progress bar visible immediately.
		pb_date = (ProgressBar) rootView.findViewById(R.id.progressBar_date_order);

		
		// Called before txtOrderDate is looked up; its completion callback checks txtOrderDate for
		// null before writing into it.
		GetDate();
		
		txtOrderDate = (TextView) rootView.findViewById(R.id.txtOrderDateTime_order);
		txtDeliveryDate = (TextView) rootView.findViewById(R.id.txtDeliveryDateTime_order);
		txtPaymentDate = (TextView) rootView.findViewById(R.id.txtPaymentDateTime_order);
		
		btnOrderDatePicker = (ImageButton) rootView.findViewById(R.id.btnOrderDatePicker_order);
		btnDeliveryDatePicker = (ImageButton) rootView.findViewById(R.id.btnDeliveryDatePicker_order);
		btnPaymentDatePicker = (ImageButton) rootView.findViewById(R.id.btnPaymentDatePicker_order);
		
		btnDropdownIndCode = (ImageButton) rootView.findViewById(R.id.btnDropdownIndCode_order);
		btnDropdownCustomer = (ImageButton) rootView.findViewById(R.id.btnDropdownCustomer_order);
		btnSearchCustomer = (ImageButton) rootView.findViewById(R.id.btnSearchCustomer_order);
		btnDropdownCustomerAddress = (ImageButton) rootView.findViewById(R.id.btnDropdownCustomerAddress_order);
		
		
		//ადგენს მნიშვნელობას ფასების სიის=ComboBox-ის element-ებში 
		AH_ItemPrices = new dx_AH_ItemPrices(mActivity);
		dx_AH_ItemPrices.PriceTypes_Apapter PriceTypes_Apapter = AH_ItemPrices.PriceTypes_Apapter;

		//ეთითებს ადაპტერს ფასების სიის=ComboBox-ს
		txtPriceType.setAdapter(PriceTypes_Apapter);

		//ფასის ტიპის შეცვლა მხოლოდ ფასდაკლების უფლებით
		if (dx_current.permissions.AllowDiscount){
			txtPriceType.setEnabled(true);
		}else{
			txtPriceType.setEnabled(false);
		}
		
		//ადგენს მნიშვნელობას საწყობების სიის=ComboBox-ის element-ებში 
		AH_Locations = new dx_AH_Locations(mActivity);
		dx_AH_Locations.Locations_Apapter Locations_Apapter = AH_Locations.Locations_Apapter;

		//ეთითებს ადაპტერს საწყობების სიის=ComboBox-ს
		txtLocation.setAdapter(Locations_Apapter);

		//ადგენს მნიშვნელობებს კლიენის საიდენტიფიკაციო 
		//ნომრის=AutoCompleteTextView-ის ჩამონათვალის ელემენტებს, ანუ ავსებს არჩენის ჩამონათვალს
		OrgIndCodeAdapter= new act_OrgAdapter(mActivity, R.layout.act_organizations, Customers_IncCodeArrayList, false);

		//ჩამონათვალი ჩნდება 3 სიმბოლოს შეყვანის შემდეგ
		txtIndCode.setThreshold(3); 
		//ადგენს ადაპტერს კლიენის საიდენტიფიკაციო 
		//ნომრის=AutoCompleteTextView-ისთვის
		txtIndCode.setAdapter(OrgIndCodeAdapter);

	 
		//ადგენს მნიშვნელობებს კლიენის 
		//დასახელების=AutoCompleteTextView-ის ჩამონათვალის ელემენტებს, ანუ ავსებს არჩენის ჩამონათვალს
		OrgAdapter= new act_OrgAdapter(mActivity, R.layout.act_organizations, CustomersArrayList, true);
		//ჩამონათვალი ჩნდება 3 სიმბოლოს შეყვანის შემდეგ
		txtCustomer.setThreshold(3);
		//ადგენს ადაპტერს კლიენტის დასახელების=AutoCompleteTextView-ისთვის 
		txtCustomer.setAdapter(OrgAdapter);
		
		
		//ადგენს მნიშვნელობებს კლიენის განთავსების ადგილის 
		//=AutoCompleteTextView-ის ჩამონათვალის ელემენტებს, ანუ ავსებს არჩენის ჩამონათვალს
		OrgAddressAdapter = new act_OrgAddressAdapter(mActivity, R.layout.act_organizations_address, 
													CustomersAddressArrayList, true);
		//ჩამონათვალი ჩნდება 3 სიმბოლოს შეყვანის შემდეგ
		txtCustomer_address.setThreshold(3);
		//ადგენს ადაპტერს კლიენის განთავსების ადგილის=AutoCompleteTextView-ისთვის 
		txtCustomer_address.setAdapter(OrgAddressAdapter);
		
		

		//თუ ბრძანება ახალია (არ არსებობს), შესაბამისად 
		//ოპერაციის იდენტიფიკატორი=0
		if (Parent().bo_saleQuote.id_SaleQuote==0){
			// A new quote starts with the device's current date and time; GetDate may later
			// replace it with the server time.
			txtOrderDate.setText(dx_current.DateTime());
		}
		
		
		//ახალი ბრძანებისთვის ივსება ფასის ტიპი და საწყობი
		if (Parent().bo_saleQuote.Action == 0){
			// The quote ID is set before the spinner is moved, so the price-type selection
			// listener sees an unchanged ID and does not ask about recalculation.
			Parent().bo_saleQuote.id_ItemPriceTypes=dx_current.ID_ItemPriceTypes;
			//ადგენს კომბობოქსში შესაბამის ელემენტს
			setPriceType();
			Parent().bo_saleQuote.id_Locations = Parent().default_id_locations();
			setLocation();
		}

		
		
		//ატყობინებს O_Order აქტივობას ფრაგმენტის შექმნის შესახებ
		try {
			((O_Order) getActivity()).onFragmentCreated(this);
		} catch (ClassCastException e) {
		}

		
		
		
		//---------------------------კლიენენტი---------------------------------------------------------
		//ასეთი ქმედება უნდა გადაეცეს კლიენტის საიდენთიფიკაციო AutoCompleteTextView-ის ჩამონათოვალს
		txtIndCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>parent, View view, int position, long id) {

                //Customer = კლიენტის ობიექტი, რომელიც აირჩია მომხმარებელმა
                OrgObj Customer = (OrgObj)parent.getItemAtPosition(position);
                if (Customer != null) {

                	//ხდება კლიენტის სარეკვეზიტოწო ინფორმაციის შევსება
                	PrevCode = Customer.Code;
                	txtIndCode.setText(Customer.Code);
                	FillCustomerInfo(Customer); 

                }
            }
		});

		//---------------------------კლიენენტი---------------------------------------------------------
		//ასეთი ქმედება უნდა გადაეცეს კლიენტის დასახელების AutoCompleteTextView-ის ჩამონათოვალს
		txtCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>parent, View view, int position, long id) {

                //Customer = კლიენტის ობიექტი, რომელიც აირჩია მომხმარებელმა
                OrgObj Customer = (OrgObj)parent.getItemAtPosition(position);
                if (Customer != null) {

                	//ხდება კლიენტის სარეკვეზიტოწო ინფორმაციის შევსება
                	PrevCode = Customer.Code;
                	// Picking by name also writes the customer's code into txtIndCode so the two
                	// fields stay consistent, and updates PrevCode for the same reason as in the
                	// code field.
                	txtIndCode.setText(Customer.Code);
                	FillCustomerInfo(Customer);
                }
            }
		});


		//---------------------------კლიენენტი---------------------------------------------------------
		//ასეთი ქმედება უნდა გადაეცეს კლიენტის განთავსების ადგილის AutoCompleteTextView-ის ჩამონათოვალს
		txtCustomer_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?>parent, View view, int position, long id) {

                //CustomerAddress = კლიენტის განთავსების ადგილის ობიექტი, რომელიც აირჩია მომხმარებელმა
                OrgAddressObj CustomerAddress = (OrgAddressObj)parent.getItemAtPosition(position);
                if (CustomerAddress != null) {
                	
                	// Choosing entry 0, the customer's own actual address, sets both address IDs
                	// to 0.
                	Parent().bo_saleQuote.id_DX_CustomerAddress = CustomerAddress.ID_DX;
                	Parent().bo_saleQuote.id_CustomerAddress = CustomerAddress.ID;
                	txtCustomer_address.setText(CustomerAddress.Actual_Address);

                }
                // The balance is refreshed after any click in the list, even when no address
                // object was resolved.
                GetDebt();
                
            }
		});



		//-----------------------------------------------------------------------------------------
		//პროგრეს-ბარზე დაწკაპუნება არაფერს აკეთებს
		pb_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});		
		
		
		//------------------------------------------------------------------------------------------
		btn_GetBalance.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Integer CountOfBalances = 0;
				try { 
					dx_main_services s = new dx_main_services(mActivity.getBaseContext());
						
					// The order date text is converted from the dd.MM.yyyy HH:mm:ss display format
					// to yyyy-MM-dd'T'HH:mm:ss before the call. The call runs inside the click
					// handler, so the toast appears only after it returns, and only when a
					// non-null balance comes back.
					Object Balance = s.GetOrganizationBalance(dx_tools.getConvertedDateFormat(txtOrderDate.getText().toString(), "dd.MM.yyyy HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss"),
																				dx_current.ID_Distributors,
																				Parent().bo_saleQuote.id_DX_Customer, 
																				Parent().bo_saleQuote.id_DX_CustomerAddress,
																							dxEnums.OrganizationTypeModeENUM.Customer.getValue());
					if (Balance != null) {
						String msg = String.format("%1$s:", mActivity.getResources().getString(R.string.balance));
						dxToast.show(mActivity, msg, String.valueOf(Balance), 1);
					}

				} catch (Exception e){
					// Falls back to toString when the exception has no message, so the dialog
					// never shows an empty text.
					AlertDialogs.MessageError(mActivity, e.getMessage() != null ? e.getMessage() : e.toString());
				}
			}
		});
		
		//------------------------------------------------------------------------------------------
		btnOrderDatePicker.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The picker is created on the first click and reused afterwards. The balance
				// refresh happens only on that first click, and it runs before the dialog opens,
				// using the OrderDate already stored in the quote.
				if (OrderDatePicker == null){
					OrderDatePicker = new dx_datetime_picker(txtOrderDate, mActivity);
					GetDebt();

				}
				OrderDatePicker.showDialog();
			}
		});
		
		//------------------------------------------------------------------------------------------
		btnDeliveryDatePicker.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (DeliveryDatePicker == null){
					DeliveryDatePicker = new dx_datetime_picker(txtDeliveryDate, mActivity);
				}
				DeliveryDatePicker.showDialog();
			}
		});
		//------------------------------------------------------------------------------------------
		btnPaymentDatePicker.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (PaymentDatePicker == null){
					PaymentDatePicker = new dx_datetime_picker(txtPaymentDate, mActivity);
				}
				PaymentDatePicker.showDialog();
			}
		});
		//------------------------------------------------------------------------------------------
		btnDropdownIndCode.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// When the field has text, the adapter is reset to the full list so the dropdown
				// shows every entry rather than only the last filtered result; then the field is
				// focused, or its text is selected if it already has focus.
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
		//------------------------------------------------------------------------------------------
		btnDropdownCustomer.setOnClickListener(new View.OnClickListener() {	
			@Override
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
		//------------------------------------------------------------------------------------------
		btnSearchCustomer.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {

			  // Opens the customer table by action string in selection mode, passing the current
			  // customer ID as a string; the choice comes back in onActivityResult under request
			  // code 1.
			  Intent intent = new Intent("ge.dariex.dariex_distribution.tables.organizations.T_CUSTOMERS");	   
			  intent.putExtra("SELECTION_MODE", true);
			  intent.putExtra("ID",String.valueOf(Parent().bo_saleQuote.id_Customer));
			  startActivityForResult(intent, 1); 
				
			}
		});
		//------------------------------------------------------------------------------------------
		btnDropdownCustomerAddress.setOnClickListener(new View.OnClickListener() {	
			@Override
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
		
		
    	
		//კლიენტის საიდენთიფიკაციო კოდის ველის ფოკუსის ცვლილება
		txtIndCode.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				//თუ კურსორი იკარგება
				if (!hasFocus) {

					String IndCode = txtIndCode.getText().toString();

					//თუ კოდი შეიცვალა წინა მდგომარეობასთან შედარებით
					if (!IndCode.equals(PrevCode)){

						if (txtIndCode.getText().toString().equals("")){
	                		//აცლის კლიენტის სარეკვიზიტო ინფორმაციას
							ClearOrgInfo();
							
						}else {
							//ეძებს კლიენტს კოდით და ავსებს მის ინფორმაციას
							OrgObj Customer = GetCustomer(IndCode);
							FillCustomerInfo(Customer);
						}
						
					}

				}else {
					//ფოკუსის მიღებისას ინახება მიმდინარე კოდი
					PrevCode = txtIndCode.getText().toString();
				}
            }
		});	


		// setChecked only calls this listener when the state actually changes, so the programmatic
		// checks in FillCustomerInfo and ClearOrgInfo also trigger the VAT check when they flip
		// the box.
		Parent().chk_Foreigner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {        
            
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	ValidateCustomerVAT();
			}
		});


		//ფასის ტიპის არჩევა
		txtPriceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

              @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                  	//იმ შემთხვევაში თუ არჩეულია რაღაც ობიექტი
                  	if (view != null) {

						// The price-type ID is read from the tag of the row's text view. The
						// selection is skipped while the parent is loading, when the tag is null,
						// or when the ID equals the quote's. For example, a quote with type 3 and
						// a picked row tagged 5 gets type 5.
						View Text1 = view.findViewById(R.id.act_text1);

						//თუ ეს არჩევა არაა ჩატვირთვისას და ფასის ტიპი შეიცვალა
						if (!Parent().load_in_progress && Text1.getTag() != null
								&& Parent().bo_saleQuote.id_ItemPriceTypes != Long.valueOf(Text1.getTag().toString()).longValue()){

		            		// The new ID is stored before the user answers, so it stays in place
		            		// even if recalculation is declined.
		            		Parent().bo_saleQuote.id_ItemPriceTypes = Long.valueOf(Text1.getTag().toString());

		            		// The prompt appears only when the quote already has items; a
		            		// Dialogresult of 1 recalculates their prices.
		            		if (Parent().bo_saleQuote.SaleQuoteItemsArrayList.size()>0){
		    					//ეკითხება მომხმარებელს ფასების გადაანგარიშების შესახებ
		    					AlertDialogs alert = new AlertDialogs(mActivity);
		    					alert.MessageEx(mActivity.getResources().getString(R.string.Warning), 
		    							mActivity.getResources().getString(R.string.Warning_price_type_changed_recalculate));

		    					alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
		    						@Override
		    						public void onEvent() {
		    							if (alert.Dialogresult == 1) {
		    								recalcPrices();
		    							}
		    						}
		    					});
		    				}
		    				
		            	}

                  	}

              }
          public void onNothingSelected(AdapterView<?> parent) {}});  

		//საწყობის არჩევა
		txtLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

              @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            	  //იმ შემთხვევაში თუ არჩეულია რაღაც ობიექტი
            	  if (view != null){
            		  // Unlike the price type, the location ID is taken from the tag of the row
            		  // view itself, and no load-in-progress check applies.
            		  if ((view.getTag()!= null) && (Parent().bo_saleQuote.id_Locations != Long.valueOf(view.getTag().toString()).longValue()) ){

	            		Parent().bo_saleQuote.id_Locations = Long.valueOf(view.getTag().toString());
                  		
                  	}
            	  }

              }
          public void onNothingSelected(AdapterView<?> parent) {}});   

          
        return rootView;

	}
	    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   switch (requestCode) {
	   case 1:

			// The result extras carry the local customer ID as "ID" and the address ID as
			// "ID-Organization addresses", both as strings parsed with Long.valueOf.
			if (resultCode == Activity.RESULT_OK) {
				Parent().bo_saleQuote.id_Customer = Long.valueOf(data.getStringExtra("ID"));

				OrgObj Customer = GetCustomer(Parent().bo_saleQuote.id_Customer);

				Parent().bo_saleQuote.id_DX_Customer = Long.valueOf(Customer.ID_DX);
				PrevCode = Customer.Code;
				txtIndCode.setText(Customer.Code);
				// FillCustomerInfo resets both address IDs to 0, so the address from the result
				// has to be applied after it; the balance lookup started inside FillCustomerInfo
				// therefore uses address ID 0.
				FillCustomerInfo(Customer);

				Parent().bo_saleQuote.id_CustomerAddress = Long.valueOf(data.getStringExtra("ID-Organization addresses"));
				// Searches the freshly loaded address list for the returned ID to get its other ID
				// and text. If nothing matches, id_CustomerAddress keeps the returned value,
				// id_DX_CustomerAddress stays 0 and the field keeps the customer's actual address.
				for (OrgAddressObj address : CustomersAddressArrayList) {
					if (address.ID == Parent().bo_saleQuote.id_CustomerAddress){
						if (address != null) {
		                	Parent().bo_saleQuote.id_DX_CustomerAddress = address.ID_DX;
		                	txtCustomer_address.setText(address.Actual_Address);
		                }
						break;
					}
				}
				
			}
	     break;
	   }
	   super.onActivityResult(requestCode, resultCode, data);
	 }

	//-------------------------------------------------------------------------------------------
	public void recalcPrices() {
		
		((O_Order_p2_Items) Parent().mTabsPagerAdapter.getFragment(1)).RecalculateItems();
		
		((O_Order_p2_Items) Parent().mTabsPagerAdapter.getFragment(1)).itemsListView.invalidateViews();
		
		dxToast.show(mActivity, mActivity.getResources().getString(R.string.Warning_item_prices_recalculation_completed));
	}
	
	

	//---------------------კლიენტი--------------------------------------------------------------------------------
	//ავსებს არჩეული კლიენტის ინფორმაციას
	public void FillCustomerInfo(OrgObj Customer){
		txtIndCode.setError(null);
		//ჯერ იშლება ადრე შევსებული მონაცემები
		ClearOrgInfo();
		
		//თუ კლიენტი ვერ მოიძებნა, ხდება ახალი კლიენტის დამატება
		if (Customer == null){

			dx_tools.setError(txtIndCode, getResources().getString(R.string.customer_notfound));

			dx_AH_Organizations AH_Organizations = new dx_AH_Organizations(mActivity);
			AH_Organizations.Add(txtIndCode.getText().toString());

			AH_Organizations.setOKClieckedEventListener(new dx_AH_Organizations.OnOKClickedEventListener() {
				@Override
				public void onEvent() {
					
					// Each new organization is appended to both lists with 0 for its second ID and
					// its price type. It is then looked up again by its code and filled through
					// this same method; that lookup succeeds because of the append, so the
					// recursion stops there.
					CustomersArrayList.add(new OrgObj(
							AH_Organizations._id,
							0,
							AH_Organizations.Identification_code,
							AH_Organizations.Name,
							AH_Organizations.Actual_Address, 
							AH_Organizations.Foreigner,
							0,
							AH_Organizations._id_VATTypes,
							AH_Organizations.Has_Tax_Invoice));  
					
					Customers_IncCodeArrayList.add(new OrgObj(
							AH_Organizations._id,
							0,
							AH_Organizations.Identification_code,
							AH_Organizations.Name,
							AH_Organizations.Actual_Address, 
							AH_Organizations.Foreigner,
							0,
							AH_Organizations._id_VATTypes,
							AH_Organizations.Has_Tax_Invoice)); 
					
					GetCustomer(AH_Organizations.Identification_code);
					OrgObj Customer2 = GetCustomer(AH_Organizations.Identification_code);
					FillCustomerInfo(Customer2);
				}
			});

		} else{

			Parent().bo_saleQuote.id_Customer = Customer.ID;
			Parent().bo_saleQuote.id_DX_Customer = Customer.ID_DX;
			
			Parent().bo_saleQuote.id_ItemPriceTypes = Customer.ID_ItemPriceTypes;
			Parent().bo_saleQuote.id_VATTypesCustomer = Customer.ID_VATTypes;
			
			Parent().bo_saleQuote.id_CustomerAddress = 0;
			Parent().bo_saleQuote.id_DX_CustomerAddress = 0;
				
				//თუ კლიენტს ფასის ტიპი არ აქვს, გამოიყენება ნაგულისხმევი
				if (Parent().bo_saleQuote.id_ItemPriceTypes == 0 ){
					Parent().bo_saleQuote.id_ItemPriceTypes = dx_current.ID_ItemPriceTypes;
				}
				
				setPriceType();
				
				// Must run after the customer IDs are set, because it uses them to choose which
				// column the address query filters on.
				GetCustomerAddresses(Customer.Actual_Address);
		         
				{
					txtCustomer.setText(Customer.Name);
					Parent().chk_Foreigner.setChecked(Customer.Foreigner);
					Parent().chk_hastaxinvoice.setChecked(Customer.Has_Tax_Invoice);

					OrgAddressAdapter.setData(CustomersAddressArrayList);

					txtCustomer_address.setText(Customer.Actual_Address);

					// Called explicitly because setChecked on the foreigner box runs the VAT check
					// only when the box's state changes.
					ValidateCustomerVAT();
				}

		}
		
		// New quotes (Action 0) always refresh the balance. Quotes with Action 1 refresh it only
		// once Action_update_info_filled is set; until then no lookup starts. After a null
		// customer the lookup runs with the zeroed IDs left by ClearOrgInfo.
		if (((Parent().bo_saleQuote.Action == 1) && (Parent().Action_update_info_filled))
				||
			 (Parent().bo_saleQuote.Action == 0)){
			GetDebt();
		}
	}
			
	public void GetDate(){
		// Runs only for a new quote when the Operations/DateFromServer setting is true. The
		// setting is parsed with Boolean.valueOf, so any text other than true in some letter case,
		// including the "false" default, leaves the device date in place.
		if ((Parent().bo_saleQuote.Action == 0) && Boolean.valueOf(dx_tools.GetSettings(mActivity, "Operations", "DateFromServer", "false"))){
			pb_date.setVisibility(View.VISIBLE);
			
			DTHelper = new DateTimeHelper(mActivity);
			
			DTHelper.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
				@Override
				public void onEvent() {
					
						// The listener is called from the task's thread, so the view is updated
						// through setText, which posts to the UI thread. The quote's OrderDate
						// gets the SQL form of the same value. Conversion errors are caught and
						// leave the device date.
						if (DTHelper != null){
							if (txtOrderDate != null){
								try {
									
									String OrderDate = dx_tools.getFormatedDateFromSQL(DTHelper.Date);
									setText(txtOrderDate, OrderDate);
									Parent().bo_saleQuote.OrderDate = dx_tools.getFormatedDateToSQL(OrderDate);
									
								}catch (Exception e) {
								}
							}
						}
						
						try {
							setVisibility(pb_date, View.GONE);
						} catch (Exception ex){	
						}
						
						// Clearing the field after completion or failure means DTHelper is
						// non-null only while a server date fetch is running.
						DTHelper = null;
				}
			});	
			
			DTHelper.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
				@Override
				public void onEvent() {
					try {
						setVisibility(pb_date, View.GONE);
					} catch (Exception ex){	
					}
					
					DTHelper = null;
				}
			});	
			DTHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
		}
	}


	/**
	 * Holds the running server date fetch started by GetDate, and is null otherwise.
	 */
	public DateTimeHelper DTHelper;
	
	/**
	 * The customer ID, address ID and OrderDate are copied into the helper when it starts, so
	 * later changes to the quote do not affect a lookup already running. For example, if lookup A
	 * starts and then lookup B, and A finishes last, OBHelper already equals B and A's result is
	 * dropped.
	 */
	public void GetDebt(){
		
		// Blanked right away so an old balance is not left on screen while the new lookup runs.
		txtOrganizationBalance.setText("");
		final OrganizationBalanceHelper helper = new OrganizationBalanceHelper(mActivity);
		synchronized (this) { OBHelper = helper; }
		OBHelper.ID_Organizations = Parent().bo_saleQuote.id_Customer;
		OBHelper.ID_Organization_addresses = Parent().bo_saleQuote.id_CustomerAddress;
		OBHelper.Date = Parent().bo_saleQuote.OrderDate;
		
		OBHelper.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
			@Override
			public void onEvent() {
				if (OBHelper != helper) return; // a lookup started later has replaced this one
				
					if (helper != null){
						
						double Balance = helper.Balance;
						
			    		if (txtOrganizationBalance != null){
							// The balance is formatted with getFormatedQuantityStr and posted
							// through setText, because this callback runs on the task's thread.
							setText(txtOrganizationBalance, String.format("%1$s", dx_tools.getFormatedQuantityStr(Balance)));
							
						}

					}
					synchronized (O_Order_p1_Main.this) {
						if (OBHelper == helper) OBHelper = null;
					}
				
			}
		});	
		// started once its listener is set: the task calls it from its own thread
		OBHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		
	}	
	
	/**
	 * Posts the update to the UI thread of the current activity. If the fragment is detached,
	 * getActivity returns null and the update is dropped; exceptions thrown by setText are
	 * swallowed.
	 */
	private void setText(final TextView text,final String value){
	    Activity activity = this.getActivity();
	    if(activity!=null)
	        activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                    try {
	                    text.setText(value);
	                    } catch (Exception e){
	                    	
	                    }
	                    
	            }
	        });
	}

	/**
	 * Same UI-thread posting as setText, used to hide the date progress bar from background
	 * callbacks.
	 */
	private void setVisibility(final View viewObj,final int value){
	    Activity activity = this.getActivity();
	    if(activity!=null)
	        activity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                    try {
	                    	viewObj.setVisibility(value);
	                    } catch (Exception e){
	                    	
	                    }
	                    
	            }
	        });
	}


 	/**
 	 * Casts the hosting activity on every call, so it returns null while the fragment is detached
 	 * and throws ClassCastException if the host is not an O_Order.
 	 */
 	private O_Order Parent() {
 		FragmentActivity Parent = (FragmentActivity) getActivity();
 		return(O_Order) Parent;
 	}
	
	/**
	 * Zeroes every customer-related ID in the quote, including the location and VAT type, and
	 * empties the address list in place so the adapter sees the change. txtIndCode keeps its text.
	 */
	private void ClearOrgInfo(){

		Parent().bo_saleQuote.id_Customer = 0L;
		Parent().bo_saleQuote.id_DX_Customer = 0L;
		
		Parent().bo_saleQuote.id_CustomerAddress = 0L;
		Parent().bo_saleQuote.id_DX_CustomerAddress = 0L;
		
		Parent().bo_saleQuote.id_ItemPriceTypes = 0L;
		Parent().bo_saleQuote.id_Locations = 0L;
		Parent().bo_saleQuote.id_VATTypesCustomer = 0L;
		
		CustomersAddressArrayList.clear();
		OrgAddressAdapter.setData(CustomersAddressArrayList);

		txtCustomer.setText("");
		txtCustomer_address.setText("");

		// During loading the price type stays 0 and the spinner is left alone; otherwise the
		// current default is restored and selected.
		if (!Parent().load_in_progress){
			Parent().bo_saleQuote.id_ItemPriceTypes = dx_current.ID_ItemPriceTypes;
			setPriceType();
		}

		// The location is always reset to the parent's default, also when FillCustomerInfo calls
		// this before filling in a found customer.
		Parent().bo_saleQuote.id_Locations = Parent().default_id_locations();
		setLocation();
		
		// Unchecking the foreigner box runs its listener, and with it the VAT check, if the box
		// was checked.
		Parent().chk_Foreigner.setChecked(false);
		Parent().chk_hastaxinvoice.setChecked(false);
	}




	/**
	 * Creates the price list helper if it does not exist yet, and maps the quote's price-type ID
	 * (0 when null) to a spinner position. The quote ID is set before the spinner moves, so the
	 * selection listener sees no change and does not prompt.
	 */
	public void setPriceType(){

		if (AH_ItemPrices == null){
			AH_ItemPrices = new dx_AH_ItemPrices(mActivity);
		}

		
		int position = AH_ItemPrices.getPosition((Long) dx_tools.IsNull(Parent().bo_saleQuote.id_ItemPriceTypes,0));
		
		//პოზიცია შეიძლება -1 იყოს, თუ ფასის ტიპი სიაში არ მოიძებნა
		if (position >= 0){
			txtPriceType.setSelection(position);
		}
	}

	/**
	 * Works like setPriceType for the location spinner and the quote's id_Locations; a location ID
	 * that is not in the list leaves the spinner where it is.
	 */
	public void setLocation(){

		if (AH_Locations == null){
			AH_Locations = new dx_AH_Locations(mActivity);
		}

		
		int position = AH_Locations.getPosition((Long) dx_tools.IsNull(Parent().bo_saleQuote.id_Locations,0));
		
		//პოზიცია შეიძლება -1 იყოს, თუ საწყობი სიაში არ მოიძებნა
		if (position >= 0){
			txtLocation.setSelection(position);
		}
	}


	/**
	 * Linear, case-sensitive search of the name-ordered list; the first customer with an equal
	 * code wins. It clears the field's error first, and on a miss shows the not-found error and
	 * returns null.
	 */
	public OrgObj GetCustomer(String CustomerCode){
		txtIndCode.setError(null);
		for (OrgObj Customer : CustomersArrayList) {					
			if (Customer.Code.equals(CustomerCode)){ 
				return Customer;
			}
		}
		dx_tools.setError(txtIndCode, getResources().getString(R.string.indcode_notfound));
		return null;
	}


	/**
	 * Same search by local ID, with the same error handling on a miss.
	 */
	public OrgObj GetCustomer(long Customer_ID){
		txtIndCode.setError(null);
		for (OrgObj Customer : CustomersArrayList) {					
			if (Customer.ID == Customer_ID){ 
				return Customer;
			}
		}

		dx_tools.setError(txtIndCode, getResources().getString(R.string.indcode_notfound));
		return null;
	}
	
	
	/**
	 * Builds both customer lists once. The query keeps only rows whose IsCustomer is non-zero,
	 * with NULL counted as 0, ordered by name. Null columns are replaced with 0, empty text or
	 * false. The two flag columns are read as text and parsed with Boolean.valueOf, so only the
	 * text true in some letter case gives true.
	 */
	private void GetCustomers(){

		if (CustomersArrayList == null){
			CustomersArrayList = new ArrayList<OrgObj>();
			Customers_IncCodeArrayList = new ArrayList<OrgObj>();
			
		    SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
		    _SQLite_Tools.open();

		    String CustomersSQLCommand = "SELECT [_id],[_id_DX],[Identification code],[Name],[Actual Address],[Foreigner],[_id_ItemPriceTypes],[_id_VATTypes],[Has Tax Invoice]" +
				    						" FROM [Organizations]"+
				    						" WHERE IFNULL([IsCustomer],0)<>0" +
				    						" ORDER BY Name";
		    
		    Cursor c = _SQLite_Tools.db().rawQuery(CustomersSQLCommand, null);
		    if (c != null ) {
		        if  (c.moveToFirst()) {
		            do {
		            	CustomersArrayList.add(new OrgObj(
		            					Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id")),0).toString()),
		            					Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_DX")),0).toString()),
		            					dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Identification code")),"").toString(), 
		            					dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")),"").toString(), 
		            					dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")),"").toString(), 
		            					Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Foreigner")),false).toString()),
		            					Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_ItemPriceTypes")),0).toString()),
		            					Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_VATTypes")),0).toString()),
		            					Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Has Tax Invoice")),false).toString())	
		            					));   
		            } while(c.moveToNext());
		        } 
			        c.close();
		    }
		    // The cursor is closed before the database, and only then is the code-ordered copy
		    // built from the loaded list.
		    _SQLite_Tools.db().close();
			
		    // clone gives a new list holding the same OrgObj instances, which is then sorted by
		    // code without changing the name order of the original.
		    Customers_IncCodeArrayList = (ArrayList<OrgObj>)CustomersArrayList.clone();
		    Collections.sort(Customers_IncCodeArrayList, new CustomersComparator());
		    
		}
		
		// The address list must exist before onCreateView builds the address adapter, even though
		// it stays empty until a customer is chosen.
		if (CustomersAddressArrayList == null){
			CustomersAddressArrayList = new ArrayList<OrgAddressObj>();
		}


	}


	/**
	 * Orders codes with String.compareTo, which is case-sensitive and character by character, so
	 * "100" sorts before "20".
	 */
	public class CustomersComparator implements Comparator<OrgObj>{
	    public int compare(OrgObj left, OrgObj right) {
	    	//კოდით ზრდადობით
    		return left.Code.compareTo(right.Code);
	     }
	}

	/**
	 * Rebuilds the address list in place. The entry added first holds the customer's actual
	 * address with both IDs 0. Rows from Organization addresses follow, each with its Name in the
	 * third field and false as the last argument.
	 */
	private void GetCustomerAddresses(String Actual_Address){
			if (CustomersAddressArrayList == null){
				CustomersAddressArrayList = new ArrayList<OrgAddressObj>();
			}
			CustomersAddressArrayList.clear();
			
			//პირველი ელემენტი კლიენტის ფაქტიური მისამართია
			CustomersAddressArrayList.add(new OrgAddressObj(
					0L,
					0L,
					"",
					Actual_Address,  
					true));  
				
			 SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
			 _SQLite_Tools.open();
			  
		String CustomersSQLCommand = "SELECT [_id],"+
										"[_id_DX]," +
										"[Actual Address]," +
										"[Name]" +
										" FROM [Organization addresses]" +
										" WHERE "+  
										 			"%1$s = %2$s";
			
		// The non-zero ID decides the filter. For example, with id_DX_Customer 0 and id_Customer
		// 42 the query filters on [ID-ANDROID:Organizations] = 42. When both are 0 the database is
		// closed and only the first entry remains.
		if( Parent().bo_saleQuote.id_DX_Customer != 0){
				long ID_Customer = Long.valueOf( Parent().bo_saleQuote.id_DX_Customer );
				CustomersSQLCommand = String.format(CustomersSQLCommand, "[ID-Organizations]", ID_Customer );
		}else if( Parent().bo_saleQuote.id_Customer != 0){
				long ID_Customer = Long.valueOf( Parent().bo_saleQuote.id_Customer);
				CustomersSQLCommand = String.format(CustomersSQLCommand, "[ID-ANDROID:Organizations]", ID_Customer );
		}else{_SQLite_Tools.db().close(); return;}
		
		
		Cursor c = _SQLite_Tools.db().rawQuery(CustomersSQLCommand, null);
	    if (c != null ) {
	        if  (c.moveToFirst()) {
	            do {
	                CustomersAddressArrayList.add(new OrgAddressObj(
	            					Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id")),0).toString()),
	            					Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_DX")),0).toString()),
	            					dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")),"").toString(), 
	            					dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")),"").toString(), 
	            					false));   
	            } while(c.moveToNext());
	        } 
		        c.close();
	    }
	    _SQLite_Tools.db().close();
	}
	
	/**
	 * Does nothing until Action_update_info_filled is set, or when the quote's VATHelper already
	 * matches the current VAT type and foreigner box. Otherwise the warning text for each
	 * differing value is joined into one message.
	 */
	private void ValidateCustomerVAT(){
		if ((Parent().Action_update_info_filled) && 
				((Parent().bo_saleQuote.VATHelper.ID_VATTypesCustomer != Parent().bo_saleQuote.id_VATTypesCustomer) ||
				(Parent().bo_saleQuote.VATHelper.CustomerIsForeigner != Parent().chk_Foreigner.isChecked()))
		) {
			String MsgString = "";

			if (Parent().bo_saleQuote.VATHelper.ID_VATTypesCustomer != Parent().bo_saleQuote.id_VATTypesCustomer){
				MsgString = getString(R.string.WarningOrgVATChange); 
			}

			if (Parent().bo_saleQuote.VATHelper.CustomerIsForeigner != Parent().chk_Foreigner.isChecked()){
				MsgString = MsgString + getString(R.string.WarningOrgIsForeignerChange); 
			}

			// VATHelper is brought in line with the current values, so a second call with the same
			// values does nothing; this happens even when no message is shown.
			Parent().bo_saleQuote.VATHelper.ID_VATTypesCustomer = Parent().bo_saleQuote.id_VATTypesCustomer;
			Parent().bo_saleQuote.VATHelper.CustomerIsForeigner = Parent().chk_Foreigner.isChecked();

			//თუ ბრძანებაში უკვე არის საქონელი, საჭიროა მათი გადაანგარიშება
			if (Parent().bo_saleQuote.SaleQuoteItemsArrayList.size()>0){
				AlertDialogs.Message(mActivity, MsgString);
				Parent().RecalculateItemsFlag = true;
			}
		}
	}
}
