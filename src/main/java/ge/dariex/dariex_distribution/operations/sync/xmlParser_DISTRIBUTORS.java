/*
 * Loads Distributors rows from the sync XML into the local database. For each Table element it
 * sets the base class's _id_DX from ID, calls getExisted, fills _Entries and calls save. These
 * take no arguments and share base fields, so their order must stay. The database is opened before
 * parsing and closed in finally, so a parse error still closes it.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_DISTRIBUTORS extends xmlParser_base {

    public xmlParser_DISTRIBUTORS() {
    }

    public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException {


        TableName = "Distributors";

        db_open(context);
        try {

        NodeList nodeLst = super.read_xml(xml, "Table");

        for (int s = 0; s < nodeLst.getLength(); s++) {

            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                Element fstElmnt = (Element) fstNode;

                // A non-numeric ID makes Long.valueOf throw NumberFormatException, which stops the
                // load at that row.
                _id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
                super.getExisted();


                // Hyphenated tags map to underscored columns, and _x0020_ stands for a space, so
                // Full_x0020_name fills [Full name].
                _Entries = new String[][]{
                        {"[_id_DX]", IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
                        {"[Code]", IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString()},
                        {"[ID_Locations]", IsNull(fstElmnt.getElementsByTagName("ID-Locations").item(0)).toString()},
                        {"[ID_Cash]", IsNull(fstElmnt.getElementsByTagName("ID-Cash").item(0)).toString()},
                        {"[ID_Employees]", IsNull(fstElmnt.getElementsByTagName("ID-Employees").item(0)).toString()},
                        {"[ID_Vehicles]", IsNull(fstElmnt.getElementsByTagName("ID-Vehicles").item(0)).toString()},
                        {"[ID_Drivers]", IsNull(fstElmnt.getElementsByTagName("ID-Drivers").item(0)).toString()},
                        {"[ID_Users]", IsNull(fstElmnt.getElementsByTagName("ID-Users").item(0)).toString()},
                        {"[ID_ItemPriceTypes]", IsNull(fstElmnt.getElementsByTagName("ID-ItemPriceTypes").item(0)).toString()},
                        {"[Comment]", IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString()},
                        {"[Full name]", IsNull(fstElmnt.getElementsByTagName("Full_x0020_name").item(0)).toString()}};

                // save runs once per element, after _Entries holds that element's values and
                // getExisted has run for its _id_DX.
                save();

            } // end of if clause

        } // end of for loop with s var
        } finally {
            db.close();
        }


    }
}
