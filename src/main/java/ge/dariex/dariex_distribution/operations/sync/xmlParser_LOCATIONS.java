/*
 * Imports location rows from sync XML into the Locations table. Each Table element supplies an ID
 * parsed into _id_DX before getExisted, then nine column/value pairs in _Entries, including GUID,
 * address and the negative balance flag, followed by save. The database is closed in finally, even
 * if an element throws.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_LOCATIONS extends xmlParser_base {
	
	public void Read(String text, Context ctx) throws ParserConfigurationException, SAXException, IOException {
		TableName = "Locations";
		db_open(ctx);
		try {

		NodeList nodeLst = super.read_xml(text, "Table");

		for (int s = 0; s < nodeLst.getLength(); s++) {
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fstElmnt = (Element) fstNode;		
							
				_id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				super.getExisted();

				// The last two columns keep hyphenated names, [ID-LocationGroups] and
				// [ID-Employees], unlike the _id_-prefixed columns in the other parsers; renaming
				// a table column means renaming its key here too.
				_Entries = new String[][] {
					{"[_id_DX]", 							IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
					{"[GUID]", 								IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString()},
					{"[Code]", 								IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString()},
					{"[Name]", 								IsNull(fstElmnt.getElementsByTagName("Name").item(0)).toString()},
					{"[Comment]", 							IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString()},
					{"[Address]", 							IsNull(fstElmnt.getElementsByTagName("Address").item(0)).toString()},
					{"[Negative balance control]", 		IsNull(fstElmnt.getElementsByTagName("Negative_x0020_balance_x0020_control").item(0)).toString()},
					{"[ID-LocationGroups]", 				IsNull(fstElmnt.getElementsByTagName("ID-LocationGroups").item(0)).toString()},
					{"[ID-Employees]", 					IsNull(fstElmnt.getElementsByTagName("ID-Employees").item(0)).toString()},
				};
				save();
			}		
		}
		} finally {
			db.close();
		}
	}
}
