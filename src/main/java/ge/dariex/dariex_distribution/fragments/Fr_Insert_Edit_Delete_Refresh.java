/*
 * Shows four buttons and reports which one was pressed to the host activity as an int code: 1
 * insert, 2 edit, 3 delete, 4 refresh. The latest code is kept in r, written to the saved-state
 * bundle and read back in onCreate, so it survives recreation; 0 means nothing was pressed yet.
 * The layout is inflated in onCreateView, and the buttons are found and wired in
 * onActivityCreated, once the activity holds the views.
 */
package ge.dariex.dariex_distribution.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.communicators.Communicator_Int;

public class Fr_Insert_Edit_Delete_Refresh extends Fragment implements View.OnClickListener {

	private Button bInsert, bEdit, bDelete, bRefresh;

	/**
	 * Last code sent to the host: 0 before any press, otherwise 1 to 4 by button.
	 */
	private int r;

	/*communicator variable declaration*/
	Communicator_Int comm;
	/*end of communication variable declaration*/


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			r = 0;
		} else {
			// Falls back to 0 when the key is absent from the bundle.
			r = savedInstanceState.getInt("Insert_Edit_Delete_Refresh_Response", 0);
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_insert_edit_delete_refresh, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/*comm variable initialisation*/
		comm = (Communicator_Int) getActivity();

		// The host activity must implement Communicator_Int, or the cast above throws
		// ClassCastException; lookups go through the whole activity hierarchy, so these ids must
		// not repeat elsewhere in it.
		bInsert = (Button) getActivity().findViewById(R.id.bInsert_frInsertEditDeleteRefresh);
		bEdit = (Button) getActivity().findViewById(R.id.bEdit_frInsertEditDeleteRefresh);
		bDelete = (Button) getActivity().findViewById(R.id.bDelete_frInsertEditDeleteRefresh);
		bRefresh = (Button) getActivity().findViewById(R.id.bRefresh_frInsertEditDeleteRefresh);

		bInsert.setOnClickListener(this);
		bEdit.setOnClickListener(this);
		bDelete.setOnClickListener(this);
		bRefresh.setOnClickListener(this);

	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Insert_Edit_Delete_Refresh_Response", r);
	}


	@Override
	public void onClick(View v) {

		// A click from any other view leaves r unchanged, and the previous code is sent again.
		switch (v.getId()) {
			case R.id.bInsert_frInsertEditDeleteRefresh:
				r = 1;
				break;

			case R.id.bEdit_frInsertEditDeleteRefresh:
				r = 2;
				break;

			case R.id.bDelete_frInsertEditDeleteRefresh:
				r = 3;
				break;

			case R.id.bRefresh_frInsertEditDeleteRefresh:
				r = 4;
				break;


		}

		// Sent on every click, even when the code equals the last one.
		comm.commIntResponse(r);

	}
}
