/*
 * Reloads rows of the Settings table from the sync XML, inserting each Table element's Section,
 * Key, Value and user ID.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_DISTRIBUTORPERMISSIONS extends xmlParser_base {

    public xmlParser_DISTRIBUTORPERMISSIONS() {
    }

    public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException {

        TableName = "Settings";

        // The XML is parsed before db_open, so malformed input throws without leaving a database
        // open.
        NodeList nodeLst = super.read_xml(xml, "Table");

        db_open(context);
        try {

        // Clear the cash register settings before reloading them
        db.db().execSQL("DELETE FROM [" + TableName + "] WHERE [Section] = 'TL.CashRegister'");

        for (int s = 0; s < nodeLst.getLength(); s++) {

            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                Element fstElmnt = (Element) fstNode;

                _Entries = new String[][]{
                        {"[Section]", IsNull(fstElmnt.getElementsByTagName("Section").item(0)).toString()},
                        {"[Key]", IsNull(fstElmnt.getElementsByTagName("Key").item(0)).toString()},
                        {"[Value]", IsNull(fstElmnt.getElementsByTagName("Value").item(0)).toString()},
                        {"[_id_Users]", IsNull(fstElmnt.getElementsByTagName("ID-Users").item(0)).toString()}};

                // Each row is inserted directly, with no _id_DX lookup, getExisted or save, so
                // nothing is matched against existing rows.
                db.insertEntry(TableName, _Entries);

            } // end of if clause

        } // end of for loop with s var
        } finally {
            db.close();
        }

    }
}
