/*
 * Runs the first page of a sale document: the user picks a customer by identification code, by
 * name or through a customer-table activity, then an address, a price type, a location and a date.
 * Every choice is written into the host O_Sale activity's bo_sale record, which the other pages
 * read. Customers come from the local SQLite database once per fragment instance, and addresses
 * are reloaded whenever a customer is filled in. The date (optionally) and the customer balance
 * are fetched by background tasks whose listeners post their results back through setText and
 * setVisibility. GetCustomers must run before the adapters are built, and the date picker must
 * exist before its listener is attached.
 */
package ge.dariex.dariex_distribution.operations.sales;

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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Every Parent() call casts the host activity to O_Sale, so this fragment only works inside that
 * activity.
 */
public class O_Sale_p1_Main extends Fragment {

    View rootView;
    public AutoCompleteTextView txtIndCode,txtCustomer,txtCustomer_address;
    public TextView txtOrganizationBalance;
    public Spinner txtPriceType,txtLocation;
    public TextView txtDate;
    private ImageButton btn_GetBalance,btnSearchCustomer;
    /**
     * OrgIndCodeAdapter serves the code field from the code-sorted list, and OrgAdapter serves the
     * name field from the name-ordered list.
     */
    act_OrgAdapter OrgAdapter, OrgIndCodeAdapter;
    act_OrgAddressAdapter OrgAddressAdapter;
    ImageButton btnDatePicker, btnDeliveryDatePicker, btnPaymentDatePicker, btnDropdownIndCode, btnDropdownCustomer, btnDropdownCustomerAddress;
    /**
     * CustomersArrayList keeps the SQL order by Name. Customers_IncCodeArrayList is a shallow
     * clone of it sorted by Code, so both lists hold the same OrgObj objects in different orders.
     */
    ArrayList<OrgObj> CustomersArrayList, Customers_IncCodeArrayList;
    /**
     * Entry 0 is always a synthetic entry for the customer's own actual address, with both ids 0.
     * The remaining entries are rows from the Organization addresses table. The same list object
     * is handed to OrgAddressAdapter.
     */
    public ArrayList<OrgAddressObj> CustomersAddressArrayList;
    public DateTimeHelper DTHelper;
    public OrganizationBalanceHelper OBHelper;
    public Activity mActivity;
    dx_datetime_picker DatePicker;
    ProgressBar pb_date;
    public dx_AH_ItemPrices AH_ItemPrices;
    public dx_AH_Locations AH_Locations;
    /**
     * Holds the code that was in txtIndCode when it gained focus, or the code last picked from a
     * dropdown. The focus-loss handler compares against it, so an unchanged code is not looked up
     * again.
     */
    String PrevCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first because GetCustomers below opens the database with this activity.
        mActivity = getActivity();
        View rootView = inflater.inflate(R.layout.o_sale_p1_main, container, false);
        // Must come before the adapters are created further down, since it creates the customer
        // and address lists they are given.
        GetCustomers();
        txtIndCode  = (AutoCompleteTextView)rootView.findViewById(R.id.txtIndCode_sale);
        txtCustomer  = (AutoCompleteTextView)rootView.findViewById(R.id.txtCustomer_sale);
        txtCustomer_address  = (AutoCompleteTextView)rootView.findViewById(R.id.txtCustomer_address_sale);
        txtPriceType = (Spinner)rootView.findViewById(R.id.txtPriceType_sale);
        txtLocation = (Spinner)rootView.findViewById(R.id.txtLocation_sale);

        // The checkboxes are stored on the host activity rather than here, so the listeners and
        // ClearOrgInfo reach them through Parent().
        Parent().chk_hastaxinvoice = (CheckBox)rootView.findViewById(R.id.chk_hastaxinvoice_sale);
        Parent().chk_Foreigner  = (CheckBox)rootView.findViewById(R.id.chk_Foreigner_sale);

        btn_GetBalance = (ImageButton)rootView.findViewById(R.id.btnGetOrganizationBalance_sale);
        btnSearchCustomer = (ImageButton)rootView.findViewById(R.id.btnSearchCustomer_sale);
        txtOrganizationBalance = (TextView)rootView.findViewById(R.id.sale_txtOrganizationBalance);
        pb_date = (ProgressBar)rootView.findViewById(R.id.progressBar_date_sale);

        // Called before txtDate is looked up. The date is only written in the task's completion
        // listener, which checks txtDate for null and posts the text to the UI thread.
        GetDate();

