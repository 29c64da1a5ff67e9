/*
 * Copies settings rows from an XML list of Table elements into the Settings table. For each row it
 * first looks up the _id of any existing Settings row with the same Section and Key, then passes
 * the row's values to the inherited save.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;
import android.database.Cursor;

import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_SETTINGS extends xmlParser_base{

    /**
     * For each Table element, _id is looked up before _Entries is filled with Section, Key and
     * Value and save is called. The finally block closes the database even if parsing or a save
     * throws.
     */
    public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException {
        TableName = "Settings";
        db_open(context);
        try {
        NodeList nodeLst = super.read_xml(xml, "Table");
        for (int s = 0; s < nodeLst.getLength(); s++) {
            Node fstNode = nodeLst.item(s);
            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                Element fstElmnt = (Element) fstNode;
                String _section = IsNull(fstElmnt.getElementsByTagName("Section").item(0)).toString();
                String _key = IsNull(fstElmnt.getElementsByTagName("Key").item(0)).toString();
                getExistedEx(_section, _key);
                _Entries = new String[][]{
                                            { "[Section]", _section },
                                            { "[Key]", _key },
                                            { "[Value]", IsNull(fstElmnt.getElementsByTagName("Value").item(0)).toString() }
                                        };
                save();
            }
        }
        } finally {
            db.close();
        }
    }

    /**
     * Sets _id to the _id of the first Settings row with this Section and Key, or leaves it at 0
     * when none matches. Both values are bound as query parameters.
     */
    private void getExistedEx(String _section, String _key) {
        _id = 0L;
        String SQLCommand = String.format("SELECT _id FROM [%1$s] WHERE [Section] = ? AND [Key] = ? ", TableName);
        if(SQLCommand != null) {
            Cursor c_id = db.db().rawQuery(SQLCommand, new String[]{_section, _key});

            if (c_id != null && c_id.moveToFirst()) {
                _id = (Long) dx_tools.IsNull(((long) c_id.getLong(dx_tools.getColumnIndex(c_id, "_id"))), 0);
            }
            if (c_id != null) {
                c_id.close();
            }
        }
    }

}
