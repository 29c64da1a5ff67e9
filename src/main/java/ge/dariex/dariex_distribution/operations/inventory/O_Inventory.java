/*
 * Runs an inventory document editor as an activity whose three tabbed pages (header, item list,
 * photos) sit in a ViewPager kept in step with action-bar tabs. An existing document is opened
 * with Action 1 and a nonzero ID, and its stored header, detail rows and photos are loaded once
 * the photo page reports it was created. Saving goes through Check, then Save writes the header
 * and details in one SQLite transaction and saves the photos after it. Upload then runs when sync
 * is requested or the document was already synchronized, and finilize ends the flow by either
 * resetting the form or returning RESULT_OK. Pages are reached through the pager's fragment tags,
 * so they exist only after the pager has created them.
 */
package ge.dariex.dariex_distribution.operations.inventory;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.bo.Inventory;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.operations.shared.O_Photo_Page;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_AH_ItemPrices;
import ge.dariex.dariex_distribution.tools.dx_AH_Units;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_math;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ActionBar.TabListener so tab taps move the pager, while a page listener set in
 * onCreate moves the tabs when the user swipes.
 */
public class O_Inventory extends FragmentActivity implements ActionBar.TabListener {

    ActionBar actionBar;
    AppSectionsPagerAdapter mTabsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Holds the state every method shares: Action (0 inserts a new document, 1 edits a stored
     * one), id_Inventory, the header values, the item list and the photo object.
     */
    public Inventory bo_Inventory;

    /**
     * When true, finilize returns RESULT_OK and closes the activity instead of clearing the form
     * for another new document.
     */
    public boolean Action_called_from_journal=false;

    /**
     * Read from the "synchronized" column in FillInfo; when true, even a plain save is followed by
     * an upload.
     */
    public boolean syncronized=false;

    /**
     * Set at the end of FillInfo so stored data is loaded only once, even if onFragmentCreated is
     * called again for the photo page.
     */
    public boolean Action_update_info_filled =false;

    /**
     * True from the start of onCreate until the first onResume, marking the startup window while
     * pages are being built.
     */
    public boolean load_in_progress = false;

    /**
     * Document GUID: null until FillInfo loads it or the first save generates one, then reused so
     * repeated saves keep the same value; clearData sets it back to null.
     */
    public String GUID = null;

    /**
     * While true, Check refuses every save and points the user to the recalculation button on the
     * items page.
     */
    public Boolean RecalculateItemsFlag = false;

    public dx_AH_Units AH_Units;
    public dx_AH_ItemPrices AH_ItemPrices;

    /**
     * Read from the "Operations" settings section; the string defaults to "true" when no value is
     * stored.
     */
    public boolean itemCodeContainsOnlyNimbers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bo_Inventory = new Inventory(this);

        load_in_progress =true;

        // Action defaults to 0 when the intent carries none, and the ID extra is read only for a
        // nonzero Action, so a new document always starts with id 0.
        bo_Inventory.Action = getIntent().getIntExtra("Action", 0);

        bo_Inventory.id_Inventory = 0;
        if(bo_Inventory.Action!= 0){
            bo_Inventory.id_Inventory = getIntent().getLongExtra("ID", 0);
        }

        Action_called_from_journal = getIntent().getBooleanExtra("Action_called_from_journal",false);

        setTitle(R.string.inventory);

        setContentView(R.layout.o_oper_pager);

        mTabsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        actionBar = getActionBar();

        actionBar.setHomeButtonEnabled(false);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        itemCodeContainsOnlyNimbers =Boolean.valueOf(dx_tools.GetSettings(this, "Operations",
                "itemCodeContainsOnlyNimbers","true"));

        mViewPager = (ViewPager) findViewById(R.id.pager_oMain);

        mViewPager.setAdapter(mTabsPagerAdapter);

        // With three pages the limit is 2, so no page is ever destroyed while swiping and
        // getFragment can always find all three by tag once they are created.
        mViewPager.setOffscreenPageLimit(mTabsPagerAdapter.getCount() - 1);

