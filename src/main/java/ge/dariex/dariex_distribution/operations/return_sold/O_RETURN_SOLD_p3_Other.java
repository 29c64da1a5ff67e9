/*
 * Builds the last page of the return-sold screen. It finds the editable comment and paid-amount
 * fields and the distributor label by their return-sold ids, and grabs the activity-level photos
 * fragment. It then shows dx_current.Distributor and registers itself with the host O_RETURN_SOLD
 * activity through onFragmentCreated. The fields are public so the activity can read the comment
 * and amount entered here.
 */
package ge.dariex.dariex_distribution.operations.return_sold;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.fragments.Fr_photos;
import ge.dariex.dariex_distribution.tools.dx_current;

public class O_RETURN_SOLD_p3_Other extends Fragment {
    public EditText txtComment;
    public TextView txtDistributor;
    public TextView txtLocation;
    public EditText txtPAID_AMOUNT;
    public Fr_photos _Fr_photos;

    public O_RETURN_SOLD_p3_Other(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.o_return_sold_p3_other, container, false);

        txtComment=(EditText) rootView.findViewById(R.id.txtComment_return_sold);
        txtDistributor=(TextView) rootView.findViewById(R.id.txtDistributor_return_sold);
        txtPAID_AMOUNT=(EditText) rootView.findViewById(R.id.return_sold_txtPAID_AMOUNT);
        // Looked up in the activity's fragment manager; it is null when the activity holds no
        // fragment with id txt_photos.
        _Fr_photos = (Fr_photos) getActivity().getSupportFragmentManager().findFragmentById(R.id.txt_photos);

        txtDistributor.setText(dx_current.Distributor);
        try{
            ((O_RETURN_SOLD) getActivity()).onFragmentCreated(this);
        }catch (ClassCastException e){
            // hosted by another activity; no callback needed
        }
        return rootView;
    }
}
