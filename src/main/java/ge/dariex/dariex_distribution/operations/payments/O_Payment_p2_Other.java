/*
 * Builds a page of the payment screen. It inflates its layout, keeps public references to the
 * comment and distributor views and to the photos fragment, and writes dx_current.Distributor into
 * the distributor view. Only after the views are found does it hand itself to the host O_Payment
 * activity through onFragmentCreated, so the activity can use these fields.
 */
package ge.dariex.dariex_distribution.operations.payments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.fragments.Fr_photos;
import ge.dariex.dariex_distribution.tools.dx_current;

public class O_Payment_p2_Other extends Fragment {
    public TextView txtComment;
    public TextView txtDistributor;
    public TextView txtLocation;
    public Fr_photos _Fr_photos;

    public O_Payment_p2_Other(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.o_payment_p2_other, container, false);

        txtComment=(TextView) rootView.findViewById(R.id.txtComment);
        txtDistributor=(TextView) rootView.findViewById(R.id.txtDistributor);

        // Looked up in the activity's fragment manager, not this fragment's; it is null when the
        // activity holds no fragment with id txt_photos.
        _Fr_photos = (Fr_photos) getActivity().getSupportFragmentManager().findFragmentById(R.id.txt_photos);

        txtDistributor.setText(dx_current.Distributor);
        try{
            ((O_Payment) getActivity()).onFragmentCreated(this);
        }catch (ClassCastException e){
            // hosted by another activity; no callback needed
        }
        return rootView;
    }
}
