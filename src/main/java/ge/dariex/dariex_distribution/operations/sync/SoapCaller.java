/*
 * Runs one SOAP operation on its own thread through SoapMain and leaves the outcome in public
 * fields. Result holds the response or an error message, ResultObject holds the response object,
 * and isErrorRaised marks failure. Before start(), the caller sets context, SOAP_ADDRESS,
 * OPERATION_NAME and the parameters via sp(). A call counter in dx_current is saved on every run;
 * once it passes the threshold, a license check gates the call and resets the counter.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.ExceptionHandler;
import ge.dariex.dariex_distribution.messengers.dxException;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;

public class SoapCaller extends Thread {
	private SoapParameters _sp = new SoapParameters();

	private SoapMain sm;
	public String OPERATION_NAME;
	public String SOAP_ADDRESS;
	public int DEFAULT_TIMEOUT = 60000; // default 60 sec.
	public Context context;
	public boolean isErrorRaised;
	public String detailMessage;
	public Object ResultObject;
	/**
	 * Result contains the response or error string
	 */
	public String Result = "START";
	/**
	 * When true, errors update Result without showing a message or throwing.
	 */
	public boolean isErrorSilent = false;
	public long CONST_DARIEX_WEB_SERVICE_CALL_COUNTER_THRESHOLD = 30;

	public void run() {
		try {

			// initialize
			this.isErrorRaised = false;
			sm = new SoapMain();
			sm.context = this.context;
			sm.SOAP_ADDRESS = SOAP_ADDRESS;
			sm.DEFAULT_TIMEOUT = this.DEFAULT_TIMEOUT;

			// The counter is saved before the check, so the increment persists even if the call
			// later fails.
			dx_current.dariex_web_service_call_counter += 1;
			dx_current.dariex_web_service_call_counter_save(context);

			// With a threshold of 30, the run that raises the counter to 31 triggers the check;
			// CheckLicense calls are exempt.
			if (dx_current.dariex_web_service_call_counter > CONST_DARIEX_WEB_SERVICE_CALL_COUNTER_THRESHOLD
					&& !(OPERATION_NAME.equals("CheckLicense"))) {
				if (!dx_tools.IsLicenseValid(context)) {
					isErrorRaised = true;
					Result = context.getResources().getString(R.string.lisence_for_this_device_is_deactivated);
					ExceptionHandler.ShowError(context, Result, true);
					// On an invalid license the SOAP call is skipped entirely. This message is
					// shown even when isErrorSilent is true.
					return;
				} else {
					dx_current.dariex_web_service_call_counter = 0;
					dx_current.dariex_web_service_call_counter_save(context);
				}
			}

			final String resp = sm.Call(OPERATION_NAME, _sp);
			this.Result = resp;
			this.ResultObject = sm.responseObject;

		} catch (ConnectException ex) {
			isErrorRaised = true;
			this.Result = context.getResources().getString(R.string.error_connection_not_found);

			if (!this.isErrorSilent)
				ExceptionHandler.ShowError(context, this.Result, true);
		} catch (SocketException ex) {
			isErrorRaised = true;
			this.Result = context.getResources().getString(R.string.error_connection_not_found);

			if (!this.isErrorSilent)
				ExceptionHandler.ShowError(context, this.Result, true);
		} catch (SocketTimeoutException ex) {
			isErrorRaised = true;
			this.Result = context.getResources().getString(R.string.error_timeout_expired);

			if (!this.isErrorSilent)
				ExceptionHandler.ShowError(context, this.Result, true);
		} catch (MalformedURLException ex) {
			isErrorRaised = true;
			this.Result = context.getResources().getString(R.string.error_wrong_URL_path);

			if (!this.isErrorSilent)
				ExceptionHandler.ShowError(context, this.Result, true);
		} catch (UnknownHostException ex) {
			isErrorRaised = true;
			this.Result = context.getResources().getString(R.string.error_unknown_host);

			if (!this.isErrorSilent)
				ExceptionHandler.ShowError(context, this.Result, true);
		} catch (Exception ex) {

			// For a SoapFault, the first attribute of the fault detail's first child goes into
			// detailMessage. Any other exception type makes the cast fail, and that failure is
			// ignored.
			isErrorRaised = true;
			this.Result = ex.toString();
			try {
				SoapFault sf = ((SoapFault) ex);
				if (sf != null) {
					Element node = (Element) sf.detail.getChild(0);
					detailMessage = node.getAttributeValue(0);
				}
			} catch (Exception e) {
			}
			// When not silent, the wrapping dxException is caught at once and rethrown as a
			// RuntimeException, which escapes run and ends the thread.
			try {
				if (!this.isErrorSilent)
					throw new dxException(ex);
			} catch (Exception ex1) {
				if (!this.isErrorSilent)
					throw new RuntimeException(ex1);
			}
		}

	}

	/**
	 * Returns the one parameter set that run passes to the call, so parameters must be added
	 * before start().
	 */
	public SoapParameters sp() {
		return _sp;
	}
}
