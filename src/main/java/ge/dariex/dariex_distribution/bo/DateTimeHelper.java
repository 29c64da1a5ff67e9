/*
 * Fetches the current date and time from a SOAP service on a background thread and stores it in
 * Date, reformatted from the yyyy-MM-dd'T'HH:mm:ss pattern. Callers set the listeners, and
 * optionally rs_ge_datetime_mode, before executing the task. The flag chooses between the default
 * service's GetDate operation and the dx_rs_services address with get_server_time. Both listeners
 * are invoked from doInBackground, so they run on the worker thread, not the UI thread.
 */
package ge.dariex.dariex_distribution.bo;

import android.content.Context;
import android.os.AsyncTask;

import ge.dariex.dariex_distribution.operations.sync.SoapCaller;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;
import ge.dariex.dariex_distribution.settings.s_connection;
import ge.dariex.dariex_distribution.tools.dx_rs_services;
import ge.dariex.dariex_distribution.tools.dx_tools;

public class DateTimeHelper extends AsyncTask<Void, Void, Void> {
	Context _context;

	public String Date;

	// CompletedEventListener
	public SynchronizationHelper.OnCompletedEventListener ClickedListener;

	public void setCompletedEventListener(SynchronizationHelper.OnCompletedEventListener eventListener) {
		ClickedListener = eventListener;
	}

	// FailedEventListener
	public SynchronizationHelper.OnFailedEventListener FailedListener;

	public void setFailedEventListener(SynchronizationHelper.OnFailedEventListener eventListener) {
		FailedListener = eventListener;
	}

	/**
	 * When true, the call goes to the dx_rs_services endpoint instead of the default SoapCaller
	 * address.
	 */
	public boolean rs_ge_datetime_mode = false;

	public DateTimeHelper(Context context) {
		_context = context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {

			SoapCaller sc = new SoapCaller();
			sc.context = _context;
			// With silent errors, failure is read from isErrorRaised below and answered by calling
			// the failed listener.
			sc.isErrorSilent = true;

			if (!rs_ge_datetime_mode) {

				sc.OPERATION_NAME = "GetDate";
				sc.join();
				sc.start();

				// This thread polls every 10 ms until the SoapCaller replaces its START marker
				// with a result or null.
				while (sc.Result == "START")
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}

				// Exactly one listener fires: completed after Date is set, or failed on a raised
				// error or a null result. A listener that is null is skipped.
				if (!sc.isErrorRaised) {

					if (sc.Result != null) {

						Date = dx_tools.getConvertedDateFormat(sc.Result,
								"yyyy-MM-dd'T'HH:mm:ss", "").toString();

						if (ClickedListener != null)
							ClickedListener.onEvent();

					} else
						if (FailedListener != null)
							FailedListener.onEvent();

				} else
					if (FailedListener != null)
						FailedListener.onEvent();

			} else {

				dx_rs_services dx_rs_services = new dx_rs_services();
				sc.SOAP_ADDRESS = dx_rs_services.SOAP_ADDRESS;
				sc.OPERATION_NAME = "get_server_time";
				s_connection.Get();

				sc.join();
				sc.start();

				while (sc.Result == "START")
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}

				if (!sc.isErrorRaised) {

					if (sc.Result != null) {

						Date = dx_tools.getConvertedDateFormat(sc.Result,
								"yyyy-MM-dd'T'HH:mm:ss", "").toString();

						if (ClickedListener != null)
							ClickedListener.onEvent();

					} else

						if (FailedListener != null)
							FailedListener.onEvent();

				} else {

					if (FailedListener != null)
						FailedListener.onEvent();

				}

			}

		} catch (InterruptedException e) {
			// An interrupt while joining the SoapCaller goes to the default uncaught exception
			// handler, and no listener is called.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
					Thread.currentThread(), e);
		}

		return null;
	}

}
