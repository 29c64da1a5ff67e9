/*
 * Loads Cashiers rows from the sync XML into the local database, one Table element per record. For
 * each record it sets the base class's _id_DX, calls getExisted, fills _Entries and calls save.
 * None of these take arguments and they share base fields, so this order must be kept. The
 * database is closed in finally even when parsing or saving throws.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_CASHIERS extends xmlParser_base {

    public xmlParser_CASHIERS() {
    }

    public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException {


        TableName = "Cashiers";

        db_open(context);
        try {

        NodeList nodeLst = super.read_xml(xml, "Table");

        for (int s = 0; s < nodeLst.getLength(); s++) {

            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                Element fstElmnt = (Element) fstNode;

                // Long.valueOf throws NumberFormatException if the ID text is not a whole number,
                // and that exception stops the load at that row.
                _id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
                super.getExisted();


                // XML tag names encode a space as _x0020_, so ID-Cash_x0020_General fills the
                // [ID_Cash General] column; hyphens in tag names become underscores in this
                // table's column names.
                _Entries = new String[][]{
                        {"[_id_DX]", IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
                        {"[GUID]", IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString()},
                        {"[Code]", IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString()},
                        {"[ID_Locations]", IsNull(fstElmnt.getElementsByTagName("ID-Locations").item(0)).toString()},
                        {"[ID_Cash]", IsNull(fstElmnt.getElementsByTagName("ID-Cash").item(0)).toString()},
                        {"[ID_Employees]", IsNull(fstElmnt.getElementsByTagName("ID-Employees").item(0)).toString()},
                        {"[ID_Users]", IsNull(fstElmnt.getElementsByTagName("ID-Users").item(0)).toString()},
                        {"[ID_ItemPriceTypes]", IsNull(fstElmnt.getElementsByTagName("ID-ItemPriceTypes").item(0)).toString()},
                        {"[Comment]", IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString()},
                        {"[ID_Cash General]", IsNull(fstElmnt.getElementsByTagName("ID-Cash_x0020_General").item(0)).toString()},
                        {"[ID_LocationsForQuote]", IsNull(fstElmnt.getElementsByTagName("ID-LocationsForQuote").item(0)).toString()}};

                save();

            } // end of if clause

        } // end of for loop with s var
        } finally {
            db.close();
        }



    }
}
