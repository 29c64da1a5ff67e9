// A small stand-in for the ksoap2 library's PropertyInfo, written for this project's callers: one named property of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {
	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;

	/** the element's namespace; null writes it in the envelope's own way */
	public String namespace;
	public String name;
	public Object value;
	public Object type;

	public void setName(String name) { this.name = name; }

	public void setValue(Object value) { this.value = value; }

	public void setType(Object type) { this.type = type; }
}
