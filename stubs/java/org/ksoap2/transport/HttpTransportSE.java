// A small stand-in for the ksoap2 library's HttpTransportSE, written for this project's callers:
// POSTs the envelope to the URL (SOAPAction header) with java.net.HttpURLConnection and parses the answer into it.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE extends Transport {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** a 200 answer, or a 500 one with an XML body (a soap:Fault), is parsed into envelope.bodyIn; any other status throws */
	public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
			throws HttpResponseException, IOException, XmlPullParserException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XmlSerializer x = new KXmlSerializer();
		x.setOutput(bos, "UTF-8");
		envelope.write(x);
		x.flush();
		byte[] request = bos.toByteArray();
		if (debug) requestDump = new String(request, "UTF-8");

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setUseCaches(false);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			if (envelope.version == SoapEnvelope.VER12)
				c.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
			else {
				c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
				c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			}
			if (headers != null)
				for (HeaderProperty h : headers) c.addRequestProperty(h.getKey(), h.getValue());
			c.setFixedLengthStreamingMode(request.length);
			OutputStream os = c.getOutputStream();
			os.write(request);
			os.close();

			int code = c.getResponseCode();
			String type = c.getContentType();
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			// This stub reads the answer as it arrives; ksoap2's transport asks for gzip and
			// unzips a gzip answer before parsing.
			byte[] answer = readAll(in);
			if (debug) responseDump = new String(answer, "UTF-8");
			if (code != 200 && !(code == 500 && type != null && type.contains("xml")))
				throw new HttpResponseException("HTTP request failed, HTTP status: " + code + " " + c.getResponseMessage(), code);

			XmlPullParser p = new KXmlParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			p.setInput(new ByteArrayInputStream(answer), null);
			envelope.parse(p);
			List<HeaderProperty> answerHeaders = new ArrayList<HeaderProperty>();
			for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
				if (h.getKey() != null)
					for (String v : h.getValue()) answerHeaders.add(new HeaderProperty(h.getKey(), v));
			return answerHeaders;
		} finally {
			c.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (in == null) return bos.toByteArray();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}
}
