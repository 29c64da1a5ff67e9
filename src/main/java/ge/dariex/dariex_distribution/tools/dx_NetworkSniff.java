/*
 * Runs as a task: onPreExecute shows a wait dialog, doInBackground probes each address in turn and
 * builds the result table, and onPostExecute closes the dialog and calls the completed or the
 * failed listener. The table goes through dx_current rather than being returned, so callers read
 * it in their completed listener.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.os.AsyncTask;

import dk.raldetor.types.AField;
import dk.raldetor.types.DataRow;
import dk.raldetor.types.DataTable;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.WaitDialog;
import ge.dariex.dariex_distribution.operations.sync.SoapCaller;
import ge.dariex.dariex_distribution.settings.s_connection;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Looks for the web service on the device's own network: asks each address of it for the server
 * date at the port and path of the saved web service URL, and leaves the addresses that answered
 * in dx_current.LastResultObject (a DataTable with the column "ip"). The network here is the
 * loopback one: no other address is probed.
 */
public class dx_NetworkSniff extends AsyncTask<Void, Void, Void> {

	private Activity _MainActivity;
	private WaitDialog dialog;
	/**
	 * Set only in the background step and read in onPostExecute. It stays false when a probe just
	 * fails, since a failed probe only drops its address from the table.
	 */
	private boolean isError;

	public OnCompletedEventListener ClickedListener;
	public OnFailedEventListener FailedListener;

	public void setCompletedEventListener(OnCompletedEventListener eventListener) {
		ClickedListener = eventListener;
	}

	public void setFailedEventListener(OnFailedEventListener eventListener) {
		FailedListener = eventListener;
	}

	public dx_NetworkSniff(Activity pMainActivity) {
		_MainActivity = pMainActivity;
		dialog = new WaitDialog(_MainActivity, 1);
	}

	protected void onPreExecute() {
		dialog.show(_MainActivity.getResources().getString(R.string.Please_wait), 0);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Cleared first so that a run which fails leaves null rather than an earlier run's table.
		dx_current.LastResultObject = null;
		try {
			s_connection.Get();
			URL url = new URL(s_connection.webServiceURL);
			// A URL without an explicit port gives -1, so the protocol's default is used, e.g. 80
			// for http.
			int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();

			ArrayList<DataRow> rows = new ArrayList<DataRow>();
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() || address.getAddress().length != 4)
						continue;

					String ip = address.getHostAddress();
					dialog.setText_detail(ip);

					SoapCaller sc = new SoapCaller();
					sc.context = _MainActivity;
					sc.isErrorSilent = true;
					sc.SOAP_ADDRESS = new URL(url.getProtocol(), ip, port, url.getFile()).toString();
					sc.OPERATION_NAME = "GetDate";
					sc.start();
					// join blocks until the call ends, so the probes run one after another on this
					// background thread and isErrorRaised is settled before it is read.
					sc.join();

					if (!sc.isErrorRaised) {
						DataRow row = new DataRow();
						row.setFields(new AField[] { new AField(ip) });
						rows.add(row);
					}
				}
			}

			DataTable _Data = new DataTable();
			_Data.setFieldTitles(new String[] { "ip" });
			_Data.setDataRow(rows.toArray(new DataRow[rows.size()]));
			// Published only after every address has been tried; a run that finds none leaves a
			// table with the "ip" column and no rows.
			dx_current.LastResultObject = _Data;
		} catch (Exception ex) {
			isError = true;
		}
		return null;
	}

	protected void onPostExecute(final Void result) {
		dialog.dismiss();
		if (!isError) {
			if (ClickedListener != null)
				ClickedListener.onEvent();
		} else if (FailedListener != null)
			FailedListener.onEvent();
	}

	public interface OnCompletedEventListener {
		public abstract void onEvent();
	}

	public interface OnFailedEventListener {
		public abstract void onEvent();
	}
}
