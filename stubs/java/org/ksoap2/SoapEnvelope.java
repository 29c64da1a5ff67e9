// A small stand-in for the ksoap2 library's SoapEnvelope, written for this project's callers:
// writes the Envelope/Body around bodyOut and reads an answer Envelope into bodyIn (a Fault becomes a SoapFault).
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final int VER12 = 120;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public Object bodyIn;
	public Object bodyOut;
	public int version;
	public String env;

	public SoapEnvelope(int version) {
		this.version = version;
		env = version == VER12 ? ENV2003 : ENV;
	}

	/** reads a whole answer; the parser must process namespaces */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, null, "Envelope");
		String ns = p.getNamespace();
		p.nextTag();
		if (p.getName().equals("Header")) {
			readText(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ns, "Body");
		bodyIn = null;
		if (p.nextTag() != XmlPullParser.START_TAG) return;
		if (p.getName().equals("Fault") && ns.equals(p.getNamespace())) {
			SoapFault fault = new SoapFault();
			fault.parse(p);
			bodyIn = fault;
		} else
			parseBody(p);
	}

	/** reads the first element of the Body, on which the parser stands */
	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		readText(p);
	}

	public void write(XmlSerializer x) throws IOException {
		x.startDocument("UTF-8", null);
		x.setPrefix("xsi", XSI);
		x.setPrefix("xsd", XSD);
		x.setPrefix("soap", env);
		x.startTag(env, "Envelope");
		x.startTag(env, "Body");
		writeBody(x);
		x.endTag(env, "Body");
		x.endTag(env, "Envelope");
		x.endDocument();
	}

	protected void writeBody(XmlSerializer x) throws IOException {
	}

	/** the text of the element the parser stands on and of all its descendants; leaves the parser on its end tag */
	static String readText(XmlPullParser p) throws IOException, XmlPullParserException {
		StringBuilder sb = new StringBuilder();
		for (int depth = 1; depth > 0;) {
			int t = p.next();
			if (t == XmlPullParser.TEXT) sb.append(p.getText());
			else if (t == XmlPullParser.START_TAG) depth++;
			else if (t == XmlPullParser.END_TAG) depth--;
			else if (t == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end of document");
		}
		return sb.toString().trim();
	}
}
