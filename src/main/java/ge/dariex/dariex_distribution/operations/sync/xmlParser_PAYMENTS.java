/*
 * ReadGUIDs takes an XML list of payments and returns an XML string of only the GUIDs that have no
 * match in the local Payments table. Read takes full payment records and saves each one as a
 * Payment. ReadGUIDs builds a new DOM with root <xml> and one <Table><GUID/></Table> per missing
 * GUID, counts them in _count, and serializes the result without an XML declaration. Read maps
 * each payment's customer and address to local _id values through dx_tools.getValue, passes an
 * unknown one to dx_AH_Organization_helper and returns false, and otherwise saves the payment.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.Payment;
import ge.dariex.dariex_distribution.messengers.WaitDialog;
import ge.dariex.dariex_distribution.tools.dx_AH_Organization_helper;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class xmlParser_PAYMENTS extends xmlParser_base {
	
	/**
	 * Holds the number of GUIDs written by the last ReadGUIDs call; it is reset to zero at the
	 * start of each call.
	 */
	public int _count = 0;
	
	public String ReadGUIDs(String xml, Context context) 
			throws ParserConfigurationException, SAXException, 
			IOException, TransformerFactoryConfigurationError, TransformerException
	{
		TableName = "Payments";
		
		db_open(context);
	    
		NodeList nodeLst = super.read_xml(xml, "Table");

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
        // The output root is named "xml", and each missing payment gets its own wrapper named
        // "Table".
        Element root = doc.createElement("xml");
        
        doc.appendChild(root);
        
        _count = 0;
		
    	for (int s = 0; s < nodeLst.getLength(); s++) 
    	{
    		Node fstNode = nodeLst.item(s);
    		

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) 
            {
          	  Element fstElmnt = (Element) fstNode;

          	  // Rows without a GUID element are left out of the result entirely rather than
          	  // causing a failure.
          	  if( fstElmnt.getElementsByTagName("GUID").item(0) != null)
          	  {
          		String GUID = IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString();
          		
          		// quotes are doubled so the GUID stays a plain SQL literal
          		String x = (String) dx_tools.getValue(context, TableName, "GUID"
            			, String.format("upper([GUID]) = '%1$s'"
            					, GUID.toUpperCase().replace("'", "''") )
            				, String.class);
          		
          		// A null result means no local payment has this GUID, compared case-insensitively
          		// through upper() on both sides; for example, "ab12" stored locally and "AB12" in
          		// the XML count as the same payment and are not listed.
          		if( x == null ) {
	            	  _count++;
	            	  
	            	  
	            	  Element tagsq = doc.createElement("Table");
	            	  
	            	  root.appendChild(tagsq);
	            	  
		                Element tagdata = doc.createElement( "GUID" );
		                tagdata.setTextContent( GUID );
		                tagsq.appendChild(tagdata);
          		}
          	  }
            }            
    	}

    	// The database is needed only for the GUID lookups, so it is closed before the document is
    	// serialized.
    	db.close();

		//serialize the DOM object to a string
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Omitting the declaration yields just the fragment, for example
        // "<xml><Table><GUID>g1</GUID></Table></xml>" for one missing GUID.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, result);
        
        return writer.toString();
	} 
	
	/**
	 * Returns true only when every payment element was processed and saved. It returns false at
	 * the first payment whose customer or address has no local match, or whose Save returns 0. The
	 * database is closed in finally on every exit, including returns and exceptions.
	 */
	public boolean Read(String xml, Context context, 
			WaitDialog dialog) 
			throws ParserConfigurationException, SAXException, 
			IOException, TransformerFactoryConfigurationError, TransformerException
	{
		TableName = "Payments";
		
		db_open(context);
		try {
	    
		NodeList nodeLst = super.read_xml(xml, "xml");
        
    	for (int s = 0; s < nodeLst.getLength(); s++) 
    	{
    		// The title is rebuilt on every iteration from two string resources joined by a
    		// newline.
    		String Title = new StringBuilder( context.getResources().getString( R.string.import_of_operations ) )
					.append( "\n" )
					.append( context.getResources().getString( R.string.payment ) ).toString();
    		
    		dialog.setText_detail(String.format("%1$s - %2$s (%3$s)", Title, s + 1, nodeLst.getLength())); 
    		
    		// A new Payment is built for each node, so no field carries over from one payment to
    		// the next.
    		Payment bo = new Payment( context );
    		
    		Node fstNode = nodeLst.item(s);
    		

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) 
            {
          	  Element fstElmnt = (Element) fstNode;

          	  	if( fstElmnt.getElementsByTagName("GUID").item(0) != null )
          	  	{
		  			bo.Action = 0;
		  			bo.syncronized = true;
		  			
		  			bo.GUID = IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString();
		  			
		  			// The numeric payment ID is kept separately so it can be passed to the
		  			// existence helpers; a non-numeric ID throws here.
		  			Long DX_ID_Payment = Long.valueOf(
		  					IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
		  			
		  			 // Reformats a date with a 'T' between date and time into the space-separated
		  			 // form; a conversion failure is ignored, and PaymentDate keeps the value the
		  			 // new Payment was constructed with.
		  			 try { bo.PaymentDate = dx_tools.getConvertedDateFormat(
		  					IsNull(fstElmnt.getElementsByTagName("Date").item(0)).toString(), 
		  					"yyyy-MM-dd'T'HH:mm:ss" ,
		  					"yyyy-MM-dd HH:mm:ss"); } catch (Exception es) { }		
		  			 
		  			 
		  			bo.Comment = IsNull(
		  					fstElmnt.getElementsByTagName("Comment").item(0)).toString();
		  			
		  			bo.Number = IsNull(
		  					fstElmnt.getElementsByTagName("Number").item(0)).toString();
		  			
		  			bo.id_DX_Customer = super.GetLong(fstElmnt, "ID-Organizations");
		  			
		  			// Maps the server organization id to the local Organizations row id through
		  			// its [_id_DX] column; the long is formatted directly into the condition text.
		  			bo.id_Customer = (Long) dx_tools.getValue( context
		    					, "Organizations", "_id"
		    					, String.format( " [_id_DX] = %1$s "
		    							, bo.id_DX_Customer )
		    							, Long.class) ;
		  			
		  			// Zero means no local organization carries this server id. The helper is then
		  			// called with the payment label, payment ID, customer name and server customer
		  			// id. Any exception it throws goes to the default uncaught handler, and Read
		  			// returns false.
		  			if( bo.id_Customer == 0 ) {
		  				try {
		  					String OrganizationName = IsNull(
				  					fstElmnt.getElementsByTagName("Customer").item(0)).toString();
		  					
		  					dx_AH_Organization_helper.CheckExistance( 
		  							context.getResources().getString( R.string.payment )
		  							, DX_ID_Payment
		  							, OrganizationName
		  							, bo.id_DX_Customer
		  							, context );
		  				} catch(Exception e) {
							Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
						}
		  				
		  				return false;
		  			}
		  			
		  			bo.Total_price = super.GetDouble(fstElmnt, "Amount");
		  			bo.ID_Currencies = super.GetLong(fstElmnt, "ID-Currencies");
		  			bo.Rate = super.GetDouble(fstElmnt, "Rate");
		  			bo.ID_Cashiers = super.GetLong(fstElmnt, "ID-Cashiers");
		  			bo.ID_Cash = super.GetLong(fstElmnt, "ID-Cash");
		  			bo.ID_Distributors = super.GetLong(fstElmnt, "ID-Distributors");
		  			bo._id_DX = super.GetLong(fstElmnt, "ID");
		  			bo.id_DX_CustomerAddress = super.GetLong(fstElmnt, "ID-Organization_x0020_addresses");
		  			
		  			// The address is optional: a zero or negative server address id skips the
		  			// lookup and leaves id_CustomerAddress as it was constructed.
		  			if( bo.id_DX_CustomerAddress > 0 ) {
		  				bo.id_CustomerAddress = (Long)dx_tools.getValue( context
			    					, "Organization addresses", "_id"
			    					, String.format( " [_id_DX] = %1$s "
			    							, bo.id_DX_CustomerAddress )
			    							, long.class) ;
			  			
						// Follows the same pattern as the customer check: an unknown address is
						// passed to CheckAddressExistance with both names and both server ids, and
						// Read returns false.
						if( bo.id_CustomerAddress == 0 ) {
							try {
			  					String OrganizationName = IsNull(
					  					fstElmnt.getElementsByTagName("Customer").item(0)).toString();
			  					
			  					String OrganizationAddressName = IsNull(
					  					fstElmnt.getElementsByTagName("Customer_x0020_actual_x0020_address").item(0)).toString();
			  					
			  					dx_AH_Organization_helper.CheckAddressExistance( 
			  							context.getResources().getString( R.string.payment )
			  							, DX_ID_Payment
			  							, OrganizationName
			  							, bo.id_DX_Customer
			  							, OrganizationAddressName
			  							, bo.id_DX_CustomerAddress 
			  							, context );
							} catch(Exception e) {
								Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
							}
														
							return false;
			  			}
						
		  			}
		  			

		  			// Boolean.parseBoolean yields true only for "true" in any letter case, so any
		  			// other text, including "1", gives false.
		  			bo.Confirmed = Boolean.parseBoolean(
		  					IsNull(fstElmnt.getElementsByTagName("Confirmed").item(0)).toString());
		  			bo.Change_currency_rate = Boolean.parseBoolean(
		  					IsNull(fstElmnt.getElementsByTagName("Change_x0020_currency_x0020_rate").item(0)).toString());
		  			// Integer.valueOf throws on empty or non-numeric Operation text, which leaves
		  			// Read through the finally.
		  			bo.OperationType = Integer.valueOf(
		  					IsNull(fstElmnt.getElementsByTagName("Operation").item(0)).toString());
		  			
		  			// A zero result from Save ends the import with false.
		  			if (bo.Save(context, db) == 0) {
		  				return false;
		  			}
		  	  	}
            }   
    	}
    	
    	return true;
		} finally {
			db.close();
		}
	} 

}
