/*
 * Replaces the Waybill parent info table with the rows in a synced XML string. It parses first,
 * then opens the database, deletes all existing rows and inserts one row per Table element that
 * has an ID-rsWaybill tag. getExisted is not called, so no row is matched by _id_DX.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_WAYBILLPARENTINFO extends xmlParser_base {
	
	public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException
	{
		TableName = "Waybill parent info";
		// Parsing happens before db_open, so malformed XML throws before any row is deleted and
		// while no database is open.
		NodeList nodeLst = super.read_xml(xml, "Table");
		db_open(context);
		try {

		//Clearing cached table
		db.db().execSQL("DELETE FROM [" + TableName + "]");

		for (int s = 0; s < nodeLst.getLength(); s++)
		{
			Node fstNode = nodeLst.item(s);

			if (fstNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element fstElmnt = (Element) fstNode;

				// Elements with no ID-rsWaybill tag are skipped; a tag that is present but empty
				// still passes this check.
				if (fstElmnt.getElementsByTagName("ID-rsWaybill").item(0) != null) {
					_Entries = new String[][]
                            {
                                    {"[_id_DX]", IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()},
                                    {"[ID-rsWaybill]", IsNull(fstElmnt.getElementsByTagName("ID-rsWaybill").item(0)).toString()},
                                    {"[eWaybill number]", IsNull(fstElmnt.getElementsByTagName("eWaybill_x0020_number").item(0)).toString()},
                                    {"[eWaybill status]", IsNull(fstElmnt.getElementsByTagName("eWaybill_x0020_status").item(0)).toString()},
                                    {"[eWaybill delivery date]", IsNull(fstElmnt.getElementsByTagName("eWaybill_x0020_delivery_x0020_date").item(0)).toString()},
                                    {"[eWaybill activation date]", IsNull(fstElmnt.getElementsByTagName("eWaybill_x0020_activation_x0020_date").item(0)).toString()},
                            };
					// _id is never set in this class, so on a fresh instance it stays 0 and save
					// always inserts.
					save();
				}
			}
		}
		} finally {
			db.close();
		}
	}
}
