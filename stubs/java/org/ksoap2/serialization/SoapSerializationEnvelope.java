// A small stand-in for the ksoap2 library's SoapSerializationEnvelope, written for this project's callers:
// writes the request SoapObject (dotNet: children in the method's namespace, no xsi:type) and reads the answer
// into SoapObject (element with child elements), SoapPrimitive (text) or null (xsi:nil).
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** the answer's result: its only property, a Vector when there are several (out parameters), null when none */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
		if (!(bodyIn instanceof SoapObject)) return bodyIn;
		SoapObject so = (SoapObject) bodyIn;
		if (so.getPropertyCount() == 0) return null;
		if (so.getPropertyCount() == 1) return so.getProperty(0);
		Vector<Object> v = new Vector<Object>();
		for (int i = 0; i < so.getPropertyCount(); i++) v.add(so.getProperty(i));
		return v;
	}

	@Override
	protected void writeBody(XmlSerializer x) throws IOException {
		SoapObject so = (SoapObject) bodyOut;
		x.setPrefix(dotNet ? "" : "n0", so.namespace);
		x.startTag(so.namespace, so.name);
		writeProperties(x, so);
		x.endTag(so.namespace, so.name);
	}

	private void writeProperties(XmlSerializer x, SoapObject so) throws IOException {
		String ns = dotNet ? so.namespace : "";
		for (PropertyInfo pi : so.properties) {
			x.startTag(ns, pi.name);
			if (pi.value == null)
				x.attribute(XSI, "nil", "true");
			else if (pi.value instanceof SoapObject)
				writeProperties(x, (SoapObject) pi.value);
			else {
				if (!dotNet) x.attribute(XSI, "type", "xsd:" + xsdType(pi.value));
				x.text(pi.value.toString());
			}
			x.endTag(ns, pi.name);
		}
	}

	private static String xsdType(Object v) {
		if (v instanceof Integer) return "int";
		if (v instanceof Long) return "long";
		if (v instanceof Boolean) return "boolean";
		if (v instanceof Double) return "double";
		if (v instanceof Float) return "float";
		return "string";
	}

	@Override
	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		bodyIn = read(p);
	}

	/** reads the element the parser stands on, up to its end tag */
	private Object read(XmlPullParser p) throws IOException, XmlPullParserException {
		String ns = p.getNamespace(), name = p.getName();
		boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
		SoapObject so = null;
		StringBuilder text = new StringBuilder();
		for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
			if (t == XmlPullParser.TEXT) text.append(p.getText());
			else if (t == XmlPullParser.START_TAG) {
				if (so == null) so = new SoapObject(ns, name);
				PropertyInfo pi = new PropertyInfo();
				pi.name = p.getName();
				pi.value = read(p);
				so.addProperty(pi);
			} else if (t == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end of document");
		}
		if (so != null) return so;
		if (nil) return null;
		if (text.length() == 0) return new SoapObject(ns, "anyType");
		return new SoapPrimitive(ns, name, text.toString());
	}
}
