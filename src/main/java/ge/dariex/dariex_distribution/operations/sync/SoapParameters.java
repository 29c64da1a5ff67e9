/*
 * An ordered list of ksoap2 PropertyInfo request parameters that allows duplicates; Call adds them
 * to the request in insertion order.
 */
package ge.dariex.dariex_distribution.operations.sync;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class SoapParameters extends AbstractCollection<PropertyInfo> {

	List<PropertyInfo> list = new ArrayList<PropertyInfo>();

	@Override
	public boolean add(PropertyInfo object) {
		list.add(object);
		return true;
	}

	public void addEx(String _Name, Object _Value, Object _Type) {
		PropertyInfo pi = new PropertyInfo();
		pi.setName(_Name);
		pi.setValue(_Value);
		pi.setType(_Type);
		list.add(pi);
	}

	/**
	 * The type is taken from the value's runtime class, so a null value throws
	 * NullPointerException; the three-argument form takes the type explicitly.
	 */
	public void addEx(String _Name, Object _Value) {
		PropertyInfo pi = new PropertyInfo();
		pi.setName(_Name);
		pi.setValue(_Value);
		pi.setType(_Value.getClass());
		list.add(pi);
	}

	@Override
	public Iterator<PropertyInfo> iterator() {
		return list.iterator();
	}

	@Override
	public int size() {
		return list.size();
	}

}
