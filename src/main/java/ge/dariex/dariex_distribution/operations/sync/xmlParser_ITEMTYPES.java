/*
 * Imports item types from sync XML into ItemTypes, writing ID, name, code and description for each
 * Table element. For each element the ID is parsed into _id_DX, getExisted is called, _Entries is
 * rebuilt and save is called, in that order. The database opened by db_open is closed in finally.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_ITEMTYPES extends xmlParser_base {
	public void Read(String text, Context ctx) throws ParserConfigurationException, SAXException, IOException {
		TableName = "ItemTypes";
		db_open(ctx);
		try {
		
		NodeList nodeLst = super.read_xml(text, "Table");
		for (int s = 0; s < nodeLst.getLength(); s++) {
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fstElmnt = (Element) fstNode;		
			
				_id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				super.getExisted();
		
				// _Entries is replaced, not appended to, on every element, so each call of save
				// follows a fresh four-pair array.
				_Entries = new String[][] {
					{"[_id_DX]", 			IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
					{"[Name]", 				IsNull(fstElmnt.getElementsByTagName("Name").item(0)).toString()},				
					{"[Code]", 				IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString()},
					{"[Description]", 		IsNull(fstElmnt.getElementsByTagName("Description").item(0)).toString()}};
				save();
			}		
		}
		} finally {
			db.close();
		}
	}
}
