/*
 * Imports sale quotes from server XML into the local "Sale Quote" data in two separate calls.
 * ReadGUIDs takes a listing of quote GUIDs, looks each one up locally without regard to case, and
 * returns a new XML string that holds only the GUIDs with no local match, counting them in _count.
 * Read parses full quote elements, maps the server ids of the customer, address and items to local
 * _id values, builds a SaleQuote with its item lines, and saves each one. Both methods set
 * TableName and call db_open first, and they close db before each return.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.SaleQuote;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.messengers.WaitDialog;
import ge.dariex.dariex_distribution.tools.dx_AH_Item_helper;
import ge.dariex.dariex_distribution.tools.dx_AH_Organization_helper;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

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

public class xmlParser_SALEQUOTES extends xmlParser_base {
	
	/**
	 * Number of GUIDs written to the result by the latest ReadGUIDs call; it is reset to zero at
	 * the start of that call, and Read never touches it.
	 */
	public int _count;
	
	/**
	 * Each input "Table" element is turned into output of the form
	 * <xml><Table><GUID>value</GUID></Table>…</xml>, with one Table per unknown GUID. When every
	 * GUID is already known, the result is just an empty root element.
	 */
	public  String ReadGUIDs(String xml,Context context) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {

		TableName="Sale Quote";
		db_open(context);
		
		NodeList nodeLst = super.read_xml(xml,"Table");
		
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		// A separate DOM document that exists only to build and serialize the result; the input
		// document is not changed.
		Document doc = documentBuilder.newDocument();
		Element root = doc.createElement("xml");
		doc.appendChild(root);
		
		_count = 0;
		for (int s = 0; s < nodeLst.getLength(); s++)
		{
			Node fstNode = nodeLst.item(s);

			if (fstNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element fstElmnt = (Element) fstNode;
				
				// Elements without a GUID child are skipped silently, so they neither count nor
				// appear in the output.
				if(fstElmnt.getElementsByTagName("GUID").item(0)!=null){
				    String GUID=IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString(); 
				    // quotes are doubled so the GUID cannot break out of the SQL literal
				    String ID=(String)dx_tools.getValue(context,TableName, "GUID", String.format("upper([GUID]) = '%1$s'",GUID.toUpperCase().replace("'", "''")), String.class);
					// A null result means no local row has that GUID. Both sides are upper-cased,
					// so a server value "ab-12" matches a stored "AB-12" and is left out of the
					// output.
					if(ID==null){
						_count = _count + 1;
						
						Element tagsq = doc.createElement("Table");
						root.appendChild(tagsq);
						
						Element tagdata = doc.createElement("GUID");
						tagdata.setTextContent(GUID);

						tagsq.appendChild(tagdata);
				    }
				}
			}
		}
		// The database is no longer needed once the lookups end, so it is closed before the XML is
		// serialized.
		db.close();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Leaving out the declaration makes the returned string begin directly with the <xml>
        // root.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
        String xmlres = writer.toString();
        
        return xmlres; 
    }
	
	
	
	/**
	 * Each element node becomes one SaleQuote that is saved before the next node is handled. The
	 * method returns true only after all of them are saved. A missing customer, address or item,
	 * or a failed save, returns false at once, and nothing here undoes quotes that were saved
	 * earlier.
	 */
	@SuppressWarnings("deprecation")
	public boolean Read(String xml,Context context,WaitDialog dialog) throws TransformerFactoryConfigurationError, Exception, SAXException, IOException {

		TableName="Sale Quote";
		db_open(context);
		
		NodeList nodeLst = super.read_xml(xml,"xml");

		for (int s = 0; s < nodeLst.getLength(); s++)
		{
		    String Title=context.getResources().getString(R.string.import_of_operations)+"\n"
		    		+context.getResources().getString(R.string.order);
			// Progress text for the dialog. For the third of ten nodes, the detail ends in "- 3
			// (10)".
			dialog.setText_detail(String.format("%1$s - %2$s (%3$s)",Title,s+1,nodeLst.getLength()));
			
			Node fstNode = nodeLst.item(s);

			if (fstNode.getNodeType() == Node.ELEMENT_NODE)
			{
				// A fresh object is made for each element. If the element has no GUID child, none
				// of the fields below are read, yet this object still goes through CalcTotals and
				// save.
				SaleQuote bo = new SaleQuote(context);
				
				
				Element fstElmnt = (Element) fstNode;
				
				if(fstElmnt.getElementsByTagName("GUID").item(0)!=null){
				    // Action 0 and syncronized true mark the quote as already matching the server
				    // copy.
				    bo.Action=0;
			    	bo.syncronized=true;
					
				    bo.GUID=IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString();
				    // The server ID is used only to identify the quote in the missing-reference
				    // helper calls. If the value is not a whole number, Long.valueOf throws
				    // NumberFormatException, and that exception leaves Read.
				    Long DX_ID_SaleQuote=Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
				    
				    // Each date is converted from the server's pattern with a 'T' separator to a
				    // pattern with a space. Any failure is swallowed and leaves the field at its
				    // default, so a bad or missing date does not stop the import.
				    try {
				    	String OrderDate=IsNull(fstElmnt.getElementsByTagName("Order_x0020_Date").item(0)).toString();
						bo.OrderDate = dx_tools.getConvertedDateFormat(OrderDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
					} catch (Exception e) {}
				    
				    try {
				    	String DeliveryDate=IsNull(fstElmnt.getElementsByTagName("Delivery_x0020_Date").item(0)).toString();
				    	bo.DeliveryDate = dx_tools.getConvertedDateFormat(DeliveryDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
					} catch (Exception e) {}
				    
				    try {
				    	String PaymentDate=IsNull(fstElmnt.getElementsByTagName("Payment_x0020_Date").item(0)).toString();
				    	bo.PaymentDate = dx_tools.getConvertedDateFormat(PaymentDate, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
					} catch (Exception e) {}
				    
				    bo.id_Locations=super.GetLong(fstElmnt,"ID-Locations");
				    bo.Comment=IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString();
				    bo.Number=IsNull(fstElmnt.getElementsByTagName("Number").item(0)).toString();
				    // This value is set again further down from the same tag, and the later
				    // assignment is the one that remains.
				    bo.Status_number=(int)super.GetLong(fstElmnt,"Status_x0020_number");
				    
				    bo.id_DX_Customer=super.GetLong(fstElmnt,"ID-Organizations");
					// Maps the server organization id to the local _id; the code treats 0 as
					// meaning that no local organization has that server id.
					bo.id_Customer= (Long)dx_tools.getValue(context,"Organizations", "_id", String.format(" [_id_DX] = %1$s ",bo.id_DX_Customer), long.class);
					// When the customer is unknown, the helper is given the quote ID and the
					// customer name. Any exception it raises goes to the default uncaught handler
					// instead of propagating, and the whole import then stops with false, so the
					// remaining quotes are not read.
					if(bo.id_Customer==0){
						try {
							String OrganizationName=IsNull(fstElmnt.getElementsByTagName("Customer").item(0)).toString();
							dx_AH_Organization_helper.CheckExistance(
									context.getResources().getString(R.string.order), 
									DX_ID_SaleQuote,OrganizationName,bo.id_DX_Customer,context);
						} catch (Exception e) {
			        		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
						}
						db.close();
						return false;
					}
				    
				    bo.Total_price=super.GetDouble(fstElmnt,"Total_x0020_Price");
				    // The unrounded total starts out equal to the server total.
				    bo.Total_price_UNROUNDED=bo.Total_price;
				    bo.ID_Currencies=super.GetLong(fstElmnt,"ID-Currencies");
				    bo.HasTaxInvoice=Boolean.valueOf(IsNull(fstElmnt.getElementsByTagName("Has_x0020_Tax_x0020_Invoice").item(0)).toString());
				    bo.Rate=super.GetDouble(fstElmnt,"Rate");
				    bo.ID_Cashiers=super.GetLong(fstElmnt,"ID-Cashiers");
				    bo.ID_Distributors=super.GetLong(fstElmnt,"ID-Distributors");
			    	// The unpaid amount starts at the full total price.
			    	bo.Total_unpaid=super.GetDouble(fstElmnt,"Total_x0020_Price");
			    	// This field reads the same Has Tax Invoice tag as HasTaxInvoice, so the two
			    	// fields always hold the same value.
			    	bo.Has_related_sale_operation=Boolean.valueOf(IsNull(fstElmnt.getElementsByTagName("Has_x0020_Tax_x0020_Invoice").item(0)).toString());
				    
				    bo.id_DX_CustomerAddress=super.GetLong(fstElmnt,"ID-Organization_x0020_addresses");
					// An address is looked up only for a positive server id; with 0 the local
					// address id keeps its default and the import continues.
					if(bo.id_DX_CustomerAddress>0){
						bo.id_CustomerAddress= (Long)dx_tools.getValue(context,"Organization addresses", "_id", String.format(" [_id_DX] = %1$s ",bo.id_DX_CustomerAddress), long.class);
						if(bo.id_CustomerAddress==0){
							try {
								String OrganizationName=IsNull(fstElmnt.getElementsByTagName("Customer").item(0)).toString();
								String OrganizationAddressName=IsNull(fstElmnt.getElementsByTagName("Customer_x0020_actual_x0020_address").item(0)).toString();
								dx_AH_Organization_helper.CheckAddressExistance(
										context.getResources().getString(R.string.order), 
										DX_ID_SaleQuote,OrganizationName,bo.id_DX_Customer,OrganizationAddressName,bo.id_DX_CustomerAddress,context);
							} catch (Exception e) {
				        		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
							}
							db.close();
							return false;
						}
					}
				    
				    bo.id_ItemPriceTypes=super.GetLong(fstElmnt,"ID-ItemPriceTypes");
				    bo.Confirmed=Boolean.valueOf(IsNull(fstElmnt.getElementsByTagName("Confirmed").item(0)).toString());
				    bo.Change_currency_rate=Boolean.valueOf(IsNull(fstElmnt.getElementsByTagName("Change_x0020_currency_x0020_rate").item(0)).toString());
				    bo.Reserve=Boolean.valueOf(IsNull(fstElmnt.getElementsByTagName("Reservation").item(0)).toString());
				    bo.Priority=super.GetLong(fstElmnt,"Priority");
				    bo.Status_number=super.GetLong(fstElmnt,"Status_x0020_number");
				    
				    //ხდება ინფორმაციის ჩაწერა
				    //ცხრილის იტემების ჩაწერა
				    bo.SaleQuoteItemsArrayList=new ArrayList<Oper_ItemObj>();
				    // Only direct children named SaleQuoteDetails become lines, because
				    // getChildNodes does not descend. Any nested GUID tags inside a line are read
				    // through that line's own element.
				    NodeList nodeLst_Details_header = fstElmnt.getChildNodes();
					for (int sd_h = 0; sd_h < nodeLst_Details_header.getLength(); sd_h++)
					{
						Node DetailNode = nodeLst_Details_header.item(sd_h);

						if (DetailNode.getNodeType() == Node.ELEMENT_NODE)
				        {
				        	if(DetailNode.getNodeName().equals("SaleQuoteDetails")){
				        		Element details_Elmnt = (Element) DetailNode;
				        		Oper_ItemObj _Oper_ItemObj=new Oper_ItemObj();
				        		_Oper_ItemObj.GUID=IsNull(details_Elmnt.getElementsByTagName("GUID").item(0)).toString();
				        		long _id_ItemsDX=super.GetLong(details_Elmnt,"ID-Items");
				        		_Oper_ItemObj._id_ItemsDX=_id_ItemsDX;
				        		_Oper_ItemObj.Code=IsNull(details_Elmnt.getElementsByTagName("Item_x0020_code").item(0)).toString();
				        		_Oper_ItemObj.Name=IsNull(details_Elmnt.getElementsByTagName("Name").item(0)).toString();
				        		// This is the same mapping used for the customer: a local _id of 0
				        		// means the item is unknown, and the import stops with false after
				        		// the helper call.
				        		_Oper_ItemObj._id_Items= (Long)dx_tools.getValue(context,"Items", "_id", String.format(" [_id_DX] = %1$s ",_id_ItemsDX), long.class);
				        		if(_Oper_ItemObj._id_Items==0){
				        			try {
				        				dx_AH_Item_helper.CheckExistance(
				        						context.getResources().getString(R.string.order), 
										DX_ID_SaleQuote,_Oper_ItemObj.Name,_id_ItemsDX,context);
				        			} catch (Exception e) {
				        				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				        			}
				        			db.close();
				        			return false;
				        		}
				        		_Oper_ItemObj.ID_Unit=super.GetLong(details_Elmnt,"ID-Units");
				        		_Oper_ItemObj.Unpaid=Boolean.valueOf(IsNull(details_Elmnt.getElementsByTagName("Unpaid").item(0)).toString());
				        		_Oper_ItemObj.Is_uploadable_in_eInvoice=Boolean.valueOf(IsNull(details_Elmnt.getElementsByTagName("Is_x0020_uploadable_x0020_in_x0020_eInvoice").item(0)).toString());
				        		_Oper_ItemObj.ID_VATTypes=super.GetLong(details_Elmnt,"ID-VATTypes");
				        		_Oper_ItemObj.Cost_flow_method=super.GetLong(details_Elmnt,"Cost_x0020_flow_x0020_method");
				        		_Oper_ItemObj.id_Units_Excise=super.GetLong(details_Elmnt,"ID-Units_x0020_Excise");
				        		
				        		_Oper_ItemObj.Net_weight=super.GetDouble(details_Elmnt,"Net_x0020_weight");
				        		_Oper_ItemObj.Gross_weight=super.GetDouble(details_Elmnt,"Gross_x0020_weight");
				        		_Oper_ItemObj.Volume=super.GetDouble(details_Elmnt,"Volume");
				        		_Oper_ItemObj.Item_kind_ID=super.GetLong(details_Elmnt,"Item_x0020_kind_x0020_ID");
				        		_Oper_ItemObj.Quantity=super.GetDouble(details_Elmnt,"Quantity");
				        		_Oper_ItemObj.Unit_Price=super.GetDouble(details_Elmnt,"Unit_x0020_Price");
				        		_Oper_ItemObj.Unit_Price_Before_Discount=super.GetDouble(details_Elmnt,"Unit_x0020_Price_x0020_Before_x0020_Discount");
				        		
				        		_Oper_ItemObj.VAT_Amount=super.GetDouble(details_Elmnt,"VAT_x0020_Amount");
				        		_Oper_ItemObj.Excise_Amount=super.GetDouble(details_Elmnt,"Excise_x0020_Amount");
				        		_Oper_ItemObj.VAT_Exempted=Boolean.valueOf(IsNull(details_Elmnt.getElementsByTagName("VAT_x0020_Exempted").item(0)).toString());
				        		_Oper_ItemObj.VAT_Percent=super.GetDouble(details_Elmnt,"VAT_x0020_Percent");

				        		// These calculated fields copy the same tags as ID_VATTypes and
				        		// ID_Unit above, so each starts out equal to its counterpart.
				        		_Oper_ItemObj.ID_VATTypesCalculated=super.GetLong(details_Elmnt,"ID-VATTypes");
				        		_Oper_ItemObj._ID_Unit=super.GetLong(details_Elmnt,"ID-Units");
				        		_Oper_ItemObj.VATCodeCalculated=IsNull(details_Elmnt.getElementsByTagName("VAT_x0020_Code").item(0)).toString();
				        		_Oper_ItemObj.Amount_round_grade=super.GetLong(details_Elmnt,"Amount_x0020_round_x0020_grade");
								
								// Example: with quantity 3 and unit price 2.5, the line total is
								// 7.5 after getRoundedAmount. With VAT of 1.14 and excise of 0.3,
								// the total without VAT and excise is 6.06, the unit price without
								// them is 2.02, and the unit excise is 0.1.
								_Oper_ItemObj.Line_Total=dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity*_Oper_ItemObj.Unit_Price);
								if(_Oper_ItemObj.Quantity!=0){
									_Oper_ItemObj.Unit_Price_without_VAT_Excise = (_Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount)/_Oper_ItemObj.Quantity;
									_Oper_ItemObj.Line_Total_without_VAT_Excise = (_Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount);
									_Oper_ItemObj.Unit_Excise_Price=_Oper_ItemObj.Excise_Amount/_Oper_ItemObj.Quantity;
								}else{
									// With a quantity of zero there is nothing to divide by, so
									// the per-unit fields take the whole-line amounts instead.
									_Oper_ItemObj.Unit_Price_without_VAT_Excise = (_Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount);
									_Oper_ItemObj.Line_Total_without_VAT_Excise = (_Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount);
									_Oper_ItemObj.Unit_Excise_Price=_Oper_ItemObj.Excise_Amount;
								}

				        		
				        		bo.SaleQuoteItemsArrayList.add(_Oper_ItemObj);
				        	}
				        }
				    }

				    
				}
				
				// Runs only after every detail line has been attached to the quote.
				bo.CalcTotals();
			
			    // A save result of 0 is treated as failure, and the import stops without handling
			    // the remaining quotes.
			    if(bo.save(context)==0){
				   db.close();
				   return false;
			    }
			}
		}
		// This point is reached only when every element node has been saved.
		db.close();
		return true;
	}
	
}
