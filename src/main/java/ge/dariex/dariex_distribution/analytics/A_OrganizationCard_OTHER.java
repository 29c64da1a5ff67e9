package ge.dariex.dariex_distribution.analytics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ge.dariex.dariex_distribution.R;

/**
 * The map page of the customer card: the coordinates of the customer (or of the chosen address),
 * as the main page found them; A_OrganizationCard saves what is typed here.
 */
public class A_OrganizationCard_OTHER extends Fragment {

	public EditText txtLatitude, txtLongitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.an_organization_card_other, container, false);
		txtLatitude = (EditText) rootView.findViewById(R.id.txtLatitude_organization_card);
		txtLongitude = (EditText) rootView.findViewById(R.id.txtLongitude_organization_card);

		A_OrganizationCard parent = (A_OrganizationCard) getActivity();
		txtLatitude.setText(parent.latitude);
		txtLongitude.setText(parent.longitude);

		parent.onFragmentCreated(this);
		return rootView;
	}
}
