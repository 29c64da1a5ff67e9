/*
 * Drives the screen for entering or editing a return-sold document across four pager tabs (main
 * data, items, photos, other) and carries it through validation, a paid-amount dialog, local save,
 * an optional waybill upload and optional synchronization. The activity owns one ReturnSold model
 * that the tab fragments and these methods read and fill. Fragments are looked up by the pager's
 * tag, so the Page accessors only work once those pages exist. A menu press sets sync_requested;
 * GetRedeem then runs Check, shows the payment dialog and on OK calls Save, after which either
 * GetRedeem or the waybill listeners go on to Upload and finally finilize. When editing, GetInfo
 * fills the model and every page from the database once onFragmentCreated is called for the Other
 * page.
 */
package ge.dariex.dariex_distribution.operations.return_sold;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.bo.ReturnSold;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.interfaces.OrgAddressObj;
import ge.dariex.dariex_distribution.interfaces.OrgObj;
import ge.dariex.dariex_distribution.operations.shared.O_Photo_Page;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemPrices;
import ge.dariex.dariex_distribution.tools.dx_AH_Organization_addresses;
import ge.dariex.dariex_distribution.tools.dx_AH_Units;
import ge.dariex.dariex_distribution.tools.dx_AH_redeem;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_rs_services;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.text.ParseException;
import java.util.ArrayList;

public class O_RETURN_SOLD extends FragmentActivity implements ActionBar.TabListener {
    /**
     * Single model for the document being edited; every page and every save step reads and writes
     * this instance.
     */
    public ReturnSold bo_ReturnSold;
    /**
     * Not created in this class; PrepearDataForSave skips a null box, while clearData and GetInfo
     * use both boxes directly.
     */
    public CheckBox chk_hastaxinvoice;
    public CheckBox chk_Foreigner;
    /**
     * Assigned only in Save after a successful save, from the ReturnSold.UploadeWaybill setting.
     * GetRedeem reads it after Save returns, so it reflects the current setting.
     */
    public  boolean      UploadeWaybillInReturnSold;


    /* @ calling activity */
    public boolean Action_called_from_journal = false;
    /**
     * Guards GetInfo so the record is loaded into the pages once, even if onFragmentCreated runs
     * again for the Other page.
     */
    public boolean Action_update_info_filled  = false;
    /**
     * True from onCreate until onResume; clearData leaves the price type alone while it is true.
     */
    public boolean load_in_progress = false;
    /**
     * While true, Check refuses to save and sends the user to the items page.
     */
    public Boolean RecalculateItemsFlag = false;
    ActionBar actionBar;
    AppSectionsPagerAdapter mTabsPagerAdapter;
    ViewPager mViewPager;
    public boolean itemCodeContainsOnlyNimbers;
    public dx_AH_Units      AH_Units;
    public dx_AH_ItemPrices AH_ItemPrices;


    /**
     * Callback shape for a fragment to report that it was created; the activity's
     * onFragmentCreated has the same signature.
     */
    public interface OnFragmentCreatedListener {
        void onFragmentCreated(Fragment fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before reading the intent so Action and the record id can be stored on it.
        bo_ReturnSold = new ReturnSold(this);
        load_in_progress = true;

        // Action defaults to 0 when the extra is missing; the record id is read only for a
        // non-zero Action and stays 0 otherwise.
        bo_ReturnSold.Action = getIntent().getIntExtra("Action", 0);
        bo_ReturnSold.id_ReturnSold = 0;

        if (bo_ReturnSold.Action != 0) {
            bo_ReturnSold.id_ReturnSold = getIntent().getLongExtra("ID", 0);

        }
        Action_called_from_journal = getIntent().getBooleanExtra("Action_called_from_journal", false);



        this.setTitle(R.string.return_sold);
        setContentView(R.layout.o_oper_pager);

        mTabsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        // Set up the action bar to show tabs.
        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Boolean.valueOf gives true only for the text "true" in any case; the default "true"
        // applies when the setting is absent.
        itemCodeContainsOnlyNimbers = Boolean.valueOf(dx_tools.GetSettings(this, "Operations", "itemCodeContainsOnlyNimbers", "true"));

        // When swiping between different sections, select the corresponding
        // tab. We can also use ActionBar.Tab#select() to do this if we have
        // a reference to the Tab.
          mViewPager = (ViewPager) findViewById(R.id.pager_oMain);
          // Four pages with an offscreen limit of 3 keep every page's fragment alive, which the
          // tag lookups in PageMain, PageItems, PagePhotos and PageOther need.
          mViewPager.setAdapter(mTabsPagerAdapter);
          mViewPager.setOffscreenPageLimit(3);
          // Keeps the tab bar in step when the user swipes; onTabSelected does the reverse, moving
          // the pager when a tab is tapped.
          mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
              @Override
              public void onPageSelected(int position) {
                  actionBar.setSelectedNavigationItem(position);
              }
          });

         // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mTabsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the TabListener interface, as the callback (listener) for when
            // this tab is selected.
            actionBar.addTab( actionBar.newTab().setText(mTabsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }

        // Check reads the size of this list, so it must not be null even for a new document with
        // no items.
        if (bo_ReturnSold.ItemsArrayList == null)
            bo_ReturnSold.ItemsArrayList = new ArrayList<Oper_ItemObj>();

    }



    /**
     * Loading waits for the Other page because GetInfo writes into the main, items, photos and
     * other pages. It runs only for Action 1 with a non-zero record id.
     */
    public void onFragmentCreated(Fragment fragment) {

        if (fragment.getClass().getName().equals(O_RETURN_SOLD_p3_Other.class.getName())){
            if (bo_ReturnSold.Action == 1) {
                if (bo_ReturnSold.id_ReturnSold != 0 )
                    GetInfo();

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // From here on clearData may reset the price type to the current default.
        load_in_progress = false;

    }




    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // PageMain() returns null while the main fragment does not exist; the catch keeps that
        // from stopping tab changes.
        try {
            PageMain().txtIndCode.setError(null);
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        int index = tab.getPosition();
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.action_bar_operation_sync, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both save items set sync_requested before GetRedeem; the flag is read later by the
            // dialog callback and by the waybill listeners in Save.
            case R.id.save_actionBarOperation:
                bo_ReturnSold.sync_requested = false;
                GetRedeem();
                break;
            case R.id.close_actionBarOperation:
                finish();
                break;
            case R.id.savesync_actionBarOperation:
                bo_ReturnSold.sync_requested = true;
                GetRedeem();
                break;
        }

        return true;
    }

    /**
     * Entry point for both save actions. Nothing happens unless Check passes; then the paid-amount
     * dialog opens and the actual save runs only in its OK callback.
     */
    public void GetRedeem() {
        if (Check() ==  true) {

            // Cleared here so finilize can tell whether this save's synchronization failed.
            bo_ReturnSold.sync_action_failed = false;
            final dx_AH_redeem dx_AH_redeem1 = new dx_AH_redeem(this);
            // A paid amount typed on the Other page is passed to the dialog as its starting value.
            GetPaidMoney();

            if (bo_ReturnSold.PaidAmount != null)
                dx_AH_redeem1.PaidAmount = bo_ReturnSold.PaidAmount;

            dx_AH_redeem1.showDialog("return_sold", bo_ReturnSold.Total_price, bo_ReturnSold.Total_unpaid, bo_ReturnSold.Debt, 0.0, bo_ReturnSold.Total_unpaid, bo_ReturnSold.id_Customer, bo_ReturnSold.id_CustomerAddress);
            dx_AH_redeem1.setOKClieckedEventListener(new dx_AH_redeem.OnOKClickedEventListener() {

                public void onEvent() {
                    // The dialog's amount becomes the document's paid amount before Save writes
                    // it.
                    bo_ReturnSold.PaidAmount = dx_AH_redeem1.PaidAmount;
                    if (bo_ReturnSold.sync_requested == false) {

                        long result_id = Save();
                        if (result_id != 0) {
                            // A plain save of a record that was already synchronized still
                            // triggers synchronization; sync_requested is set true so that, when
                            // the waybill upload is on, its listeners also call Upload instead of
                            // finilize.
                            if (bo_ReturnSold.syncronized) {
                                bo_ReturnSold.sync_requested = true;
                                 if (!UploadeWaybillInReturnSold)
                                    Upload(bo_ReturnSold.id_ReturnSold);
                            }
                            else if (!UploadeWaybillInReturnSold)
                                finilize();
                        }

                    } else {

                        long result_id = Save();
                        if (result_id != 0)
                            if (!UploadeWaybillInReturnSold) {
                                // Save returns the model's id, so this stores the id of the row
                                // just written before synchronizing it.
                                bo_ReturnSold.id_ReturnSold = result_id;
                                Upload(bo_ReturnSold.id_ReturnSold);
                            }

                    }
                }
            });

            // Cancelling the dialog leaves the document unsaved and the screen unchanged.
            dx_AH_redeem1.setAbortedEventListener(new dx_rs_services.OnAbortedEventListener() {
                @Override
                public void onEvent() {

                }
            });

        }


    }


    public void Upload(long ID) {
        // Synchronizes just this record, passing its id as text. Both the completed and the failed
        // listener end in finilize, so the flow always reaches the close or clear step.
        SynchronizationHelper task = new SynchronizationHelper(this, "RETURNSOLD", String.valueOf(ID));
        task.execute();


        task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
            /**
             * handle event
             */
            @Override
            public void onEvent() {

                finilize();

            }
        });

