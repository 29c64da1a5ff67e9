/*
 * Supplies the same four order pages as O_Order's inner adapter, in the same order: main, items,
 * photos and other.
 */
package ge.dariex.dariex_distribution.operations.orders;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ge.dariex.dariex_distribution.operations.shared.O_Photo_Page;

public class O_Order_Pager_Adapter extends FragmentPagerAdapter {

	public O_Order_Pager_Adapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
    	// An index outside 0 to 3 returns null; getCount fixes the range at four pages.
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
 
    @Override
    public int getCount() {
        return 4;
    }
}