        txtDate = (TextView)rootView.findViewById(R.id.txtDateTime_sale);
        btnDatePicker = (ImageButton)rootView.findViewById(R.id.btnDatePicker_sale);

        btnDropdownIndCode = (ImageButton)rootView.findViewById(R.id.btnDropdownIndCode_sale);
        btnDropdownCustomer = (ImageButton)rootView.findViewById(R.id.btnDropdownCustomer_sale);
        btnDropdownCustomerAddress = (ImageButton)rootView.findViewById(R.id.btnDropdownCustomerAddress_sale);

        AH_ItemPrices = new dx_AH_ItemPrices(mActivity);
        dx_AH_ItemPrices.PriceTypes_Apapter PriceTypes_Apapter = AH_ItemPrices.PriceTypes_Apapter;
        txtPriceType.setAdapter(PriceTypes_Apapter);
        // The price type can only be changed by hand when the current permissions allow discounts.
        if (dx_current.permissions.AllowDiscount) {
            txtPriceType.setEnabled(true);
        } else {
            txtPriceType.setEnabled(false);
        }

        AH_Locations = new dx_AH_Locations(mActivity);
        dx_AH_Locations.Locations_Apapter Locations_Apapter = AH_Locations.Locations_Apapter;
        txtLocation.setAdapter(Locations_Apapter);

        OrgIndCodeAdapter = new act_OrgAdapter(mActivity, R.layout.act_organizations, Customers_IncCodeArrayList, false);
        // Suggestions appear only after three characters are typed. The same threshold applies to
        // the name and address fields.
        txtIndCode.setThreshold(3);
        txtIndCode.setAdapter(OrgIndCodeAdapter);
        OrgAdapter = new act_OrgAdapter(mActivity, R.layout.act_organizations, CustomersArrayList,true);
        txtCustomer.setThreshold(3);
        txtCustomer.setAdapter(OrgAdapter);
        OrgAddressAdapter = new act_OrgAddressAdapter(mActivity, R.layout.act_organizations_address, CustomersAddressArrayList,true);
        txtCustomer_address.setThreshold(3);
        txtCustomer_address.setAdapter(OrgAddressAdapter);


        // When id_Sale is 0 the date defaults to now, stored in SQL form in bo_sale and in display
        // form in the field. GetDate may later overwrite both with the server date.
        if (Parent().bo_sale.id_Sale == 0) {
            Parent().bo_sale.Date = dx_current.DateTimeSQL();
            txtDate.setText(dx_current.DateTime());
        }

        // The picker is bound to this view's txtDate, and it must exist before its date listener
        // is attached below.
        DatePicker =  new dx_datetime_picker(txtDate, mActivity);

        // When Action is 0, the price type and location start from the current defaults, and the
        // spinners are moved to match.
        if (Parent().bo_sale.Action == 0){
            Parent().bo_sale.id_ItemPriceTypes =  dx_current.ID_ItemPriceTypes;
            setPriceType();

            Parent().bo_sale.id_Locations = Parent().default_id_locations();
            setLocation();
        }


        // Notify the host activity, if it is an O_Sale, that this fragment is ready
        try {
            // Any host that is not an O_Sale throws here, and the notification is skipped.
            O_Sale sender = (O_Sale) getActivity();
            sender.onFragmentCreated(O_Sale_p1_Main.this);
        }
        catch (ClassCastException e) {
            // do nothing
        }


