/*
 * Reads a permission flag from XML and stores it in AppParameters under the fixed _id_DX of 0.
 * Read checks each "Table" element for a CR_DisableDiscount value, then writes a single
 * disable_discount_sale entry through getExisted and save, and closes the database in finally.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_PERMISSIONS_EX extends xmlParser_base {
	
	public void Read(String xml, Context context) 
			throws ParserConfigurationException
			, SAXException
			, IOException 
	{
		TableName = "AppParameters";
		
		db_open(context);
		try {
	    
		NodeList nodeLst = super.read_xml(xml, "Table");

		boolean disable_discount_sale = false;
	    
	    // There is a single settings row: _id_DX is fixed at 0, and getExisted runs once before
	    // the loop rather than once per element.
	    _id_DX = 0L;
	     
        super.getExisted();
        
    	for (int s = 0; s < nodeLst.getLength(); s++) 
    	{
    		Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) 
            {
          	  Element fstElmnt = (Element) fstNode;
          	
          	// Any non-empty CR_DisableDiscount text counts as true, including "false" or "0".
          	// Later elements overwrite earlier ones, so the last element decides, and with no
          	// elements the flag stays false.
          	disable_discount_sale = !IsNull(fstElmnt.getElementsByTagName(
	            	  "CR_DisableDiscount").item(0)).toString().equals("");
          	  	
            }                               
    	}
    	
        
        _Entries
	    =  new String[][] {
	    		{"[disable_discount_sale]",		    	String.valueOf(disable_discount_sale) } };
        
        super.save();
	    
    	} finally {
    		db.close();
    	}
	} 

}
