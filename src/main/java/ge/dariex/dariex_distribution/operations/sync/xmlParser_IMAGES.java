/*
 * Imports image records from sync XML into the Images table, storing each picture as a blob. Each
 * Table element gives an ID, parsed into _id_DX before getExisted is called, and a Base64 Image
 * text that is decoded to bytes. Instead of filling _Entries and calling save, this parser builds
 * ContentValues directly so the byte array can be stored, then inserts when _id is 0 and otherwise
 * updates the row with that _id.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_IMAGES extends xmlParser_base {
	public void Read(String text, Context ctx) throws ParserConfigurationException, SAXException, IOException {
		TableName = "Images";
		db_open(ctx);
		try {
		
		NodeList nodeLst = super.read_xml(text, "Table");
		for (int s = 0; s < nodeLst.getLength(); s++) {
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fstElmnt = (Element) fstNode;		
				
				_id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				super.getExisted();
		    	
				// Flag 0 is Base64.DEFAULT, the standard alphabet with padding.
				byte[] decodedBytes = Base64.decode(IsNull(fstElmnt.getElementsByTagName("Image").item(0)).toString(), 0);
				
				ContentValues value = new ContentValues();
			    value.put("[_id_DX]", 			IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
			    value.put("[Table name]", 		IsNull(fstElmnt.getElementsByTagName("Table_x0020_name").item(0)).toString());		
			    value.put("[Record ID]", 		IsNull(fstElmnt.getElementsByTagName("Record_x0020_ID").item(0)).toString());
			    value.put("[image]", 			decodedBytes);
			    
			    // _id is read after getExisted; 0 means insert, and insertOrThrow raises
			    // SQLException on failure instead of returning -1.
			    if (_id == 0) {
			    	db.db().insertOrThrow(TableName, null, value);
			    } else {
			    	String _where = "_id = '" + _id + "'";
					db.db().update(TableName, value, _where, null);
			    }
			}
		}
		} finally {
			db.close();
		}
	}
}