        task.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
            /**
             * handle event
             */
            @Override
            public void onEvent() {
                // Keeps finilize from clearing intent_update, so the record stays marked for a
                // later update.
                bo_ReturnSold.sync_action_failed = true;
                finilize();

            }
        });
    }

    /**
     * Last step of every save path. For Action 1 with a successful sync it resets the record's
     * intent_update flag, then closes the screen or clears the form for the next document.
     */
    public void finilize() {
        if (bo_ReturnSold.Action == 1 && bo_ReturnSold.sync_action_failed == false) {
            dx_tools.ExecuteSQLEx(O_RETURN_SOLD.this, String.format("UPDATE [Return sold] SET [intent_update] = 0 WHERE _id = %1$s", bo_ReturnSold.id_ReturnSold));
        }

        // Edits and journal calls return to the caller; a new document from any other caller stays
        // open with an empty form.
        if ((bo_ReturnSold.Action == 1) || (Action_called_from_journal == true)) {
            setResult(RESULT_OK);
            finish();
        } else
            clearData();
    }

    /**
     * Validates in a fixed order and stops at the first failure, showing a message and switching
     * to the page to fix: pending VAT recalculation, date, customer, at least one item. It then
     * resolves the typed address to address ids and returns true only when it could do so without
     * asking the user.
     */
    public boolean Check() {

        if (RecalculateItemsFlag ==  true) {
            AlertDialogs.MessageAlert(this, R.string.Warning_item_recalcVAT);
            PageItems().btn_recalcVAT.setVisibility(View.VISIBLE);
            mViewPager.setCurrentItem(1);
            return false;
        } else if (dx_tools.isValidDate(PageMain().txtDate.getText().toString()) == false) {
            AlertDialogs.MessageAlert(this, R.string.Warning_UnableToPerform_incorrect_date);
            mViewPager.setCurrentItem(0);
            return false;
        }
        else if ( bo_ReturnSold.id_Customer == 0) {
            AlertDialogs.MessageAlert(this, R.string.Warning_UnableToPerform_SelectOrganization);
            mViewPager.setCurrentItem(0);
            return false;
        }
        else if(bo_ReturnSold.ItemsArrayList.size() == 0) {
            AlertDialogs.MessageAlert(this, R.string.Warning_UnableToPerform_SelectItem);
            mViewPager.setCurrentItem(1);
            return false;
        } else  {
            // Both address ids reset first, so a blank address field saves with 0 for both.
            bo_ReturnSold.id_CustomerAddress = 0;
            bo_ReturnSold.id_DX_CustomerAddress = 0;

            String organization_address = PageMain().txtCustomer_address.getText().toString();
            if (!organization_address.equals("")) {

                boolean exists = false;
                for (OrgAddressObj oa : PageMain().CustomersAddressArrayList) {

                    // Exact, case-sensitive match against the customer's known addresses; the
                    // first matching entry supplies both ids.
                    if (oa.Actual_Address.equals(organization_address)) {
                        bo_ReturnSold.id_CustomerAddress    = oa.ID;
                        bo_ReturnSold.id_DX_CustomerAddress = oa.ID_DX;
                        exists = true;
                        break;
                    }
                }

                if (exists == false) {
                    final dx_AH_Organization_addresses dx_AH_Organization_addresses1 = new dx_AH_Organization_addresses(this);
                    // When the helper accepts the text as the main address, the entry is added to
                    // the list and Check passes with the ids still 0; Save runs Check again, and
                    // that second run finds the new entry and takes its ids.
                    if (dx_AH_Organization_addresses1.CheckMainAddress(organization_address, bo_ReturnSold.id_DX_Customer, bo_ReturnSold.id_Customer)) {

                        // The new entry carries 0 as its ID_DX, so id_DX_CustomerAddress stays 0
                        // for this address.
                        PageMain().CustomersAddressArrayList.add(new OrgAddressObj(dx_AH_Organization_addresses1._id, 0L, dx_AH_Organization_addresses1.Name, dx_AH_Organization_addresses1.Actual_Address, dx_AH_Organization_addresses1.isMainAddress));
                        OrgObj Customer = PageMain().GetCustomer(bo_ReturnSold.id_Customer);
                        if (Customer != null)
                            Customer.Actual_Address = dx_AH_Organization_addresses1.Actual_Address;

                    } else {
                        // Otherwise the address is handed to Add, and Check returns false so
                        // nothing is saved yet; the OK listener records the new address, and the
                        // next save attempt can then match it.
                        dx_AH_Organization_addresses1.setOKClieckedEventListener(new dx_AH_Organization_addresses.OnOKClickedEventListener() {
                            public void onEvent() {
                                PageMain().CustomersAddressArrayList.add(new OrgAddressObj(dx_AH_Organization_addresses1._id, 0L, dx_AH_Organization_addresses1.Name, dx_AH_Organization_addresses1.Actual_Address, false));
                                bo_ReturnSold.id_CustomerAddress = dx_AH_Organization_addresses1._id;
                            }
                        });
                        dx_AH_Organization_addresses1.Add(organization_address, bo_ReturnSold.id_DX_Customer, bo_ReturnSold.id_Customer);
                        return false;
                    }
                }
            }

            return true;

        }
    }

    /**
     * Parses the paid amount from the Other page; blank or unparsable text, such as "12,5", throws
     * and leaves the previous PaidAmount unchanged, while "12.5" sets 12.5.
     */
    private void GetPaidMoney() {
        String lPaidAmount = PageOther().txtPAID_AMOUNT.getText().toString();
        try {
            bo_ReturnSold.PaidAmount = Double.parseDouble(lPaidAmount);
        } catch (Exception ex) {
        }
    }

    /**
     * Copies the remaining form fields into the model just before saving; a date that
     * getFormatedDateToSQL cannot convert throws ParseException and Save stops.
     */
    private void PrepearDataForSave() throws ParseException {

        if (PageMain().txtDate != null)
            bo_ReturnSold.Date = dx_tools.getFormatedDateToSQL(PageMain().txtDate.getText().toString());

        if (chk_hastaxinvoice != null)
            bo_ReturnSold.HasTaxInvoice = chk_hastaxinvoice.isChecked();

        if (chk_Foreigner != null)
            bo_ReturnSold.Foreigner = chk_Foreigner.isChecked();

        if (PageOther().txtComment != null)
            bo_ReturnSold.Comment = PageOther().txtComment.getText().toString();

    }

    private O_RETURN_SOLD_p1_Main PageMain() {
        // Each accessor returns the fragment at a fixed pager position, or null when that page's
        // fragment does not exist.
        return ((O_RETURN_SOLD_p1_Main) mTabsPagerAdapter.getFragment(0));
    }

    private O_RETURN_SOLD_p2_Items PageItems() {
        return ((O_RETURN_SOLD_p2_Items) mTabsPagerAdapter.getFragment(1));
    }

    private O_RETURN_SOLD_p3_Other PageOther() {
        // Position 3 matches getItem's order, where the Other page is last and photos are at 2.
        return ((O_RETURN_SOLD_p3_Other) mTabsPagerAdapter.getFragment(3));
    }

    private O_Photo_Page PagePhotos() {
        return ((O_Photo_Page) mTabsPagerAdapter.getFragment(2));
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new O_RETURN_SOLD_p1_Main();
                    break;

                case 1:
                    fragment = new O_RETURN_SOLD_p2_Items();
                    break;
                case 2:
                    fragment = new O_Photo_Page();
                    break;
                case 3:
                    fragment = new O_RETURN_SOLD_p3_Other();
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with getItem and getPageTitle, and with the offscreen limit set in
            // onCreate.
            return 4;
        }

        public Fragment getFragment(int fragmentId) {
            // Uses the tag FragmentPagerAdapter gives its fragments, "android:switcher:" plus the
            // pager view id plus the position, so it works only with this pager and position.
            return (Fragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_oMain + ":" + fragmentId);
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
     * Runs Check again, copies the form into the model and writes it. It returns the model's
     * record id on success and 0 when checking, preparing or writing fails, which GetRedeem uses
     * to decide whether to continue.
     */
    public long Save() {
        long result_id = 0;

        if (Check()) {
            try {
                PrepearDataForSave();
            } catch (Exception e2) {
                // A preparation failure is handed to the default uncaught-exception handler and
                // the save returns 0.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e2);
                return result_id;
            }

            // The operation type comes from the intent, with PaymentOut's value as the default
            // when the extra is missing.
            int OperationType = getIntent().getIntExtra("OperationsType", dxEnums.OperationsTypeENUM.PaymentOut.getValue());
            // The model takes the photos page's list so the save includes the attached photos.
            bo_ReturnSold.bo_photos.PhotosArrayList = PagePhotos()._Fr_photos.PhotosArrayList;

            if (bo_ReturnSold.save(this, OperationType) != 0) {
                dxToast.show(this, getResources().getString(R.string.operation_successfully_completed), 0);
                UploadeWaybillInReturnSold  = Boolean.valueOf(dx_tools.GetSettings(this, "Operations", "ReturnSold.UploadeWaybill", "true"));

                // The waybill upload runs after the local save; whether it completes or is
                // aborted, the flow continues the same way, to synchronization when requested,
                // otherwise to finilize.
                if (UploadeWaybillInReturnSold){
                    dx_rs_services rs = new dx_rs_services();
                    rs.upload(this, 0, bo_ReturnSold.id_ReturnSold);
                    rs.setCompletedEventListener(new dx_rs_services.OnCompletedEventListener() {
                        @Override
                        public void onEvent() {
                            if (bo_ReturnSold.sync_requested)
                                Upload(bo_ReturnSold.id_ReturnSold);
                            else
                                finilize();
                        }
                    });
                    rs.setAbortedEventListener(new dx_rs_services.OnAbortedEventListener() {
                        @Override
                        public void onEvent() {
                            if (bo_ReturnSold.sync_requested)
                                Upload(bo_ReturnSold.id_ReturnSold);
                            else
                                finilize();
                        }
                    });
                }

                // Returns the model's id rather than the value of save, so callers get the record
                // id.
                result_id = bo_ReturnSold.id_ReturnSold;
            }
        }
        return result_id;
    }

    /**
     * Resets the model and every page for a new document. The price type is reset only after
     * onResume, and the location and date always return to the current defaults.
     */
    private void clearData() {
        bo_ReturnSold.Clear();
        PageMain().txtIndCode.setText("");
        PageMain().txtCustomer.setText("");
        PageMain().txtCustomer_address.setText("");
        PageMain().txtOrganizationBalance.setText("");

        if (load_in_progress == false) {
            bo_ReturnSold.id_ItemPriceTypes  = dx_current.ID_ItemPriceTypes;
            PageMain().setPriceType();
        }

        bo_ReturnSold.id_Locations = default_id_locations();

        PageMain().setLocation();
        PageMain().txtDate.setText(dx_current.DateTime());
        PageMain().GetDate();
        PageMain().CustomersAddressArrayList.clear();


        // Both check boxes must exist by now, since they are used here without a null check.
        chk_hastaxinvoice.setChecked(false);
        chk_Foreigner.setChecked(false);
        PageItems().itemsListView.invalidateViews();
        // Recalculates the totals shown on the items page after the model was cleared.
        PageItems().CalcSum();
        PageOther().txtPAID_AMOUNT.setText("");
        PageOther().txtComment.setText("");
        PagePhotos()._Fr_photos.PhotosArrayList.clear();
        PagePhotos()._Fr_photos.invalidate();
        // Returns the user to the first page with focus on the identification code for the next
        // entry.
        mViewPager.setCurrentItem(0);
        PageMain().txtIndCode.requestFocus();
    }

    /**
     * Default location for a new document, taken from the current session values.
     */
    public long default_id_locations() {
        return  dx_current.ID_Locations;
    }


    private void GetInfo() {
      

        // Runs once per screen. It reads the header row, then the item rows, into the model and
        // the pages, then loads the photos through the model.
        if (Action_update_info_filled == false) {
            SQLite_Tools _SQLite_Tools = new SQLite_Tools(this);
            _SQLite_Tools.open();

            // The stored SQL text takes the record id through String.format; the same pattern is
            // used for the details query below.
            String SQLCommand = String.format(getResources().getString(R.string.sql_returnSold), String.valueOf(bo_ReturnSold.id_ReturnSold));
            Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Every returned row overwrites the same fields, so with several rows the last
                    // one wins.
                    do {
                        bo_ReturnSold.syncronized = dx_tools.getBoolean(c, "synchronized");
                        bo_ReturnSold.GUID = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "GUID")), "").toString();
                        bo_ReturnSold.Number = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Number")), "").toString();;
                        // Each id column falls back to 0 through IsNull and is turned into a long
                        // via its text.
                        bo_ReturnSold.id_Customer = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-ANDROID:Organizations")), 0).toString());
                        bo_ReturnSold.id_DX_Customer = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-Organizations")), 0).toString());

                        bo_ReturnSold.id_CustomerAddress = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-ANDROID:Organization addresses")), 0).toString());
                        bo_ReturnSold.id_DX_CustomerAddress = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-Organization addresses")), 0).toString());
                        bo_ReturnSold.id_Payments = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-Payments")), 0).toString());
                        bo_ReturnSold.id_Payments_DX = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-Payments_DX")), 0).toString());
                        bo_ReturnSold.GUID_Payments = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "GUID_Payments")),"").toString();

                        // Read without a null fallback; below, a value of 0 leaves the paid-amount
                        // field blank.
                        bo_ReturnSold.PaidAmount = c.getDouble(dx_tools.getColumnIndex(c, "Paid amount"));
                        bo_ReturnSold.id_VATTypesCustomer = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "_id_VATTypes")), 0).toString());

                        // PrevCode keeps the loaded identification code and is used to find the
                        // customer object for FillCustomerInfo.
                        PageMain().PrevCode = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Identification code")), "").toString();
                        PageMain().txtIndCode.setText(PageMain().PrevCode);
                        PageMain().txtCustomer.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Organization")), "").toString());
                        PageMain().txtCustomer_address.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")), "").toString());

                        String CustomerAddresses = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")), "").toString();

                        OrgObj Customer = PageMain().GetCustomer(PageMain().PrevCode);

                        PageMain().FillCustomerInfo(Customer);
                        // The stored address is applied again after FillCustomerInfo, so the saved
                        // address is what stays in the field.
                        PageMain().txtCustomer_address.setText(CustomerAddresses);

                        bo_ReturnSold.id_ItemPriceTypes = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-ItemPriceTypes")), 0).toString());
                        PageMain().setPriceType();

                        bo_ReturnSold.id_Locations = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-Locations")), 0).toString());

                        PageMain().setLocation();

                        // A date that cannot be formatted leaves the date field unchanged; the raw
                        // stored value is kept in the model either way.
                        try {
                            bo_ReturnSold.Date = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Date")), "").toString();

                            PageMain().txtDate.setText(dx_tools.getFormatedDateFromSQL(bo_ReturnSold.Date));
                        } catch (ParseException e) {
                        }
                        // Only the stored text "true", in any case, checks a box; a null column
                        // gives false.
                        chk_hastaxinvoice.setChecked(Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Has Tax Invoice")), false).toString()));
                        chk_Foreigner.setChecked(Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Foreigner")), false).toString()));
                        PageItems().txtSum_OperItem.setText(dx_tools.getFormatedAmountStr(Double.valueOf(dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Total price")), 0).toString())));
                        PageItems().txtSumUnpaid_OperItem.setText(dx_tools.getFormatedAmountStr(Double.valueOf(dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Total unpaid")), 0).toString())));
                        // The stored total is kept as prev_Total_price next to the values the
                        // items page shows.
                        bo_ReturnSold.prev_Total_price = c.getDouble(dx_tools.getColumnIndex(c, "Total price"));

                        bo_ReturnSold.id_CustomerAddress = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-ANDROID:Organization addresses")), 0).toString());
                        bo_ReturnSold.id_DX_CustomerAddress = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-Organization addresses")), 0).toString());


                        // With a stored 0 the field stays empty rather than showing 0.0.
                        if (bo_ReturnSold.PaidAmount != 0)
                            PageOther().txtPAID_AMOUNT.setText(String.valueOf(bo_ReturnSold.PaidAmount));


                        PageOther().txtComment.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Comment")), "").toString());

                        // Runs after the customer is filled so the balance shown matches the
                        // loaded customer.
                        PageMain().GetDebt();

                    } while (c.moveToNext());
                }
                c.close();
            }

            SQLite_Tools _SQLite_Tools2 = new SQLite_Tools(this);
            _SQLite_Tools2.open();
            SQLCommand = String.format(getResources().getString(R.string.sql_returnSoldDetails), String.valueOf(bo_ReturnSold.id_ReturnSold));
            c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

            if (c != null) {
                // The list is emptied first so reloading does not append duplicate item rows.
                bo_ReturnSold.ItemsArrayList.clear();
                if (c.moveToFirst()) {
                    do {
                        Oper_ItemObj _Oper_ItemObj = new Oper_ItemObj();
                        _Oper_ItemObj._id_OPERATION                    = c.getLong(dx_tools.getColumnIndex(c, "_id"));
                        _Oper_ItemObj.GUID                             = c.getString(dx_tools.getColumnIndex(c, "GUID"));
                        _Oper_ItemObj._id_Items                        = c.getLong(dx_tools.getColumnIndex(c, "ID-Items"));
                        _Oper_ItemObj._id_ItemsDX                      = c.getLong(dx_tools.getColumnIndex(c, "ID-Items_DX"));
                        _Oper_ItemObj.Code                             = c.getString(dx_tools.getColumnIndex(c, "Item code"));
                        _Oper_ItemObj.Name                             = c.getString(dx_tools.getColumnIndex(c, "Name"));
                        _Oper_ItemObj.Unit                             = c.getString(dx_tools.getColumnIndex(c, "Unit"));
                        _Oper_ItemObj.ID_Unit                          = c.getLong(dx_tools.getColumnIndex(c, "ID-Units"));
                        _Oper_ItemObj.Unpaid                           = Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Unpaid")), false).toString());
                        _Oper_ItemObj.Is_uploadable_in_eInvoice        = Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Is uploadable in eInvoice")), false).toString());
                        _Oper_ItemObj.ID_VATTypes                      = c.getLong(dx_tools.getColumnIndex(c, "ID-VATTypes Item"));
                        _Oper_ItemObj.Cost_flow_method                 = c.getLong(dx_tools.getColumnIndex(c, "Cost flow method"));
                        _Oper_ItemObj.Excise_ID                        = c.getLong(dx_tools.getColumnIndex(c, "Excise ID"));
                        _Oper_ItemObj.id_Units_Excise                  = c.getLong(dx_tools.getColumnIndex(c, "_id_Units Excise"));
                        _Oper_ItemObj.Net_weight                       = c.getDouble(dx_tools.getColumnIndex(c, "Net weight"));
                        _Oper_ItemObj.Gross_weight                     = c.getDouble(dx_tools.getColumnIndex(c, "Gross weight"));
                        _Oper_ItemObj.Volume                           = c.getDouble(dx_tools.getColumnIndex(c, "Volume"));
                        _Oper_ItemObj.Item_kind_ID                     = c.getLong(dx_tools.getColumnIndex(c, "Item kind ID"));
                        _Oper_ItemObj.Quantity                         = c.getDouble(dx_tools.getColumnIndex(c, "Quantity"));
                        _Oper_ItemObj.Unit_Price                       = c.getDouble(dx_tools.getColumnIndex(c, "Unit Price"));
                        _Oper_ItemObj.Unit_Price_Before_Discount       = c.getDouble(dx_tools.getColumnIndex(c, "Unit Price Before Discount"));
                        _Oper_ItemObj.VAT_Amount                       = c.getDouble(dx_tools.getColumnIndex(c, "VAT Amount"));
                        _Oper_ItemObj.Excise_Amount                    = c.getDouble(dx_tools.getColumnIndex(c, "Excise Amount"));
                        _Oper_ItemObj.VAT_Exempted                     = Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "VAT Exempted")), false).toString());
                        _Oper_ItemObj.VAT_Percent                      = c.getDouble(dx_tools.getColumnIndex(c, "VAT Percent"));
                        _Oper_ItemObj.ID_VATTypesCalculated            = c.getLong(dx_tools.getColumnIndex(c, "ID-VATTypes"));
                        _Oper_ItemObj._ID_Unit                         = c.getLong(dx_tools.getColumnIndex(c, "ID-Units"));
                        _Oper_ItemObj.VATCodeCalculated                = c.getString(dx_tools.getColumnIndex(c, "VAT Code"));
                        // The round grade is stored as text and converted to an integer here.
                        _Oper_ItemObj.Amount_round_grade               = Integer.valueOf(c.getString(dx_tools.getColumnIndex(c, "Amount round grade")));
                        // The line total is the rounded product of quantity and unit price, e.g.
                        // quantity 2 at 10.0 gives 20.0.
                        _Oper_ItemObj.Line_Total                       = dx_tools.getRoundedAmount((_Oper_ItemObj.Quantity) * (_Oper_ItemObj.Unit_Price));

                        // Per-unit values divide by the quantity. For 2 units, line total 20.0,
                        // VAT 3.0 and excise 1.0, the net line is 16.0, the net unit price 8.0 and
                        // the unit excise 0.5. With quantity 0 the division is skipped and the
                        // line amounts are used as they are.
                        if (_Oper_ItemObj.Quantity != 0) {
                            _Oper_ItemObj.Unit_Price_without_VAT_Excise    = (_Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount) / _Oper_ItemObj.Quantity;
                            _Oper_ItemObj.Line_Total_without_VAT_Excise    =  _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount;
                            _Oper_ItemObj.Unit_Excise_Price                =  _Oper_ItemObj.Excise_Amount / _Oper_ItemObj.Quantity;
                        }
                        else{
                            _Oper_ItemObj.Unit_Price_without_VAT_Excise  = (_Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount);
                            _Oper_ItemObj.Line_Total_without_VAT_Excise  =  _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount;
                            _Oper_ItemObj.Unit_Excise_Price              = _Oper_ItemObj.Excise_Amount;
                        }


                        bo_ReturnSold.ItemsArrayList.add(_Oper_ItemObj);

                    } while (c.moveToNext());
                }
                c.close();

            }
            // Both database handles are closed only after both queries are read.
            _SQLite_Tools2.db().close();
            _SQLite_Tools.db().close();
            // Totals are recalculated from the loaded items, after the header totals were shown
            // from the stored row.
            PageItems().CalcSum();
            PageItems().itemsListView.invalidate();

            // Loads the rest of the document, including its photos, into the model; the photos
            // page then shows the model's list.
            bo_ReturnSold.Get(getBaseContext());
            PagePhotos()._Fr_photos.PhotosArrayList = bo_ReturnSold.bo_photos.PhotosArrayList;
            PagePhotos()._Fr_photos.invalidate();

            // Set last, so a failure before this point lets a later call try the load again.
            Action_update_info_filled = true;
        }
    }
}
