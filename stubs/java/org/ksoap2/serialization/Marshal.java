// A small stand-in for the ksoap2 library's Marshal, written for this project's callers:
// writes (and reads) the values of one Java class that an envelope maps to an XML type.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {
	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException;

	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	/** adds this marshal's mapping to the envelope */
	void register(SoapSerializationEnvelope envelope);
}
