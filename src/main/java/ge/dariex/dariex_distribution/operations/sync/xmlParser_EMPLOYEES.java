/*
 * Imports employee rows from a sync XML payload into the local Employees table. Read sets
 * TableName, opens the database through db_open and walks every element node that read_xml returns
 * for the tag Table. For each row the ID is parsed into _id_DX before getExisted is called, and
 * _Entries is rebuilt with column/value pairs before save is called, so each row goes through
 * those steps in that order. The database is closed in finally, even when parsing or saving
 * throws.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_EMPLOYEES extends xmlParser_base {
	public void Read(String text, Context ctx) throws ParserConfigurationException, SAXException, IOException {
		TableName = "Employees";
		db_open(ctx);
		try {
		
		NodeList nodeLst = super.read_xml(text, "Table");
		for (int s = 0; s < nodeLst.getLength(); s++) {
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fstElmnt = (Element) fstNode;

				// Long.valueOf throws NumberFormatException when the ID text is not a whole
				// number; that exception leaves Read after the finally block closes the database.
				_id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				super.getExisted();
		
				
				// Element names encode a space as _x0020_, so First_x0020_name feeds the [First
				// name] column; getElementsByTagName searches all descendants and item(0) takes
				// the first match in document order.
				_Entries = new String[][]{
					{"[_id_DX]", 			IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
					{"[Code]", 				IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString()},
					{"[PIN]", 				IsNull(fstElmnt.getElementsByTagName("PIN").item(0)).toString()},
					{"[First name]", 		IsNull(fstElmnt.getElementsByTagName("First_x0020_name").item(0)).toString()},
					{"[Last name]", 		IsNull(fstElmnt.getElementsByTagName("Last_x0020_name").item(0)).toString()},
					{"[Full name]", 		IsNull(fstElmnt.getElementsByTagName("Full_x0020_name").item(0)).toString()},
					{"[Nick name]", 		IsNull(fstElmnt.getElementsByTagName("Nick_x0020_name").item(0)).toString()},
					{"[_id_Users]", 		IsNull(fstElmnt.getElementsByTagName("ID-Users").item(0)).toString()},
					{"[_id_Positions]", 	IsNull(fstElmnt.getElementsByTagName("ID-Positions").item(0)).toString()},
					{"[Comment]", 			IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString()}
				};
				save();
			}
		}		
		} finally {
			db.close();
		}
	}
}
