package ge.dariex.dariex_distribution.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ge.dariex.dariex_distribution.R;

/**
 * Asks "Do you want to save changes?". Yes and No go to the host activity, which implements
 * _Listener; Cancel closes the question and leaves the record open.
 */
public class AlertDialog_SaveChanges extends DialogFragment {

	public interface _Listener {
		public void onYesClick(DialogFragment dialog);
		public void onNoClick(DialogFragment dialog);
	}

	_Listener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (_Listener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.attention_EE)
				.setMessage(R.string.do_you_want_to_save_changes_QQ)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mListener.onYesClick(AlertDialog_SaveChanges.this);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mListener.onNoClick(AlertDialog_SaveChanges.this);
					}
				})
				.setNeutralButton(R.string.cancel, null)
				.create();
	}
}
