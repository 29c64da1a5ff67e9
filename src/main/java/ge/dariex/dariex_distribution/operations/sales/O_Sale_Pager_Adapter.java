/*
 * Supplies the four pages of the sale pager in order: main, items, the shared O_Photo_Page, then
 * the other-details page. Each getItem call creates a new fragment.
 */
package ge.dariex.dariex_distribution.operations.sales;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ge.dariex.dariex_distribution.operations.shared.O_Photo_Page;

public class O_Sale_Pager_Adapter extends FragmentPagerAdapter {

    public O_Sale_Pager_Adapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {

        switch (index) {
            case 0:
               return new O_Sale_p1_Main();

            case 1:
                return new O_Sale_p2_Items();

            case 2:

                return new O_Photo_Page();

            case 3:
                return new O_Sale_p3_Other();



        }

        // Only indexes outside 0 to 3 get null; getCount of 4 keeps the pager within that range.
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