                // Listeners begin
        txtIndCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Setting PrevCode to the chosen code keeps the focus-loss handler from repeating the
            // lookup for the same code.
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                OrgObj Customer = (OrgObj)(parent.getItemAtPosition(pos));
                if (Customer != null) {
                    PrevCode = Customer.Code;
                    txtIndCode.setText(Customer.Code);
                    FillCustomerInfo(Customer);
                }
            }
        });

        txtCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                // Picking by name also writes the code into txtIndCode, so the code and name
                // fields stay in step.
                OrgObj Customer = (OrgObj)(parent.getItemAtPosition(pos));
                if (Customer != null) {
                    PrevCode = Customer.Code;
                    txtIndCode.setText(Customer.Code);
                    FillCustomerInfo(Customer);
                }
            }
        });

        txtCustomer_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                // Picking the synthetic first entry stores ids of 0, which stands for the
                // customer's own actual address. GetDebt runs even when no item was resolved.
                OrgAddressObj CustomerAddress = (OrgAddressObj)(parent.getItemAtPosition(pos));
                if (CustomerAddress != null)
                {

                    Parent().bo_sale.id_DX_CustomerAddress =  CustomerAddress.ID_DX;
                    Parent().bo_sale.id_CustomerAddress =  CustomerAddress.ID;
                    txtCustomer_address.setText(CustomerAddress.Actual_Address);

                }

                GetDebt();
            }
        });

        btnSearchCustomer.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the customer table in selection mode, passing the current customer id. The
                // answer comes back in onActivityResult under request code 1.
                Intent intent = new Intent("ge.dariex.dariex_distribution.tables.organizations.T_CUSTOMERS");
                intent.putExtra("SELECTION_MODE", true);
                intent.putExtra("ID", String.valueOf(Parent().bo_sale.id_Customer));
                startActivityForResult(intent, 1);
            }
        });

        btn_GetBalance.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Integer Result = 0;
                try {
                    // The balance is requested directly in this click handler, not through a task.
                    // It uses the DX customer and address ids and the date parsed from txtDate. A
                    // null result shows nothing, and an exception is shown as an error dialog with
                    // its message, or its toString when there is no message.
                    dx_main_services dxMS = new dx_main_services(mActivity.getBaseContext());
                    Object res = dxMS.GetOrganizationBalance(dx_tools.getFormatedDateToSQL(txtDate.getText().toString()), dx_current.ID_Distributors, Parent().bo_sale.id_DX_Customer, Parent().bo_sale.id_DX_CustomerAddress,  dxEnums.OrganizationTypeModeENUM.Customer.getValue());

                    if (res != null) {
                        String msg = String.format("%1$s:", mActivity.getResources().getString(R.string.balance));
                        dxToast.show(mActivity, msg, String.valueOf(res),1);
                    }

                }
                catch (Exception e) {
                    AlertDialogs.MessageError(mActivity, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        } );

        btnDatePicker.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Recreates the picker bound to txtDate when the field is null.
                if(DatePicker == null)
                {
                    DatePicker =  new dx_datetime_picker(txtDate, mActivity);
                }

                DatePicker.showDialog();

            }
        } );

        // After a date is picked, the displayed text is converted back to SQL form for
        // bo_sale.Date. On a ParseException the previous Date is kept, and the debt is refreshed
        // either way.
        DatePicker.setDateChangedEventListener(new dx_datetime_picker.OnDateChangedEventListener() {
            @Override
            public void onEvent() {
                try {
                    Parent().bo_sale.Date = dx_tools.getFormatedDateToSQL(txtDate.getText().toString());
                } catch (ParseException e) {
                }
                GetDebt();
            }});

        btnDropdownIndCode.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // When the field holds text, the full list is handed back to the adapter before
                // the dropdown is shown, so the dropdown lists every customer rather than only the
                // typed matches.
                if (!txtIndCode.getText().toString().equals(""))
                {
                    OrgIndCodeAdapter.setData(Customers_IncCodeArrayList);
                    OrgIndCodeAdapter.notifyDataSetChanged();
                }

                // Focuses the field if it is not focused, otherwise selects its text so new typing
                // replaces it. Either way the dropdown then opens.
                if (!txtIndCode.hasFocus())
                {
                    dx_tools.setFocus(txtIndCode, true);
                }
                else
                {
                    dx_tools.selectAll(txtIndCode);
                }
                txtIndCode.showDropDown();
            }
        } );

        btnDropdownCustomer.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if (!txtCustomer.getText().toString().equals(""))
                {
                    OrgAdapter.setData(CustomersArrayList);
                    OrgAdapter.notifyDataSetChanged();
                }

                if (!txtCustomer.hasFocus())
                {
                    dx_tools.setFocus(txtCustomer, true);
                }
                else
                {
                    dx_tools.selectAll(txtCustomer);
                }
                txtCustomer.showDropDown();

            }
        } );

        btnDropdownCustomerAddress.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {


                if (!txtCustomer_address.getText().toString().equals(""))
                {
                    OrgAddressAdapter.setData(CustomersAddressArrayList);
                    OrgAddressAdapter.notifyDataSetChanged();
                }

                if (!txtCustomer_address.hasFocus())
                {
                    dx_tools.setFocus(txtCustomer_address, true);
                }
                else
                {
                    dx_tools.selectAll(txtCustomer_address);
                }
                txtCustomer_address.showDropDown();
            }
        } );

        // On gaining focus the current text is remembered. On losing focus, a changed code
        // triggers a new lookup: empty text clears all customer data, and any other text is
        // matched exactly on Code. For example, entering with "123" and leaving with "456" looks
        // up "456". A miss passes null into FillCustomerInfo, which then offers to add a new
        // organization.
        txtIndCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    String IndCode  = txtIndCode.getText().toString();
                    if (!IndCode.equals(PrevCode)) {
                        if (txtIndCode.getText().toString().equals("")) {
                            ClearOrgInfo();
                        } else {
                            OrgObj Customer = GetCustomer(IndCode);
                            FillCustomerInfo(Customer);
                        }
                    }
                }
                else
                {
                    PrevCode  = txtIndCode.getText().toString();
                }
            }
        });

        // Toggling the foreigner box re-runs the VAT check, which may warn the user and flag the
        // items for recalculation.
        Parent().chk_Foreigner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ValidateCustomerVAT();
            }
        });

        txtPriceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()     {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)  {
                 // The act_text1 view in the selected row carries the price type id as its tag
                 // text. Selections made while the parent's load_in_progress is set are ignored,
                 // so loading a saved sale is not treated as a change. A different id is stored at
                 // once. If items already exist, prices are recalculated only when the user
                 // answers the warning with Dialogresult 1, and the new id stays stored even if
                 // they decline.
                 if (view != null) {
                     View tv = view.findViewById(R.id.act_text1);
                    if (! Parent().load_in_progress) {
                         if (Parent().bo_sale.id_ItemPriceTypes != Long.valueOf(tv.getTag().toString()).longValue()) {
                             Parent().bo_sale.id_ItemPriceTypes = Long.valueOf(tv.getTag().toString());
                             if (Parent().bo_sale.SaleItemsArrayList.size() > 0) {
                                final AlertDialogs alert = new AlertDialogs(mActivity);

                                 alert.MessageEx(
                                         mActivity.getResources().getString(R.string.Warning),
                                         mActivity.getResources().getString(R.string.Warning_price_type_changed_recalculate));


                                 alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
                                     @Override
                                     public void onEvent() {
                                         if (alert.Dialogresult  == 1) {
                                             recalcPrices();
                                         }
                                     }
                                 });

                             }
                         }
                     }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)     {
            }
        });

        txtLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()     {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)  {
                if (view != null) {
                    // Reads the location id from the row's tag in the same way and stores it when
                    // it differs. This spinner has no load_in_progress check.
                    View tv = view.findViewById(R.id.act_text1);
                    if (Parent().bo_sale.id_Locations != Long.valueOf(tv.getTag().toString()).longValue()) {
                        Parent().bo_sale.id_Locations = Long.valueOf(tv.getTag().toString());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // listeners end

        // Return the View for the fragment's UI
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Request code 1 comes from btnSearchCustomer. Both ids come back as strings and are
        // parsed with Long.valueOf. FillCustomerInfo resets the address ids and reloads the
        // address list. After that, the returned address id is matched against the reloaded list
        // to get its DX id and display text. With no match, id_CustomerAddress keeps the returned
        // value while the DX address id stays 0.
        switch (requestCode) {
            case (1):
                // Customer selected
                if (resultCode == Activity.RESULT_OK) {

                    Parent().bo_sale.id_Customer = Long.valueOf(data.getStringExtra("ID"));

                    OrgObj Customer = GetCustomer(Parent().bo_sale.id_Customer);
                    Parent().bo_sale.id_DX_Customer = Customer.ID_DX;

                    PrevCode = Customer.Code;
                    txtIndCode.setText(Customer.Code);
                    FillCustomerInfo(Customer);
                    Parent().bo_sale.id_CustomerAddress = Long.valueOf(data.getStringExtra("ID-Organization addresses"));

                    for (OrgAddressObj address: CustomersAddressArrayList) {
                        if (address.ID == Parent().bo_sale.id_CustomerAddress)
                        {
                            if (address != null)
                            {
                                Parent().bo_sale.id_DX_CustomerAddress =  address.ID_DX;
                                txtCustomer_address.setText(address.Actual_Address);
                            }
                            break;
                        }
                    }
                }

        }
    }

    /**
     * Casts the parent pager's fragment at index 1 to the items page, recalculates its items,
     * redraws the visible rows, and then shows a completion toast.
     */
    public void recalcPrices(){
        ((O_Sale_p2_Items)Parent().mTabsPagerAdapter.getFragment(1)).RecalculateItems();
        ((O_Sale_p2_Items)Parent().mTabsPagerAdapter.getFragment(1)).itemsListView.invalidateViews();
        dxToast.show(mActivity, mActivity.getResources().getString(R.string.Warning_item_prices_recalculation_completed));
    }

    /**
     * Clears the code error and all customer data before filling in anything new. On null, the
     * code is marked not found and an add-organization dialog opens prefilled with the typed code.
     * Its OK handler appends a new OrgObj to each list, with DX id 0 and price type 0, at the end
     * rather than in sorted position. It then looks the new code up and re-enters this method
     * through the non-null branch.
     */
    public void FillCustomerInfo(OrgObj Customer)
    {
        txtIndCode.setError(null);
        ClearOrgInfo();
        if (Customer == null) {
            dx_tools.setError(txtIndCode, getResources().getString(R.string.customer_notfound));
            // Offer to add a new organization with the entered code
            final dx_AH_Organizations AH_Organizations = new dx_AH_Organizations(mActivity);
            AH_Organizations.Add(txtIndCode.getText().toString());
            AH_Organizations.setOKClieckedEventListener(new dx_AH_Organizations.OnOKClickedEventListener() {
                                                            @Override
                                                            public void onEvent() {
                                                                CustomersArrayList.add(
                                                                        new OrgObj(
                                                                                AH_Organizations._id,
                                                                                (long)0,
                                                                                AH_Organizations.Identification_code,
                                                                                AH_Organizations.Name,
                                                                                AH_Organizations.Actual_Address,
                                                                                AH_Organizations.Foreigner,
                                                                                (long)0,
                                                                                (long)AH_Organizations._id_VATTypes,
                                                                                AH_Organizations.Has_Tax_Invoice
                                                                        )
                                                                );
                                                                Customers_IncCodeArrayList.add(
                                                                        new OrgObj(
                                                                                AH_Organizations._id,
                                                                                (long)0,
                                                                                AH_Organizations.Identification_code,
                                                                                AH_Organizations.Name,
                                                                                AH_Organizations.Actual_Address,
                                                                                AH_Organizations.Foreigner,
                                                                                (long)0,
                                                                                (long)AH_Organizations._id_VATTypes,
                                                                                AH_Organizations.Has_Tax_Invoice
                                                                        )
                                                                );

                                                                OrgObj Customer = GetCustomer(AH_Organizations.Identification_code);
                                                                FillCustomerInfo(Customer);
                                                            }
                                                        }
            );
        } else{
            // The address ids are reset here because the address list is reloaded below for the
            // new customer.
            Parent().bo_sale.id_Customer = Customer.ID;
            Parent().bo_sale.id_DX_Customer = Customer.ID_DX;
            Parent().bo_sale.id_ItemPriceTypes = Customer.ID_ItemPriceTypes;
            Parent().bo_sale.id_VATTypesCustomer = Customer.ID_VATTypes;
            Parent().bo_sale.id_CustomerAddress = (long)0;
            Parent().bo_sale.id_DX_CustomerAddress = (long)0;

            // A customer with no price type of its own (id 0) falls back to the current default.
            // For example, 0 becomes dx_current.ID_ItemPriceTypes before the spinner is moved.
            if (Parent().bo_sale.id_ItemPriceTypes == 0) {
                Parent().bo_sale.id_ItemPriceTypes = dx_current.ID_ItemPriceTypes;
            }
            setPriceType();
            // Must follow the id assignments above, because the address query chooses its filter
            // from id_DX_Customer or id_Customer.
            GetCustomerAddresses(Customer.Actual_Address);
            txtCustomer.setText(Customer.Name);
            Parent().chk_Foreigner.setChecked(Customer.Foreigner);
            Parent().chk_hastaxinvoice.setChecked(Customer.Has_Tax_Invoice);
            OrgAddressAdapter.setData(CustomersAddressArrayList);
            txtCustomer_address.setText(Customer.Actual_Address);
            // Compares the VAT type just stored and the foreigner box just set against the values
            // in VATHelper.
            ValidateCustomerVAT();
        }
        // Since && binds tighter than ||, this reads (Action 1 and the update info has been
        // filled) or Action 0. Any other Action value never fetches the debt here.
        if (Parent().bo_sale.Action == 1 && Parent().Action_update_info_filled || Parent().bo_sale.Action == 0) {
            GetDebt();
        }
    }

    public void GetDate()
    {
        // Runs only for Action 0 when the Operations setting DateFromServer reads true; a missing
        // setting counts as "false". The progress bar is shown, then a DateTimeHelper runs on the
        // thread pool. Its completion listener shows the server date and stores the SQL form of
        // that date, converted to the display format and back. Both listeners hide the progress
        // bar and drop the helper, and conversion errors are ignored.
        if ( Parent().bo_sale.Action == 0 && Boolean.valueOf(dx_tools.GetSettings(mActivity, "Operations", "DateFromServer","false"))) {

            pb_date.setVisibility(View.VISIBLE);
                DTHelper = new DateTimeHelper(mActivity);
                DTHelper.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                    @Override
                    public void onEvent() {
                        if (DTHelper != null) {
                            if (txtDate != null) {
                                try {
                                    setText(txtDate, dx_tools.getFormatedDateFromSQL(DTHelper.Date));
                                    Parent().bo_sale.Date = dx_tools.getFormatedDateToSQL(dx_tools.getFormatedDateFromSQL(DTHelper.Date));
                                }
                                catch (Exception ex)
                                { }
                            }
                        }
                        try {
                            setVisibility(pb_date, View.GONE);
                        }
                        catch (Exception ex)
                        { }

                        DTHelper = null;
                    }
                });
                DTHelper.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
                    @Override
                    public void onEvent() {
                        try {
                            setVisibility(pb_date, View.GONE);
                        }
                        catch (Exception ex)
                        { }
                        DTHelper = null;
                    }
                });
                DTHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Each call starts a fresh lookup keyed on the local customer id, the local address id and
     * bo_sale.Date, and clears the shown balance until it finishes. On completion, Debt is the
     * helper's Balance minus prev_Total_price. For example, a balance of 500 and a
     * prev_Total_price of 120 give 380, formatted as a quantity.
     */
    public void GetDebt()
    {
        txtOrganizationBalance.setText("");
        final OrganizationBalanceHelper helper = new OrganizationBalanceHelper(mActivity);
        synchronized (this) { OBHelper = helper; }
        OBHelper.ID_Organizations = Parent().bo_sale.id_Customer;
        OBHelper.ID_Organization_addresses = Parent().bo_sale.id_CustomerAddress;
        OBHelper.Date = Parent().bo_sale.Date;

        OBHelper.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
            @Override
            public void onEvent() {
                if (OBHelper != helper) return; // a lookup started later has replaced this one
                if (helper != null) {
                    Parent().bo_sale.Debt = helper.Balance - Double.valueOf(Parent().bo_sale.prev_Total_price.doubleValue());
                    if (txtOrganizationBalance != null) {
                        setText(txtOrganizationBalance, String.format("%1$s", dx_tools.getFormatedQuantityStr(Parent().bo_sale.Debt)));
                    }
                }
                synchronized (O_Sale_p1_Main.this) {
                    if (OBHelper == helper) OBHelper = null;
                }
            }
        });
        // started once its listener is set: the task calls it from its own thread
        OBHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Posts the change to the UI thread so that task listeners can call it. If the fragment is no
     * longer attached (getActivity returns null) the update is dropped, and exceptions inside the
     * post are swallowed.
     */
    private void setText(final TextView text, final String value){
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        text.setText(value);
                    } catch (Exception ex) { }
                }
            });
        }
    }

    /**
     * Same posting rules as setText, applied to a view's visibility.
     */
    private void setVisibility(final View viewObj, final int value){
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        viewObj.setVisibility(value);
                    } catch (Exception ex) { }
                }
            });
        }
    }

    /**
     * Returns null while the fragment is detached, and throws ClassCastException if the host is
     * not an O_Sale.
     */
    private O_Sale Parent() {
        FragmentActivity Parent;
        Parent =  (FragmentActivity)getActivity();
        return (O_Sale)Parent;
    }

    /**
     * Zeroes every customer-related id in bo_sale, including price type, location and VAT type.
     * The address list is emptied in place, and that same object is passed to the adapter. The
     * price type is reset to the default only when no load is in progress, so during a load it
     * stays 0. The location is always reset to the parent's default. Unchecking the foreigner box
     * fires its listener, and with it the VAT check, only if the box was checked.
     */
    private void ClearOrgInfo(){
        Parent().bo_sale.id_Customer = (long)0;
        Parent().bo_sale.id_DX_Customer = (long)0;
        Parent().bo_sale.id_CustomerAddress = (long)0;
        Parent().bo_sale.id_DX_CustomerAddress = (long)0;
        Parent().bo_sale.id_ItemPriceTypes = (long)0;
        Parent().bo_sale.id_Locations = (long)0;
        Parent().bo_sale.id_VATTypesCustomer = (long)0;

        CustomersAddressArrayList.clear();
        OrgAddressAdapter.setData(CustomersAddressArrayList);
        txtCustomer.setText("");
        txtCustomer_address.setText("");

        if (! Parent().load_in_progress)
        {
            Parent().bo_sale.id_ItemPriceTypes =  dx_current.ID_ItemPriceTypes;
            setPriceType();
        }

        Parent().bo_sale.id_Locations = Parent().default_id_locations();
        setLocation();


        Parent().chk_Foreigner.setChecked(false);
        Parent().chk_hastaxinvoice.setChecked(false);
    }

    /**
     * Creates the price helper on demand and looks up the spinner position of the stored id, using
     * 0 when the id is null. A negative position means the id was not found, and the spinner is
     * left as it is.
     */
    public void setPriceType(){

        if (AH_ItemPrices == null) {
            AH_ItemPrices = new dx_AH_ItemPrices(mActivity);
        }
        int Position = AH_ItemPrices.getPosition((Long)dx_tools.IsNull(Parent().bo_sale.id_ItemPriceTypes,0));
        if (Position >= 0)
        {
            txtPriceType.setSelection(Position);
        }
    }

    /**
     * Works like setPriceType, but for the stored location id and the location spinner.
     */
    public void setLocation(){

        if (AH_Locations == null) {
            AH_Locations = new dx_AH_Locations(mActivity);
        }
        int Position = AH_Locations.getPosition((Long)dx_tools.IsNull(Parent().bo_sale.id_Locations,0));
        if (Position >= 0)
        {
            txtLocation.setSelection(Position);
        }
    }

    /**
     * Runs a linear, exact, case-sensitive match on Code over the name-ordered list. It clears the
     * code field's error first, and on a miss sets the not-found error and returns null.
     */
    public OrgObj GetCustomer(String CustomerCode)
    {
        txtIndCode.setError(null);
        for (OrgObj customer: CustomersArrayList)
        {
            if (customer.Code.equals(CustomerCode))
            {
                return customer;
            }
        }
        dx_tools.setError(txtIndCode, getResources().getString(R.string.indcode_notfound));
        return null;
    }

    /**
     * Runs a linear match on the local ID and returns null on a miss, without touching any field
     * error.
     */
    public OrgObj GetCustomer(long id)
    {
        for (OrgObj customer: CustomersArrayList)
        {
            if (customer.ID == id)
            {
                return customer;
            }
        }
        return null;
    }

    /**
     * Loads only rows whose IsCustomer is non-zero (NULL counts as 0), ordered by Name. Each
     * column goes through IsNull with 0, "" or false as the fallback. The boolean columns are read
     * as text and parsed with Boolean.valueOf, which yields true only for the text "true" in any
     * case. Later calls find CustomersArrayList set and skip the query.
     */
    private void GetCustomers() {
        if (CustomersArrayList == null) {
            CustomersArrayList = new ArrayList<OrgObj>();
            Customers_IncCodeArrayList = new ArrayList<OrgObj>();
            final SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
            _SQLite_Tools.open();
            final String SQLCommand = "SELECT " +
                    "[_id]," +
                    "[_id_DX]," +
                    "[Identification code]," +
                    "[Name]," +
                    "[Actual Address]," +
                    "[Foreigner]," +
                    "[_id_ItemPriceTypes]," +
                    "[_id_VATTypes]," +
                    "[Has Tax Invoice]" +
                    " FROM [Organizations]" +
                    " WHERE IFNULL([IsCustomer],0)<>0" +
                    " ORDER BY Name";

            final Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        CustomersArrayList.add(
                                new OrgObj(
                                        Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id")), 0).toString()),
                                        Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_DX")), 0).toString()),
                                        dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Identification code")), "").toString(),
                                        dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")), "").toString(),
                                        dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")), "").toString(),
                                        Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Foreigner")), false).toString()),
                                        Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_ItemPriceTypes")), 0).toString()),
                                        Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_VATTypes")), 0).toString()),
                                        Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Has Tax Invoice")), false).toString())
                                )
                        );

                    } while (c.moveToNext());
                }
                c.close();
            }


            // The database opened above is closed once the rows are read.
            _SQLite_Tools.db().close();
            // Copy sorted by identification code for the code lookup
            Customers_IncCodeArrayList = (ArrayList<OrgObj>)CustomersArrayList.clone();
            Collections.sort(Customers_IncCodeArrayList,
                    new CustomersComparator());

        }

        // Makes sure the address list exists, so the adapter and ClearOrgInfo can use it before
        // any customer is chosen.
        if (CustomersAddressArrayList == null) {
            CustomersAddressArrayList = new ArrayList<OrgAddressObj>();
        }
    }

    /**
     * Orders customers by String.compareTo on Code, which compares character by character, so
     * "100" sorts before "99".
     */
    public class CustomersComparator implements Comparator<OrgObj> {
        @Override
        public int compare(OrgObj customer1, OrgObj customer2) {
            return customer1.Code.compareTo(customer2.Code);
        }
    }

    /**
     * Rebuilds the address list in place. It always starts with the synthetic actual-address
     * entry, then adds this customer's rows from Organization addresses. The filter column is the
     * DX id column when id_DX_Customer is non-zero, otherwise the local id column. For example,
     * with id_DX_Customer 0 and id_Customer 42 the query ends in WHERE [ID-ANDROID:Organizations]
     * = 42. With both ids 0, the database is closed and only the synthetic entry remains.
     */
    private void GetCustomerAddresses(String Actual_Address) {
        if (CustomersAddressArrayList == null) {
            CustomersAddressArrayList = new ArrayList<OrgAddressObj>();
        }
        CustomersAddressArrayList.clear();

        // First entry is the organization's own actual address
        CustomersAddressArrayList.add(new OrgAddressObj(
                (long)0,
                (long)0,
                "",
                Actual_Address, true
        ));



        final SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
        _SQLite_Tools.open();
        String SQLCommand = "SELECT " +
                "[_id]," +
                "[_id_DX]," +
                "[Actual Address]," +
                "[Name]" +
                " FROM [Organization addresses]" +
                " WHERE %1$s = %2$s";

        if (Parent().bo_sale.id_DX_Customer != 0) {
            final long ID_Customer = Parent().bo_sale.id_DX_Customer;
            SQLCommand = String.format(SQLCommand, "[ID-Organizations]", ID_Customer);
        }
        else if (Parent().bo_sale.id_Customer != 0) {
            final long ID_Customer = Parent().bo_sale.id_Customer;
            SQLCommand = String.format(SQLCommand, "[ID-ANDROID:Organizations]", ID_Customer);
        }
        else {
            _SQLite_Tools.db().close();
            return;
        }

        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {

                    CustomersAddressArrayList.add(
                            new OrgAddressObj(
                                    Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id")),0).toString()),
                                    Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_DX")),0).toString()),
                                    dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")),"").toString(),
                                    dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")),"").toString(),
                                    false
                            )
                    );

                } while (c.moveToNext());
            }
            c.close();
        }
        _SQLite_Tools.db().close();


    }

    /**
     * Compares the VAT type and foreign flag held in VATHelper with bo_sale and the checkbox. If
     * either differs, the matching warnings are joined into one message, for example only the VAT
     * warning when just the type changed. VATHelper is then updated to the new values in every
     * such case. The warning and RecalculateItemsFlag are set only when the sale already has
     * items.
     */
    private void ValidateCustomerVAT() {


        if (Parent().bo_sale.VATHelper.ID_VATTypesCustomer != Parent().bo_sale.id_VATTypesCustomer ||
            Parent().bo_sale.VATHelper.CustomerIsForeigner != Parent().chk_Foreigner.isChecked()){

            String MsgString = "";

            if (Parent().bo_sale.VATHelper.ID_VATTypesCustomer != Parent().bo_sale.id_VATTypesCustomer) {
                MsgString = getString(R.string.WarningOrgVATChange);
            }
            if (Parent().bo_sale.VATHelper.CustomerIsForeigner != Parent().chk_Foreigner.isChecked()) {
                MsgString += getString(R.string.WarningOrgIsForeignerChange);
            }


            Parent().bo_sale.VATHelper.ID_VATTypesCustomer = Parent().bo_sale.id_VATTypesCustomer;
            Parent().bo_sale.VATHelper.CustomerIsForeigner = Parent().chk_Foreigner.isChecked();
            if (Parent().bo_sale.SaleItemsArrayList.size() > 0) {
                AlertDialogs.Message(mActivity, MsgString);
                Parent().RecalculateItemsFlag = true;
            }
        }
    }
}
