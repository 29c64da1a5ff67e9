/*
 * Rebuilds the ItemPrices table from sync XML while updating a wait dialog. All rows are deleted,
 * then each Table element becomes a new row through insertEntry holding its ID, price, item and
 * price type. No getExisted lookup is made, since the table has just been emptied.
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

public class xmlParser_ITEMPRICES extends xmlParser_base {
	public void Read(String text, Context ctx, String Title, WaitDialog _wDlg) throws ParserConfigurationException, SAXException, IOException {
		TableName = "ItemPrices";
		// Parsing precedes db_open, so an unreadable payload fails before the delete runs.
		NodeList nodeLst = super.read_xml(text, "Table");
		db_open(ctx);
		try {
		db.db().execSQL("DELETE FROM [ItemPrices]");

		for (int s = 0; s < nodeLst.getLength(); s++) {
			// Progress is 1-based: the third of 40 nodes shows "Title - 3 (40)".
			_wDlg.setText_detail(String.format("%1$s - %2$s (%3$s)", Title, s+1, nodeLst.getLength()));
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fstElmnt = (Element) fstNode;		
				
				_Entries = new String[][] {
					{"[_id_DX]", 						IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
					{"[Price]", 						IsNull(fstElmnt.getElementsByTagName("Price").item(0)).toString()},
					{"[_id_Items]", 					IsNull(fstElmnt.getElementsByTagName("ID-Items").item(0)).toString()},
					{"[_id_ItemPriceTypes]", 			IsNull(fstElmnt.getElementsByTagName("ID-ItemPriceTypes").item(0)).toString()},
				};
				
				db.insertEntry("ItemPrices",  _Entries);
			}		
		}
		} finally {
		db.close();		
		}
	}
}
