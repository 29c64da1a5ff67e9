// A small stand-in for the ksoap2 library's SoapSerializationEnvelope, written for this project's callers:
// writes the request SoapObject (dotNet: children in the method's namespace, no xsi:type) and reads the answer
// into SoapObject (element with child elements), SoapPrimitive (text) or null (xsi:nil).
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	/** the XML Schema namespace, for mappings of its types */
	public String xsd = XSD;
	/** the marshal that writes each mapped class; a KvmSerializable is mapped without one */
	private final Map<Class, Marshal> marshals = new HashMap<Class, Marshal>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void addMapping(String namespace, String name, Class clazz) {
		addMapping(namespace, name, clazz, null);
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		marshals.put(clazz, marshal);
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
		for (PropertyInfo pi : so.properties)
			writeProperty(x, pi.namespace != null ? pi.namespace : dotNet ? so.namespace : "", pi.name, pi.value);
	}

	private void writeProperty(XmlSerializer x, String ns, String name, Object value) throws IOException {
		if (value == SoapPrimitive.NullSkip) return;
		x.startTag(ns, name);
		if (value == null)
			x.attribute(XSI, "nil", "true");
		else if (value instanceof SoapObject)
			writeProperties(x, (SoapObject) value);
		else if (value instanceof KvmSerializable) {
			KvmSerializable kvm = (KvmSerializable) value;
			for (int i = 0; i < kvm.getPropertyCount(); i++) {
				PropertyInfo pi = new PropertyInfo();
				kvm.getPropertyInfo(i, new Hashtable(), pi);
				writeProperty(x, pi.namespace != null ? pi.namespace : ns, pi.name, kvm.getProperty(i));
			}
		} else if (marshals.get(value.getClass()) != null)
			marshals.get(value.getClass()).writeInstance(x, value);
		else {
			if (!dotNet) x.attribute(XSI, "type", "xsd:" + xsdType(value));
			x.text(value.toString());
		}
		x.endTag(ns, name);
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
