/*
 * Shows OK and Cancel buttons and passes the choice to the host activity as a boolean: true for
 * OK, false for Cancel. The latest choice is kept in r, starts false, and is carried across
 * recreation through the saved-state bundle.
 */
package ge.dariex.dariex_distribution.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.communicators.Communicator_Boolean;

public class Fr_OK_Cancel extends Fragment implements View.OnClickListener {

	private Button bOK, bCancel;

	private boolean r;

	/*communicator variable declaration*/
	Communicator_Boolean comm;
	/*end of communication variable declaration*/


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			r = false;
		} else {
			r = savedInstanceState.getBoolean("OK_Cancel_Response", false);
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_ok_cancel, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/*comm variable initialisation*/
		comm = (Communicator_Boolean) getActivity();

		// The host activity must implement Communicator_Boolean, or the cast above throws
		// ClassCastException; the ids are searched in the whole activity hierarchy.
		bOK = (Button) getActivity().findViewById(R.id.bOK_frOKCcancel);
		bCancel = (Button) getActivity().findViewById(R.id.bCancel_frOKCcancel);
		bOK.setOnClickListener(this);
		bCancel.setOnClickListener(this);

	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("OK_Cancel_Response", r);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.bOK_frOKCcancel:
				r = true;
				break;

			case R.id.bCancel_frOKCcancel:
				r = false;
				break;


		}

		// Reported on every click, so pressing Cancel twice sends false twice.
		comm.commBooleanResponse(r);

	}
}
