/*
 * Loads Contacts rows from the sync XML into the local database and reports progress on a
 * WaitDialog as it goes. Like the other table loaders, it sets _id_DX, calls getExisted, fills
 * _Entries and calls save for each Table element. It closes the database in finally.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import ge.dariex.dariex_distribution.messengers.WaitDialog;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_CONTACTS extends xmlParser_base {


    public void Read(String xml, Context context, String Title, WaitDialog d) throws ParserConfigurationException, SAXException, IOException {

        TableName = "Contacts";

        db_open(context);
        try {

        NodeList nodeLst = super.read_xml(xml, "Table");

        for (int s = 0; s < nodeLst.getLength(); s++) {

            // Progress reads as Title, the 1-based position and the node count: with Title
            // Contacts, s of 0 and 12 nodes it shows Contacts - 1 (12). It is updated before the
            // element check, so every node counts, and d must not be null.
            d.setText_detail(String.format("%1$s - %2$s (%3$s)", Title, s + 1, nodeLst.getLength()));

            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                Element fstElmnt = (Element) fstNode;
                // A non-numeric ID makes Long.valueOf throw NumberFormatException, which stops the
                // load at that row.
                _id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
                super.getExisted();

                // Column names here keep the hyphen of the tag, and _x0020_ in a tag stands for a
                // space in the column name, as in Contact_x0020_person for [Contact person].
                _Entries = new String[][]{
                        // Insert DX primary key !!
                        {"[_id_DX]", IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
                        {"[ID-Organizations]", IsNull(fstElmnt.getElementsByTagName("ID-Organizations").item(0)).toString()},
                        {"[Contact person]", IsNull(fstElmnt.getElementsByTagName("Contact_x0020_person").item(0)).toString()},
                        {"[Telephone]", IsNull(fstElmnt.getElementsByTagName("Telephone").item(0)).toString()},
                        {"[Fax]", IsNull(fstElmnt.getElementsByTagName("Fax").item(0)).toString()},
                        {"[Mobile]", IsNull(fstElmnt.getElementsByTagName("Mobile").item(0)).toString()},
                        {"[Contact person position]", IsNull(fstElmnt.getElementsByTagName("Contact_x0020_person_x0020_position").item(0)).toString()},
                        {"[Primary]", IsNull(fstElmnt.getElementsByTagName("Primary").item(0)).toString()},
                        {"[Address]", IsNull(fstElmnt.getElementsByTagName("Address").item(0)).toString()},
                        {"[Email]", IsNull(fstElmnt.getElementsByTagName("Email").item(0)).toString()},
                        {"[Comment]", IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString()}};

                save();

            } // end of if clause

        } // end of for loop with s var
        } finally {
            db.close();
        }


    }
}
