package ge.dariex.dariex_distribution.rs_service;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The answer of save_waybill: the element the service puts in save_waybillResult (RESULT, with
 * STATUS, ID, WAYBILL_NUMBER and GOODS_LIST), kept as read.
 */
public class PMWsave_waybillResponse_save_waybillResult implements KvmSerializable
{
    private Object result;

    public Object getProperty(int index)
    {
        return result;
    }

    public int getPropertyCount()
    {
        return 1;
    }

    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
    {
        info.name = "RESULT";
    }

    public void setProperty(int index, Object value)
    {
        result = value;
    }
}
