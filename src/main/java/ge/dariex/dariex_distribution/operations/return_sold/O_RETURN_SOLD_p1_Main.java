/*
 * Header page of a sold-goods return document. It loads customers from the local SQLite
 * Organizations table and lets the user pick one by identification code, by name, from a search
 * screen or by address, writing the chosen ids, price type, location, date and flags into the host
 * activity's bo_ReturnSold. A customer choice flows through FillCustomerInfo, which resets state
 * via ClearOrgInfo, loads addresses, selects the price type and then starts GetDebt, a background
 * balance lookup whose result is posted back to the UI thread. Shared state lives on the host
 * O_RETURN_SOLD reached through Parent(), so the methods using it need the fragment attached to
 * that activity. GetCustomers must run before the adapters are built, because they wrap its lists.
 */
package ge.dariex.dariex_distribution.operations.return_sold;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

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

/**
 * Holds the view references, the customer and address lists behind the three auto-complete fields,
 * and the helpers that fill the spinners and fetch date and balance.
 */
public class O_RETURN_SOLD_p1_Main extends Fragment {

    public Activity mActivity;
    View rootView;

    public AutoCompleteTextView txtCustomer;
    public AutoCompleteTextView txtCustomer_address;
    /**
     * Typing a code here and leaving the field resolves the customer through the focus listener,
     * so this field drives the customer selection as much as the dropdowns do.
     */
    public AutoCompleteTextView txtIndCode;
    public Spinner txtLocation;
    public Spinner txtPriceType;
    public TextView txtDate;

    private ImageButton btnSearchCustomer;
    ImageButton btnDropdownCustomer;
    ImageButton btnDropdownCustomerAddress;
    ImageButton btnDropdownIndCode;
    private ImageButton btn_GetBalance;

    ImageButton btnDatePicker;
    ImageButton btnDeliveryDatePicker;
    ImageButton btnPaymentDatePicker;
    ProgressBar pb_date;
    public TextView txtOrganizationBalance;

    /**
     * CustomersArrayList is in Name order from the query; Customers_IncCodeArrayList is a shallow
     * clone sorted by Code, so both lists hold the same OrgObj instances in different orders.
     */
    ArrayList<OrgObj> CustomersArrayList;
    ArrayList<OrgObj> Customers_IncCodeArrayList;
    /**
     * After GetCustomerAddresses its first element is a made-up entry for the customer's main
     * address with ID 0; the list object is reused and cleared in place, so the address adapter
     * keeps seeing the same instance.
     */
    public ArrayList<OrgAddressObj> CustomersAddressArrayList;

    act_OrgAdapter OrgAdapter;
    act_OrgAdapter OrgIndCodeAdapter;
    act_OrgAddressAdapter OrgAddressAdapter;

    /**
     * Uses String.compareTo, so codes sort as text, not as numbers: "10" comes before "9".
     */
    public class CustomersComparator implements Comparator<OrgObj> {
        //sort customers by Code
        @Override
        public int compare(OrgObj left, OrgObj right) {
            return left.Code.compareTo(right.Code);
        }
    }

    dx_datetime_picker DatePicker;
    /**
     * Points at the most recently started balance lookup; each GetDebt call replaces it and its
     * completion handler clears it.
     */
    public OrganizationBalanceHelper OBHelper = null;
    public dx_AH_ItemPrices AH_ItemPrices;
    public dx_AH_Locations AH_Locations;
    /**
     * Non-null only while a server date request is running; both completion and failure reset it
     * to null.
     */
    public DateTimeHelper DTHelper = null;

    /**
     * Code that was in txtIndCode when it gained focus or that was last chosen from a list; the
     * focus-loss handler compares against it to skip a repeat lookup when the text is unchanged.
     */
    String PrevCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Captured first because GetCustomers, called two lines below, needs the activity to open
        // the database.
        mActivity = getActivity();
        View rootView = inflater.inflate(R.layout.o_return_sold_p1_main, container, false);

