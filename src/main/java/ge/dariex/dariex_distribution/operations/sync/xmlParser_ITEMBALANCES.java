/*
 * Replaces the whole Balances table with the rows in a sync XML payload while reporting progress
 * in a wait dialog. Every existing row is deleted first, then each Table element is inserted
 * through insertEntry with no getExisted lookup, so rows from earlier syncs do not carry over. The
 * database is closed in finally.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import ge.dariex.dariex_distribution.messengers.WaitDialog;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_ITEMBALANCES extends xmlParser_base {
	public void Read(String text, Context ctx, String Title, WaitDialog _wDlg) throws ParserConfigurationException, SAXException, IOException {
		TableName = "Balances";
		// The XML is parsed before db_open, so a malformed payload throws before the database is
		// opened or the table is cleared.
		NodeList nodeLst = super.read_xml(text, "Table");
		db_open(ctx);
		try {
		db.db().execSQL("DELETE FROM [Balances]");
		
		for (int s = 0; s < nodeLst.getLength(); s++) {
			// Shows a 1-based counter: with Title "Balances", s = 0 and 250 nodes the detail reads
			// "Balances - 1 (250)". It runs before the element check, so non-element nodes also
			// advance the count.
			_wDlg.setText_detail(String.format("%1$s - %2$s (%3$s)", Title, s+1, nodeLst.getLength()));
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fstElmnt = (Element) fstNode;
				_Entries = new String[][]{
					{"[_id_DX]", 							IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
					{"[ID_Items]", 							IsNull(fstElmnt.getElementsByTagName("ID-Items").item(0)).toString()},
					{"[ID_Locations]", 						IsNull(fstElmnt.getElementsByTagName("ID-Locations").item(0)).toString()},
					{"[Quantity]", 							IsNull(fstElmnt.getElementsByTagName("Quantity").item(0)).toString()},
					{"[ID_ItemSeries]", 					IsNull(fstElmnt.getElementsByTagName("ID-ItemSeries").item(0)).toString()},
					{"[Sale reserved quantity]", 			IsNull(fstElmnt.getElementsByTagName("Sale_x0020_reserved_x0020_quantity").item(0)).toString()},
					{"[Purchase reserved quantity]", 		IsNull(fstElmnt.getElementsByTagName("Purchase_x0020_reserved_x0020_quantity").item(0)).toString()},
				};
				
				db.insertEntry("Balances", _Entries);
			}		
		}
		} finally {
			db.close();
		}
	}
}
