/*
 * Lets a ksoap2 envelope read and write xsd:dateTime values as java.util.Date. register must be
 * called on the envelope for the mapping to apply. Reading converts the element's text with
 * PMWHelper.ConvertFromWebService, and writing formats the date with PMWHelper.getDateFormat().
 */
package ge.dariex.dariex_distribution.rs_service;

import java.io.IOException;
import java.util.Date;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class PMWMarshalDate implements Marshal 
{
    public Object readInstance(XmlPullParser parser, String namespace, String name,
                               PropertyInfo expected) throws IOException, XmlPullParserException
    {
    	return PMWHelper.ConvertFromWebService(parser.nextText());
    }
 
    public void register(SoapSerializationEnvelope cm) 
    {
        cm.addMapping(cm.xsd, "dateTime", Date.class, this);  
    }
	@Override
	public void writeInstance(XmlSerializer writer, Object date) throws IOException
	{
        writer.text(PMWHelper.getDateFormat().format((Date)date));
	}
}
