/*
 * Sends one SOAP 1.1 request per Call through ksoap2 and returns the response as text. Call picks
 * the endpoint from the connection settings on first use and keeps it in SOAP_ADDRESS. It builds
 * the request from a SoapParameters collection, resets the process-wide HTTPS defaults, posts with
 * no-cache headers, and throws when the server returns a SOAP fault. The raw response object stays
 * in responseObject, so a caller that needs more than the string reads it right after Call
 * returns.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import ge.dariex.dariex_distribution.settings.s_connection;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapMain {

	public static int DEFAULT_TIMEOUT = 60000 ; // 1 minute

	/**
	 * Captured when the class loads, before enableSSLCertificateChecking installs its wrapper, so
	 * the wrapper delegates to the verifier the platform had at start.
	 */
	private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	private String SOAP_ACTION;

	public String SOAP_ADDRESS;

	public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";

	public Context context;

	public Object responseObject;

	/**
	 * Method to call SoapService methods
	 * 
	 * @param OPERATION_NAME
	 *            it's a Webservice Operation
	 * @param soapParameters
	 *            Input parameters
	 * @return Operation output
	 */

	public String Call(String OPERATION_NAME, SoapParameters soapParameters)
			throws HttpResponseException, IOException, XmlPullParserException {
		// The address is resolved once per instance, so later changes to the connection settings
		// are not seen by this object unless SOAP_ADDRESS is set back to null.
		if (SOAP_ADDRESS == null) {
			s_connection.Get();
			if (!s_connection.LAN_Mode)
				SOAP_ADDRESS = s_connection.webServiceURL;
			else
				SOAP_ADDRESS = s_connection.webServiceURL_LAN;
		}
		// The action is the namespace with the operation name appended, matching the namespace
		// given to the request object below.
		SOAP_ACTION = WSDL_TARGET_NAMESPACE + OPERATION_NAME;
		// Create object for SOAP Request object
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
				OPERATION_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Add Input Parameters to SOAP Request object
		for (PropertyInfo PI : soapParameters) {
			request.addProperty(PI);
		}
		// Puts ksoap2 in its .NET compatibility mode for serializing the request.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		try {
			// Runs on every call and changes the defaults for all HttpsURLConnection use in the
			// process; an exception is only printed, and the request still goes ahead.
			enableSSLCertificateChecking();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<HeaderProperty> httpheaders = new ArrayList<HeaderProperty>();
		httpheaders.add(new HeaderProperty("Cache-Control", "no-cache"));
		httpheaders.add(new HeaderProperty("Cache-Control", "no-store"));

		HttpTransportSE httpsTransportSE = new HttpTransportSE(
				SOAP_ADDRESS, DEFAULT_TIMEOUT);
		httpsTransportSE.debug = true;

		httpsTransportSE.call(SOAP_ACTION, envelope, httpheaders);

		// SoapFault is an IOException subclass, so callers receive a server fault through the
		// declared IOException.
		if (envelope.bodyIn instanceof SoapFault) {
			throw (SoapFault) envelope.bodyIn;
		}
		Object res = envelope.getResponse();
		responseObject = res;
		// A null response becomes an empty string rather than null.
		return res == null ? "" : res.toString();
	}

	/**
	 * Applies the platform's default certificate and host name checks for all HTTPS connections.
	 */

	private static void enableSSLCertificateChecking() {
		try {
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
				}
			});
			// Install the platform's default trust managers
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

}
