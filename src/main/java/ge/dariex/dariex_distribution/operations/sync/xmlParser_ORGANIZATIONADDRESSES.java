/*
 * Imports organization address rows from XML into the "Organization addresses" table, one "Table"
 * element per record. For each row, Read updates the wait dialog, sets the inherited _id_DX from
 * the ID element, calls getExisted, fills the inherited _Entries with column/value pairs and calls
 * save, in that order. The database is closed in the finally block even when parsing or saving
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

public class xmlParser_ORGANIZATIONADDRESSES extends xmlParser_base {
	
	public void Read(String xml, Context context , String Title, WaitDialog dialog ) throws ParserConfigurationException, SAXException, IOException 
	{
		TableName = "Organization addresses";
		
		db_open(context);
		try {
	    
		NodeList nodeLst = super.read_xml(xml, "Table");
        
    	for (int s = 0; s < nodeLst.getLength(); s++) 
    	{
    		// The progress text shows a one-based position and the total; for example, Title
    		// "Addresses" with s = 0 of 5 nodes gives "Addresses - 1 (5)".
    		dialog.setText_detail(String.format("%1$s - %2$s (%3$s)", Title, s + 1, nodeLst.getLength())); 
    		
    		Node fstNode = nodeLst.item(s);

            // Non-element children such as whitespace text nodes are skipped, so they never reach
            // save, though they still count in the dialog's total.
            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

          	  Element fstElmnt = (Element) fstNode;

          	  	  // Long.valueOf throws NumberFormatException if the ID text is not a whole
          	  	  // number, which ends the loop and goes through the finally.
          	  	  _id_DX = Long.valueOf(
          	  			  IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
          	  	  
          	  	  super.getExisted();
          	  		  

	              // Column names are bracketed because some contain spaces or hyphens; the tag
	              // "Actual_x0020_Address" is the XML-escaped form of "Actual Address", since
	              // _x0020_ stands for a space.
	              _Entries
			      =  new String[][] {
			              {"[_id_DX]",		    		  IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString()	}
			              ,{"[GUID]",		    			  IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString()	}
			              ,{"[ID-Organizations]", 		  IsNull(fstElmnt.getElementsByTagName("ID-Organizations").item(0)).toString()	}
			              ,{"[Name]", 	   				  IsNull(fstElmnt.getElementsByTagName("Name").item(0)).toString()	}
			              ,{"[Actual Address]",	IsNull(fstElmnt.getElementsByTagName("Actual_x0020_Address").item(0)).toString()	}
			              ,{"[Comment]", 	     		  	  IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString()	}
			      	};
	              
	              super.save();
            }
    	}
    	
    	} finally {
    		db.close();
    	}
    	
	} 
	
}
