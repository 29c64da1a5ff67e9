/*
 * Creates the photo page shared by the sale and return-sold pagers. It inflates its layout and
 * keeps a reference to the activity-level photos fragment. It reports itself to the host only when
 * that host is O_Inventory.
 */
package ge.dariex.dariex_distribution.operations.shared;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.fragments.Fr_photos;
import ge.dariex.dariex_distribution.operations.inventory.O_Inventory;

public class O_Photo_Page extends Fragment {

    public Fr_photos _Fr_photos;

    public O_Photo_Page() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.o_photo_page_, container, false);
        _Fr_photos = (Fr_photos) getActivity().getSupportFragmentManager().findFragmentById(R.id.txt_photos);


        try {
            // The check compares exact class names, so a subclass of O_Inventory is not notified.
            // Under the sale and return-sold activities the page is created with no callback at
            // all.
            FragmentActivity c =  getActivity();
            // only the inventory activity is notified about this page
            if(c.getClass().getName().equals(O_Inventory.class.getName())){
                ((O_Inventory) c).onFragmentCreated(this);
            }

        } catch (ClassCastException e) {
            // no callback for other host activities
        }
        return rootView;
    }
}
