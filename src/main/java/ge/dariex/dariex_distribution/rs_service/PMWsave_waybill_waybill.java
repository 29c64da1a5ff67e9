/*
 * Wraps one string as a ksoap2 serializable with a single string property named "waybill".
 */
package ge.dariex.dariex_distribution.rs_service;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class PMWsave_waybill_waybill implements KvmSerializable
{
    private String innerXml;
    
    /**
     * The index is ignored: every index reads or writes the same string.
     */
    public Object getProperty(int index)
    {
        return innerXml;
    }
    
    public int getPropertyCount()
    {
        return 1;
    }
    
    public void getPropertyInfo(int index,Hashtable properties, PropertyInfo info)
    {
        info.name = "waybill";
        info.type = PropertyInfo.STRING_CLASS;
    }

    public void setProperty(int index, Object value)
    {
    	// A null value throws NullPointerException through toString.
    	innerXml = value.toString();
    }

    public String getInnerText()
    {
        return innerXml;
    }

    public void setInnerText(String text)
    {
    	innerXml = text;
    }
}
