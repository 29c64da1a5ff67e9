/*
 * Runs one SOAP call on its own thread and records the outcome in public fields. Callers set c and
 * xmlData before starting it, then read Result and ResultObject once it ends. run loads a text
 * template from a raw resource and fills in the credentials from s_connection and the payload.
 * sendRequest posts it over HTTP and buffers the reply in memory, and parseResponse reads that
 * reply into a SOAP 1.2 envelope. On success Result holds the response's first property. On a
 * caught failure it holds the exception text, which is also shown through ExceptionHandler.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.ExceptionHandler;
import ge.dariex.dariex_distribution.settings.s_connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class dx_web_service_caller extends Thread {

	/**
	 * Starts as "START"; run later replaces it with either the first response property or an
	 * exception's text.
	 */
	public String Result = "START";
	public String URL;
	public SoapObject ResultObject;
	public String xmlData;
	public Context c;

	@Override
	public void run() {
		URL = s_connection.rs_ge_URL();
		String FinalString = null;
		try {
			FinalString = getStringFromRaw(c);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The template takes three format arguments in order: username, password, then the
		// payload, e.g. xmlData "<A/>" is inserted as "<Root><A/></Root>".
		FinalString = String.format(FinalString,s_connection.rs_ge_username,  s_connection.rs_ge_password, "<Root>" + xmlData + "</Root>");
		InputStream responseIs = null;
		try {
			// The returned stream is already fully in memory, so the HTTP connection is closed
			// before parsing begins.
			responseIs = sendRequest(FinalString);
		} catch (Exception e) {
			ExceptionHandler.ShowError(c, e.getMessage(), true);
			e.printStackTrace();
			Result = e.toString();
			return;
		}
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        try {
			parseResponse(responseIs, envelope);
		} catch (Exception e) {
			ExceptionHandler.ShowError(c, e.getMessage(), true);
			e.printStackTrace();
			Result = e.toString();
			return;
		}
        // bodyIn is checked for a SoapFault after getResponse, giving a second path that reports a
        // fault through the same handler and stops before Result is set.
        Object bodyIn = envelope.bodyIn;
        try {
			ResultObject = (SoapObject) envelope.getResponse();
		} catch (SoapFault e) {
			ExceptionHandler.ShowError(c, e.getMessage(), true);
			e.printStackTrace();
			Result = e.toString();
			return;
		}
        if (bodyIn instanceof SoapFault) {
            try {
				throw (SoapFault) bodyIn;
			} catch (SoapFault e) {
				ExceptionHandler.ShowError(c, e.getMessage(), true);
				e.printStackTrace();
				Result = e.toString();
				return;
			}
          }
        // Result becomes the string form of the response object's first child.
        Result = ResultObject.getProperty(0).toString();
	}

    private String getStringFromRaw(Context c) throws IOException {
        InputStream is = c.getResources().openRawResource(R.raw.soap_template_save_waybill);
        String statesText = convertStreamToString(is);
        is.close();
        return statesText;
    }

	/**
	 * Copies one byte at a time; toString then decodes the bytes with the platform default
	 * charset.
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = is.read();
		while (i != -1) {
			baos.write(i);
			i = is.read();
		}
		return baos.toString();
	}

    /**
     * Send the request to server
     * @param request the SOAP request body
     * @return the response stream
     * @throws Exception
     */
    private InputStream sendRequest(String request) throws Exception {
        // Create post method
        HttpPost httppost = null;
        try {
            httppost = new HttpPost(URL);
            // Asking for gzip or deflate is matched below, where the body is decompressed
            // according to the response's Content-Encoding.
            httppost.addHeader("Accept-Encoding","gzip,deflate");
            httppost.addHeader("Content-Type","text/xml;charset=UTF-8");
        } catch (Throwable e) {
        }
        try {
            HttpEntity entity = new StringEntity(request, HTTP.UTF_8);
            httppost.setEntity(entity);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            throw e;
        }

        // Execute the request
        HttpResponse response=null;
        HttpClient httpclient=new DefaultHttpClient();
        try {
            // If execution fails, the connection manager is shut down here, because the finally
            // block further down is never reached on this path.
            response = httpclient.execute(httppost);
        } catch (Throwable e) {
            httpclient.getConnectionManager().shutdown();
            throw new Exception(e.getMessage(), e);
        }

        // Check response code and read the body
        InputStream in=null;
        try {
            int httpCode = response.getStatusLine().getStatusCode();
            // Status 500 is let through because SOAP servers report faults with it, so the fault
            // body still reaches the envelope parser.
            if (httpCode != HttpStatus.SC_OK
                    && httpCode != HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                String message = "Got SOAP response code " +
                        httpCode + " " +
                        response.getStatusLine().getReasonPhrase();
                throw new IOException(message);
            }

            HttpEntity entity = response.getEntity();
            in = entity.getContent();
            Header encoding = entity.getContentEncoding();
            // The header value is trimmed and compared without case; a missing or other encoding
            // leaves the stream as is.
            if (encoding != null && encoding.getValue().trim().equalsIgnoreCase("gzip")) {
                in = new GZIPInputStream(in);
            } else if (encoding != null && encoding.getValue().trim().equalsIgnoreCase("deflate")) {
                in = new InflaterInputStream(in);
            }
            // The body is copied in 4096-byte chunks into a byte array, so the returned stream
            // still works after the finally block shuts the client down.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }
            in.close();
            in = new ByteArrayInputStream(baos.toByteArray());
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return in;
    }

    /**
     * Parse the response stream
     * @param in
     * @param result
     * @throws Exception
     */
    private void parseResponse(InputStream in, SoapEnvelope result) throws Exception {
        try {
            XmlPullParser xp = new KXmlParser();
            // Namespace processing lets the envelope match SOAP elements by namespace rather than
            // by prefix.
            xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            xp.setInput(in, "UTF-8");
            result.parse(xp);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new Exception(e.getMessage(), e);
        }
    }
}