        // Must precede the adapter construction below, which wraps these lists; the lists are only
        // built while CustomersArrayList is null, so a recreated view reuses the loaded data.
        GetCustomers();
        txtIndCode = (AutoCompleteTextView) rootView.findViewById(R.id.txtIndCode_return_sold);
        txtCustomer = (AutoCompleteTextView) rootView.findViewById(R.id.txtCustomer_return_sold);
        txtCustomer_address = (AutoCompleteTextView) rootView.findViewById(R.id.txtCustomer_address_return_sold);
        txtPriceType = (Spinner) rootView.findViewById(R.id.txtPriceType_return_sold);
        txtLocation = (Spinner) rootView.findViewById(R.id.txtLocation_return_sold);
        // The checkboxes are stored on the host activity, not here; FillCustomerInfo, ClearOrgInfo
        // and ValidateCustomerVAT read and set them through Parent().
        Parent().chk_hastaxinvoice = (CheckBox) rootView.findViewById(R.id.chk_hastaxinvoice_return_sold);
        Parent().chk_Foreigner = (CheckBox) rootView.findViewById(R.id.chk_Foreigner_return_sold);

        btn_GetBalance = (ImageButton) rootView.findViewById(R.id.btnGetOrganizationBalance_return_sold);
        txtOrganizationBalance = (TextView) rootView.findViewById(R.id.return_sold_txtOrganizationBalance);

        pb_date = (ProgressBar) rootView.findViewById(R.id.progressBar_date_return_sold);
        // Runs before txtDate is looked up below; its completion handler checks txtDate for null
        // because the server answer arrives later on another path.
        GetDate();

        btnSearchCustomer = (ImageButton) rootView.findViewById(R.id.btnSearchCustomer_return_sold);

        txtDate = (TextView) rootView.findViewById(R.id.txtDateTime_return_sold);
        btnDatePicker = (ImageButton) rootView.findViewById(R.id.btnDatePicker_return_sold);

        btnDropdownIndCode = (ImageButton) rootView.findViewById(R.id.btnDropdownIndCode_return_sold);
        btnDropdownCustomer = (ImageButton) rootView.findViewById(R.id.btnDropdownCustomer_return_sold);
        btnDropdownCustomerAddress = (ImageButton) rootView.findViewById(R.id.btnDropdownCustomerAddress_return_sold);

        AH_ItemPrices = new dx_AH_ItemPrices(mActivity);
        dx_AH_ItemPrices.PriceTypes_Apapter PriceTypes_Apapter = AH_ItemPrices.PriceTypes_Apapter;
        txtPriceType.setAdapter(PriceTypes_Apapter);

        // Users without the discount permission cannot change the price type by hand, though
        // setPriceType still moves the selection in code.
        if (dx_current.permissions.AllowDiscount == true) {
            txtPriceType.setEnabled(true);
        } else {
            txtPriceType.setEnabled(false);
        }

        AH_Locations = new dx_AH_Locations(mActivity);
        dx_AH_Locations.Locations_Apapter Locations_Apapter = AH_Locations.Locations_Apapter;
        txtLocation.setAdapter(Locations_Apapter);

        OrgIndCodeAdapter = new act_OrgAdapter(mActivity, R.layout.act_organizations, Customers_IncCodeArrayList, false);
        // Suggestions only appear after three typed characters; the dropdown buttons call
        // showDropDown to open the list without that minimum.
        txtIndCode.setThreshold(3);
        txtIndCode.setAdapter(OrgIndCodeAdapter);

        OrgAdapter = new act_OrgAdapter(mActivity,
                R.layout.act_organizations,
                CustomersArrayList, true);
        txtCustomer.setThreshold(3);
        txtCustomer.setAdapter(OrgAdapter);

        OrgAddressAdapter = new act_OrgAddressAdapter(mActivity,
                R.layout.act_organizations_address,
                CustomersAddressArrayList, true);
        txtCustomer_address.setThreshold(3);
        txtCustomer_address.setAdapter(OrgAddressAdapter);

        // An id of 0 means the document has not been saved yet, so it starts with the current
        // time, stored in SQL form and shown in display form.
        if (Parent().bo_ReturnSold.id_ReturnSold == 0) {
            Parent().bo_ReturnSold.Date = dx_current.DateTimeSQL();
            txtDate.setText(dx_current.DateTime());
        }

        // The picker is kept in a field and rebuilt with each view so it is bound to the current
        // date field. The date-changed listener below relies on it being non-null.
        DatePicker = new dx_datetime_picker(txtDate, mActivity);

        // Action 0 = new document
        if (Parent().bo_ReturnSold.Action == 0) {
            // A new document starts with the user's default price type and the host's default
            // location, and the spinners are moved to match.
            Parent().bo_ReturnSold.id_ItemPriceTypes = dx_current.ID_ItemPriceTypes;
            setPriceType();

            Parent().bo_ReturnSold.id_Locations = Parent().default_id_locations();
            setLocation();
        }

