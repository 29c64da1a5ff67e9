/*
 * Imports organizations from XML into the Organizations table and reports progress through the
 * wait dialog. For each element node, Read sets the inherited _id_DX from the ID element, calls
 * getExisted, fills _Entries with twenty-four column/value pairs and calls save. Because _id_DX
 * and _Entries are fields shared with the base class, each row's values overwrite the previous
 * row's before save runs. The finally block closes the database whether the loop finishes or
 * throws.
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

public class xmlParser_ORGANIZATIONS extends xmlParser_base {
	
	public void Read(String xml, Context context , String Title, WaitDialog dialog ) throws ParserConfigurationException, SAXException, IOException 
	{
		TableName = "Organizations";
		
		db_open(context);
		try {
	    
		NodeList nodeLst = super.read_xml(xml, "Table");
        
    	for (int s = 0; s < nodeLst.getLength(); s++) 
    	{
    		if(s == 1003) {
    			s = (s+1) - 1;
    		}
    		
    		// The count shown is one-based; for example, the first of 1200 nodes reads "Title - 1
    		// (1200)".
    		dialog.setText_detail(String.format("%1$s - %2$s (%3$s)", Title, s + 1, nodeLst.getLength())); 
    		
    		Node fstNode = nodeLst.item(s);

            // Text and other non-element nodes are skipped but still counted in the dialog's
            // total.
            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

          	  Element fstElmnt = (Element) fstNode;

          	  	  // The ID is read twice, once as a Long here and once as text for the [_id_DX]
          	  	  // column; a non-numeric ID throws NumberFormatException before anything for this
          	  	  // row is written.
          	  	  _id_DX = Long.valueOf(
          	  			  IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
          	  	  
          	  	  super.getExisted();
          	  		  

	              // XML tag names encode spaces as _x0020_, so "Has_x0020_Tax_x0020_Invoice" fills
	              // the column [Has Tax Invoice], and the ID-... tags fill the _id_... columns.
	              // Every value is stored as text via toString, so flags such as Active keep the
	              // spelling they had in the XML.
	              _Entries
			      =  new String[][] {
			              {"[_id_DX]",						IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()	}
			              ,{"[GUID]",					IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString()	}
			              ,{"[Search code]", 			IsNull(fstElmnt.getElementsByTagName("Search_x0020_code").item(0)).toString()	}
			              ,{"[Name]", 				   	IsNull(fstElmnt.getElementsByTagName("Name").item(0)).toString()	}
			              ,{"[Short name]",					IsNull(fstElmnt.getElementsByTagName("Short_x0020_name").item(0)).toString()	}
			              ,{"[Identification code]",		IsNull(fstElmnt.getElementsByTagName("Identification_x0020_code").item(0)).toString()	}
			              ,{"[Foreigner]",					IsNull(fstElmnt.getElementsByTagName("Foreigner").item(0)).toString()	}
			              ,{"[Active]",						IsNull(fstElmnt.getElementsByTagName("Active").item(0)).toString()	}
			              ,{"[_id_OrganizationLegalForms]",	IsNull(fstElmnt.getElementsByTagName("ID-OrganizationLegalForms").item(0)).toString()	}
			              ,{"[_id_OrganizationGroups]",		IsNull(fstElmnt.getElementsByTagName("ID-OrganizationGroups").item(0)).toString()	}
			              ,{"[_id_ItemPriceTypes]",			IsNull(fstElmnt.getElementsByTagName("ID-ItemPriceTypes").item(0)).toString()	}
			              ,{"[_id_Employees]",				IsNull(fstElmnt.getElementsByTagName("ID-Employees").item(0)).toString()	}
			              ,{"[_id_VATTypes]",				IsNull(fstElmnt.getElementsByTagName("ID-VATTypes").item(0)).toString()	}
			              ,{"[Has Tax Invoice]",			IsNull(fstElmnt.getElementsByTagName("Has_x0020_Tax_x0020_Invoice").item(0)).toString()	}
			              ,{"[Actual Address]",				IsNull(fstElmnt.getElementsByTagName("Actual_x0020_Address").item(0)).toString()	}
			              ,{"[Legal Address]",				IsNull(fstElmnt.getElementsByTagName("Legal_x0020_Address").item(0)).toString()	}
			              ,{"[Mobile]",						IsNull(fstElmnt.getElementsByTagName("Mobile").item(0)).toString()	}
			              ,{"[Telephone]",					IsNull(fstElmnt.getElementsByTagName("Telephone").item(0)).toString()	}
			              ,{"[Fax]",						IsNull(fstElmnt.getElementsByTagName("Fax").item(0)).toString()	}
			              ,{"[Email]",						IsNull(fstElmnt.getElementsByTagName("Email").item(0)).toString()	}
			              ,{"[Web page address]",			IsNull(fstElmnt.getElementsByTagName("Web_x0020_page_x0020_address").item(0)).toString()	}
			              ,{"[Comment]", 		     		IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString()	}
			              ,{"[IsVendor]", 		     		IsNull(fstElmnt.getElementsByTagName("IsVendor").item(0)).toString()	}
			              ,{"[IsCustomer]", 		     		IsNull(fstElmnt.getElementsByTagName("IsCustomer").item(0)).toString()	}
			      	};
	              
	              super.save();
            }
    	}
    	
    	} finally {
    		db.close();
    	}
	} 
	
}
