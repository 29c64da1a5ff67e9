/*
 * Creates the inventory screen's three pages by position: O_Inventory_p1_Main at 0,
 * O_Inventory_p2_Items at 1 and the shared O_Photo_Page at 2.
 */
package ge.dariex.dariex_distribution.operations.inventory;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ge.dariex.dariex_distribution.operations.shared.O_Photo_Page;

public class O_Inventory_Pager_Adapter extends FragmentPagerAdapter {

    public O_Inventory_Pager_Adapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem; a larger count would make the pager ask for a
        // position that yields null.
        return 3;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new O_Inventory_p1_Main();
                break;
            case 1:
                fragment = new O_Inventory_p2_Items();
                break;
            case 2:
                fragment = new O_Photo_Page();
                break;
        }

        // Any index outside 0 to 2 falls through the switch and returns null.
        return fragment;
    }
}
