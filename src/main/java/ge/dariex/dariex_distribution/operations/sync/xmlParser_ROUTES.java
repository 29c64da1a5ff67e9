/*
 * Stores route records from the Table rows of the incoming XML. For each row it sets the inherited
 * _id_DX, calls getExisted, fills _Entries with the row's tags and calls save, so this order of
 * shared base-class fields and calls must hold for every row. The finally block closes the
 * database opened by db_open even when parsing or a row throws.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_ROUTES extends xmlParser_base{

    public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException {
        TableName = "Routes";
        db_open(context);
        try {

        NodeList nodeLst = super.read_xml(xml, "Table");

        for (int s = 0; s < nodeLst.getLength(); s++) {
            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                Element fstElmnt = (Element) fstNode;

                // Long.valueOf throws NumberFormatException on a non-numeric ID, ending Read; the
                // finally block still closes the database.
                _id_DX = Long.valueOf(super.IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
                super.getExisted();

                // The ID tag serves both as the key set above and as the [_id_DX] column value.
                _Entries = new String[][] {
                        {"[_id_DX]", super.IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
                        {"[_id_Parent]", super.IsNull(fstElmnt.getElementsByTagName("ID-Parent").item(0)).toString()},
                        {"[Name]", super.IsNull(fstElmnt.getElementsByTagName("Name").item(0)).toString()},
                        {"[Code]", super.IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString()},
                        {"[Level]", super.IsNull(fstElmnt.getElementsByTagName("Level").item(0)).toString()},
                        {"[Comment]", super.IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString()},
                        {"[GUID]", super.IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString()}
                };

                super.save();
            }
        }

        } finally {
            db.close();
        }
    }

}
