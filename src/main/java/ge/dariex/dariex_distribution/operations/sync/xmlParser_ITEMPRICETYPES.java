/*
 * Imports price type definitions from sync XML into ItemPriceTypes. For each Table element the ID
 * is parsed into _id_DX and getExisted is called, then _Entries maps eleven columns to element
 * text and save is called. The database is opened by db_open before parsing and closed in finally,
 * so a parse error still closes it.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_ITEMPRICETYPES extends xmlParser_base {
	
	public void Read(String text, Context ctx) throws ParserConfigurationException, SAXException, IOException {
		TableName = "ItemPriceTypes";
		db_open(ctx);
		try {
		
		NodeList nodeLst = super.read_xml(text, "Table");
		for (int s = 0; s < nodeLst.getLength(); s++) {
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fstElmnt = (Element) fstNode;		
						
				_id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				super.getExisted();

				
				// Tag names encode a space as _x0020_ and the percent sign as _x0025_, so
				// Discount_x0020__x0025_ fills [Discount %]; when a tag is missing, item(0)
				// returns null and that null is what IsNull receives.
				_Entries = new String[][] {
					{"[_id_DX]", 							IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
					{"[Name]", 								IsNull(fstElmnt.getElementsByTagName("Name").item(0)).toString()},
					{"[Code]", 								IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString()},
					{"[Type]", 								IsNull(fstElmnt.getElementsByTagName("Type").item(0)).toString()},
					{"[_id_ItenPriceType]", 				IsNull(fstElmnt.getElementsByTagName("ID-ItenPriceType").item(0)).toString()},
					{"[_id_Currencies]", 					IsNull(fstElmnt.getElementsByTagName("ID-Currencies").item(0)).toString()},
					{"[Discount %]", 						IsNull(fstElmnt.getElementsByTagName("Discount_x0020__x0025_").item(0)).toString()},
					{"[Rounding method]", 					IsNull(fstElmnt.getElementsByTagName("Rounding_x0020_method").item(0)).toString()},
					{"[Rounding grade]", 					IsNull(fstElmnt.getElementsByTagName("Rounding_x0020_grade").item(0)).toString()},
					{"[Do not show discount % during sale]",	IsNull(fstElmnt.getElementsByTagName("Do_x0020_not_x0020_show_x0020_discount_x0020__x0025__x0020_during_x0020_sale").item(0)).toString()},
					{"[Do not show in operations]", 		IsNull(fstElmnt.getElementsByTagName("Do_x0020_not_x0020_show_x0020_in_x0020_operations").item(0)).toString()}
				};

				save();
			}		
		}
		} finally {
			db.close();
		}
	}
}
