/*
 * Imports the item catalogue from sync XML into the Items table, updating a wait dialog as it
 * goes. Each Table element is handled in the same order: ID parsed into _id_DX, getExisted,
 * _Entries filled with twenty column/value pairs, then save. Unlike the balances and prices
 * parsers, no DELETE runs before the loop. The database is closed in finally whether or not an
 * element fails.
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

public class xmlParser_ITEMS extends xmlParser_base {
	public void Read(String text, Context ctx, String Title, WaitDialog _wDlg) throws ParserConfigurationException, SAXException, IOException {
		TableName = "Items";
		db_open(ctx);
		try {
		
		NodeList nodeLst = super.read_xml(text, "Table");
		for (int s = 0; s < nodeLst.getLength(); s++) {
			// Counter example: Title "Items", s = 9 and 120 nodes give "Items - 10 (120)".
			_wDlg.setText_detail(String.format("%1$s - %2$s (%3$s)", Title, s+1, nodeLst.getLength()));
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fstElmnt = (Element) fstNode;
				
				// ID parsing precedes getExisted; a non-numeric ID throws NumberFormatException
				// and ends the import at that element.
				_id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				super.getExisted();
				// Element names turn spaces into _x0020_, and hyphenated ID tags feed underscored
				// columns, e.g. ID-Units_x0020_Excise fills [_id_Units Excise].
				_Entries = new String[][]{
					{"[_id_DX]", 							IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
					{"[Name]", 								IsNull(fstElmnt.getElementsByTagName("Name").item(0)).toString()},
					{"[Code]", 								IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString()},
					{"[Short name]", 						IsNull(fstElmnt.getElementsByTagName("Short_x0020_name").item(0)).toString()},
					{"[Sales price]", 						IsNull(fstElmnt.getElementsByTagName("Sales_x0020_price").item(0)).toString()},
					{"[_id_ItemGroups]", 					IsNull(fstElmnt.getElementsByTagName("ID-ItemGroups").item(0)).toString()},
					{"[_id_Units]", 						IsNull(fstElmnt.getElementsByTagName("ID-Units").item(0)).toString()},
					{"[_id_Units Excise]", 					IsNull(fstElmnt.getElementsByTagName("ID-Units_x0020_Excise").item(0)).toString()},
					{"[Barcode]", 							IsNull(fstElmnt.getElementsByTagName("Barcode").item(0)).toString()},
					{"[Manufacturer code]", 				IsNull(fstElmnt.getElementsByTagName("Manufacturer_x0020_code").item(0)).toString()},
					{"[Active]", 							IsNull(fstElmnt.getElementsByTagName("Active").item(0)).toString()},
					{"[Is uploadable in eInvoice]",			IsNull(fstElmnt.getElementsByTagName("Is_x0020_uploadable_x0020_in_x0020_eInvoice").item(0)).toString()},
					{"[Unpaid]",							IsNull(fstElmnt.getElementsByTagName("Unpaid").item(0)).toString()},
					{"[Show in sale]",						IsNull(fstElmnt.getElementsByTagName("Show_x0020_in_x0020_sale").item(0)).toString()},
					{"[Description]",						IsNull(fstElmnt.getElementsByTagName("Description").item(0)).toString()},
					{"[_id_VATTypes]", 						IsNull(fstElmnt.getElementsByTagName("ID-VATTypes").item(0)).toString()},
					{"[Excise price]", 						IsNull(fstElmnt.getElementsByTagName("Excise_x0020_price").item(0)).toString()},
					{"[Excise ID]", 						IsNull(fstElmnt.getElementsByTagName("Excise_x0020_ID").item(0)).toString()},
					{"[Cost flow method]", 					IsNull(fstElmnt.getElementsByTagName("Cost_x0020_flow_x0020_method").item(0)).toString()},
					{"[Item kind ID]",						IsNull(fstElmnt.getElementsByTagName("Item_x0020_kind_x0020_ID").item(0)).toString()}
				};
				save();
			}		
		}
		} finally {
			db.close();
		}
	}
}
