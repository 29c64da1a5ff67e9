/*
 * Lets the user create or edit a cash payment across three tabbed pages: main details, photos, and
 * other (comment). onCreate reads the intent extras into a Payment object and links a ViewPager
 * with action bar tabs. In edit mode, once the last page's fragment is passed to
 * onFragmentCreated, FillPaymentInfo loads the stored row into the pages. Save validates through
 * Check, gathers page values, and writes the row and its photos in one SQLite transaction; the
 * menu handlers may then upload through SynchronizationHelper. Finally, finilize either clears the
 * form for another entry or returns RESULT_OK. Pages are found by the FragmentPagerAdapter tag
 * pattern, so most methods need the pages to exist already.
 */
package ge.dariex.dariex_distribution.operations.payments;

import android.app.ActionBar;
import android.app.Activity;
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

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.bo.Payment;
import ge.dariex.dariex_distribution.interfaces.OrgAddressObj;
import ge.dariex.dariex_distribution.interfaces.OrgObj;
import ge.dariex.dariex_distribution.operations.shared.O_Photo_Page;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums.OperationsTypeENUM;
import ge.dariex.dariex_distribution.tools.dxEnums.OrganizationTypeModeENUM;
import ge.dariex.dariex_distribution.tools.dxEnums.PaymentTypeEnum;
import ge.dariex.dariex_distribution.tools.dx_AH_Organization_addresses;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_math;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.text.ParseException;
import java.util.List;

import static ge.dariex.dariex_distribution.tools.dx_current.DateTime;
import static ge.dariex.dariex_distribution.tools.dx_current.DateTimeSQL;
import static ge.dariex.dariex_distribution.tools.dx_tools.DemoRecordLimitReached;
import static ge.dariex.dariex_distribution.tools.dx_tools.IsNull;
import static ge.dariex.dariex_distribution.tools.dx_tools.getBoolean;
import static ge.dariex.dariex_distribution.tools.dx_tools.getColumnIndex;
import static ge.dariex.dariex_distribution.tools.dx_tools.getFormatedAmountStr;
import static ge.dariex.dariex_distribution.tools.dx_tools.getFormatedDateFromSQL;
import static ge.dariex.dariex_distribution.tools.dx_tools.getFormatedDateToSQL;
import static ge.dariex.dariex_distribution.tools.dx_tools.getRoundedAmount;
import static ge.dariex.dariex_distribution.tools.dx_tools.isValidDate;

