// A small stand-in for the ksoap2 library's SoapPrimitive, written for this project's callers: an answer element holding only text.
package org.ksoap2.serialization;

public class SoapPrimitive {
	String namespace;
	String name;
	String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() { return value; }
}
