// A small stand-in for the ksoap2 library's PropertyInfo, written for this project's callers: one named property of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
	public Object value;
	public Object type;

	public void setName(String name) { this.name = name; }

	public void setValue(Object value) { this.value = value; }

	public void setType(Object type) { this.type = type; }
}
