/*
 * Syncs the Vehicles table from XML. Each Table element is matched to a stored row by its ID
 * through getExisted, then saved as an update or a new insert. Because the try wraps everything
 * after db_open, the database is closed on every path out of Read.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_VEHICLES extends xmlParser_base {
    
    public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException
    {
        TableName = "Vehicles";
        db_open(context);
        try {

        // A parse error thrown here is inside the try, so the finally still closes the database
        // opened above.
        NodeList nodeLst = super.read_xml(xml, "Table");

        for (int s = 0; s < nodeLst.getLength(); s++)
        {
            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE)
            {

                Element fstElmnt = (Element) fstNode;
                // If ID is absent or not a whole number, Long.valueOf throws and the remaining
                // rows are not processed.
                _id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
                super.getExisted();
                _Entries = new String[][]
                {
                        { "[_id_DX]", 		IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString() },
                        { "[Number]", 		IsNull(fstElmnt.getElementsByTagName("Number").item(0)).toString() },
                        { "[Code]", 		IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString() },
                        { "[Mark]", 		IsNull(fstElmnt.getElementsByTagName("Mark").item(0)).toString() },
                        { "[Comment]", 		IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString() },
                };

                // _Entries is rebuilt for each row before save, so no values carry over from the
                // previous vehicle.
                save();
            }
        }
        } finally {
            db.close();
        }
    }
}
