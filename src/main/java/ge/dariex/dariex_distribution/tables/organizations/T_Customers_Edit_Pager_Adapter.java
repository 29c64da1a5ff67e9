/*
 * Supplies the three pages of the customer edit screen by index: 0 main data, 1 actual addresses,
 * 2 contacts. Any other index returns null.
 */
package ge.dariex.dariex_distribution.tables.organizations;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class T_Customers_Edit_Pager_Adapter extends FragmentPagerAdapter
{
	
	
	public T_Customers_Edit_Pager_Adapter(FragmentManager fm) 
	{
			super(fm);
	}

	@Override
	public int getCount()
	{
		// Fixed at three, matching the three cases in getItem.
		return 3;
	}
	
	@Override
	public Fragment getItem(int index) 
	{

	Fragment fragment = null;
		switch (index) 
		{
			case 0:
				fragment = new T_Customers_Edit_p1_Main();
				break;
			case 1:
				fragment = new T_Customers_Edit_p2_Actual_Adresses();
				break;
			case 2:
				fragment = new T_Customers_Edit_p3_Contacts();
				break;
		}
		return fragment;
	}

}
