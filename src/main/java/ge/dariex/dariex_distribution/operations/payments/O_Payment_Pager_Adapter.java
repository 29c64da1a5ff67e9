/*
 * A pager adapter with the same three pages as O_Payment's inner adapter: main details at 0,
 * photos at 1, other at 2. Any other index yields null.
 */
package ge.dariex.dariex_distribution.operations.payments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ge.dariex.dariex_distribution.operations.shared.O_Photo_Page;

public class O_Payment_Pager_Adapter extends FragmentPagerAdapter {

    public O_Payment_Pager_Adapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Fixed at 3 to match the three cases in getItem.
        return 3;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;

        switch (index) {
            case 0: {
                fragment = new O_Payment_p1_Main();
                break;
            }
            case 1:{
                fragment = new O_Photo_Page();
                break;
            }
            case 2:{
                fragment = new O_Payment_p2_Other();
                break;
            }
        }
        return fragment;
    }

}
