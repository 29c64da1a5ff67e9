// A small stand-in for the ksoap2 library's SoapPrimitive, written for this project's callers: an answer element holding only text.
package org.ksoap2.serialization;

public class SoapPrimitive {
	/** a property value that leaves its element out of the request */
	public static final Object NullSkip = new Object();

	String namespace;
	String name;
	String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getName() { return name; }

	@Override
	public String toString() { return value; }
}
