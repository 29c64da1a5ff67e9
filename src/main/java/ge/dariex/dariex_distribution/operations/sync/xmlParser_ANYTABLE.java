/*
 * Converts a DataSet-style XML string into an in-memory DataTable of text fields, without touching
 * the database. Read makes two passes over the Table elements. The first counts them to size the
 * row array. The second fills one DataRow per element, taking the column titles from the child
 * elements of the first one.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import dk.raldetor.types.AField;
import dk.raldetor.types.DataRow;
import dk.raldetor.types.DataTable;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_ANYTABLE extends xmlParser_base {

    public DataTable Read(String xml, Context context, String Title)
            throws ParserConfigurationException, SAXException, IOException {

        TableName = "xml";

        int i = 0;
        int columns = 0;
        int rows = 0;
        NodeList nodeLst = super.read_xml(xml, "Table");
        ArrayList<String> fieldTitles = new ArrayList<>();

        // Count the rows
        for (int s = 0; s < nodeLst.getLength(); s++) {
            Node fstNode = nodeLst.item(s);
            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                rows++;
            }
        }
        DataTable _Data = new DataTable();
        _Data.DataRows = new DataRow[rows];

        for (int s = 0; s < nodeLst.getLength(); s++) {

            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                Element fstElmnt = (Element) fstNode;

                NodeList children = fstElmnt.getChildNodes();

                // Titles come from the first row only, so a later row loses any extra child
                // elements, and a missing title passes a null node to IsNull. For a Table holding
                // ID 5 and Name A, the titles are ID and Name and the fields are 5 and A.
                if (columns == 0) {
                    for (int j = 0; j < children.getLength(); j++) {
                        if (children.item(j) instanceof Element) {
                            columns++;
                            String NodeName = children.item(j).getNodeName();
                            fieldTitles.add(NodeName);
                        }
                    }

                    String[] ft = fieldTitles.toArray(new String[fieldTitles.size()]);
                    _Data.setFieldTitles(ft);
                }

                _Data.DataRows[i] = new DataRow();
                AField[] fields = new AField[columns];

                for (int j = 0; j < columns; j++) {
                    AField fld = new AField();
                    // getElementsByTagName searches all descendants, so the first element with
                    // that name anywhere inside the row supplies the value.
                    fld.setFieldData(IsNull(fstElmnt.getElementsByTagName(fieldTitles.get(j)).item(0)).toString());
                    fld.setFieldType(AField.FieldType.TEXT);
                    fields[j] = fld;
                }

                _Data.DataRows[i].setFields(fields);

                i++;
            }

        }
        return _Data;
    }
}
