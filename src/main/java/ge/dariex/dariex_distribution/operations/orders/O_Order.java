/*
 * Runs the order (sale quote) editor as a four-tab screen: a ViewPager holds the main, items,
 * photos and other pages, and it stays in step with the action bar tabs. One SaleQuote object,
 * bo_saleQuote, holds the order state. Before saving, widget values are copied into it; when an
 * existing order is opened (Action 1 with a nonzero ID), its values are written back to the pages
 * once the other page reports creation through onFragmentCreated. A local save runs Check, then
 * PrepearDataForSave, then SaleQuote.save. Upload runs the same preparation and hands the order to
 * SynchronizationHelper, whose completion listener saves locally and calls finilize.
 */
package ge.dariex.dariex_distribution.operations.orders;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.bo.SaleQuote;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.interfaces.OrgAddressObj;
import ge.dariex.dariex_distribution.interfaces.OrgObj;
import ge.dariex.dariex_distribution.operations.shared.O_Photo_Page;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemPrices;
import ge.dariex.dariex_distribution.tools.dx_AH_Organization_addresses;
import ge.dariex.dariex_distribution.tools.dx_AH_Units;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_math;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class O_Order extends FragmentActivity implements ActionBar.TabListener {

    public dx_AH_ItemPrices AH_ItemPrices;
    public dx_AH_Units AH_Units;

    /**
     * Read from the launching intent; when true, finilize closes the screen with RESULT_OK instead
     * of clearing the form for another order.
     */
    public boolean Action_called_from_journal = false;

    // true - item code contains only numbers
    public boolean itemCodeContainsOnlyNimbers;


    ActionBar actionBar;
    AppSectionsPagerAdapter mTabsPagerAdapter;
    ViewPager mViewPager;


    /**
     * Created in onCreate; every validation, save, upload and fill step reads or writes this
     * single object.
     */
    public SaleQuote bo_saleQuote;

    // flag to reserve items in orders
    public boolean ReserveItemsInOrders;

    // set once the order information has been filled
    public boolean Action_update_info_filled = false;

    // cleared by the timer after the information is loaded
    public boolean load_in_progress = true;

    /**
     * Assigned from outside this class; PrepearDataForSave skips them when null, but clearData and
     * FillOrderInfo call them directly, so they must be set before those run.
     */
    public CheckBox chk_hastaxinvoice;
    public CheckBox chk_Foreigner;

    /**
     * While true, Check refuses to save or upload, shows a warning, reveals the recalc-VAT button
     * and jumps to the items page.
     */
    public Boolean RecalculateItemsFlag = false;

    private Timer _Timer;

    /**
     * Posted to the UI thread by TimerMethod; the first tick clears load_in_progress and cancels
     * the timer, so the 5-second repeat never fires.
     */
    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            load_in_progress = false;
            _Timer.cancel();
            _Timer.purge();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bo_saleQuote = new SaleQuote(this);
        load_in_progress = true;


        // Action defaults to 0 when the extra is absent, which is treated as a new order with id
        // 0.
        bo_saleQuote.Action = getIntent().getIntExtra("Action", 0);
        bo_saleQuote.id_SaleQuote = 0;

        // Only a nonzero Action reads an ID; for a new order the id stays 0, which also keeps
        // onFragmentCreated from filling the form.
        if (bo_saleQuote.Action != 0) {
            bo_saleQuote.id_SaleQuote = getIntent().getLongExtra("ID", 0);
        }


        Action_called_from_journal = getIntent().getBooleanExtra("Action_called_from_journal", false);
        setTitle(R.string.order);
        setContentView(R.layout.o_oper_pager);
        mTabsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        actionBar = getActionBar();

        // Specify that the Home button should not be enabled.
        actionBar.setHomeButtonEnabled(false);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Settings come back as strings; Boolean.valueOf turns any text other than "true"
        // (ignoring case) into false.
        this.itemCodeContainsOnlyNimbers = Boolean.valueOf(dx_tools.GetSettings(this, "Operations", "itemCodeContainsOnlyNimbers", "true"));
        this.ReserveItemsInOrders = Boolean.valueOf(dx_tools.GetSettings(this, "Operations", "ReserveItemsInOrders", "true"));


        mViewPager = (ViewPager) findViewById(R.id.pager_oMain);
        mViewPager.setAdapter(mTabsPagerAdapter);
        // A limit of 3 with four pages keeps every page alive, so the tag lookups in PageMain,
        // PageItems, PagePhotos and PageOther can find pages that are not on screen.
        mViewPager.setOffscreenPageLimit(3);

        // When swiping between different sections, select the corresponding
        // tab. We can also use ActionBar.Tab#select() to do this if we have
        // a reference to the Tab.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping moves the tab selection, and onTabSelected moves the pager, so the two
                // stay in step in both directions.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mTabsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the TabListener interface, as the callback (listener) for when
            // this tab is selected.
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mTabsPagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }

        // Guarantees a non-null item list, so the size check in Check and the GUID loop in Upload
        // can run on a fresh order.
        if (bo_saleQuote.SaleQuoteItemsArrayList == null) {
            bo_saleQuote.SaleQuoteItemsArrayList = new ArrayList<Oper_ItemObj>();
        }


        // marks loading as finished on the first timer tick
        _Timer = new Timer();
        // First run after 2000 ms, then every 5000 ms until the first tick cancels the timer.
        _Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 2000, 5000);


    }

    /**
     * TimerTask runs on the timer's thread, so the flag change and the timer cancel are posted to
     * the UI thread.
     */
    private void TimerMethod() {
        this.runOnUiThread(Timer_Tick);
    }

    // fills order information once the last page (PageOther) is created
    public void onFragmentCreated(final Fragment fragment) {
        // Only the other page triggers the fill, and only for an edited order (Action 1) with a
        // saved id; FillOrderInfo guards itself against running twice.
        if (fragment.getClass().getName().equals(O_Order_p3_Other.class.getName()))
            if (bo_saleQuote.Action == 1 && bo_saleQuote.id_SaleQuote != 0) {
                FillOrderInfo();
            }

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction ft) {
        try {
            // Throwable is caught because the main page or its field may not exist yet when tabs
            // change.
            PageMain().txtIndCode.setError(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        int index = tab.getPosition();

        mViewPager.setCurrentItem(index);


        // hide the soft keyboard on every page except the main one
        if (index != 0)
            try {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception ex) {
            }

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_operation_sync, menu);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the barcode scan: a successful result passes the SCAN_RESULT text to
        // the items page and sets select mode; any other result turns select mode off.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    String barcode_result;
                    barcode_result = data.getStringExtra("SCAN_RESULT");
                    PageItems().barcode_scanned(barcode_result);
                    PageItems().barcode_select_mode = true;

                } else {
                    PageItems().barcode_select_mode = false;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.save_actionBarOperation: {

                bo_saleQuote.sync_action_failed = false;

                // An order already marked synchronized is uploaded again instead of only saved
                // locally.
                if (bo_saleQuote.syncronized)
                    Upload(bo_saleQuote.id_SaleQuote);
                else {
                    // A new order (Action 0) gets a fresh GUID on each save; an edited order keeps
                    // its stored GUID.
                    bo_saleQuote.GUID = (bo_saleQuote.Action == 0) ? dx_math.GetGUID() : bo_saleQuote.GUID;
                    long return_id_Order = Save();
                    // Save returns 0 when validation or preparation fails, so finilize runs only
                    // after a successful save.
                    if (return_id_Order != 0)
                        finilize();
                }
                break;
            }

            case R.id.close_actionBarOperation: {
                finish();
                break;
            }

            case R.id.savesync_actionBarOperation: {
                bo_saleQuote.sync_action_failed = false;
                Upload(bo_saleQuote.id_SaleQuote);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Does nothing when Check fails. A date parse error is passed to the default
     * uncaught-exception handler and ends the upload before any network work.
     */
    public void Upload(long ID) {

        if (Check()) {
            try {
                PrepearDataForSave();
            } catch (ParseException ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                return;
            }

            bo_saleQuote.GUID = (bo_saleQuote.Action == 0) ? dx_math.GetGUID() : bo_saleQuote.GUID;


            // Each item without a GUID gets a new one; items that already have one keep it, so
            // repeated uploads reuse the same identifiers.
            for (Oper_ItemObj item : bo_saleQuote.SaleQuoteItemsArrayList) {
                item.GUID = item.GUID == null || item.GUID.isEmpty() ? dx_math.GetGUID() : item.GUID;
            }


            SynchronizationHelper task = new SynchronizationHelper(this, "SALE_QUOTE", String.valueOf(ID));
            task.bo_SaleQuote = this.bo_saleQuote;
            // The photo list is taken from the photos page at upload time, so photos added since
            // opening are sent.
            this.bo_saleQuote.bo_photos.PhotosArrayList = this.PagePhotos()._Fr_photos.PhotosArrayList;
            task.bo_Photos = this.bo_saleQuote.bo_photos;
            task.execute();
            // On success the order is marked synchronized, then saved locally (running Check
            // again). The returned id is stored before finilize, so finilize updates the right
            // row.
            task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
                @Override
                public void onEvent() {
                    bo_saleQuote.syncronized = true;
                    long return_id_Order = Save();
                    if (return_id_Order != 0) {
                        bo_saleQuote.id_SaleQuote = return_id_Order;
                        finilize();
                    }
                }
            });

            task.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
                @Override
                public void onEvent() {
                    bo_saleQuote.sync_action_failed = true;
                }
            });

        }
    }

    /**
     * For an edited order whose sync did not fail, resets the intent_update column of its [Sale
     * Quote] row. Then it either returns RESULT_OK and closes (edited order or opened from the
     * journal) or clears the form for the next new order.
     */
    public void finilize() {
        if (this.bo_saleQuote.Action == 1 && !bo_saleQuote.sync_action_failed)
            dx_tools.ExecuteSQLEx(this, String.format("UPDATE [Sale Quote] SET [intent_update] = 0 WHERE _id = %1$s", this.bo_saleQuote.id_SaleQuote));

        if (this.bo_saleQuote.Action == 1 || Action_called_from_journal) {
            setResult(RESULT_OK);
            finish();
        } else
            clearData();

    }

    /**
     * Checks run in order, and the first failure shows its message, switches to the page that
     * needs fixing and returns false. After that, the address text is matched to an id: empty text
     * leaves both address ids at 0.
     */
    public boolean Check() {
        if (RecalculateItemsFlag) {
            AlertDialogs.MessageAlert(this, R.string.Warning_item_recalcVAT);
            PageItems().btn_recalcVAT.setVisibility(View.VISIBLE);
            mViewPager.setCurrentItem(1);
            return false;
        } else if (!dx_tools.isValidDate(PageMain().txtOrderDate.getText().toString())) {
            AlertDialogs.MessageAlert(this, R.string.Warning_UnableToPerform_incorrect_date);
            mViewPager.setCurrentItem(0);
            return false;

        } else if (bo_saleQuote.id_Customer == 0) {
            AlertDialogs.MessageAlert(this, R.string.Warning_UnableToPerform_SelectOrganization);
            mViewPager.setCurrentItem(0);
            return false;

        } else if (bo_saleQuote.SaleQuoteItemsArrayList.size() == 0) {
            AlertDialogs.MessageAlert(this, R.string.Warning_UnableToPerform_SelectItem);
            mViewPager.setCurrentItem(1);
            return false;
        }

        bo_saleQuote.id_CustomerAddress = 0;
        bo_saleQuote.id_DX_CustomerAddress = 0;
        String organization_address = PageMain().txtCustomer_address.getText().toString();

        if (!organization_address.equals("")) {
            boolean exists = false;
            // The match is on exact Actual_Address text; the first match supplies both the local
            // and the DX address ids.
            for (OrgAddressObj oa : PageMain().CustomersAddressArrayList)
                if (oa.Actual_Address.equals(organization_address)) {
                    bo_saleQuote.id_CustomerAddress = oa.ID;
                    bo_saleQuote.id_DX_CustomerAddress = oa.ID_DX;
                    exists = true;
                    break;
                }

            if (!exists) {
                final dx_AH_Organization_addresses address_helper = new dx_AH_Organization_addresses(this);
                // When the helper accepts the text as the main address, it is added to the list
                // and to the customer object. The sale quote's address ids stay 0 in this branch,
                // and Check returns true.
                if (address_helper.CheckMainAddress(organization_address, bo_saleQuote.id_DX_Customer, bo_saleQuote.id_Customer)) {
                    PageMain().CustomersAddressArrayList.add(new OrgAddressObj(address_helper._id, 0, address_helper.Name, address_helper.Actual_Address, address_helper.isMainAddress));

                    OrgObj Customer = PageMain().GetCustomer(bo_saleQuote.id_Customer);
                    if (Customer != null) {
                        Customer.Actual_Address = address_helper.Actual_Address;
                    }
                } else {
                    // Otherwise an add-address dialog is opened and Check returns false. The OK
                    // listener only records the new address, so the user must press save again.
                    address_helper.setOKClieckedEventListener(new dx_AH_Organization_addresses.OnOKClickedEventListener() {
                        @Override
                        public void onEvent() {
                            PageMain().CustomersAddressArrayList.add(new OrgAddressObj(address_helper._id, 0, address_helper.Name, address_helper.Actual_Address, false));
                            bo_saleQuote.id_CustomerAddress = address_helper._id;
                        }
                    });
                    address_helper.Add(organization_address, bo_saleQuote.id_DX_Customer, bo_saleQuote.id_Customer);
                    return false;
                }
            }

        }

        return true;
    }


    /**
     * Copies widget values into bo_saleQuote and skips any widget that is still null. The date
     * fields are converted with getFormatedDateToSQL, which can throw ParseException.
     */
    private void PrepearDataForSave() throws ParseException {
        if (PageMain().txtOrderDate != null) {
            bo_saleQuote.OrderDate = dx_tools.getFormatedDateToSQL(PageMain().txtOrderDate.getText().toString());
        }

        if (PageMain().txtDeliveryDate != null) {
            bo_saleQuote.DeliveryDate = dx_tools.getFormatedDateToSQL(PageMain().txtDeliveryDate.getText().toString());
        }

        if (PageMain().txtPaymentDate != null) {
            bo_saleQuote.PaymentDate = dx_tools.getFormatedDateToSQL(PageMain().txtPaymentDate.getText().toString());
        }

        if (chk_hastaxinvoice != null) {
            bo_saleQuote.HasTaxInvoice = chk_hastaxinvoice.isChecked();
        }


        if (chk_Foreigner != null) {
            bo_saleQuote.Foreigner = chk_Foreigner.isChecked();
        }

        if (PageItems().chk_Reserve != null) {
            bo_saleQuote.Reserve = PageItems().chk_Reserve.isChecked();
        }

        if (PageOther().txtComment != null) {
            bo_saleQuote.Comment = PageOther().txtComment.getText().toString();
        }
    }

    /**
     * Page indexes must match getItem: 0 main, 1 items, 2 photos, 3 other.
     */
    private O_Order_p1_Main PageMain() {
        return ((O_Order_p1_Main) mTabsPagerAdapter.getFragment(0));
    }

    private O_Order_p2_Items PageItems() {
        return ((O_Order_p2_Items) mTabsPagerAdapter.getFragment(1));
    }

    private O_Order_p3_Other PageOther() {
        return ((O_Order_p3_Other) mTabsPagerAdapter.getFragment(3));
    }

    private O_Photo_Page PagePhotos() {
        return ((O_Photo_Page) mTabsPagerAdapter.getFragment(2));
    }


    /**
     * Updates only OrderDate and silently ignores unparsable text.
     */
    public void FillDate() {
        try {
            bo_saleQuote.OrderDate = dx_tools.getFormatedDateToSQL(PageMain().txtOrderDate.getText().toString());
        } catch (Exception ex) {

        }
    }


    /**
     * Returns 0 when Check fails or preparation throws. Otherwise it returns the sale quote's id
     * field after save, not inserted_id; the toast appears only when save reports a nonzero id.
     */
    public long Save() {
        long result_id = 0;
        if (Check()) {
            try {
                PrepearDataForSave();
            } catch (Exception ex) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                return result_id;
            }

            this.bo_saleQuote.bo_photos.PhotosArrayList = this.PagePhotos()._Fr_photos.PhotosArrayList;
            long inserted_id = bo_saleQuote.save(this);
            if (inserted_id != 0)
                dxToast.show(this, this.getResources().getString(R.string.operation_successfully_completed), Toast.LENGTH_SHORT);

            result_id = bo_saleQuote.id_SaleQuote;
        }
        return result_id;
    }


    /**
     * Resets the object and every page for the next new order. The price type is refreshed only
     * after the timer has marked loading as finished.
     */
    private void clearData() {
        bo_saleQuote.Clear();
        PageMain().txtIndCode.setText("");
        PageMain().txtCustomer.setText("");
        PageMain().txtCustomer_address.setText("");
        if (!load_in_progress)
            PageMain().setPriceType();

        bo_saleQuote.id_Locations = default_id_locations();
        PageMain().setLocation();

        // The order date becomes the current date and time, and GetDate is called after the field
        // is set.
        PageMain().txtOrderDate.setText(dx_current.DateTime());
        PageMain().GetDate();

        PageMain().txtDeliveryDate.setText("");
        PageMain().txtPaymentDate.setText("");
        PageMain().CustomersAddressArrayList.clear();

        PageMain().txtOrganizationBalance.setText("");
        chk_hastaxinvoice.setChecked(false);
        chk_Foreigner.setChecked(false);
        // Reserve goes back to the object's default after Clear, not to unchecked.
        PageItems().chk_Reserve.setChecked(bo_saleQuote.ReserveDefaultValue);
        PageItems().itemsListView.invalidateViews();
        PageItems().CalcSum();
        PageOther().txtComment.setText("");
        PagePhotos()._Fr_photos.PhotosArrayList.clear();
        PagePhotos()._Fr_photos.invalidate();

        mViewPager.setCurrentItem(0);
        PageMain().txtIndCode.requestFocus();
    }


    /**
     * Falls back to the current location id when no setting exists; Long.valueOf throws
     * NumberFormatException if the stored text is not a number.
     */
    public long default_id_locations() {
        return Long.valueOf(dx_tools.GetSettings(this, "Operations", "order_default_location", String.valueOf(dx_current.ID_Locations)));
    }


    /**
     * Action_update_info_filled makes this fill run at most once, even if the other page is
     * created again. Get loads the stored order before any field is written.
     */
    private void FillOrderInfo() {
        if (!(Action_update_info_filled))
        {
            bo_saleQuote.Get(this);
            PageMain().PrevCode = bo_saleQuote.Identification_code;
            PageMain().txtIndCode.setText(PageMain().PrevCode);
            PageMain().txtCustomer.setText(bo_saleQuote.Organization);
            PageMain().txtCustomer_address.setText(bo_saleQuote.Actual_Address);
            // The stored address is kept aside and written again after FillCustomerInfo, so the
            // order's own address is the final text in the field.
            String CustomerAddresses = bo_saleQuote.Actual_Address;
            OrgObj Customer = PageMain().GetCustomer(PageMain().PrevCode);
            PageMain().FillCustomerInfo(Customer);
            PageMain().txtCustomer_address.setText(CustomerAddresses);
            PageMain().setPriceType();

            PageMain().setLocation();

            try {
                PageMain().txtOrderDate.setText(dx_tools.getFormatedDateFromSQL(bo_saleQuote.OrderDate));
            } catch (Exception ex) {
            }

            try {
                PageMain().txtDeliveryDate.setText(dx_tools.getFormatedDateFromSQL(bo_saleQuote.DeliveryDate));
            } catch (Exception ex) {
            }

            try {
                PageMain().txtPaymentDate.setText(dx_tools.getFormatedDateFromSQL(bo_saleQuote.PaymentDate));
            } catch (Exception ex) {
            }

            chk_hastaxinvoice.setChecked(bo_saleQuote.HasTaxInvoice);
            chk_Foreigner.setChecked(bo_saleQuote.Foreigner);
            PageItems().chk_Reserve.setChecked(bo_saleQuote.Reserve);

            // The flag is raised only around this setText, so the items page's text watcher can
            // tell this write from user typing.
            PageItems().DisableSumTotal_price_textWatcher = true;
            PageItems().txtSum_OperItem.setText(dx_tools.getFormatedAmountStr(bo_saleQuote.Total_price));
            PageItems().DisableSumTotal_price_textWatcher = false;

            PageItems().txtSumUnpaid_OperItem.setText(dx_tools.getFormatedAmountStr(bo_saleQuote.Total_unpaid));
            PageOther().txtComment.setText(bo_saleQuote.Comment);
            PageMain().GetDebt();


            PageItems().CalcSum();
            PageItems().SumPaintDiscount();
            PageItems().itemsListView.invalidate();

            // The photos page now shares the quote's photo list object, so later changes on that
            // page show up in bo_saleQuote.bo_photos.
            PagePhotos()._Fr_photos.PhotosArrayList = bo_saleQuote.bo_photos.PhotosArrayList;
            PagePhotos()._Fr_photos.invalidate();


            Action_update_info_filled = true;
        }
    }

    /**
     * Creates the four pages by position; O_Order reaches the live instances through getFragment
     * rather than keeping its own references.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int index) {
            // An index outside 0 to 3 returns null.
            Fragment fragment = null;

            switch (index) {
                case 0:
                    fragment = new O_Order_p1_Main();
                    break;

                case 1:
                    fragment = new O_Order_p2_Items();
                    break;

                case 2:
                    fragment = new O_Photo_Page();
                    break;

                case 3:
                    fragment = new O_Order_p3_Other();
                    break;

            }
            return fragment;
        }

        /**
         * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
         * finds the live page. It returns null until that page has been created.
         */
        public Fragment getFragment(int fragmentId) {
            return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_oMain + ":" + fragmentId);
        }


        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String result = "";
            switch (position) {
                case 0:
                    result = getString(R.string.main);
                    break;
                case 1:
                    result = getString(R.string.items);
                    break;
                case 2:
                    result = getString(R.string.photos);
                    break;
                case 3:
                    result = getString(R.string.others);
                    break;
            }
            return result;
        }
    }

    /**
     * The signature matches O_Order.onFragmentCreated, which the other page calls from
     * onCreateView.
     */
    public interface OnFragmentCreatedListener {
        public void onFragmentCreated(Fragment fragment);
    }


}
