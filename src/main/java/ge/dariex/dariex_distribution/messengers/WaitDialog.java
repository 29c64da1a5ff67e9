/*
 * Wraps a ProgressDialog in a custom layout with a main message, a detail message and a percent
 * label. The constructor only configures the dialog. show() sets the layout and looks up every
 * view, so it must run before any setter. The style given at construction decides whether the
 * spinner or the horizontal bar takes progress. Text and progress updates are posted through
 * runOnUiThread, so the context must be an Activity and the setters can be called from worker
 * threads.
 */
package ge.dariex.dariex_distribution.messengers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;

/**
 * Keeps no reference to any toast, so a shown toast cannot be cancelled from here.
 */
public class WaitDialog {

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private TextView mdTextView;
    private TextView pTextView, lblPercentSign;
	private int mProgressStyle;
	/**
	 * Set only when show() gets a non-zero max; used as the divisor for the percent label.
	 */
	private int _maxValue;
	
	public WaitDialog(Context context, int style) {
		mContext = context;
		mProgressStyle = style;
		
		// The second argument is passed as a theme resource ID to the ProgressDialog constructor.
		mProgressDialog = new ProgressDialog(mContext,2);
		
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setIndeterminate(true);
 
	}

	public void show(String message, int maxValue) {
		
		mProgressDialog.show();
		// The custom content is set after show(), and every findViewById here depends on it.
		mProgressDialog.setContentView(R.layout.wait_dialog);
		mTextView = (TextView) mProgressDialog.findViewById(R.id.wp_message);
		mdTextView = (TextView) mProgressDialog.findViewById(R.id.wp_message_detail);
	    pTextView = (TextView) mProgressDialog.findViewById(R.id.percent_value);
	    lblPercentSign= (TextView) mProgressDialog.findViewById(R.id.PercentSign);
	
		// STYLE_SPINNER hides the horizontal bar and drives the spinner; STYLE_HORIZONTAL drives
		// the bar; any other style leaves mProgressBar unset.
		switch (mProgressStyle) {
		case ProgressDialog.STYLE_SPINNER:
			((ProgressBar) mProgressDialog.findViewById(R.id.wp_progressBar)).setVisibility(View.GONE);
			mProgressBar = (ProgressBar) mProgressDialog.findViewById(R.id.wp_progressSpinner);
			break;
		case ProgressDialog.STYLE_HORIZONTAL:
			mProgressBar = (ProgressBar) mProgressDialog.findViewById(R.id.wp_progressBar);
			break;
		}

		if (message != null)
			setText(message);

		// A max of 0 leaves both the bar max and _maxValue untouched; for example, dxMailer passes
		// 0.
		if (maxValue != 0){
			_maxValue = maxValue;
			setMax(maxValue);
		}

		// With a max of 0 or 1 a percentage carries no information, so the number and its sign are
		// hidden.
		if(maxValue==0 || maxValue ==1){
			pTextView.setVisibility(View.INVISIBLE);
			lblPercentSign.setVisibility(View.INVISIBLE);
		}
	}

	public void setMax(int value) {
		// Always sets the horizontal bar's max, whichever style is active.
		ProgressBar currentProgress = (ProgressBar) mProgressDialog.findViewById(R.id.wp_progressBar);
		currentProgress.setMax(value);
	}

	public void setHeight(int value) {
		RelativeLayout currentLayout = (RelativeLayout) mProgressDialog.findViewById(R.id.wp_relativeLayout);
		currentLayout.getLayoutParams().height = value;
	}
	
	public void setText(String message) {
		// The Runnable carries the message to the UI thread; the cast throws ClassCastException if
		// mContext is not an Activity.
		class OneShotTask implements Runnable {
			String _message;

			OneShotTask(String s) {
				_message = s;
			}

			public void run() {
				mTextView.setText(_message);
			}
		}
		
		((Activity) mContext).runOnUiThread(new OneShotTask(message));
	}
	
	public void setText_detail(String message) {
		class OneShotTask implements Runnable {
			String _message;

			OneShotTask(String s) {
				_message = s;
			}

			public void run() {
				mdTextView.setText(_message);
			}
		}
		
		((Activity) mContext).runOnUiThread(new OneShotTask(message));
	}	

	public void setProgress(int progressValue) {
		class OneShotTask implements Runnable {
			int _progressValue;
			OneShotTask(int s) {
				_progressValue = s;
			}
			@Override
			public void run() {
				mProgressBar.setProgress(_progressValue);
				// Integer division, which needs a non-zero _maxValue from show(). For example,
				// progress 37 of max 200 gives 3700 / 200 = 18.
				int percent_value = (_progressValue * 100) / _maxValue;
			    pTextView.setText(String.valueOf(percent_value));
			}
		}
		((Activity) mContext).runOnUiThread(new OneShotTask(progressValue));
	}
	

	public void dismiss() {
		mProgressDialog.dismiss();
	}

	public boolean isShowing() {
		return mProgressDialog.isShowing();
	}
}
