// A small stand-in for the ksoap2 library's KvmSerializable, written for this project's callers:
// a complex value written and read as its numbered, named properties.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void setProperty(int index, Object value);

	/** fills info's name and type for the property at index */
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
