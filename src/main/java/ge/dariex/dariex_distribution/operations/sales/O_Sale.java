/*
 * Runs a four-page tabbed screen for entering a new sale or editing a stored one, keeping the Sale
 * object in bo_sale shared with the page fragments that fill it. onCreate reads the Action and ID
 * extras, builds the pager and action-bar tabs, and starts a timer whose first tick clears
 * load_in_progress after two seconds. When Action is 1 with a non-zero id, creating the other-info
 * page triggers FillSaleInfo, which loads the header and item rows from SQLite into bo_sale and
 * the pages. Saving runs Check, then the payment dialog in GetRedeem, then Save, an optional
 * waybill upload and an optional sync through Upload. Each path ends in finilize, which either
 * clears the form for the next sale or closes with RESULT_OK.
 */
package ge.dariex.dariex_distribution.operations.sales;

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
import android.widget.CheckBox;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.bo.Sale;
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
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class O_Sale extends FragmentActivity implements	ActionBar.TabListener{

	/**
	 * Set from the intent; when true, finilize closes the screen with RESULT_OK instead of
	 * clearing it for another sale.
	 */
	public boolean Action_called_from_journal = false;
	/**
	 * Guards FillSaleInfo so the stored sale is loaded only once, even if the other-info fragment
	 * is created again.
	 */
	public boolean Action_update_info_filled = false;
	/**
	 * Stays true until the first timer tick, two seconds after onCreate; while it is true,
	 * clearData leaves the price type as it is.
	 */
	public boolean load_in_progress = true;
	/**
	 * While true, Check refuses to save, shows the items page and makes its VAT recalculation
	 * button visible.
	 */
	public Boolean RecalculateItemsFlag = false;
	/**
	 * Read from the Operations settings in onCreate with a default of "true".
	 */
	public boolean itemCodeContainsOnlyNimbers;
	/**
	 * Set by Save from the Sale.UploadeWaybill setting after a successful local save; when true,
	 * the waybill upload callbacks drive the sync and finilize, so GetRedeem's listener skips
	 * both.
	 */
	public boolean UploadeWaybillInSale;
	
	/**
	 * The sale being entered or edited; the page fragments read and fill it, and FillSaleInfo
	 * loads it for an existing sale.
	 */
	public Sale bo_sale;
	public dx_AH_Units AH_Units;
	public dx_AH_ItemPrices AH_ItemPrices;
	
	/**
	 * PrepearDataForSave skips each checkbox while it is null; clearData and FillSaleInfo set them
	 * directly.
	 */
	public CheckBox chk_hastaxinvoice;
	public CheckBox chk_Foreigner;
	
	AppSectionsPagerAdapter mTabsPagerAdapter;
	ViewPager mViewPager;
	ActionBar actionBar;

	/**
	 * Ticks once after two seconds; Timer_Tick cancels it on that first tick.
	 */
	private Timer _Timer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    bo_sale = new Sale(O_Sale.this);
	    
	    load_in_progress = true;
	    
		// Action 0 means a new sale with id 0; any other value takes the id from the ID extra.
		// Only Action 1 triggers loading in onFragmentCreated and the intent_update reset in
		// finilize.
		bo_sale.Action = getIntent().getIntExtra("Action", 0);
		bo_sale.id_Sale = 0L;
		if (bo_sale.Action != 0)
			bo_sale.id_Sale = getIntent().getLongExtra("ID",0L); 
		
		Action_called_from_journal = getIntent().getBooleanExtra("Action_called_from_journal",false);

		setTitle(R.string.sale);

		setContentView(R.layout.o_oper_pager);
		mTabsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
		
		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The setting is stored as text, so Boolean.valueOf turns anything other than "true",
		// ignoring case, into false.
		itemCodeContainsOnlyNimbers = Boolean.valueOf(dx_tools.GetSettings(this,"Operations","itemCodeContainsOnlyNimbers","true"));
		
		mViewPager = (ViewPager) findViewById(R.id.pager_oMain);
		mViewPager.setAdapter(mTabsPagerAdapter);
		// With four pages, a limit of three keeps every page fragment attached, so the tag lookups
		// in PageMain and the other helpers keep finding them after swipes.
		mViewPager.setOffscreenPageLimit(3);
		// Keeps the action-bar tab in step with swipes; onTabSelected does the reverse, moving the
		// pager when a tab is tapped.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});
		// Add all tabs from the adapter to the Action Bar
		for (int i = 0; i < mTabsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mTabsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
		
		// Ensures the item list exists before Check and FillSaleInfo use it.
		if (bo_sale.SaleItemsArrayList == null)
			bo_sale.SaleItemsArrayList = new ArrayList<Oper_ItemObj>();

		_Timer = new Timer();
		// The first run comes after 2000 ms; the 5000 ms period has no effect because the first
		// tick cancels the timer.
		_Timer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		}, 2000, 5000);

	}

	/**
	 * Posts the tick to the UI thread, so load_in_progress changes on the same thread where
	 * clearData reads it.
	 */
	private void TimerMethod() {  
        this.runOnUiThread(Timer_Tick);  
    }
	/**
	 * Ends the loading phase and stops the timer, so this runs once.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			load_in_progress = false;
			_Timer.cancel();
			_Timer.purge();
		}
	};

	/**
	 * Called by the page fragments once created; only the other-info page, with Action 1 and a
	 * known id, triggers FillSaleInfo, which then writes into all four pages.
	 */
	public void onFragmentCreated(Fragment fragment){
		if ((fragment.getClass().getName().equals(O_Sale_p3_Other.class.getName()))
				&& bo_sale.Action == 1
				&& bo_sale.id_Sale != 0L){
			FillSaleInfo();
		}
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
								FragmentTransaction fragmentTransaction) {
			// Clears any error marker on the code field when a tab is left; an exception, for
			// example when the main page is not yet found, is printed and ignored.
			try {
				PageMain().txtIndCode.setError(null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab,
							  FragmentTransaction fragmentTransaction) {
		final int lPosition = tab.getPosition();
		mViewPager.setCurrentItem(lPosition);
		// Leaving the main page hides the soft keyboard; if nothing has focus, getCurrentFocus
		// returns null and the resulting exception is swallowed.
		if (lPosition!=0) {
			try {
				InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
							 FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Contract for page fragments to report their creation, matching the activity's
	 * onFragmentCreated.
	 */
	public interface OnFragmentCreatedListener { void onFragmentCreated(Fragment fragment); }

	/**
	 * Supplies the four pages in a fixed order: main, items, photos, other. PageMain, PageItems,
	 * PagePhotos and PageOther look pages up by these same positions.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
		
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position){
			case 0: fragment = new O_Sale_p1_Main(); break;
			case 1: fragment = new O_Sale_p2_Items(); break;
			case 2: fragment = new O_Photo_Page(); break;
			case 3: fragment = new O_Sale_p3_Other(); break;
			}
			return fragment;
		}

		public Fragment getFragment(int fragmentId) {
			// FragmentPagerAdapter tags each fragment it adds as "android:switcher:" plus the
			// pager id and position, so this finds the instance the pager created, or null before
			// that page exists.
			return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_oMain + ":" + fragmentId);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String result = "";
			switch (position){
			case 0: result = getString(R.string.main); break;
			case 1: result = getString(R.string.items); break;
			case 2: result = getString(R.string.photos); break;
			case 3: result = getString(R.string.others); break;
			}
			return result;
		}
	}

	public boolean onCreateOptionsMenu(Menu paramMenu) {
		getMenuInflater().inflate(
				R.menu.action_bar_operation_sync, paramMenu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Save and save-and-sync differ only in sync_requested, which later decides whether Upload
		// runs; both start with GetRedeem's validation and payment dialog.
		switch (menuItem.getItemId()) {
		case R.id.save_actionBarOperation:
			bo_sale.sync_requested = false;
			GetRedeem();
			break;
		case R.id.close_actionBarOperation:
			finish();
			break;
		case R.id.savesync_actionBarOperation:
			bo_sale.sync_requested = true;
			GetRedeem();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 0 is the barcode scan; its SCAN_RESULT text goes to the items page, and
		// barcode_select_mode records whether a result came back.
		case 0:
			if (resultCode==RESULT_OK){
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
	 * Validates, then shows the payment dialog with the totals. The discount passed is the drop
	 * from the pre-discount total, or 0 when that total is 0; for example, 120 before discount and
	 * 100 after gives 20.
	 */
	public void GetRedeem(){
		
		if (Check()) {
			
			bo_sale.sync_action_failed = false;
			final dx_AH_redeem redeemDialog = new dx_AH_redeem(this);
			
			// A parsable paid amount typed on the other page replaces the one in bo_sale, and the
			// dialog starts from it.
			GetPaidMoney();
			if (bo_sale.PaidAmount != null) 
				redeemDialog.PaidAmount = bo_sale.PaidAmount;
			
			redeemDialog.showDialog("sale",
					bo_sale.Total_price,
					bo_sale.Total_unpaid, 
					bo_sale.Debt,
					bo_sale.Total_price_before_discount==0?0:bo_sale.Total_price_before_discount-bo_sale.Total_price,
					bo_sale.Total_Discount,
					bo_sale.id_Customer, bo_sale.id_CustomerAddress);
			redeemDialog.setOKClieckedEventListener(new dx_AH_redeem.OnOKClickedEventListener() {
				public void onEvent() {
					bo_sale.PaidAmount = redeemDialog.PaidAmount;
					
					// Plain save: a sale already synchronized is sent again through Upload,
					// otherwise the form is finalized locally. When waybill upload is on, Save's
					// own listeners do this instead.
					if (!bo_sale.sync_requested) {
						if (Save()!=0L) { // Save
							if (bo_sale.syncronized){
								bo_sale.sync_requested = true;
								if (!UploadeWaybillInSale)
									Upload(bo_sale.id_Sale);
							}
							else
								if (!UploadeWaybillInSale)
									finilize();						
						}
					}
					else {
						// Save and sync: the returned id is stored before uploading, so Upload and
						// finilize work on the saved record.
						long return_id_Sale = Save();
						if (return_id_Sale!=0L)
							if (!UploadeWaybillInSale){ //Save and Sync
								bo_sale.id_Sale = return_id_Sale;
								Upload(bo_sale.id_Sale);
							}
					}
				}

			});
			// Cancelling the dialog leaves the form and bo_sale untouched.
			redeemDialog.setAbortedEventListener(new dx_rs_services.OnAbortedEventListener() {
				public void onEvent() {

				}
			});
		}
	}
	
	/**
	 * Starts the background sync of one SALE record. Completion and failure both end in finilize;
	 * failure first sets sync_action_failed, so finilize keeps the intent_update flag.
	 */
	public void Upload(long ID) {
		final SynchronizationHelper task = new SynchronizationHelper(O_Sale.this,
				"SALE", String.valueOf(ID));

		task.execute();
		task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
			public void onEvent() {
				finilize();
			}
		});
		task.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
			public void onEvent() {
				bo_sale.sync_action_failed = true;
				finilize();
			}
		});

	}
	
	/**
	 * For an edited sale (Action 1) whose sync did not fail, resets intent_update on its row. A
	 * new sale opened outside the journal is cleared for the next entry; every other case returns
	 * RESULT_OK and closes.
	 */
	public void finilize(){
		if (bo_sale.Action == 1 && !bo_sale.sync_action_failed)
			dx_tools.ExecuteSQLEx(O_Sale.this, String.format("UPDATE [Sale] SET [intent_update] = 0 WHERE _id = %1$s",String.valueOf(bo_sale.id_Sale)));
		
		if (bo_sale.Action != 1 && !Action_called_from_journal)
			clearData();
		else {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Checks run in order and stop at the first problem, showing a message and switching to the
	 * page that holds it: pending VAT recalculation, invalid date, no customer, no items. After
	 * that, the typed address is resolved to ids from the customer's address list.
	 */
	public boolean Check() {
		// Check
		if (RecalculateItemsFlag) {
			AlertDialogs.MessageAlert(O_Sale.this,
					R.string.Warning_item_recalcVAT);
			PageItems().btn_recalcVAT.setVisibility(View.VISIBLE);
		    mViewPager.setCurrentItem(1);
		    return false;
		}
		else if (!dx_tools.isValidDate(PageMain().txtDate.getText().toString())){
			AlertDialogs.MessageAlert(O_Sale.this,
					R.string.Warning_UnableToPerform_incorrect_date);
			mViewPager.setCurrentItem(0);
			return false;
		} else if (bo_sale.id_Customer == 0){
			AlertDialogs.MessageAlert(O_Sale.this,
					R.string.Warning_UnableToPerform_SelectOrganization);
			mViewPager.setCurrentItem(0);
			return false;
		} else if (bo_sale.SaleItemsArrayList.size()==0){
			AlertDialogs.MessageAlert(O_Sale.this,
					R.string.Warning_UnableToPerform_SelectItem);
			mViewPager.setCurrentItem(1);
			return false;
		} else {
			
			// Both ids are reset first, so an empty or new address never keeps an id from an
			// earlier pass.
			bo_sale.id_CustomerAddress = 0L;
			bo_sale.id_DX_CustomerAddress = 0L;
			
			//Get ID Customer Address
			String organization_address = PageMain().txtCustomer_address.getText().toString();
			// An empty address is allowed, and the sale is saved with both address ids at 0.
			if (organization_address.equals(""))
				return true;
			
			boolean exists = false;
			
			for (Iterator<OrgAddressObj> iteratorOrgAddressObj = PageMain().CustomersAddressArrayList.iterator(); iteratorOrgAddressObj.hasNext();) {
				OrgAddressObj oa = iteratorOrgAddressObj.next();
				// Matching uses the exact, case-sensitive text of Actual_Address, and the first
				// match wins.
				if (oa.Actual_Address.equals(organization_address)) {
					bo_sale.id_CustomerAddress = oa.ID;
					bo_sale.id_DX_CustomerAddress = oa.ID_DX;
					exists = true;
					break;
				}
			} 
			// An unknown address is either accepted as the customer's main address, added to the
			// list and copied to the customer, or passed to the add-address flow. In that second
			// case this check returns false, and the user must save again after the address is
			// added.
			if (!exists) {
				final dx_AH_Organization_addresses organizationAddresses = new dx_AH_Organization_addresses(O_Sale.this);
				if (organizationAddresses.CheckMainAddress(organization_address,bo_sale.id_DX_Customer,bo_sale.id_Customer)) {
					PageMain().CustomersAddressArrayList.add(new OrgAddressObj(organizationAddresses._id,
													0L,
													organizationAddresses.Name,
													organizationAddresses.Actual_Address,
													organizationAddresses.isMainAddress));
					OrgObj Customer = PageMain().GetCustomer(bo_sale.id_Customer);
					if (Customer != null)
						Customer.Actual_Address = organizationAddresses.Actual_Address;
					
					return true; 
				} else
					organizationAddresses.setOKClieckedEventListener(new dx_AH_Organization_addresses.OnOKClickedEventListener() {
						public void onEvent() {
							PageMain().CustomersAddressArrayList.add(new OrgAddressObj(organizationAddresses._id,
											0L,
											organizationAddresses.Name,
											organizationAddresses.Actual_Address,
											organizationAddresses.isMainAddress));
							bo_sale.id_CustomerAddress = organizationAddresses._id;
							}
					});
					organizationAddresses.Add(organization_address,bo_sale.id_DX_Customer,bo_sale.id_Customer);
					return false;
			}
			} 
			return true;
	}

	
	/**
	 * Text that does not parse, including an empty field, leaves bo_sale.PaidAmount unchanged, for
	 * example at a value loaded by FillSaleInfo.
	 */
	private void GetPaidMoney() {
		String lPaidAmount = PageOther().txtPAID_AMOUNT.getText().toString();
		try {
			bo_sale.PaidAmount = Double.parseDouble(lPaidAmount);
		} catch (Exception e) {
		}
	}
	/**
	 * Copies form fields into bo_sale just before saving, skipping each view that is null. A date
	 * that cannot be converted throws ParseException, which Save treats as a failed save.
	 */
	private void PrepearDataForSave() throws ParseException {
		if (PageMain().txtDate != null)
			bo_sale.Date = dx_tools.getFormatedDateToSQL(PageMain().txtDate.getText().toString());
		if (chk_hastaxinvoice != null)
			bo_sale.HasTaxInvoice = chk_hastaxinvoice.isChecked();
		if (chk_Foreigner != null)
			bo_sale.Foreigner = chk_Foreigner.isChecked();
		
		if (PageOther().txtComment != null)
			bo_sale.Comment = PageOther().txtComment.getText().toString();
	}

	/**
	 * Each of these lookups returns null until the pager has created that page, and each cast
	 * relies on the order in AppSectionsPagerAdapter.getItem.
	 */
	private O_Sale_p1_Main PageMain(){
		return (O_Sale_p1_Main) mTabsPagerAdapter.getFragment(0);
	}
	private O_Sale_p2_Items PageItems(){
		return (O_Sale_p2_Items) mTabsPagerAdapter.getFragment(1);
	}
	private O_Sale_p3_Other PageOther(){
		return (O_Sale_p3_Other) mTabsPagerAdapter.getFragment(3);
	}
	private O_Photo_Page PagePhotos(){
		return (O_Photo_Page) mTabsPagerAdapter.getFragment(2);
	}
	
	/**
	 * Returns the saved sale id, or 0 when validation, data preparation or bo_sale.save fails.
	 * Check runs again here, so address resolution is repeated on every save.
	 */
	public long Save(){
		long id = 0;
		if (Check()) {
			try {
				PrepearDataForSave();
			} catch (Exception ex) {
				// The exception is passed to the default uncaught-exception handler instead of
				// being thrown, and the save stops with 0.
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
				return id;
			}

			// The operation type comes from the intent and defaults to PaymentIn's value.
			int OperationType = getIntent().getIntExtra("OperationsType",dxEnums.OperationsTypeENUM.PaymentIn.getValue());
			
			bo_sale.CheckMinusBalance = Boolean.valueOf(dx_tools.GetSettings(this,"Operations","CheckMinusBalance","true"));
			
			// The field now refers to the photo page's own list, so bo_sale saves the photos the
			// page holds.
			bo_sale.bo_photos.PhotosArrayList = PagePhotos()._Fr_photos.PhotosArrayList;
		
			if (bo_sale.save(O_Sale.this,OperationType) != 0L) {
				dxToast.show(O_Sale.this,
						getResources().getString(R.string.operation_successfully_completed),
						Toast.LENGTH_SHORT);

				// With the waybill setting on, the flow continues in the upload callbacks: whether
				// the upload completes or is aborted, it then syncs if requested or finalizes.
				// GetRedeem's listener checks this same flag so the two paths never both run.
				UploadeWaybillInSale = Boolean.valueOf(dx_tools.GetSettings(this,"Operations","Sale.UploadeWaybill","true"));
				if (UploadeWaybillInSale){ // Waybill Sync
					dx_rs_services rs = new dx_rs_services();
					rs.upload(O_Sale.this,bo_sale.id_Sale,0L);
					rs.setCompletedEventListener(new dx_rs_services.OnCompletedEventListener() {
						@Override
						public void onEvent() {
							if (bo_sale.sync_requested) { //Save and Sync
								Upload(bo_sale.id_Sale);
							} else
								finilize();
						}
					});
					rs.setAbortedEventListener(new dx_rs_services.OnAbortedEventListener() {
						@Override
						public void onEvent() {
							if (bo_sale.sync_requested) { //Save and Sync
								Upload(bo_sale.id_Sale);
							} else
								finilize();
						}
					});
				}
				// The id is returned as soon as the local save succeeds, before any waybill upload
				// finishes.
				id = bo_sale.id_Sale;
			}
		}
		return id;
	}

	/**
	 * Resets bo_sale and every page for the next new sale. The price type is reset to the current
	 * default only after the loading phase, so a reset in the first two seconds keeps the current
	 * price type.
	 */
	private void clearData() {
		bo_sale.Clear();
		
		PageMain().txtIndCode.setText("");
		PageMain().txtCustomer.setText("");
		PageMain().txtCustomer_address.setText("");
		PageMain().txtOrganizationBalance.setText("");
		
		if (!load_in_progress) {
			bo_sale.id_ItemPriceTypes = dx_current.ID_ItemPriceTypes;
			PageMain().setPriceType();
		}
		
		// New sales start at the current default location.
		bo_sale.id_Locations = default_id_locations();
		PageMain().setLocation();
		
		PageMain().txtDate.setText(dx_current.DateTime());
		PageMain().GetDate();
		PageMain().CustomersAddressArrayList.clear();
		
		chk_hastaxinvoice.setChecked(false);
		chk_Foreigner.setChecked(false);

		// Totals and the items list are refreshed to match the cleared sale.
		PageItems().CalcSum();
		PageItems().SumPaintDiscount();
		PageItems().itemsListView.invalidateViews();
		
		PageOther().txtComment.setText("");
		PageOther().txtPAID_AMOUNT.setText("");
		// The photo list is cleared in place, and bo_sale refers to this list after a save.
		PagePhotos()._Fr_photos.PhotosArrayList.clear();
		PagePhotos()._Fr_photos.invalidate();
		mViewPager.setCurrentItem(0);
		PageMain().txtIndCode.requestFocus();

	}
	
	public long default_id_locations() {
		return dx_current.ID_Locations;
	}

	/**
	 * Loads the stored sale once. The header query, R.string.sql_sales with the id substituted,
	 * fills bo_sale and the main, items and other pages, and the detail query rebuilds the item
	 * list. After that, bo_sale.Get runs and its photo list goes to the photo page.
	 */
	private void FillSaleInfo() {
		
		if (!Action_update_info_filled) {
		
		SQLite_Tools sqlite = new SQLite_Tools(this);
		sqlite.open();
		
		String SQLCommand = String.format(getResources().getString(R.string.sql_sales),String.valueOf(bo_sale.id_Sale));
		Cursor cursor = sqlite.db().rawQuery(SQLCommand, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Reads every returned header row, so if several come back, the last row's values
				// remain.
				do {
					//SaleInfo
					bo_sale.syncronized = dx_tools.getBoolean(cursor, "synchronized");
					bo_sale.GUID = dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "GUID")), "").toString();
					bo_sale.Number = dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Number")), "").toString();
					
					// IsNull falls back to 0, and the value goes through a string round trip into
					// a Long.
					bo_sale.id_Customer = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "ID-ANDROID:Organizations")), 0).toString());
					bo_sale.id_DX_Customer = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "ID-Organizations")), 0).toString());
					bo_sale.id_CustomerAddress = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "ID-ANDROID:Organization addresses")), 0).toString());
					bo_sale.id_DX_CustomerAddress = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "ID-Organization addresses")), 0).toString());
					
					bo_sale.id_Payments = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "ID-Payments")), 0).toString());
					bo_sale.id_Payments_DX = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "ID-Payments_DX")), 0).toString());
					bo_sale.GUID_Payments = dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "GUID_Payments")),"").toString();
					bo_sale.PaidAmount = cursor.getDouble(dx_tools.getColumnIndex(cursor, "Paid amount"));

					bo_sale.id_VATTypesCustomer = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "_id_VATTypes")), 0).toString());
					
					PageMain().PrevCode = dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Identification code")), "").toString();
					PageMain().txtIndCode.setText(PageMain().PrevCode);
					PageMain().txtCustomer.setText(dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Organization")), "").toString());
					PageMain().txtCustomer_address.setText(dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Actual Address")), "").toString());
					
					String CustomerAddresses = dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Actual Address")), "").toString();

					// FillCustomerInfo can change the address field, so the stored address is
					// written again right after it.
					OrgObj Customer = PageMain().GetCustomer(PageMain().PrevCode);
					PageMain().FillCustomerInfo(Customer);					
					PageMain().txtCustomer_address.setText(CustomerAddresses);

					bo_sale.id_ItemPriceTypes = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "ID-ItemPriceTypes")), 0).toString());
					PageMain().setPriceType();

					bo_sale.id_Locations = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "ID-Locations")), 0).toString());
					PageMain().setLocation();
					try {
						bo_sale.Date = dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Date")), "").toString();
						PageMain().txtDate.setText(dx_tools.getFormatedDateFromSQL(bo_sale.Date));
					} catch (ParseException e1) { }
					chk_hastaxinvoice.setChecked(Boolean.valueOf(dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Has Tax Invoice")), false).toString()));
					chk_Foreigner.setChecked(Boolean.valueOf(dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Foreigner")), false).toString()));
					
					PageItems().txtSum_OperItem.setText(dx_tools.getFormatedAmountStr(Double.valueOf(dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Total price")), 0).toString())));
					PageItems().txtSumUnpaid_OperItem.setText(dx_tools.getFormatedAmountStr(Double.valueOf(dx_tools.IsNull(cursor.getDouble(dx_tools.getColumnIndex(cursor, "Total unpaid")), 0).toString())));
					
					// The address ids are read again after the customer info is filled, so the
					// stored ids take precedence over any set while filling.
					bo_sale.id_CustomerAddress = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "ID-ANDROID:Organization addresses")), 0).toString());
					bo_sale.id_DX_CustomerAddress = Long.valueOf(dx_tools.IsNull(cursor.getLong(dx_tools.getColumnIndex(cursor, "ID-Organization addresses")), 0).toString());
					
					bo_sale.prev_Total_price = cursor.getDouble(dx_tools.getColumnIndex(cursor, "Total price"));

					// A zero paid amount leaves the field empty instead of showing 0.0.
					if (bo_sale.PaidAmount!=0) PageOther().txtPAID_AMOUNT.setText(String.valueOf(bo_sale.PaidAmount));
					PageOther().txtComment.setText(dx_tools.IsNull(cursor.getString(dx_tools.getColumnIndex(cursor, "Comment")), "").toString());
					
					// The debt is fetched only after the customer and date fields are filled.
					PageMain().GetDebt();
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		sqlite.db().close();

		// Items itemsListView
		SQLite_Tools sqliteItems = new SQLite_Tools(this);
		sqliteItems.open();

		String sqlCommandItems = String.format(getResources().getString(R.string.sql_salesDetails),String.valueOf(bo_sale.id_Sale));
		Cursor itemsCursor = sqliteItems.db().rawQuery(sqlCommandItems, null);
		if (itemsCursor != null) {
			// The list is cleared before filling, so a reload never duplicates rows.
			bo_sale.SaleItemsArrayList.clear();
			if (itemsCursor.moveToFirst()) {
				do {
					Oper_ItemObj _Oper_ItemObj = new Oper_ItemObj();
					_Oper_ItemObj._id_OPERATION = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "_id"));

					_Oper_ItemObj.GUID = itemsCursor.getString(dx_tools.getColumnIndex(itemsCursor, "GUID"));
					
					_Oper_ItemObj._id_Items = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "ID-Items"));
					_Oper_ItemObj._id_ItemsDX = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "ID-Items_DX"));
					_Oper_ItemObj.Code = itemsCursor.getString(dx_tools.getColumnIndex(itemsCursor, "Item code"));
					_Oper_ItemObj.Name = itemsCursor.getString(dx_tools.getColumnIndex(itemsCursor, "Name"));
					_Oper_ItemObj.Unit = itemsCursor.getString(dx_tools.getColumnIndex(itemsCursor, "Unit"));
					_Oper_ItemObj.ID_Unit = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "ID-Units"));
					_Oper_ItemObj.Unpaid = Boolean.valueOf(dx_tools.IsNull(itemsCursor.getString(dx_tools.getColumnIndex(itemsCursor, "Unpaid")), false).toString());
					_Oper_ItemObj.Is_uploadable_in_eInvoice = Boolean.valueOf(dx_tools.IsNull(itemsCursor.getString(dx_tools.getColumnIndex(itemsCursor, "Is uploadable in eInvoice")), false).toString());
					
					_Oper_ItemObj.ID_VATTypes = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "ID-VATTypes Item"));
					_Oper_ItemObj.Cost_flow_method = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "Cost flow method"));
					_Oper_ItemObj.Excise_ID = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "Excise ID"));
					_Oper_ItemObj.id_Units_Excise = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "_id_Units Excise"));
					
					_Oper_ItemObj.Net_weight = itemsCursor.getDouble(dx_tools.getColumnIndex(itemsCursor, "Net weight"));
					_Oper_ItemObj.Gross_weight = itemsCursor.getDouble(dx_tools.getColumnIndex(itemsCursor, "Gross weight"));
					_Oper_ItemObj.Volume = itemsCursor.getDouble(dx_tools.getColumnIndex(itemsCursor, "Volume"));
					_Oper_ItemObj.Item_kind_ID = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "Item kind ID"));

					_Oper_ItemObj.Quantity = itemsCursor.getDouble(dx_tools.getColumnIndex(itemsCursor, "Quantity"));
					_Oper_ItemObj.Unit_Price = itemsCursor.getDouble(dx_tools.getColumnIndex(itemsCursor, "Unit Price"));
					_Oper_ItemObj.Unit_Price_Before_Discount = itemsCursor.getDouble(dx_tools.getColumnIndex(itemsCursor, "Unit Price Before Discount"));
					_Oper_ItemObj.VAT_Amount = itemsCursor.getDouble(dx_tools.getColumnIndex(itemsCursor, "VAT Amount"));
					_Oper_ItemObj.Excise_Amount = itemsCursor.getDouble(dx_tools.getColumnIndex(itemsCursor, "Excise Amount"));
					_Oper_ItemObj.VAT_Exempted = Boolean.valueOf(dx_tools.IsNull(itemsCursor.getString(dx_tools.getColumnIndex(itemsCursor, "VAT Exempted")), false).toString());
					_Oper_ItemObj.VAT_Percent = itemsCursor.getDouble(dx_tools.getColumnIndex(itemsCursor, "VAT Percent"));
					_Oper_ItemObj.ID_VATTypesCalculated = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "ID-VATTypes"));
					_Oper_ItemObj._ID_Unit = itemsCursor.getLong(dx_tools.getColumnIndex(itemsCursor, "ID-Units"));
					_Oper_ItemObj.VATCodeCalculated = itemsCursor.getString(dx_tools.getColumnIndex(itemsCursor, "VAT Code"));
					// Amount round grade is read as text and parsed to int; text that is not an
					// integer throws NumberFormatException.
					_Oper_ItemObj.Amount_round_grade = Integer.valueOf(itemsCursor.getString(dx_tools.getColumnIndex(itemsCursor, "Amount round grade"))).intValue();
					
					// The line total is rebuilt as quantity times unit price, rounded by
					// getRoundedAmount, and is not read from the table.
					_Oper_ItemObj.Line_Total = dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity * _Oper_ItemObj.Unit_Price);

	    			{
						// Per-unit values divide by quantity, and for quantity 0 the line amounts
						// are used directly, which avoids dividing by zero. For example, quantity
						// 2, unit price 59, VAT 18 and excise 0 give a line total of 118, a net of
						// 100 and a unit net of 50.
						if (_Oper_ItemObj.Quantity != 0){ 
							_Oper_ItemObj.Unit_Price_without_VAT_Excise = (_Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount)/_Oper_ItemObj.Quantity;
							_Oper_ItemObj.Line_Total_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount;
							_Oper_ItemObj.Unit_Excise_Price = _Oper_ItemObj.Excise_Amount/_Oper_ItemObj.Quantity;
						}else {
							_Oper_ItemObj.Unit_Price_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount; 
							_Oper_ItemObj.Line_Total_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount;
							_Oper_ItemObj.Unit_Excise_Price = _Oper_ItemObj.Excise_Amount; 
						}
	    			}
					
					
					bo_sale.SaleItemsArrayList.add(_Oper_ItemObj);

				} while (itemsCursor.moveToNext());
			}
			itemsCursor.close();

		}
		
		// Totals and the list view are refreshed from the rebuilt items.
		PageItems().CalcSum();
		PageItems().SumPaintDiscount();
		PageItems().itemsListView.invalidate();
		sqliteItems.db().close();

		Action_update_info_filled = true;
		
		bo_sale.Get(getBaseContext());
		
		// The photo page now shares bo_sale's list, so photos loaded by Get show on the page, and
		// page edits are what Save reads back.
		PagePhotos()._Fr_photos.PhotosArrayList = bo_sale.bo_photos.PhotosArrayList;
		PagePhotos()._Fr_photos.invalidate();

		}
	}


}
