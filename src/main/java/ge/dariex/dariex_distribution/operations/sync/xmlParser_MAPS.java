/*
 * Imports map coordinates from sync XML into the map table, each tied to a record in another local
 * table. For every Table element the server table name and record ID go through getRecord_ID to
 * get a local record ID, and rows where that yields 0 are skipped. Kept rows get ID, GUID, table
 * name, the local record ID and latitude/longitude as ContentValues, and are inserted when _id is
 * 0 or updated by _id otherwise.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_MAPS extends xmlParser_base {
	public void Read(String text, Context ctx) throws ParserConfigurationException, SAXException, IOException {
		TableName = "map";
		db_open(ctx);
		try {

		NodeList nodeLst = super.read_xml(text, "Table");
		for (int s = 0; s < nodeLst.getLength(); s++) {
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fstElmnt = (Element) fstNode;

				
				_id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				super.getExisted();

				ContentValues value = new ContentValues();
				String _table_name = IsNull(fstElmnt.getElementsByTagName("Table_x0020_name").item(0)).toString();
				String _record_ID = IsNull(fstElmnt.getElementsByTagName("Record_x0020_ID").item(0)).toString();
				
				// Example: a row with Table name Items and Record ID 57 is stored with whatever
				// local id getRecord_ID returns for that pair; the [Record ID] column holds that
				// local value, not 57.
				long LocalRecordID = super.getRecord_ID(_table_name, _record_ID);

				// A 0 result skips the row with no insert or update, even though getExisted has
				// already run for it.
				if (LocalRecordID != 0) {
				
					value.put("[_id_DX]", 			IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				    value.put("[GUID]", 			IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString());
				    value.put("[Table name]", 		_table_name);
				    value.put("[Record ID]", 		LocalRecordID);
				    value.put("[latitude]", 		IsNull(fstElmnt.getElementsByTagName("latitude").item(0)).toString());
				    value.put("[longitude]", 		IsNull(fstElmnt.getElementsByTagName("longitude").item(0)).toString());
	
				    // Insert or update is chosen from _id as it stands after getExisted.
				    if (_id == 0) {
				    	db.db().insertOrThrow(TableName, null, value);
				    } else {
				    	String _where = "_id = '" + _id + "'";
						db.db().update(TableName, value, _where, null);
				    }
				}
			}
		}	
		} finally {
			db.close();
		}
	}
}
