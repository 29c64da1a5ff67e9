/*
 * Replaces the whole OrganizationBalances table with the rows in the given XML. Read parses the
 * "Table" elements, deletes every existing row and inserts one row per element, all inside one
 * SQLite transaction. If anything throws before setTransactionSuccessful, endTransaction rolls
 * back and the old balances stay. Unlike the keyed importers, it never looks up existing rows;
 * each element becomes a fresh insertEntry.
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

public class xmlParser_ORGANIZATIONBALANCES extends xmlParser_base {

	public void Read(String xml, Context context, String Title,
			WaitDialog dialog) throws ParserConfigurationException,
			SAXException, IOException {
		TableName = "OrganizationBalances";

		db_open(context);

		NodeList nodeLst = super.read_xml(xml, "Table");

		// The transaction begins only after parsing, so a malformed XML string fails before any
		// row is deleted.
		db.db().beginTransaction();
		try {
		// Deleting first makes the import a full snapshot: balances absent from the XML disappear
		// locally.
		db.db().execSQL("DELETE FROM [" + TableName + "]");

		for (int s = 0; s < nodeLst.getLength(); s++) {
			dialog.setText_detail(String.format("%1$s - %2$s (%3$s)", Title,
					s + 1, nodeLst.getLength()));

			Node fstNode = nodeLst.item(s);

			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

				Element fstElmnt = (Element) fstNode;

				_Entries = new String[][] {
						{ "[_id_DX]",
								IsNull(fstElmnt.getElementsByTagName("ID")
										.item(0)).toString() },
						{ "[ID_Organizations]",
								IsNull(fstElmnt.getElementsByTagName(
										"ID-Organizations").item(0)).toString() },
						{ "[ID_Distributors]",
								IsNull(fstElmnt.getElementsByTagName(
										"ID-Distributors").item(0)).toString() },
						{ "[ID-Organization addresses]",
								IsNull(fstElmnt
										.getElementsByTagName(
												"ID-Organization_x0020_addresses")
										.item(0)).toString() },
						{ "[Balance]",
								IsNull(fstElmnt
										.getElementsByTagName( "Balance" )
										.item(0)).toString() } };

				db.insertEntry(TableName, _Entries);
			}
		}
		// This line is reached only if every insert ran without throwing; endTransaction then
		// commits, and otherwise it rolls back.
		db.db().setTransactionSuccessful();
		} finally {
			db.db().endTransaction();
		}

		db.close();
	}

}
