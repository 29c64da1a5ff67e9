// A small stand-in for the ksoap2 library's SoapFault, written for this project's callers:
// a soap:Fault of the answer (SOAP 1.1 faultcode/faultstring/faultactor/detail, or the SOAP 1.2 Code/Reason/Role/Detail).
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;
	public String faultactor;
	/** the detail element; whitespace between its children is dropped, so getChild(0) is its first element */
	public Element detail;

	/** reads the Fault element the parser stands on, up to its end tag */
	void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		int t = p.nextTag();
		while (t == XmlPullParser.START_TAG) {
			String name = p.getName();
			if (name.equals("detail") || name.equals("Detail")) {
				detail = new Element();
				detail.setNamespace(p.getNamespace());
				detail.setName(name);
				detail.parse(p);
				for (int i = detail.getChildCount() - 1; i >= 0; i--)
					if (detail.isText(i) && detail.getText(i).trim().length() == 0) detail.removeChild(i);
				t = p.getEventType();
				if (t != XmlPullParser.START_TAG && t != XmlPullParser.END_TAG) t = p.nextTag();
				continue;
			}
			String text = SoapEnvelope.readText(p);
			if (name.equals("faultcode") || name.equals("Code")) faultcode = text;
			else if (name.equals("faultstring") || name.equals("Reason")) faultstring = text;
			else if (name.equals("faultactor") || name.equals("Role")) faultactor = text;
			t = p.nextTag();
		}
	}

	@Override
	public String getMessage() { return faultstring; }

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' faultactor: '" + faultactor + "' detail: " + detail;
	}
}
