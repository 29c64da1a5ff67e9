/*
 * Loads Drivers rows from the sync XML into the local database, using the same per-element
 * sequence as the other loaders: _id_DX from ID, getExisted, _Entries, then save. The database is
 * closed in finally whatever happens while parsing or saving.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_DRIVERS extends xmlParser_base {

    public xmlParser_DRIVERS() {
    }

    public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException {


        TableName = "Drivers";

        db_open(context);
        try {

        NodeList nodeLst = super.read_xml(xml, "Table");

        for (int s = 0; s < nodeLst.getLength(); s++) {

            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                Element fstElmnt = (Element) fstNode;

                // Long.valueOf throws NumberFormatException on a non-numeric ID, which ends the
                // load at that row.
                _id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
                super.getExisted();


                // Here the ID-Vehicles tag keeps its hyphen in the column name, and _x0020_ stands
                // for a space, so Driver_x0020_license_x0020_number fills [Driver license number].
                _Entries = new String[][]{
                        {"[_id_DX]", IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
                        {"[Code]", IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString()},
                        {"[Full name]", IsNull(fstElmnt.getElementsByTagName("Full_x0020_name").item(0)).toString()},
                        {"[Driver license number]", IsNull(fstElmnt.getElementsByTagName("Driver_x0020_license_x0020_number").item(0)).toString()},
                        {"[PIN]", IsNull(fstElmnt.getElementsByTagName("PIN").item(0)).toString()},
                        {"[Foreigner]", IsNull(fstElmnt.getElementsByTagName("Foreigner").item(0)).toString()},
                        {"[ID-Vehicles]", IsNull(fstElmnt.getElementsByTagName("ID-Vehicles").item(0)).toString()},
                        {"[Comment]", IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString()}
                };

                save();

            } // end of if clause

        } // end of for loop with s var
        } finally {
            db.close();
        }


    }
}
