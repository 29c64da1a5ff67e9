// A small stand-in for the ksoap2 library's SoapObject, written for this project's callers:
// a request (namespace, method name, properties) or an answer element with child elements. An empty element reads as "anyType{}".
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	String namespace;
	String name;
	List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo pi) {
		properties.add(pi);
		return this;
	}

	public String getName() { return name; }

	public boolean hasProperty(String name) {
		for (PropertyInfo pi : properties)
			if (name.equals(pi.name)) return true;
		return false;
	}

	public int getPropertyCount() { return properties.size(); }

	public Object getProperty(int index) { return properties.get(index).value; }

	/** the first property of that name; an unknown name throws */
	public Object getProperty(String name) {
		for (PropertyInfo pi : properties)
			if (name.equals(pi.name)) return pi.value;
		throw new RuntimeException("illegal property: " + name);
	}

	public String getPropertyAsString(String name) {
		Object v = getProperty(name);
		return v == null ? null : v.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo pi : properties) sb.append(pi.name).append('=').append(pi.value).append("; ");
		return sb.append('}').toString();
	}
}
