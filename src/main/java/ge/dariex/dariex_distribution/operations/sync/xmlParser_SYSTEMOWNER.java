/*
 * Copies SystemOwner rows from a synced XML string into the local SQLite table of the same name,
 * inserting new rows and updating stored ones. Read sets TableName and opens the database. For
 * each Table element it sets _id_DX, calls getExisted to find a stored row with that _id_DX, fills
 * _Entries and calls save. The finally block closes the database whether the loop finishes or
 * throws.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import ge.dariex.dariex_distribution.settings.s_connection;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_SYSTEMOWNER extends xmlParser_base {

	public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException
	{
		TableName = "SystemOwner";
		db_open(context);
		try {

		NodeList nodeLst = super.read_xml(xml, "Table");

		//Getting server info
		s_connection.Get();
		// s_connection.Get() runs just above, and the two names are read once before the loop, so
		// every row in this batch is stamped with the same server and database pair.
		String serverName = s_connection.serverName;
		String databaseName = s_connection.databaseName;

		for (int s = 0; s < nodeLst.getLength(); s++)
		{
			Node fstNode = nodeLst.item(s);

			if (fstNode.getNodeType() == Node.ELEMENT_NODE)
			{

				Element fstElmnt = (Element) fstNode;
				// A missing ID gives an empty string, so Long.valueOf throws NumberFormatException
				// and stops the loop; rows saved earlier stay saved. An ID of 0 makes getExisted
				// take the table's first row instead of matching by _id_DX.
				_id_DX = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				super.getExisted();
				// XML tags encode spaces as _x0020_, so First_x0020_person maps to [First person].
				// Here the GUID tag is stored under [syncServerGUID], and a missing tag is stored
				// as an empty string.
				_Entries = new String[][]
					{
						{ "[_id_DX]", 						IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString() },
						{ "[Identification Code]", 			IsNull(fstElmnt.getElementsByTagName("Identification_x0020_Code").item(0)).toString() },
						{ "[Organization name]", 			IsNull(fstElmnt.getElementsByTagName("Organization_x0020_name").item(0)).toString() },
						{ "[Actual Address]", 				IsNull(fstElmnt.getElementsByTagName("Actual_x0020_Address").item(0)).toString() },
						{ "[Legal Address]", 				IsNull(fstElmnt.getElementsByTagName("Legal_x0020_Address").item(0)).toString() },
						{ "[Comment]", 						IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString() },
						{ "[Email]",						IsNull(fstElmnt.getElementsByTagName("Email").item(0)).toString() },

						{ "[First person]", 				IsNull(fstElmnt.getElementsByTagName("First_x0020_person").item(0)).toString() },
						{ "[Second person]", 				IsNull(fstElmnt.getElementsByTagName("Second_x0020_person").item(0)).toString() },

						{ "[First person position]", 		IsNull(fstElmnt.getElementsByTagName("First_x0020_person_x0020_position").item(0)).toString() },
						{ "[Second person position]", 		IsNull(fstElmnt.getElementsByTagName("Second_x0020_person_x0020_position").item(0)).toString() },

						{ "[ID-VATTypes]", 					IsNull(fstElmnt.getElementsByTagName("ID-VATTypes").item(0)).toString() },
						{ "[ID-OrganizationLegalForms]", 	IsNull(fstElmnt.getElementsByTagName("ID-OrganizationLegalForms").item(0)).toString() },
						{ "[ID-Currencies]", 				IsNull(fstElmnt.getElementsByTagName("ID-Currencies").item(0)).toString() },

						{ "[syncServerGUID]", 				IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString() },

						{ "[Use item series]", 				IsNull(fstElmnt.getElementsByTagName("Use_x0020_item_x0020_series").item(0)).toString() },
						{ "[Unique document numbering]",	IsNull(fstElmnt.getElementsByTagName("Unique_x0020_document_x0020_numbering").item(0)).toString() },
						{ "[Document numbering by years]",	IsNull(fstElmnt.getElementsByTagName("Document_x0020_numbering_x0020_by_x0020_years").item(0)).toString() },

						//Saving server info also
						{ "[sync_serverName]", 				serverName },
						{ "[sync_databaseName]", 			databaseName },
					};

				// Inserts when getExisted left _id at 0, otherwise updates the row with that _id.
				save();
			}
		}
		} finally {
			db.close();
		}
	}
}
