package ge.dariex.dariex_distribution.rs_service;

import java.util.Date;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * The envelope of PMWWayBillsSoap's calls: dates are written through PMWMarshalDate, and get turns
 * a value of the answer into the class a call returns.
 */
public class PMWExtendedSoapSerializationEnvelope extends SoapSerializationEnvelope {

	public PMWExtendedSoapSerializationEnvelope(int version) {
		super(version);
		new PMWMarshalDate().register(this);
	}

	/**
	 * A SoapObject becomes a new destObj (a KvmSerializable) with its child values set by index;
	 * text becomes a String, Integer, Boolean or Date. null stays null, and any other value is
	 * returned as it is.
	 */
	public Object get(Object source, Class destObj) throws Exception {
		if (source == null) return null;
		if (KvmSerializable.class.isAssignableFrom(destObj) && source instanceof SoapObject) {
			SoapObject so = (SoapObject) source;
			KvmSerializable obj = (KvmSerializable) destObj.newInstance();
			for (int i = 0; i < so.getPropertyCount(); i++) obj.setProperty(i, so.getProperty(i));
			return obj;
		}
		String text = source.toString();
		if (destObj == String.class) return text;
		if (destObj == Integer.class) return Integer.valueOf(text.trim());
		if (destObj == Boolean.class) return Boolean.valueOf(text.trim());
		if (destObj == Date.class) return PMWHelper.ConvertFromWebService(text);
		return source;
	}
}
