// A small stand-in for the ksoap2 library's Transport, written for this project's callers: what every transport has
// (the debug dumps and one call), whatever the scheme.
package org.ksoap2.transport;

import java.io.IOException;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Transport {
	/** when set, the last request and answer are kept in requestDump and responseDump */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	/** sends the envelope's request, parses the answer into it, and returns the answer's headers */
	public abstract List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
			throws IOException, XmlPullParserException;
}
