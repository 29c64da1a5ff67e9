/*
 * Syncs the UnitsRelations table from XML, writing one local row per Table element. Each row is
 * matched to a stored row through [_id_DX], so repeated syncs update instead of duplicating. Every
 * column, including ID-Items, ID-Units and the value columns, is stored as text taken straight
 * from the XML.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_UNITSRELATIONS extends xmlParser_base {
	
	public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException
	{
		TableName = "UnitsRelations";
		db_open(context);
		try {

		NodeList nodeLst = super.read_xml(xml, "Table");

		for (int s = 0; s < nodeLst.getLength(); s++)
		{
			Node fstNode = nodeLst.item(s);

			if (fstNode.getNodeType() == Node.ELEMENT_NODE)
			{

				// The cast relies on the element-type check above; text and other non-element
				// nodes are skipped.
				Element fstElmnt = (Element) fstNode;
				_id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				super.getExisted();
				// Hyphenated tags such as Value-Base map to same-named columns, while
				// Sales_x0020_price holds an encoded space and maps to [Sales price]. Missing tags
				// become empty strings.
				_Entries = new String[][]
					{
						{ "[_id_DX]", IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString() },
						{ "[ID-Items]", IsNull(fstElmnt.getElementsByTagName("ID-Items").item(0)).toString() },
						{ "[ID-Units]", IsNull(fstElmnt.getElementsByTagName("ID-Units").item(0)).toString() },
						{ "[Value-Related]", IsNull(fstElmnt.getElementsByTagName("Value-Related").item(0)).toString() },
						{ "[Value-Base]", IsNull(fstElmnt.getElementsByTagName("Value-Base").item(0)).toString() },
						{ "[Sales price]", IsNull(fstElmnt.getElementsByTagName("Sales_x0020_price").item(0)).toString() },
					};

				save();
			}
		}
		} finally {
			db.close();
		}
	}
}