        // A swipe selects the matching tab; onTabSelected then sets the pager to the page it is
        // already on, so the two listeners do not keep triggering each other.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Adds one tab per page in pager order, so tab position and page index are the same
        // number.
        for (int i = 0; i < mTabsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab()
                    .setText(mTabsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));

        }

        // Guarantees a non-null list, because Check calls size() on it and clearData clears it.
        if(bo_Inventory.InventoryItemsArrayList==null){ bo_Inventory.InventoryItemsArrayList = new ArrayList<Oper_ItemObj>(); }

    }

    public void onFragmentCreated(Fragment fragment) {

        // the photo page is created last, so all pages exist when editing data is loaded
        if(fragment.getClass().getName().equals(O_Photo_Page.class.getName())) {

            // Loads stored data only when editing (Action 1) a document that has an ID; new
            // documents keep their empty pages.
            if (bo_Inventory.Action == 1){
                if (bo_Inventory.id_Inventory  != 0) { FillInfo(); };
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        load_in_progress =false;
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // when the given tab is unselected
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

        int index = tab.getPosition();

        mViewPager.setCurrentItem(index);

        // Hides the keyboard when leaving the main page; getCurrentFocus can return null, and any
        // exception from that is swallowed so the tab switch still happens.
        if(index!=0){
            try {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {}
        }

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // when a tab is reselected
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_operation_sync, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Save and save-with-sync differ only in sync_requested, which GetRedeem reads to decide
        // whether to upload.
        switch (item.getItemId()) {
            case R.id.save_actionBarOperation:
                bo_Inventory.sync_requested=false;
                GetRedeem();
                break;

            case R.id.close_actionBarOperation:
                AskForClose();
                break;

            case R.id.savesync_actionBarOperation:
                bo_Inventory.sync_requested=true;
                GetRedeem();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Request code 0 is the barcode scanner: a successful scan passes the "SCAN_RESULT"
            // text to the items page and turns barcode_select_mode on, while a cancel turns it
            // off.
            case 0:// barcode scanner result
                if (resultCode == RESULT_OK) {
                    String barcode_result = data.getStringExtra("SCAN_RESULT");

                    PageItems().barcode_scanned(barcode_result);
                    PageItems().barcode_select_mode = true;

                } else {
                    PageItems().barcode_select_mode = false;
                }
                break;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Validates first and clears sync_action_failed from any earlier attempt. On a plain save, a
     * document already marked synchronized is uploaded anyway, otherwise finilize runs at once. On
     * save-with-sync, the returned ID is stored before Upload so a new document is uploaded under
     * its new row ID. A zero result from Save means validation or writing failed, and nothing
     * further happens.
     */
    public void GetRedeem(){

        if (Check()){

            bo_Inventory.sync_action_failed = false;

            if(!bo_Inventory.sync_requested){
                if (Save()!=0) {
                    if (syncronized) {
                        bo_Inventory.sync_requested=true;
                        Upload(bo_Inventory.id_Inventory);
                    } else {
                        finilize();
                    }
                }
            } else {

                long return_id_inventory;

                return_id_inventory = Save();
                if(return_id_inventory!=0){
                    bo_Inventory.id_Inventory = return_id_inventory;
                    Upload(bo_Inventory.id_Inventory);
                }

            }

        }

    }

    /**
     * Starts the synchronization task for this document's ID under the "INVENTORY" type. Both
     * outcomes end in finilize, but a failure first sets sync_action_failed so finilize keeps the
     * update flag set on the record.
     */
    public void Upload(long ID){

        SynchronizationHelper task = new SynchronizationHelper(this, "INVENTORY", String.valueOf(ID));
        task.execute();

        task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
            public void onEvent() {
                finilize();
            }
        });

        task.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
            public void onEvent() {
                bo_Inventory.sync_action_failed = true;
                finilize();
            }
        });

    }

    /**
     * Pairs with Save: the [intent_update] flag set to 1 there is cleared here only for edited
     * documents whose upload did not fail. A new document not opened from the journal is cleared
     * for the next entry; every other case returns RESULT_OK and closes.
     */
    public void finilize(){

        if (bo_Inventory.Action == 1 && !bo_Inventory.sync_action_failed) {
            String SQLCommand = String.format("UPDATE [Inventory] SET [intent_update] = 0 WHERE _id = %1$s", bo_Inventory.id_Inventory);
            dx_tools.ExecuteSQLEx(this, SQLCommand);
        }

        if (bo_Inventory.Action != 1 && !Action_called_from_journal) {
            clearData();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Closes without saving; nothing entered is written to the database.
     */
    public void AskForClose(){

        finish();

    }

    /**
     * Checks run in a fixed order (pending recalculation, date on the main page, at least one
     * item). The first failure shows its message and switches to the page with the problem, and
     * true is returned only when all three pass.
     */
    public boolean Check(){

        boolean return_ = false;

        if(RecalculateItemsFlag){

            AlertDialogs.MessageAlert(this, R.string.Warning_item_recalcVAT);

            PageItems().btn_recalcVAT.setVisibility(View.VISIBLE);
            mViewPager.setCurrentItem(1);

        } else if(!dx_tools.isValidDate(PageMain().txtDate.getText().toString())){
            AlertDialogs.MessageAlert(this, R.string.Warning_UnableToPerform_incorrect_date);
            mViewPager.setCurrentItem(0);
        } else  if(bo_Inventory.InventoryItemsArrayList.size()==0){
            AlertDialogs.MessageAlert(this,R.string.Warning_UnableToPerform_SelectItem);
            mViewPager.setCurrentItem(1);
        } else {
            return_ = true;
        }

        return return_;
    }

    /**
     * Copies the date (converted to SQL format) and the comment from the main page into
     * bo_Inventory; a ParseException from the date conversion reaches the caller, whose catch
     * aborts the save.
     */
    private void PrepearDataForSave() throws ParseException {

        if(PageMain().txtDate != null){
            bo_Inventory.Date = dx_tools.getFormatedDateToSQL(PageMain().txtDate.getText().toString());
        }

        if(PageMain().txtComment != null){
            bo_Inventory.Comment = PageMain().txtComment.getText().toString();
        }

    }

    /**
     * Each page accessor returns whatever fragment is tagged for that position, or null if the
     * pager has not created it yet.
     */
    private O_Inventory_p1_Main PageMain(){
        return (O_Inventory_p1_Main)mTabsPagerAdapter.getFragment(0);
    }

    private O_Inventory_p2_Items PageItems(){
        return (O_Inventory_p2_Items)mTabsPagerAdapter.getFragment(1);
    }

    private O_Photo_Page PagePhotos(){
        return (O_Photo_Page)mTabsPagerAdapter.getFragment(2);
    }

    /**
     * Writes only the header row, so that Save_item has a document ID before it stores a single
     * detail row. Unlike Save, it writes the literal "ANDROID" as Source. It returns the document
     * ID, or 0 if anything throws.
     */
    public long save_header(){

        long return_id_inventory = 0;

        SQLite_Tools db = null;

        try{

            PrepearDataForSave();

            db = new SQLite_Tools(this);

            db.open();
            db.db().beginTransaction();

            GUID = (GUID==null || GUID=="")? dx_math.GetGUID(): GUID;

            String[][] _Entries = {{"[GUID]",  GUID},
                    {"[Date]",  bo_Inventory.Date},
                    {"[Number]",  ""},
                    {"[ID-Locations]", String.valueOf(bo_Inventory.id_Locations)},
                    {"[Total price]",  String.valueOf(bo_Inventory.Total_price)},
                    {"[Comment]",  bo_Inventory.Comment},
                    {"[ID-Currencies]", String.valueOf(dx_current.ID_Currencies)},
                    {"[ID-Document types]",  ""},
                    {"[Rate]", "1"},
                    {"[Source]", "ANDROID"},
                    {"[ID-Cashiers]", String.valueOf(dx_current.ID_Cashiers)},
                    {"[ID-Distributors]", String.valueOf(dx_current.ID_Distributors)},
                    {"[Status number]",  "0"},
                    {"[ID-Employees]", "0"},
                    {"[Confirmed]", "false"},
                    {"[Change currency rate]", "false"}
            };

            // Action 0 inserts and keeps the new row ID; Action 1 updates the row by its ID; any
            // other Action writes nothing but still commits and returns the current ID.
            if(bo_Inventory.Action == 0){
                bo_Inventory.id_Inventory  = db.insertEntry("[Inventory]", _Entries);
            }

            if(bo_Inventory.Action == 1){
                db.editEntryByID("[Inventory]", bo_Inventory.id_Inventory, _Entries);
            }

            // The transaction commits only if this line is reached; on an exception, finally ends
            // it uncommitted, so the header write is rolled back and 0 is returned.
            db.db().setTransactionSuccessful();
            return_id_inventory = bo_Inventory.id_Inventory;

        } catch (Exception e) {
            // The exception goes to the default uncaught-exception handler instead of being
            // thrown, and the method then carries on to return 0.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            return_id_inventory = 0;
        } finally {
            if (db != null) {
                db.db().endTransaction();
                db.close();
            }
        }
        return return_id_inventory;

    }

    /**
     * Deletes the stored detail row whose _id is the list entry's _id_OPERATION. Only the database
     * row is removed; InventoryItemsArrayList is not changed here.
     */
    public void Delete_item(int im_array_index){

        long _id_InventoryDetails;

        SQLite_Tools db = null;

        try {

            db = new SQLite_Tools(this);
            db.open();

            Oper_ItemObj tmp = bo_Inventory.InventoryItemsArrayList.get(im_array_index);
            _id_InventoryDetails  = tmp._id_OPERATION;

            String SQLCommand = String.format("DELETE FROM [Inventory-Details] WHERE [_id]=%1$s",_id_InventoryDetails);

            db.db().execSQL(SQLCommand);

        }catch (Exception e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        } finally {
            if (db != null) { db.close(); }
        }

    }

    /**
     * Saves one item at once instead of the whole document. It validates, creates the header first
     * when the document has no ID yet, and writes the single detail row. It returns the document
     * ID, or 0 when validation or writing fails.
     */
    public long Save_item(int im_array_index){

        SQLite_Tools db = null;

        if (!Check()) {return 0;}

        if(bo_Inventory.id_Inventory ==0){
            save_header();
        }

        if(bo_Inventory.id_Inventory !=0){

        try{

            db = new SQLite_Tools(this);
            db.open();

            Oper_ItemObj tmp = bo_Inventory.InventoryItemsArrayList.get(im_array_index);
            long _id_InventoryDetails  = tmp._id_OPERATION;

            // an item that already has a GUID was saved before
            int Action_details =0;

            // A GUID on the item marks it as saved before; such an item is updated by its row ID,
            // or inserted if it still has no row ID.
            if(tmp.GUID !=null){ Action_details = 1; }

            tmp.GUID =(tmp.GUID ==null || tmp.GUID =="")? dx_math.GetGUID(): tmp.GUID ;
            // Stores the quantity in base units by dividing by the unit relationship, e.g.
            // Quantity 12 with a relationship of 6 gives Quantity_Base 2.
            tmp.Quantity_Base = tmp.Quantity / dx_main_services.UNITS_GetRelationshipEx(this.getBaseContext(),tmp._id_ItemsDX, tmp._ID_Unit, db);

            String[][] _Entries_Details = {{"[GUID]", tmp.GUID},
                    {"[ID-Inventory]", String.valueOf(bo_Inventory.id_Inventory)},
                    {"[Date]",bo_Inventory.Date},
                    {"[ID-Items]", String.valueOf(tmp._id_Items)},
                    {"[ID-Items_DX]",String.valueOf(tmp._id_ItemsDX)},
                    {"[Quantity]",String.valueOf(tmp.Quantity)},
                    {"[Quantity-Base]", String.valueOf(tmp.Quantity_Base)},
                    {"[Calculated balance]", String.valueOf(tmp.Calculated_balance)},
                    {"[Checked]",tmp.checked?"1":"0"},
                    {"[Unit Price]",String.valueOf(tmp.Unit_Price)},
                    {"[ID-Units]", String.valueOf(tmp._ID_Unit)},
                    {"[Description]", tmp.Description},
                    {"[ID-ItemSeries]", "0"},
                    {"[Net weight]", String.valueOf(tmp.Net_weight)},
                    {"[Gross weight]", String.valueOf(tmp.Gross_weight)},
                    {"[Volume]", String.valueOf(tmp.Volume)},
                    {"[Amount round grade]", String.valueOf(dx_current.Amount_round_grade)}};

            if(Action_details==0){
                _id_InventoryDetails = db.insertEntry("[Inventory-Details]", _Entries_Details);
                // Keeps the new row ID on the item so a later save of the same item updates this
                // row.
                tmp._id_OPERATION = _id_InventoryDetails;
            }

            if(Action_details==1){
                if(_id_InventoryDetails==0){
                    tmp._id_OPERATION = db.insertEntry("[Inventory-Details]", _Entries_Details);
                } else{
                    db.editEntryByID("[Inventory-Details]", _id_InventoryDetails, _Entries_Details);
                }
            }

        }catch (Exception e){
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            return 0;
        }finally {
            if (db != null) { db.close(); }
        }

        }else {
            // Reached when the header could not be saved, so id_Inventory is still 0 and that 0 is
            // returned.
            AlertDialogs.MessageAlert(this, R.string.Warning_UnableToPerform_unknown_error);
        }

        return bo_Inventory.id_Inventory;
    }

    /**
     * Writes the whole document. It validates, marks an edited record with [intent_update] = 1,
     * and writes the header and every detail row in one transaction. For edits it also deletes
     * stored rows no longer in the list, and after commit it saves photos under the document ID.
     * It returns the document ID, or 0 on failure.
     */
    public long Save(){

        SQLite_Tools db=null;

        if (!Check()) {return 0;}

        try{

            PrepearDataForSave();

            // Once a document has an ID it is treated as an edit, so saving again after the first
            // insert updates that row instead of inserting a second header.
            if(bo_Inventory.id_Inventory != 0){ bo_Inventory.Action = 1; }

            // This flag write runs through ExecuteSQLEx outside the transaction below, so it stays
            // set even if the later writes roll back; finilize clears it.
            if(bo_Inventory.Action == 1){
                String SQLCommand = String.format("UPDATE [Inventory] SET [intent_update] = 1 WHERE _id = %1$s", bo_Inventory.id_Inventory);
                dx_tools.ExecuteSQLEx(this, SQLCommand);
            }

            // фото
            bo_Inventory.bo_photos.PhotosArrayList = PagePhotos()._Fr_photos.PhotosArrayList;

            // Header and details share one transaction, so a failing detail row leaves no partial
            // document.
            db = new SQLite_Tools(this);

            db.open();
            db.db().beginTransaction();

            GUID = (GUID==null || GUID=="")? dx_math.GetGUID(): GUID;

            String[][] _Entries = {{"[GUID]",  GUID},
                    {"[Date]",  bo_Inventory.Date},
                    {"[Number]",  ""},
                    {"[ID-Locations]", String.valueOf(bo_Inventory.id_Locations)},
                    {"[Total price]",  String.valueOf(bo_Inventory.Total_price)},
                    {"[Comment]",  bo_Inventory.Comment},
                    {"[ID-Currencies]", String.valueOf(dx_current.ID_Currencies)},
                    {"[ID-Document types]",  ""},
                    {"[Rate]", "1"},
                    {"[Source]", bo_Inventory.Source},
                    {"[ID-Cashiers]", String.valueOf(dx_current.ID_Cashiers)},
                    {"[ID-Distributors]", String.valueOf(dx_current.ID_Distributors)},
                    {"[Status number]",  "0"},
                    {"[ID-Employees]", "0"},
                    {"[Confirmed]", "false"},
                    {"[Change currency rate]", "false"}
            };

            if(bo_Inventory.Action == 0){
                bo_Inventory.id_Inventory  = db.insertEntry("[Inventory]", _Entries);
            }

            if(bo_Inventory.Action == 1){
                db.editEntryByID("[Inventory]", bo_Inventory.id_Inventory, _Entries);
            }

            long _id_InventoryDetails;
            // Collects the row ID of every detail row kept during an edit; the cleanup delete
            // below removes all others.
            List<String> alSQL_1 = new ArrayList<String>();

            for (Oper_ItemObj tmp : bo_Inventory.InventoryItemsArrayList) {

                _id_InventoryDetails  = tmp._id_OPERATION;

                tmp.GUID =(tmp.GUID ==null || tmp.GUID =="")? dx_math.GetGUID(): tmp.GUID ;
                // Same base-unit division as in Save_item, e.g. Quantity 12 with a relationship of
                // 6 gives Quantity_Base 2.
                tmp.Quantity_Base = tmp.Quantity / dx_main_services.UNITS_GetRelationshipEx(this.getBaseContext(), tmp._id_ItemsDX, tmp._ID_Unit, db);

                String[][] _Entries_Details = {{"[GUID]", tmp.GUID},
                        {"[ID-Inventory]", String.valueOf(bo_Inventory.id_Inventory)},
                        {"[Date]",bo_Inventory.Date},
                        {"[ID-Items]", String.valueOf(tmp._id_Items)},
                        {"[ID-Items_DX]",String.valueOf(tmp._id_ItemsDX)},
                        {"[Quantity]",String.valueOf(tmp.Quantity)},
                        {"[Quantity-Base]", String.valueOf(tmp.Quantity_Base)},
                        {"[Calculated balance]", String.valueOf(tmp.Calculated_balance)},
                        {"[Checked]",tmp.checked?"1":"0"},
                        {"[Unit Price]",String.valueOf(tmp.Unit_Price)},
                        {"[ID-Units]", String.valueOf(tmp._ID_Unit)},
                        {"[Description]", tmp.Description},
                        {"[ID-ItemSeries]", "0"},
                        {"[Net weight]", String.valueOf(tmp.Net_weight)},
                        {"[Gross weight]", String.valueOf(tmp.Gross_weight)},
                        {"[Volume]", String.valueOf(tmp.Volume)},
                        {"[Amount round grade]", String.valueOf(dx_current.Amount_round_grade)}};

                if(bo_Inventory.Action == 0){
                    db.insertEntry("[Inventory-Details]", _Entries_Details);
                }

                if(bo_Inventory.Action == 1){
                    // Items added since the last save have no row ID and are inserted; the rest
                    // are updated by ID. Either way the ID is recorded for the cleanup delete.
                    if(_id_InventoryDetails==0){
                        _id_InventoryDetails = db.insertEntry("[Inventory-Details]", _Entries_Details);
                    } else{
                        db.editEntryByID("[Inventory-Details]", _id_InventoryDetails, _Entries_Details);
                    }
                    alSQL_1.add(String.valueOf(_id_InventoryDetails));
                }

            }

            ////////////////////// detail delete //////////////////////////////////

            if(bo_Inventory.Action == 1){
                // List.toString gives e.g. "[3, 7, 9]", and stripping the brackets leaves "3, 7,
                // 9" for the NOT IN clause. Check has already required at least one item, so
                // during an edit the list is never empty here.
                String tmp = alSQL_1.toString();
                String tmp1 = tmp.substring(1, tmp.length() - 1);

                // Removes rows of this document that are no longer in the list, such as items
                // deleted on the items page.
                String SQLCommand = String.format("DELETE FROM [Inventory-Details] WHERE [ID-Inventory]=%1$s AND _id NOT IN (%2$s)",bo_Inventory.id_Inventory, tmp1);
                db.db().execSQL(SQLCommand);
            }

            // Commits the header and details, then confirms with a short toast.
            db.db().setTransactionSuccessful();
            dxToast.show(this, getResources().getString(R.string.operation_successfully_completed), Toast.LENGTH_SHORT);

        }catch (Exception e){
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            // A new document's ID goes back to 0 because its insert was rolled back, so the next
            // attempt inserts again instead of editing a row that does not exist.
            if(bo_Inventory.Action == 0){ bo_Inventory.id_Inventory = 0; }
            return 0;
        }finally {
            if (db != null) {
                db.db().endTransaction();
                db.close();
            }
        }

        //// фото ///////
        bo_Inventory.bo_photos.Record_ID = String.valueOf(bo_Inventory.id_Inventory);
        bo_Inventory.bo_photos.save(this, null);

        return bo_Inventory.id_Inventory;
    }

    /**
     * Resets the activity for the next new document: ID 0, GUID null so the next save generates a
     * new one, current date, empty item list and default location. It then refreshes the main and
     * items pages and returns to the main page.
     */
    private void clearData(){
        bo_Inventory.id_Inventory =0;
        GUID = null;
        bo_Inventory.id_Locations = 0;
        bo_Inventory.Date = dx_current.DateTimeSQL();

        PageMain().txtDate.setText(bo_Inventory.Date);
        PageMain().GetDate();

        bo_Inventory.InventoryItemsArrayList.clear();
        bo_Inventory.id_Locations = default_id_locations();
        PageMain().setLocation();

        PageItems().itemsListView.invalidateViews();
        PageItems().CalcSum();

        mViewPager.setCurrentItem(0);

    }

    /**
     * The default location comes from dx_current.ID_Locations.
     */
    public long default_id_locations(){
        return dx_current.ID_Locations;
    }

    /**
     * Loads a stored document into the pages. The header query comes from the sql_inventory string
     * resource with the ID filled in, and sets the synchronized state, GUID, location, date,
     * comment and total. The detail query from sql_inventoryDetails then rebuilds the item list,
     * after which the photos are loaded into the photo page. It needs all three pages to exist,
     * which is why onFragmentCreated waits for the photo page.
     */
    private void FillInfo(){

        if (Action_update_info_filled) {return;}

        Cursor c;

        SQLite_Tools _SQLite_Tools = new SQLite_Tools(this);
        _SQLite_Tools.open();

        String SQLCommand = String.format(getResources().getString(R.string.sql_inventory), String.valueOf(bo_Inventory.id_Inventory) );
        c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        if (c != null){
            if (c.moveToFirst()) {
                do{

                    syncronized = dx_tools.getBoolean(c, "synchronized");

                    GUID = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "GUID")), "").toString();

                    bo_Inventory.id_Locations = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "ID-Locations")), 0).toString());
                    PageMain().setLocation();

                    try {
                        bo_Inventory.Date = (dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Date")), "").toString());
                        // The stored date is shown in display format; if it cannot be parsed, the
                        // exception is ignored and the date field keeps its previous text.
                        PageMain().txtDate.setText(dx_tools.getFormatedDateFromSQL(bo_Inventory.Date));
                    } catch (ParseException e) {}

                    PageMain().txtComment.setText(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Comment")), "").toString());
                    PageItems().txtSum_OperItem.setText(dx_tools.getFormatedAmountStr(Double.valueOf(dx_tools.IsNull(c.getDouble(dx_tools.getColumnIndex(c, "Total price")), 0).toString())));

                } while (c.moveToNext());
            }
            c.close();
        }

        SQLite_Tools _SQLite_Tools2 = new SQLite_Tools(this);
        _SQLite_Tools2.open();

        String SQLCommand2 = String.format(getResources().getString(R.string.sql_inventoryDetails), String.valueOf(bo_Inventory.id_Inventory) );
        c = _SQLite_Tools.db().rawQuery(SQLCommand2, null);
        if (c != null){
            // The list is cleared before it is filled, so loading replaces the items instead of
            // appending to them.
            bo_Inventory.InventoryItemsArrayList.clear();
            if (c.moveToFirst()) {
                do{

                    Oper_ItemObj _Oper_ItemObj = new Oper_ItemObj();

                    // Keeping the row ID and GUID lets Save and Save_item update these rows
                    // instead of inserting copies.
                    _Oper_ItemObj._id_OPERATION = c.getLong(dx_tools.getColumnIndex(c, "_id"));
                    _Oper_ItemObj.GUID = c.getString(dx_tools.getColumnIndex(c, "GUID"));
                    _Oper_ItemObj._id_Items = c.getLong(dx_tools.getColumnIndex(c, "ID-Items"));
                    _Oper_ItemObj._id_ItemsDX = c.getLong(dx_tools.getColumnIndex(c, "ID-Items_DX"));

                    _Oper_ItemObj.Code = c.getString(dx_tools.getColumnIndex(c, "Item code"));
                    _Oper_ItemObj.Barcode = c.getString(dx_tools.getColumnIndex(c, "Barcode"));
                    _Oper_ItemObj.Name =  c.getString(dx_tools.getColumnIndex(c, "Name"));
                    _Oper_ItemObj.Unit=  c.getString(dx_tools.getColumnIndex(c, "Unit"));
                    _Oper_ItemObj.ID_Unit=  c.getLong(dx_tools.getColumnIndex(c, "ID-Units"));

                    _Oper_ItemObj.Net_weight = c.getDouble(dx_tools.getColumnIndex(c, "Net weight"));
                    _Oper_ItemObj.Gross_weight = c.getDouble(dx_tools.getColumnIndex(c, "Gross weight"));
                    _Oper_ItemObj.Volume = c.getDouble(dx_tools.getColumnIndex(c, "Volume"));
                    _Oper_ItemObj.Item_kind_ID = c.getLong(dx_tools.getColumnIndex(c, "Item kind ID"));

                    _Oper_ItemObj.Quantity = c.getDouble(dx_tools.getColumnIndex(c, "Quantity"));
                    _Oper_ItemObj.Unit_Price = c.getDouble(dx_tools.getColumnIndex(c, "Unit Price"));
                    _Oper_ItemObj.Calculated_balance = c.getDouble(dx_tools.getColumnIndex(c, "Calculated balance"));
                    _Oper_ItemObj.checked = dx_tools.getBoolean(c, "Checked");

                    _Oper_ItemObj.Description = c.getString(dx_tools.getColumnIndex(c, "Description"));

                    _Oper_ItemObj._ID_Unit = c.getLong(dx_tools.getColumnIndex(c, "ID-Units"));

                    // The line total is not read from the row but recomputed and rounded, e.g.
                    // Quantity 2.5 at Unit Price 4 gives 10.
                    _Oper_ItemObj.Line_Total = dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity * _Oper_ItemObj.Unit_Price);

                    bo_Inventory.InventoryItemsArrayList.add(_Oper_ItemObj);

                } while (c.moveToNext());
            }
            c.close();
        }

        _SQLite_Tools2.close();
        _SQLite_Tools.close();

        // Recomputes the sum from the loaded items and redraws the list.
        PageItems().CalcSum();
        PageItems().itemsListView.invalidate();

        ////////////// фото ///////////////////

        bo_Inventory.Get(this);
        PagePhotos()._Fr_photos.PhotosArrayList = bo_Inventory.bo_photos.PhotosArrayList;
        PagePhotos()._Fr_photos.invalidate();

        // Set last, so a load that throws partway can still be repeated.
        Action_update_info_filled =true;
    }

    /**
     * Supplies the fixed three pages: main at 0, items at 1, photos at 2. The default branch of
     * getItem cannot be reached because getCount is 3.
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return new O_Inventory_p1_Main();

                case 1:
                    return new O_Inventory_p2_Items();

                case 2:
                    return new O_Photo_Page();

                default:
                    return null;
            }

        }

        /**
         * Looks a page up by the tag FragmentPagerAdapter gives it, "android:switcher:" plus the
         * pager view ID and the position, and returns null if that page has not been created yet.
         */
        public Fragment getFragment(int fragmentId) {
            return (Fragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_oMain + ":" + fragmentId);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same indices as getItem, and any other position gets an empty
            // title.
            String return_;

            return_ = "";

            switch (position) {
                case 0:
                    return_ = getString(R.string.main);
                    break;
                case 1:
                    return_ = getString(R.string.items);
                    break;
                case 2:
                    return_ = getString(R.string.photos);
                    break;
            }

            return return_;

        }

    }

    /**
     * O_Inventory has a public method with this exact signature, but its class declaration does
     * not name this interface.
     */
    public interface OnFragmentCreatedListener {
        abstract void onFragmentCreated(Fragment fragment);
    }

}
