/*
 * Imports organization legal forms from XML into the OrganizationLegalForms table, with no
 * progress dialog. For each "Table" element, Read sets _id_DX from its ID, calls getExisted,
 * builds _Entries for ID, Name, Code and Comment, and calls save. Because these fields are
 * inherited state shared across rows, each row sets _id_DX before getExisted and builds _Entries
 * before save. The database is closed in finally.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_ORGANIZATIONLEGALFORMS extends xmlParser_base {
	
	public void Read(String xml, Context context) throws ParserConfigurationException, SAXException, IOException 
	{
		TableName = "OrganizationLegalForms";
		
		db_open(context);
		try {
	    
		NodeList nodeLst = super.read_xml(xml, "Table");
        
    	for (int s = 0; s < nodeLst.getLength(); s++) 
    	{
    		Node fstNode = nodeLst.item(s);

            // Only element nodes are records; text nodes between them are skipped.
            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

          	  Element fstElmnt = (Element) fstNode;

          	  	  // An ID that is not numeric throws NumberFormatException here and ends the
          	  	  // import at this row.
          	  	  _id_DX = Long.valueOf(
          	  			  IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
          	  	  
          	  	  super.getExisted();
          	  		  

	              _Entries
			      =  new String[][] {
			              {"[_id_DX]",		    		IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()	}
			              ,{"[Name]",		    		IsNull(fstElmnt.getElementsByTagName("Name").item(0)).toString()	}
			              ,{"[Code]", 		   			IsNull(fstElmnt.getElementsByTagName("Code").item(0)).toString()	}
			              ,{"[Comment]", 		     		IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString()	}
			      	};
	              
	              super.save();
            }
    	}
    	
    	} finally {
    		db.close();
    	}
	} 
	
}
