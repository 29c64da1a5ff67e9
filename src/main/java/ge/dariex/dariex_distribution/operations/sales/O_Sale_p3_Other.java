/*
 * Builds the last page of the sale screen. It finds the comment, paid-amount and distributor views
 * by their sale ids, and grabs the activity-level photos fragment. It then shows
 * dx_current.Distributor and registers itself with the host O_Sale activity through
 * onFragmentCreated. The view fields are public so the activity can read what this page holds.
 */
package ge.dariex.dariex_distribution.operations.sales;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.fragments.Fr_photos;
import ge.dariex.dariex_distribution.tools.dx_current;

public class O_Sale_p3_Other extends Fragment {
    public TextView txtComment;
    public TextView txtDistributor;
    public TextView txtLocation;
    public TextView txtPAID_AMOUNT;
    public Fr_photos _Fr_photos;

    public O_Sale_p3_Other(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.o_sale_p3_other, container, false);

        txtComment=(TextView) rootView.findViewById(R.id.txtComment_sale);
        txtDistributor=(TextView) rootView.findViewById(R.id.txtDistributor_sale);
        txtPAID_AMOUNT=(TextView) rootView.findViewById(R.id.sale_txtPAID_AMOUNT);
        _Fr_photos = (Fr_photos) getActivity().getSupportFragmentManager().findFragmentById(R.id.txt_photos);

        txtDistributor.setText(dx_current.Distributor);
        // Called last, so when the activity handles the callback the views and photos fragment are
        // already assigned.
        try{
            ((O_Sale) getActivity()).onFragmentCreated(this);
        }catch (ClassCastException e){
            // hosted by another activity; no callback needed
        }
        return rootView;
    }
}
