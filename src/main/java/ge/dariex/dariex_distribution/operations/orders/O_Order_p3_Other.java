/*
 * Builds the order's other tab. It inflates the layout, binds the comment and distributor fields
 * and shows the current distributor. It also looks up a photos fragment by id in the activity's
 * fragment manager, then tells the hosting O_Order the page exists so an edited order can be
 * filled.
 */
package ge.dariex.dariex_distribution.operations.orders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.fragments.Fr_photos;
import ge.dariex.dariex_distribution.tools.dx_current;

public class O_Order_p3_Other extends Fragment{

	public TextView txtComment;
    public TextView txtDistributor;
    public TextView txtLocation;


    public Fr_photos _Fr_photos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.o_order_p3_other, container, false);

		txtComment = (TextView) rootView.findViewById(R.id.txtComment_order);
        txtDistributor = (TextView) rootView.findViewById(R.id.txtDistributor_order);


        _Fr_photos = (Fr_photos) getActivity().getSupportFragmentManager().findFragmentById(R.id.txt_photos);

        txtDistributor.setText(dx_current.Distributor);
        
    	// Runs after txtComment is bound, because FillOrderInfo writes to it. A host other than
    	// O_Order causes a ClassCastException, which is ignored.
    	try{
    		((O_Order)getActivity()).onFragmentCreated(this);
	    }
	    catch(ClassCastException ex){
	    	
	    }

		return rootView;
	}

	
}
