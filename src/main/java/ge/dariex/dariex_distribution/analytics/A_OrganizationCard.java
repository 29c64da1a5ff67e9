/*
 * Shows one organization, or one of its addresses, as a four-page pager with the tabs main,
 * operations, items and others. The ID and "ID-Organization addresses" extras are copied into
 * static fields that the tab fragments read. ActionBar tabs and pager pages are kept in step in
 * both directions. When the activity is destroyed, Save runs only if the Others tab was selected:
 * it reads the latitude and longitude shown there and writes them to the [map] table, updating the
 * matching row or inserting one, and marks the row for sync.
 */
package ge.dariex.dariex_distribution.analytics;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_math;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class A_OrganizationCard extends FragmentActivity implements ActionBar.TabListener {

	/**
	 * Static so that fragments such as the items tab can read it through the host; each new card
	 * overwrites it.
	 */
	public static String id;

	/**
	 * "0" means the card is for the organization itself; Save then uses the "Organizations" table
	 * and id instead of the address.
	 */
	public static String id_Organization_addresses = "0";

	AppSectionsPagerAdapter mTabsPagerAdapter;

	ViewPager mViewPager;
	ActionBar actionBar;

	public String _Name;
	public String latitude;
	public String longitude;
	public String _Actual_Address;

	/**
	 * Set once the Others tab is selected and never cleared here; it gates all of Save.
	 */
	public Boolean map_tab_selected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.organization_card);

		setContentView(R.layout.o_oper_pager);

		final Intent intent = getIntent();
		id = intent.getStringExtra("ID");

		id_Organization_addresses = intent.getStringExtra("ID-Organization addresses");

		mTabsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mViewPager = (ViewPager) findViewById(R.id.pager_oMain);
		mViewPager.setAdapter(mTabsPagerAdapter);

		// With four pages, a limit of three keeps every page alive, so PageOther can still find
		// the Others fragment when Save runs.
		mViewPager.setOffscreenPageLimit(3);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping selects the matching tab; onTabSelected covers the other direction.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Tabs are added in page order, so a tab's position equals its page index.
		for (int i = 0; i < mTabsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(mTabsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}

	}

	public void onFragmentCreated(Fragment fragment) {

		// Matches by class name, so only the Others fragment triggers FillInfo.
		if (fragment.getClass().getName().equals(A_OrganizationCard_OTHER.class.getName())) {
			FillInfo();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		int index = tab.getPosition();
		// Index 3 is the Others page, which holds the coordinate fields that Save reads.
		if (index == 3) {
			map_tab_selected = true;
		}
		mViewPager.setCurrentItem(index);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_bar_operation_sync, menu);
		// No menu items are shown on this screen
		menu.clear();
		return true;
	}

	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Must agree with the cases in getItem and getPageTitle; any other index gets a null
			// fragment or an empty title.
			return 4;
		}

		@Override
		public Fragment getItem(int index) {

			Fragment fragment = null;

			switch (index) {
			case 0:
				fragment = new A_OrganizationCard_MAIN();
				break;
			case 1:
				fragment = new A_OrganizationCard_OPERATIONS();
				break;
			case 2:
				fragment = new A_OrganizationCard_ITEMS();
				break;
			case 3:
				fragment = new A_OrganizationCard_OTHER();
				break;
			}

			return fragment;
		}

		public Fragment getFragment(int fragmentId) {

			// Looks the fragment up by the tag FragmentPagerAdapter gives it,
			// "android:switcher:<pager id>:<position>". It returns null if that page has not been
			// created yet.
			return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_oMain + ":" + fragmentId);

		}

		@Override
		public CharSequence getPageTitle(int position) {

			String result = "";
			switch (position) {
			case 0:
				result = getString(R.string.main);
				break;
			case 1:
				result = getString(R.string.Operations);
				break;
			case 2:
				result = getString(R.string.items);
				break;
			case 3:
				result = getString(R.string.others);
				break;
			}
			return result;
		}
	}

	public interface OnFragmentCreatedListener {
		public void onFragmentCreated(Fragment fragment);
	}

	private A_OrganizationCard_MAIN PageMain() {
		return (A_OrganizationCard_MAIN) mTabsPagerAdapter.getFragment(0);
	}

	private A_OrganizationCard_OPERATIONS PageOpers() {
		return (A_OrganizationCard_OPERATIONS) mTabsPagerAdapter.getFragment(1);
	}

	private A_OrganizationCard_ITEMS PageItems() {
		return (A_OrganizationCard_ITEMS) mTabsPagerAdapter.getFragment(2);
	}

	private A_OrganizationCard_OTHER PageOther() {
		return (A_OrganizationCard_OTHER) mTabsPagerAdapter.getFragment(3);
	}

	/**
	 * Because it is called from onDestroy, coordinates are saved only when the screen closes.
	 */
	private void Save() {

		if (map_tab_selected) {
			latitude = PageOther().txtLatitude.getText().toString();
			longitude = PageOther().txtLongitude.getText().toString();

			SQLite_Tools _SQLite_Tools = new SQLite_Tools(A_OrganizationCard.this);
			_SQLite_Tools.open();
			String SQLCommand;
			String[] SQLArgs;

			// Picks the owner of the coordinates. For example, "0" looks up Organizations with
			// Record ID = id, while "57" looks up Organization addresses with Record ID "57".
			if (id_Organization_addresses.equals("0")) {
				SQLCommand = "SELECT _id, GUID FROM [map] WHERE [Table name] = 'Organizations' AND [Record ID]  = ? LIMIT 1 ";

				SQLArgs = new String[] { String.valueOf(id) };
			} else {

				SQLCommand = "SELECT _id, GUID FROM [map] WHERE [Table name] = 'Organization addresses' AND [Record ID]  = ? LIMIT 1 ";

				SQLArgs = new String[] { id_Organization_addresses };
			}

			boolean Exists = false;

			long old_id = 0;
			String old_GUID = null;

			Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, SQLArgs);
			if (c != null) {
				// LIMIT 1 yields at most one row; if it exists, its _id and GUID are reused.
				while (c.moveToNext()) {
					old_id = c.getInt(dx_tools.getColumnIndex(c, "_id"));
					old_GUID = c.getString(dx_tools.getColumnIndex(c, "GUID"));
					Exists = true;
				}
			}

			String GUID;

			// An existing non-empty GUID is kept so that the row keeps its identity; otherwise a
			// new one is generated.
			if (old_GUID != null && !old_GUID.isEmpty())
				GUID = old_GUID;
			else
				GUID = dx_math.GetGUID();

			// Column/value pairs shared by insert and update; [NEEDS_SYNC] "1" flags the row for
			// sync.
			String[][] _Entries = new String[][] {
					new String[] { "[latitude]", (String) dx_tools.IsNull(latitude, "") },
					new String[] { "[longitude]", (String) dx_tools.IsNull(longitude, "") },
					new String[] { "[Table name]",
							id_Organization_addresses.equals("0") ? "Organizations" : "Organization addresses" },
					new String[] { "[Record ID]", id_Organization_addresses.equals("0") ? id : id_Organization_addresses },
					new String[] { "[NEEDS_SYNC]", "1" }, new String[] { "[GUID]", GUID } };

			// Inserts when no row was found; otherwise overwrites the row at old_id.
			if (Exists == false) {

				_SQLite_Tools.insertEntry("[map]", _Entries);

			} else {

				_SQLite_Tools.editEntryByID("[map]", old_id, _Entries);

			}

			c.close();
			_SQLite_Tools.close();
		}
	}

	private void FillInfo() {

	}

	@Override
	protected void onDestroy() {
		// Saves before the activity is torn down, while the Others fragment can still be looked
		// up.
		Save();
		super.onDestroy();
	}

}