        // Tells the host that this page's views now exist; a ClassCastException from any other
        // host activity is ignored.
        try {
            ((O_RETURN_SOLD) getActivity()).onFragmentCreated(this);
        }
        catch (ClassCastException e){

        }

        // PrevCode is set before filling so that the later focus loss of txtIndCode sees no change
        // and does not look the customer up again.
        txtIndCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long id) {

                OrgObj Customer = (OrgObj) parent.getItemAtPosition(pos);

                if (Customer != null) {
                    PrevCode = Customer.Code;
                    txtIndCode.setText(Customer.Code);
                    FillCustomerInfo(Customer);
                }
            }
        });

        // Picking by name also writes the code into txtIndCode, keeping both fields and PrevCode
        // in step.
        txtCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                OrgObj Customer = (OrgObj) parent.getItemAtPosition(pos);

                if (Customer != null) {
                    PrevCode = Customer.Code;
                    txtIndCode.setText(Customer.Code);
                    FillCustomerInfo(Customer);
                }
            }
        });

        // Stores both the local and the server (DX) address ids; the made-up main-address entry
        // gives 0 for both. The balance is then refreshed for the new address even if no item was
        // returned.
        txtCustomer_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                OrgAddressObj CustomerAddress = (OrgAddressObj) parent.getItemAtPosition(pos);

                if (CustomerAddress != null) {
                    Parent().bo_ReturnSold.id_DX_CustomerAddress = CustomerAddress.ID_DX;
                    Parent().bo_ReturnSold.id_CustomerAddress = CustomerAddress.ID;
                    txtCustomer_address.setText(CustomerAddress.Actual_Address);
                }

                GetDebt();
            }
        });

        // Opens the customers table activity in selection mode through an implicit action, passing
        // the current customer id; the answer arrives in onActivityResult under request code 1.
        btnSearchCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ge.dariex.dariex_distribution.tables.organizations.T_CUSTOMERS");
                intent.putExtra("SELECTION_MODE", true);
                intent.putExtra("ID", String.valueOf(Parent().bo_ReturnSold.id_Customer));
                startActivityForResult(intent, 1);
            }
        });

        // Asks the service directly inside the click handler, unlike GetDebt's background task,
        // and passes the server ids and the date converted to SQL form. A null balance shows
        // nothing; any exception, including a date parse failure, is shown as an error dialog.
        btn_GetBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sBalance = "";

                try {
                    dx_main_services MainServices = new dx_main_services(mActivity.getBaseContext());
                    Object Balance = MainServices.GetOrganizationBalance(
                            dx_tools.getFormatedDateToSQL(txtDate.getText().toString()),
                            dx_current.ID_Distributors,
                            Parent().bo_ReturnSold.id_DX_Customer,
                            Parent().bo_ReturnSold.id_DX_CustomerAddress,
                            dxEnums.OrganizationTypeModeENUM.Customer.getValue());

                    if (Balance != null) {
                        sBalance = String.format("%1$s:", mActivity.getResources().getString(R.string.balance));
                        dxToast.show(mActivity, sBalance, String.valueOf(Balance), Toast.LENGTH_LONG);
                    }

                } catch (Exception e) {
                    AlertDialogs.MessageError(mActivity, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        });

        btnDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is normally set during view creation; this rebuild only covers the
                // case where it is null.
                if (DatePicker == null) {
                    DatePicker = new dx_datetime_picker(txtDate, mActivity);
                }

                DatePicker.showDialog();
            }
        });

        // After the user picks a date its SQL form is stored; if the text cannot be parsed the
        // previous Date is kept, and the balance is refreshed with it either way.
        DatePicker.setDateChangedEventListener(new dx_datetime_picker.OnDateChangedEventListener() {
            @Override
            public void onEvent() {
                try {
                    Parent().bo_ReturnSold.Date = dx_tools.getFormatedDateToSQL(txtDate.getText().toString());
                } catch (ParseException e) {

                }

                GetDebt();
            }
        });

        btnDropdownIndCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field has text, the complete list is handed back to the adapter before
                // the dropdown opens; an empty field skips this step.
                if (!txtIndCode.getText().toString().equals("")) {
                    OrgIndCodeAdapter.setData(Customers_IncCodeArrayList);
                    OrgIndCodeAdapter.notifyDataSetChanged();
                }

                // An unfocused field gets focus; a focused one has its text selected so the next
                // keystrokes replace it.
                if (!txtIndCode.hasFocus())
                    dx_tools.setFocus(txtIndCode, true);
                else
                    dx_tools.selectAll(txtIndCode);

                txtIndCode.showDropDown();
            }
        });

        btnDropdownCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtCustomer.getText().toString().equals("")) {
                    OrgAdapter.setData(CustomersArrayList);
                    OrgAdapter.notifyDataSetChanged();
                }

                if (!txtCustomer.hasFocus())
                    dx_tools.setFocus(txtCustomer, true);
                else
                    dx_tools.selectAll(txtCustomer);

                txtCustomer.showDropDown();
            }
        });

        btnDropdownCustomerAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!txtCustomer_address.getText().toString().equals("")) {
                    OrgAddressAdapter.setData(CustomersAddressArrayList);
                    OrgAddressAdapter.notifyDataSetChanged();
                }

                if (!txtCustomer_address.hasFocus())
                    dx_tools.setFocus(txtCustomer_address, true);
                else
                    dx_tools.selectAll(txtCustomer_address);

                txtCustomer_address.showDropDown();
            }
        });

        // On focus gain the current text is remembered; on focus loss a changed value either
        // clears the customer (empty text) or is looked up by code. A miss returns null, which
        // FillCustomerInfo treats as an unknown code and offers to add. Example: focus with "123",
        // retype "123", leave: nothing is looked up.
        txtIndCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String IndCode = txtIndCode.getText().toString();

                    if (!IndCode.equals(PrevCode)) {
                        if (txtIndCode.getText().toString().equals(""))
                            ClearOrgInfo();
                        else {
                            OrgObj Customer = GetCustomer(IndCode);
                            FillCustomerInfo(Customer);
                        }
                    }
                } else {
                    PrevCode = txtIndCode.getText().toString();
                }

            }
        });

        // Also fires when FillCustomerInfo or ClearOrgInfo change the checkbox in code, since
        // CompoundButton calls this listener whenever the checked state actually changes.
        Parent().chk_Foreigner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ValidateCustomerVAT();
            }
        });

        // The price type id is read from the tag of the row's act_text1 view. Selections during
        // the host's load are not recorded. Code that moves the spinner sets id_ItemPriceTypes
        // first, so this handler finds the ids equal and stays silent; only a real user change
        // with items present asks, and prices are recalculated only when the answer is 1, though
        // the new id is kept either way.
        txtPriceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    View Text1 = view.findViewById(R.id.act_text1);

                    if (!Parent().load_in_progress)
                        if (Parent().bo_ReturnSold.id_ItemPriceTypes != Long.valueOf(Text1.getTag().toString())) {
                            Parent().bo_ReturnSold.id_ItemPriceTypes = Long.valueOf(Text1.getTag().toString());

                            if (Parent().bo_ReturnSold.ItemsArrayList.size() > 0) {
                                final AlertDialogs alert = new AlertDialogs(mActivity);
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

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same tag-based id reading as the price type spinner, but without the load check and
        // without any prompt.
        txtLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    View Text1 = view.findViewById(R.id.act_text1);

                    if (Parent().bo_ReturnSold.id_Locations != Long.valueOf(Text1.getTag().toString()))
                        Parent().bo_ReturnSold.id_Locations = Long.valueOf(Text1.getTag().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }


    /**
     * Handles the customer search result. The customer is filled first, because FillCustomerInfo
     * reloads the address list and resets the address ids; the returned address id is then matched
     * against that fresh list to set its server id and text. A returned id of 0 matches the
     * made-up main-address entry, whose server id is also 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Parent().bo_ReturnSold.id_Customer = Long.valueOf(data.getStringExtra("ID"));

                    OrgObj Customer = GetCustomer(Parent().bo_ReturnSold.id_Customer);
                    Parent().bo_ReturnSold.id_DX_Customer = Long.valueOf(Customer.ID_DX);
                    PrevCode = Customer.Code;
                    txtIndCode.setText(Customer.Code);

                    FillCustomerInfo(Customer);

                    Parent().bo_ReturnSold.id_CustomerAddress = Long.valueOf(data.getStringExtra("ID-Organization addresses"));
                    for (OrgAddressObj address : CustomersAddressArrayList) {
                        if (address.ID == Parent().bo_ReturnSold.id_CustomerAddress) {
                            if (address != null) {
                                Parent().bo_ReturnSold.id_DX_CustomerAddress = address.ID_DX;
                                txtCustomer_address.setText(address.Actual_Address);
                            }
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Fragment 1 of the host pager is the items page; its list views are invalidated after
     * recalculation so rows redraw with the new prices.
     */
    public void recalcPrices() {
        ((O_RETURN_SOLD_p2_Items) Parent().mTabsPagerAdapter.getFragment(1)).RecalculateItems();
        ((O_RETURN_SOLD_p2_Items) Parent().mTabsPagerAdapter.getFragment(1)).itemsListView.invalidateViews();
        dxToast.show(mActivity, mActivity.getResources().getString(R.string.Warning_item_prices_recalculation_completed));
    }

    // ************* Customer *******************
    public void FillCustomerInfo(OrgObj Customer) {
        // ClearOrgInfo runs first, so every call starts from empty customer, address, price type
        // and location ids and unchecked flags.
        txtIndCode.setError(null);

        ClearOrgInfo();

        // An unknown customer marks the code field and opens an add-organization dialog prefilled
        // with the typed code.
        if (Customer == null) {
            dx_tools.setError(txtIndCode, getResources().getString(R.string.customer_notfound));

            final dx_AH_Organizations AH_Organizations = new dx_AH_Organizations(mActivity);
            AH_Organizations.Add(txtIndCode.getText().toString());

            AH_Organizations.setOKClieckedEventListener(new dx_AH_Organizations.OnOKClickedEventListener() {
                @Override
                public void onEvent() {
                    // The new organization goes into both lists with server id 0 and price type 0;
                    // it is then found again by code and this method is called again, now taking
                    // the non-null path.
                    CustomersArrayList.add(new OrgObj(AH_Organizations._id,
                            0,
                            AH_Organizations.Identification_code,
                            AH_Organizations.Name,
                            AH_Organizations.Actual_Address,
                            AH_Organizations.Foreigner,
                            0,
                            AH_Organizations._id_VATTypes,
                            AH_Organizations.Has_Tax_Invoice));
                    Customers_IncCodeArrayList.add(new OrgObj(AH_Organizations._id,
                            0,
                            AH_Organizations.Identification_code,
                            AH_Organizations.Name,
                            AH_Organizations.Actual_Address,
                            AH_Organizations.Foreigner,
                            0,
                            AH_Organizations._id_VATTypes,
                            AH_Organizations.Has_Tax_Invoice));
                    GetCustomer(AH_Organizations.Identification_code);
                    OrgObj Customer = GetCustomer(AH_Organizations.Identification_code);
                    FillCustomerInfo(Customer);
                }
            });
        } else {
            // The customer ids must be set before GetCustomerAddresses, which picks its filter
            // column from them; the address ids go back to 0 because the main address is assumed
            // until one is picked.
            Parent().bo_ReturnSold.id_Customer = Customer.ID;
            Parent().bo_ReturnSold.id_DX_Customer = Customer.ID_DX;
            Parent().bo_ReturnSold.id_ItemPriceTypes = Customer.ID_ItemPriceTypes;
            Parent().bo_ReturnSold.id_VATTypesCustomer = Customer.ID_VATTypes;
            Parent().bo_ReturnSold.id_CustomerAddress = 0;
            Parent().bo_ReturnSold.id_DX_CustomerAddress = 0;

            // A customer without its own price type (0) falls back to the user's default, e.g. 0
            // becomes dx_current.ID_ItemPriceTypes before the spinner is moved.
            if (Parent().bo_ReturnSold.id_ItemPriceTypes == 0)
                Parent().bo_ReturnSold.id_ItemPriceTypes = dx_current.ID_ItemPriceTypes;
            setPriceType();

            GetCustomerAddresses(Customer.Actual_Address);

            txtCustomer.setText(Customer.Name);

            // Changing these checkboxes can trigger the Foreigner listener and so
            // ValidateCustomerVAT.
            Parent().chk_Foreigner.setChecked(Customer.Foreigner);
            Parent().chk_hastaxinvoice.setChecked(Customer.Has_Tax_Invoice);

            OrgAddressAdapter.setData(CustomersAddressArrayList);
            txtCustomer_address.setText(Customer.Actual_Address);

            // Called explicitly as well, since a changed VAT type alone does not touch the
            // checkbox and so fires no listener.
            ValidateCustomerVAT();
        }

        // Action 1 = update, Action 0 = new document
        if (((Parent().bo_ReturnSold.Action == 1) && Parent().Action_update_info_filled) ||
                (Parent().bo_ReturnSold.Action == 0))
            GetDebt();
    }

    // ************* Date *******************
    public void GetDate() {

        // Only new documents ask the server for the date, and only when the "DateFromServer"
        // setting under "Operations" reads "true"; it defaults to "false". The progress bar shows
        // until the request ends.
        if ((Parent().bo_ReturnSold.Action == 0) &&
                (Boolean.valueOf(dx_tools.GetSettings(mActivity, "Operations", "DateFromServer", "false")))) {
            pb_date.setVisibility(View.VISIBLE);

            DTHelper = new DateTimeHelper(mActivity);

            DTHelper.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                @Override
                public void onEvent() {
                    if (DTHelper != null) {
                        if (txtDate != null)
                            try {
                                // The server date is converted to display form for the field and
                                // back to SQL form for the document; any conversion error leaves
                                // both unchanged.
                                String ReturnDate = dx_tools.getFormatedDateFromSQL(DTHelper.Date);
                                setText(txtDate, ReturnDate);
                                Parent().bo_ReturnSold.Date = dx_tools.getFormatedDateToSQL(ReturnDate);
                            } catch (Exception e) {
                            }
                    }

                    try {
                        // setText and setVisibility post to the UI thread and do nothing once the
                        // fragment has no activity.
                        setVisibility(pb_date, View.GONE);
                    } catch (Exception e) {
                    }
                    DTHelper = null;
                }
            });

            DTHelper.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
                @Override
                public void onEvent() {
                    try {
                        setVisibility(pb_date, View.GONE);
                    } catch (Exception e) {
                    }
                    DTHelper = null;
                }
            });
            DTHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // ************* Debt *******************
    public void GetDebt() {

        // The old balance is blanked right away, so a stale figure is not shown while the new
        // lookup runs.
        txtOrganizationBalance.setText("");

        final OrganizationBalanceHelper helper = new OrganizationBalanceHelper(mActivity);
        synchronized (this) {
            // The field is set under the same lock the completion handler takes, so that handler
            // can tell whether its helper is still the current one.
            OBHelper = helper;
        }
        // Uses the local customer and address ids, not the server ids that the balance button
        // sends.
        OBHelper.ID_Organizations = Parent().bo_ReturnSold.id_Customer;
        OBHelper.ID_Organization_addresses = Parent().bo_ReturnSold.id_CustomerAddress;
        OBHelper.Date = Parent().bo_ReturnSold.Date;

        OBHelper.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
            @Override
            public void onEvent() {
                synchronized (O_RETURN_SOLD_p1_Main.this) {
                if (OBHelper != helper) return; // a lookup started later has replaced this one
                Parent().bo_ReturnSold.Debt = 0.0;

                if (OBHelper != null) {
                    // Debt is the fetched balance plus the document's previous total converted
                    // with Double.valueOf; a balance of 150 and a previous total of 40 give 190.
                    Parent().bo_ReturnSold.Debt = OBHelper.Balance + Double.valueOf(Parent().bo_ReturnSold.prev_Total_price);

                    if (txtOrganizationBalance != null) {
                        setText(txtOrganizationBalance,
                                String.format("%1$s", dx_tools.getFormatedQuantityStr(Parent().bo_ReturnSold.Debt)));
                    }
                }

                OBHelper = null;
                }
            }
        });
        // started once its listener is set: the task calls it from its own thread
        OBHelper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts the update to the UI thread; once the fragment is detached the update is dropped, and
     * errors inside the runnable are swallowed.
     */
    private void setText(final TextView text, final String value) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        text.setText(value);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Same UI-thread posting as setText, for view visibility.
     */
    private void setVisibility(final View viewObj, final int value) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        viewObj.setVisibility(value);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Returns null when the fragment has no activity, so callers that use its members then fail.
     */
    private O_RETURN_SOLD Parent() {
        O_RETURN_SOLD Parent = ((O_RETURN_SOLD) getActivity());
        return Parent;
    }

    private void ClearOrgInfo() {
        // Resets every customer-linked id to 0, including price type, location and customer VAT
        // type.
        Parent().bo_ReturnSold.id_Customer = 0;
        Parent().bo_ReturnSold.id_DX_Customer = 0;

        Parent().bo_ReturnSold.id_CustomerAddress = 0;
        Parent().bo_ReturnSold.id_DX_CustomerAddress = 0;
        Parent().bo_ReturnSold.id_ItemPriceTypes = 0;
        Parent().bo_ReturnSold.id_Locations = 0;
        Parent().bo_ReturnSold.id_VATTypesCustomer = 0;

        // Clears the list in place, so the address adapter, which holds the same list object, is
        // emptied too.
        CustomersAddressArrayList.clear();
        OrgAddressAdapter.setData(CustomersAddressArrayList);

        txtCustomer.setText("");
        txtCustomer_address.setText("");

        // While the host is loading, the price type stays 0 instead of going back to the default;
        // the location is always restored to the host default.
        if (!Parent().load_in_progress) {
            Parent().bo_ReturnSold.id_ItemPriceTypes = dx_current.ID_ItemPriceTypes;
            setPriceType();
        }

        Parent().bo_ReturnSold.id_Locations = Parent().default_id_locations();
        setLocation();

        // Unchecking may fire the Foreigner listener and so ValidateCustomerVAT.
        Parent().chk_Foreigner.setChecked(false);
        Parent().chk_hastaxinvoice.setChecked(false);
    }

    /**
     * Maps the stored id to a spinner row through AH_ItemPrices, treating a null id as 0; a
     * negative position leaves the spinner as it was.
     */
    public void setPriceType() {
        if (AH_ItemPrices == null)
            AH_ItemPrices = new dx_AH_ItemPrices(mActivity);

        int Position = -1;
        Position = AH_ItemPrices.getPosition((Long) dx_tools.IsNull(Parent().bo_ReturnSold.id_ItemPriceTypes, 0));

        if (Position >= 0)
            txtPriceType.setSelection(Position);
    }

    /**
     * Same id-to-position mapping as setPriceType, for the location spinner.
     */
    public void setLocation() {
        if (AH_Locations == null)
            AH_Locations = new dx_AH_Locations(mActivity);

        int Position = -1;
        Position = AH_Locations.getPosition((Long) dx_tools.IsNull(Parent().bo_ReturnSold.id_Locations, 0));

        if (Position >= 0)
            txtLocation.setSelection(Position);
    }

    /**
     * Exact, case-sensitive match on Code over the name-ordered list, so with duplicate codes the
     * first by name wins. A miss marks the code field with an error and returns null.
     */
    public OrgObj GetCustomer(String CustomerCode) {
        txtIndCode.setError(null);

        for (OrgObj customer : CustomersArrayList) {
            if (customer.Code.equals(CustomerCode))
                return customer;
        }

        dx_tools.setError(txtIndCode, getResources().getString(R.string.indcode_notfound));
        return null;
    }

    /**
     * Looks up by local ID and returns null on a miss without marking any field.
     */
    public OrgObj GetCustomer(long ID_Customer) {
        for (OrgObj customer : CustomersArrayList) {
            if (customer.ID == ID_Customer)
                return customer;
        }

        return null;
    }

    /**
     * Loads only on the first call: organizations whose IsCustomer is neither null nor 0, ordered
     * by name. Each column passes through IsNull with a default. Foreigner and Has Tax Invoice are
     * read as strings and parsed with Boolean.valueOf, which gives true only for "true" in any
     * case, so a stored "1" reads as false. The code-sorted copy is built after the query.
     */
    private void GetCustomers() {
        if (CustomersArrayList == null) {
            CustomersArrayList = new ArrayList<OrgObj>();
            Customers_IncCodeArrayList = new ArrayList<OrgObj>();

            SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
            _SQLite_Tools.open();

            String SQLCommand = "SELECT [_id],[_id_DX],[Identification code],[Name],[Actual Address],[Foreigner],[_id_ItemPriceTypes],[_id_VATTypes],[Has Tax Invoice] FROM [Organizations] WHERE IFNULL([IsCustomer],0)<>0 ORDER BY Name";

            Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        CustomersArrayList
                                .add(new OrgObj(
                                        Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id")), 0).toString()),
                                        Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_DX")), 0).toString()),
                                        dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Identification code")), "").toString(),
                                        dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")), "").toString(),
                                        dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")), "").toString(),
                                        Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Foreigner")), false).toString()),
                                        Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_ItemPriceTypes")), 0).toString()),
                                        Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_VATTypes")), 0).toString()),
                                        Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Has Tax Invoice")), false).toString())
                                ));
                    } while (c.moveToNext());
                }
                c.close();
            }
            _SQLite_Tools.db().close();

            Customers_IncCodeArrayList = (ArrayList<OrgObj>) CustomersArrayList.clone();
            Collections.sort(Customers_IncCodeArrayList, new CustomersComparator());
        }

        if (CustomersAddressArrayList == null)
            CustomersAddressArrayList = new ArrayList<OrgAddressObj>();
    }

    /**
     * Rebuilds the address list: first the made-up entry for the customer's main address (ids 0,
     * flag true), then the rows of Organization addresses (flag false).
     */
    private void GetCustomerAddresses(String Actual_Address) {
        if (CustomersAddressArrayList == null)
            CustomersAddressArrayList = new ArrayList<OrgAddressObj>();

        CustomersAddressArrayList.clear();
        CustomersAddressArrayList.add(new OrgAddressObj(0, 0, "", Actual_Address, true));

        SQLite_Tools _SQLite_Tools = new SQLite_Tools(mActivity);
        _SQLite_Tools.open();

        String SQLCommand = "SELECT [_id],[_id_DX],[Actual Address],[Name] FROM [Organization addresses] WHERE %1$s = %2$s";

        // Filters on the server id column when the server id is known, otherwise on the local id
        // column; with neither, only the made-up entry remains. Example: server id 0 and local id
        // 57 give WHERE [ID-ANDROID:Organizations] = 57.
        long ID_Customer;
        if (Parent().bo_ReturnSold.id_DX_Customer != 0) {
            ID_Customer = Parent().bo_ReturnSold.id_DX_Customer;
            SQLCommand = String.format(SQLCommand, "[ID-Organizations]", ID_Customer);
        } else if (Parent().bo_ReturnSold.id_Customer != 0) {
            ID_Customer = Parent().bo_ReturnSold.id_Customer;
            SQLCommand = String.format(SQLCommand, "[ID-ANDROID:Organizations]", ID_Customer);
        } else {
            _SQLite_Tools.db().close();
            return;
        }

        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    CustomersAddressArrayList
                            .add(new OrgAddressObj(
                                    Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id")), 0).toString()),
                                    Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_DX")), 0).toString()),
                                    dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Name")), "").toString(),
                                    dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")), "").toString(),
                                    false));
                } while (c.moveToNext());
            }
            c.close();
        }
        _SQLite_Tools.db().close();
    }

    // ****************************** VAT *****************************************
    private void ValidateCustomerVAT() {
        // Compares the VAT type and foreigner flag last recorded in VATHelper with the current
        // ones; if either differs, the message is built from one or both warning strings, joined
        // end to end.
        if ((Parent().bo_ReturnSold.VATHelper.ID_VATTypesCustomer != Parent().bo_ReturnSold.id_VATTypesCustomer) ||
                (Parent().bo_ReturnSold.VATHelper.CustomerIsForeigner != Parent().chk_Foreigner.isChecked())) {
            String MsgString = "";

            if (Parent().bo_ReturnSold.VATHelper.ID_VATTypesCustomer != Parent().bo_ReturnSold.id_VATTypesCustomer)
                MsgString = getString(R.string.WarningOrgVATChange);

            if (Parent().bo_ReturnSold.VATHelper.CustomerIsForeigner != Parent().chk_Foreigner.isChecked())
                MsgString += getString(R.string.WarningOrgIsForeignerChange);

            // VATHelper is updated even when there are no items, so a repeat call with the same
            // values does nothing.
            Parent().bo_ReturnSold.VATHelper.ID_VATTypesCustomer = Parent().bo_ReturnSold.id_VATTypesCustomer;
            Parent().bo_ReturnSold.VATHelper.CustomerIsForeigner = Parent().chk_Foreigner.isChecked();

            // The warning and the recalculation flag only matter with items present; e.g. VAT type
            // 1 changed to 2 with three items shows the VAT warning and sets RecalculateItemsFlag.
            if (Parent().bo_ReturnSold.ItemsArrayList.size() > 0) {
                AlertDialogs.Message(mActivity, MsgString);
                Parent().RecalculateItemsFlag = true;
            }
        }
    }
}