public class O_Payment extends FragmentActivity implements
		ActionBar.TabListener {
	/**
	 * Shared state read and written by every step. Action 0 means a new record, which Save
	 * inserts; Action 1 means an edit of id_Payment, which Save updates.
	 */
	public Payment bo_payment;
	public String OPERATION_NAME;
	/**
	 * Comment and Total_price are copied from the pages by Check and PrepearDataForSave, and Save
	 * writes them to the row.
	 */
	public String Comment;
	public double Total_price;

	/**
	 * When true, finilize closes the activity after a new record instead of clearing the form for
	 * the next one.
	 */
	public boolean Action_called_from_journal = false;
	/**
	 * Guards FillPaymentInfo so the stored row is loaded into the pages only once.
	 */
	public boolean Action_update_info_filled = false;

	ActionBar actionBar;
	AppSectionsPagerAdapter mTabsPagerAdapter;
	ViewPager mViewPager;


    /**
     * Must stay in step with the three cases in getItem, getPageTitle and the three tags looked up
     * in getFragment.
     */
    public int tabPagesCount = 3;

	public O_Payment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.bo_payment = new Payment(this);
		// Action defaults to 0, a new payment. The record id is read only for a non-zero Action,
		// so new payments start with id 0.
		this.bo_payment.Action = getIntent().getIntExtra("Action", 0);
		this.bo_payment.id_Payment = 0;
		if (bo_payment.Action != 0) {
			this.bo_payment.id_Payment = getIntent()
					.getLongExtra("ID", 0L);
		}
		this.Action_called_from_journal = getIntent().getBooleanExtra(
				"Action_called_from_journal", false);
		this.bo_payment.OrganizationType = OrganizationTypeModeENUM.Customer
				.getValue();
		// Defaults to PaymentIn. In the branches below, any value other than PaymentOut gets the
		// cash-in title, and OPERATION_NAME is later passed to SynchronizationHelper.
		this.bo_payment.SetOperationType(getIntent().getIntExtra(
				"OperationsType", OperationsTypeENUM.PaymentIn.getValue()));

		if (this.bo_payment.OperationType == OperationsTypeENUM.PaymentIn
				.getValue()) {
			this.setTitle(R.string.cash_in);
			this.OPERATION_NAME = "CASH_IN";
		} else if (this.bo_payment.OperationType == OperationsTypeENUM.PaymentOut
				.getValue()) {
			this.setTitle(R.string.cash_out);
			this.OPERATION_NAME = "CASH_OUT";
		} else {
			this.setTitle(R.string.cash_in);
			this.OPERATION_NAME = "CASH_IN";
		}

		setContentView(R.layout.o_oper_pager);

		mTabsPagerAdapter = new AppSectionsPagerAdapter(
				getSupportFragmentManager());

		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		this.mViewPager = (ViewPager) findViewById(R.id.pager_oMain);
		this.mViewPager.setAdapter(mTabsPagerAdapter);
        // With three pages and a limit of 2, every page stays instantiated from any position. This
        // lets getFragment find each page by tag, and lets Save and clearData reach views on pages
        // not shown.
        this.mViewPager.setOffscreenPageLimit(2);
		// Keeps the selected tab in step with swipes; onTabSelected does the reverse.
		this.mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// One tab per adapter page, titled from getPageTitle.
		for (int i = 0; i < mTabsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(mTabsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
	}

    // The stored payment is loaded once the last page exists, so all pages can be filled.
    public void onFragmentCreated(Fragment fragment) {
    	// Loads only for an edit (Action 1) with a known id, and only when the other page is
    	// created, the last of the three.
    	if (fragment.getClass().getName().equals(O_Payment_p2_Other.class.getName()) && this.bo_payment.Action == 1
    			&& this.bo_payment.id_Payment != 0) {
        	this.FillPaymentInfo();
    	}
    }
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		try {
			// Clears any error mark on the ID code field when leaving a tab; a failure, such as
			// the page not yet existing, is printed and ignored.
			this.PageMain().txtIndCode.setError(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		int _index = tab.getPosition();
		this.mViewPager.setCurrentItem(_index);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			switch (i) {
			case 0: {
				fragment = new O_Payment_p1_Main();
				break;
			}
			case 1: {
				fragment = new O_Photo_Page();
				break;
			}
			case 2: {
				fragment = new O_Payment_p2_Other();
				break;
			}
			}
			return fragment;
		}

		public Fragment getFragment(int i) {
			// Relies on FragmentPagerAdapter tagging its fragments "android:switcher:<pager
			// id>:<position>". A page not yet created comes back as null, and an index outside
			// 0..2 throws.
			List<Fragment> fragments = java.util.Arrays.asList(O_Payment.this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_oMain + ":0"), O_Payment.this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_oMain + ":1"), O_Payment.this.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_oMain + ":2"));
			return (Fragment) fragments.get(i);
		}

		@Override
		public int getCount() {
			return tabPagesCount;
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			String _result = "";
			switch (pos) {
			case 0: {
				_result = O_Payment.this.getString(R.string.main);
				break;
			}
			case 1: {
				_result = O_Payment.this.getString(R.string.photos);
				break;
			}
			case 2: {
				_result = O_Payment.this.getString(R.string.others);
				break;
			}
			}
			return _result;
		}
	}

	public interface OnFragmentCreatedListener {
		void onFragmentCreated(Fragment fragment);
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
		case R.id.save_actionBarOperation: {
			// Reset so finilize reacts only to this attempt's upload result.
			this.bo_payment.sync_action_failed = false;
			if (Save() != 0) {
				// Save returns the row id, or 0 when it failed. An already synchronized record is
				// uploaded again after editing; otherwise the screen finishes without uploading.
				if (this.bo_payment.syncronized) {
					this.Upload(this.bo_payment.id_Payment);
				} else {
					this.finilize();
				}
			}
			break;
		}
		case R.id.close_actionBarOperation: {
			finish();
			break;
		}
		case R.id.savesync_actionBarOperation: {
			// Save-and-sync uploads after every successful save and keeps the returned id for the
			// upload and finilize.
			this.bo_payment.sync_action_failed = false;
			long _savedId = Save();
			if (_savedId != 0) {
				this.bo_payment.id_Payment = _savedId;
				this.Upload(this.bo_payment.id_Payment);
			}
			break;
		}
		}
		return true;
	}

	/**
	 * Runs SynchronizationHelper for this operation name and record id. Both outcomes end in
	 * finilize, but failure first sets sync_action_failed, so finilize keeps the record's
	 * intent_update flag.
	 */
	public void Upload(long ID) {
		SynchronizationHelper task = new SynchronizationHelper(this,
				this.OPERATION_NAME, String.valueOf(ID));
		task.execute();
		task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener() {
			@Override
			public void onEvent() {
				O_Payment.this.finilize();
			}
		});
		task.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
			@Override
			public void onEvent() {
				bo_payment.sync_action_failed = true;
				O_Payment.this.finilize();
			}
		});
	}

	public void finilize() {
		// After an edit that was not followed by a failed upload, clears the intent_update flag on
		// the stored row.
		if (this.bo_payment.Action == 1 && !this.bo_payment.sync_action_failed) {
			dx_tools.ExecuteSQLEx(
					this,
					String.format(
							"UPDATE [Payments] SET [intent_update] = 0 WHERE _id = %1$s",
							this.bo_payment.id_Payment));
		}
		// A new record not opened from the journal clears the form for the next entry. Edits and
		// journal calls report RESULT_OK and close.
		if (this.bo_payment.Action != 1 && !this.Action_called_from_journal) {
			this.clearData();
		} else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Typed page accessors. Positions 0 (main), 1 (photos) and 2 (other) match getItem.
	 */
	private O_Payment_p1_Main PageMain() {
		return (O_Payment_p1_Main) this.mTabsPagerAdapter.getFragment(0);
	}

	private O_Payment_p2_Other PageOther() {
		return (O_Payment_p2_Other) this.mTabsPagerAdapter.getFragment(2);
	}

	private O_Photo_Page PagePhotos() {
		return (O_Photo_Page) this.mTabsPagerAdapter.getFragment(1);
	}

	/**
	 * Returns false after showing an alert when no customer is chosen, the date is invalid, or the
	 * rounded amount is 0. It then resolves the typed address text into address ids. Empty text
	 * passes with both ids 0, and an exact match in the address list sets both ids. Otherwise,
	 * CheckMainAddress may accept the address; if not, an add-address dialog is opened and this
	 * save stops with false.
	 */
	public boolean Check() {
		if (this.bo_payment.id_Customer == 0) {
			AlertDialogs.MessageAlert(this,
					R.string.Warning_UnableToPerform_SelectOrganization);
			return false;
		}
		if(!isValidDate(PageMain().txtPaymentDate.getText().toString())) {
			AlertDialogs.MessageAlert(this, R.string.Warning_UnableToPerform_incorrect_date);
			// Switches to the main page so the user sees the rejected date field.
			this.mViewPager.setCurrentItem(0);
			return false; 
		}

		if (this.PageMain().txtAmount != null) {
			this.Total_price = getRoundedAmount(dx_tools
					.getDouble(this.PageMain().txtAmount.getText().toString()));
		}

		if (this.Total_price == 0) {
			AlertDialogs.MessageAlert(this,
					R.string.Warning_UnableToPerform_SelectAmount);
			return false;
		}

		// Cleared before resolving, so ids matched in an earlier attempt do not survive a changed
		// address.
		this.bo_payment.id_CustomerAddress = 0;
		this.bo_payment.id_DX_CustomerAddress = 0;

		String organization_address = IsNull(this.PageMain().txtCustomer_address.getText(),
				"").toString();
		if(organization_address.equals("")) {
			return true;
		}
		
		boolean _res = false;

		// Exact string comparison on Actual_Address; the first match wins.
		for (OrgAddressObj oa : this.PageMain().CustomersAddressArrayList) {
			if (oa.Actual_Address.equals(organization_address)) {
				this.bo_payment.id_CustomerAddress = oa.ID;
				this.bo_payment.id_DX_CustomerAddress = oa.ID_DX;
				_res = true;
				break;
			}
		}

		if (!_res) {
			final dx_AH_Organization_addresses dx_AH_Organization_addresses1 = new dx_AH_Organization_addresses(
					this);

			if (dx_AH_Organization_addresses1.CheckMainAddress(
					organization_address, this.bo_payment.id_DX_Customer,
					this.bo_payment.id_Customer)) {
				// Accepted as the main address: it is added to the list and copied to the cached
				// customer, and the save continues.
				this.PageMain().CustomersAddressArrayList
						.add(new OrgAddressObj(
								dx_AH_Organization_addresses1._id, 0,
								dx_AH_Organization_addresses1.Name,
								dx_AH_Organization_addresses1.Actual_Address,
								dx_AH_Organization_addresses1.isMainAddress));
				OrgObj Customer = this.PageMain().GetCustomer(
						this.bo_payment.id_Customer);
				if (Customer != null)
					Customer.Actual_Address = dx_AH_Organization_addresses1.Actual_Address;
				return true;
			} else {

				// The listener only records the new address and its local id when the dialog's OK
				// is pressed; this save has already returned false.
				dx_AH_Organization_addresses1
						.setOKClieckedEventListener(new dx_AH_Organization_addresses.OnOKClickedEventListener() {
							@Override
							public void onEvent() {
								PageMain()
										.CustomersAddressArrayList
										.add(new OrgAddressObj(
												dx_AH_Organization_addresses1._id,
												0,
												dx_AH_Organization_addresses1.Name,
												dx_AH_Organization_addresses1.Actual_Address,
												false));
								bo_payment.id_CustomerAddress = dx_AH_Organization_addresses1._id;
							}
						});

				dx_AH_Organization_addresses1.Add(organization_address,
						this.bo_payment.id_DX_Customer,
						this.bo_payment.id_Customer);
			}
			return false;
		}
		return true;
	}

	/**
	 * Copies the page values into fields before writing. The date is converted to SQL form, which
	 * can throw ParseException and abort Save. Views that are null are skipped.
	 */
	private void PrepearDataForSave() throws ParseException {
		if (this.PageMain().txtPaymentDate != null) {
			this.bo_payment.PaymentDate = getFormatedDateToSQL(this.PageMain().txtPaymentDate
					.getText().toString());
		}

		if (this.PageOther().txtComment != null) {
			this.Comment = this.PageOther().txtComment.getText().toString();
		}

		if (this.PageMain().txtAmount != null) {
			this.Total_price = getRoundedAmount(dx_tools
					.getDouble(this.PageMain().txtAmount.getText().toString()));
		}
	}

	/**
	 * Returns the payment's row id, or 0 on a failed Check, a reached demo record limit, or any
	 * exception. Check runs before the database is opened.
	 */
	public long Save() {
		SQLite_Tools db = null;
		if (!Check()) {
			return 0;
		}
		try {
			PrepearDataForSave();
			if (DemoRecordLimitReached(this.getBaseContext(), "[Payments]",
					null)) {
				return 0;
			}
			db = new SQLite_Tools(this);
			db.open();
			db.db().beginTransaction();

			// A new record gets a fresh GUID; an edit keeps the GUID loaded by FillPaymentInfo.
			this.bo_payment.GUID = ((this.bo_payment.Action == 0) ? dx_math
					.GetGUID() : this.bo_payment.GUID);
			// Column and value pairs for the Payments row. Address ids come from Check; currency,
			// cashier, distributor and cash ids come from dx_current. Rate is fixed at "1",
			// Confirmed at "false", and the payment type id is Cash.
			String[][] _Entries = {
					{ "[GUID]", this.bo_payment.GUID },
					{ "[Date]", this.bo_payment.PaymentDate },
					{ "[Number]", this.bo_payment.Number },
					{ "[Comment]", this.Comment },
					{ "[ID-Organizations]",
							String.valueOf(this.bo_payment.id_DX_Customer) },
					{ "[ID-ANDROID:Organizations]",
							String.valueOf(this.bo_payment.id_Customer) },
					{ "[Amount]", String.valueOf(this.Total_price) },
					{ "[ID-Currencies]",
							String.valueOf(dx_current.ID_Currencies) },
					{ "[ID-Document types]", "" },
					{ "[Rate]", "1" },
					{ "[Source]", this.bo_payment.Source },
					{ "[ID-Cashiers]",
							String.valueOf(dx_current.ID_Cashiers) },
					{ "[ID-Distributors]",
							String.valueOf(dx_current.ID_Distributors) },
					{ "[ID-Organization addresses]",
							String.valueOf(this.bo_payment.id_DX_CustomerAddress) },
					{ "[ID-ANDROID:Organization addresses]",
							String.valueOf(this.bo_payment.id_CustomerAddress) },
					{ "[ID-Employees]", "0" },
					{ "[Confirmed]", "false" },
					{ "[Change currency rate]", "false" },
					{ "[Operation]",
							String.valueOf(this.bo_payment.OperationType) },
					{ "[PaymentType]", "ნაღდი" },
					{ "[ID-Cash]", String.valueOf(dx_current.ID_Cash) },
					{ "[Organization type]",
							String.valueOf(this.bo_payment.OrganizationType) },
					{
							"[PaymentTypeID]",
							String.valueOf(PaymentTypeEnum.Cash
									.getValue()) } };

			// An insert stores the new row id in bo_payment, which the photos and a later Upload
			// use.
			if (this.bo_payment.Action == 0) {
				this.bo_payment.id_Payment = db.insertEntry("[Payments]",
						_Entries);
			}
			if (this.bo_payment.Action == 1) {
				db.editEntryByID("[Payments]",
						this.bo_payment.id_Payment, _Entries);
			}

			// Marked successful before the photos are saved, so endTransaction in finally commits
			// both the row and the photo writes made through the same open connection.
			db.db().setTransactionSuccessful();
			dxToast.show(
					this,
					this.getResources().getString(
							R.string.operation_successfully_completed), 0);

			// Photos are taken from the photo page and keyed by the payment id as a string.
			this.bo_payment.bo_photos.PhotosArrayList = this
					.PagePhotos()._Fr_photos.PhotosArrayList;
			this.bo_payment.bo_photos.Record_ID = String
					.valueOf(this.bo_payment.id_Payment);
			this.bo_payment.bo_photos.save(getBaseContext(), db);

			return this.bo_payment.id_Payment;
		} catch (Exception e) {
			// The exception is passed to the default uncaught handler, and the method then returns
			// 0.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
					Thread.currentThread(), e);
		} finally {
			// Runs on every exit after the database is opened, ending the transaction (committing
			// only if marked successful) and closing the connection.
			if (db != null) {
				db.db().endTransaction();
				db.close();
			}
		}
		return 0;
	}

	/**
	 * Resets ids, date and all page fields for a fresh entry, then returns to the main page with
	 * focus on the ID code. The new date is the current time. It needs all three pages to exist.
	 */
	private void clearData() {
		this.bo_payment.id_Payment = 0;
		this.bo_payment.id_Customer = 0;
		this.bo_payment.id_DX_Customer = 0;
		this.bo_payment.id_CustomerAddress = 0;
		this.bo_payment.id_DX_CustomerAddress = 0;
		this.bo_payment.PaymentDate = DateTimeSQL();

		this.PageMain().txtIndCode.setText("");
		this.PageMain().txtCustomer.setText("");
		this.PageMain().txtCustomer_address.setText("");
		this.PageMain().txtPaymentDate.setText(DateTime());
		this.PageMain().GetDate();
		this.PageMain().txtOrganizationBalance.setText("");
		// The address list is emptied and the adapter is rebound, so the previous customer's
		// addresses no longer appear as suggestions.
		this.PageMain().CustomersAddressArrayList.clear();
		this.PageMain().OrgAddressAdapter
				.setData(this.PageMain().CustomersAddressArrayList);
		this.PageMain().OrgAddressAdapter.notifyDataSetChanged();
		this.PageMain().txtCustomer_address
				.setAdapter(this.PageMain().OrgAddressAdapter);
		this.PageMain().txtAmount.setText("");
		this.PageOther().txtComment.setText("");
		this.mViewPager.setCurrentItem(0);
		this.PageMain().txtIndCode.requestFocus();
	}

	/**
	 * Reads the v_Payments row for id_Payment into bo_payment and the pages, then loads the
	 * record's photos into the photo page. It loops over every returned row, so with several rows
	 * the last one's values remain.
	 */
	private void FillPaymentInfo() {
		if (!this.Action_update_info_filled) {
            SQLite_Tools _SQLite_Tools = new SQLite_Tools(this);
            _SQLite_Tools.open();
            Cursor c = null;
            try {
            String SQLCommand = String.format("SELECT * FROM [v_Payments] WHERE _id = %1$s",
                    String.valueOf(this.bo_payment.id_Payment));
            c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
						// Decides in onOptionsItemSelected whether a plain save also uploads.
						this.bo_payment.syncronized = getBoolean(c, "synchronized");
						
                        this.bo_payment.GUID = ((String) IsNull(
                                c.getString(getColumnIndex(c, "GUID")), "")).toString();
                        this.bo_payment.Number = ((String) IsNull(
                                c.getString(getColumnIndex(c, "Number")), "")).toString();
						this.bo_payment.id_Customer = Long.valueOf(IsNull(c.getLong(getColumnIndex(c,
								"ID-ANDROID:Organizations")), 0).toString());
						this.bo_payment.id_DX_Customer = Long.valueOf(IsNull(c.getLong(getColumnIndex(c,
								"ID-Organizations")), 0).toString());
						this.bo_payment.id_CustomerAddress = Long.valueOf(IsNull(c.getLong(getColumnIndex(c,
								"ID-ANDROID:Organization addresses")), 0).toString());
						this.bo_payment.id_DX_CustomerAddress = Long.valueOf(IsNull(c.getLong(getColumnIndex(c,
								"ID-Organization addresses")), 0).toString());
	                   this.bo_payment.OperationType = c.getInt(getColumnIndex(c,"Operation"));
                        
						// The customer is looked up by the stored identification code and filled
						// into the page before the address text is set.
						this.PageMain().PrevCode = (String) IsNull(
								c.getString(getColumnIndex(c, "Identification code")), "").toString();
						this.PageMain().txtIndCode.setText(this.PageMain().PrevCode);
						String CustomerAddresses = (String) IsNull(
								c.getString(getColumnIndex(c, "Actual Address")), "").toString();
						OrgObj Customer = this.PageMain().GetCustomer(
								this.PageMain().PrevCode);
						this.PageMain().FillCustomerInfo(Customer);
						this.PageMain().txtCustomer_address.setText(CustomerAddresses);

                        // Assigned again after the page calls above, so bo_payment holds the
                        // stored address ids when this row's processing ends.
                        this.bo_payment.id_CustomerAddress = Long.valueOf(IsNull(c.getLong(getColumnIndex(c,
                                "ID-ANDROID:Organization addresses")), 0).toString());
                        this.bo_payment.id_DX_CustomerAddress = Long.valueOf(IsNull(c.getLong(getColumnIndex(c,
                                "ID-Organization addresses")), 0).toString());

                        this.Total_price = c.getDouble(getColumnIndex(c,"Amount"));
                        // Keeps the amount as loaded, separate from Total_price, which Save
                        // recomputes from the page.
                        this.bo_payment.prev_Total_price = this.Total_price;

						this.PageMain().txtAmount.setText(getFormatedAmountStr(this.Total_price));

                        // If the date cannot be formatted, the field keeps its previous text,
                        // while PaymentDate already holds the stored value.
                        try {
                            this.bo_payment.PaymentDate = ((String)IsNull(c.getString(getColumnIndex(c, "Date")),"")).toString();
                            this.PageMain().txtPaymentDate.setText(getFormatedDateFromSQL(this.bo_payment.PaymentDate));
						} catch (ParseException e) {
						}
                        this.PageOther().txtComment.setText(((String) IsNull(c.getString(getColumnIndex(c, "Comment")), "")).toString());

                        this.PageMain().GetDebt();
                    } while (c.moveToNext());
                }
                c.close();
            }
            } finally {
                // Closes the cursor if the normal path did not, and always closes the database.
                if (c != null && !c.isClosed()) c.close();
                _SQLite_Tools.close();
            }

			this.bo_payment.bo_photos.Get(this.getBaseContext());
                    
            // The photo page is given the loaded list and redrawn.
            this.PagePhotos()._Fr_photos.PhotosArrayList = this.bo_payment.bo_photos.PhotosArrayList;
            this.PagePhotos()._Fr_photos.invalidate();

            // Set after loading, so later page creations do not reload and overwrite user edits.
            this.Action_update_info_filled = true;
        }
	}
}
