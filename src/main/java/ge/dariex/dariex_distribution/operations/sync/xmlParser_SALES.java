/*
 * Imports sale operations from server XML into the local database in two steps. ReadGUIDs takes a
 * list of sale rows and returns, as XML, only the GUIDs that no local Sale row has yet, and counts
 * them in _count. Read takes the full sale documents plus the invoice report info rows. It maps
 * each server ID for customer, address and items to a local _id, then saves the sale with its
 * lines, links the payment and inserts the matching invoice report info. Both methods set
 * TableName and open the inherited db first, and close it before they return normally.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.Sale;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.messengers.WaitDialog;
import ge.dariex.dariex_distribution.messengers.dxException;
import ge.dariex.dariex_distribution.tools.dxEnums;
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

public class xmlParser_SALES extends xmlParser_base{

    /**
     * Number of GUIDs written to the output by the last ReadGUIDs call; it is reset to 0 at the
     * start of each call.
     */
    public int _count;

    /**
     * Returns an XML string with a Table/GUID element for each input Table whose GUID has no Sale
     * row, compared without regard to case. For example, input GUIDs A1 and b2 with a local row B2
     * give only A1 and _count 1. Table elements without a GUID tag are ignored.
     */
    public String ReadGUIDs(String xml, Context context) throws ParserConfigurationException, SAXException, IOException,
            TransformerFactoryConfigurationError, TransformerException {

        TableName = "Sale";
        db_open(context);

        NodeList nodeLst = super.read_xml(xml, "Table");

        // The output is a new DOM with a single <xml> root that collects one Table element for
        // each new GUID.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = dbf.newDocumentBuilder();
        Document doc = builder.newDocument();
        Element root = doc.createElement("xml");
        doc.appendChild(root);
        _count = 0;

        for (int s = 0; s < nodeLst.getLength(); s++) {

            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                Element fstElmnt = (Element) fstNode;
                if (fstElmnt.getElementsByTagName("GUID").item(0) != null) {

                    // The GUID is upper-cased and each single quote doubled before it goes into
                    // the SQL string literal below, so the match against upper([GUID]) ignores
                    // case and a quote cannot end the literal early.
                    String GUID = IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString();

                    // keep only GUIDs that are not stored locally yet
                    if (((String) dx_tools.getValue(context, "Sale", "GUID", String.format("upper([GUID]) = '%1$s'", GUID.toUpperCase().replace("'", "''")), String.class)) == null) {

                        _count++;

                        Element tagsq = doc.createElement("Table");
                        root.appendChild(tagsq);

                        Element tagdata = doc.createElement("GUID");
                        tagdata.setTextContent(GUID);
                        tagsq.appendChild(tagdata);
                    }
                }
            }
        }

        // The database is only needed for the lookups, so it is closed before the DOM is
        // serialized.
        db.close();

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // The returned text has no <?xml ...?> header, so it starts directly with the <xml> root
        // element.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        transformer.transform(new DOMSource(doc), result);

        return writer.toString();
    }

    /**
     * Imports each sale element of xml and returns true when all were handled. It returns false,
     * without processing later sales, as soon as a customer, address or item has no local row or a
     * save yields id_Sale 0. xmlInvoiceReportInfo_sale holds Table rows linked to sales by
     * ID-Sale, and dialog receives the progress text.
     */
    public boolean Read(String xml, String xmlInvoiceReportInfo_sale, Context context, WaitDialog dialog) throws ParserConfigurationException, SAXException, IOException,
            TransformerFactoryConfigurationError, TransformerException, dxException {

        TableName = "Sale";
        db_open(context);

        // The invoice report info rows are parsed once here and scanned again for every saved sale
        // further down.
        NodeList iri_nodeLst = super.read_xml(xmlInvoiceReportInfo_sale, "Table");
        // Each element named xml is one sale; its own fields and its SaleDetails children are read
        // below.
        NodeList nodeLst = super.read_xml(xml, "xml");

        // Server ID of the current sale, passed to the helper calls and used to match invoice
        // report info rows.
        Long DX_ID_Sale = null;

        for (int s = 0; s < nodeLst.getLength(); s++) {

            String Title = context.getResources().getString(R.string.import_of_operations)+"\n"+context.getResources().getString(R.string.sale_operation);
            // The progress position is 1-based: the third of ten sales shows "... - 3 (10)".
            dialog.setText_detail(String.format("%1$s - %2$s (%3$s)", Title, s + 1, nodeLst.getLength()));

            // A new Sale is built for every element, whether or not the element turns out to be
            // importable.
            Sale bo = new Sale(context);
            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                Element fstElmnt = (Element) fstNode;

                if (fstElmnt.getElementsByTagName("GUID").item(0) != null) {

                    bo.Action = 0;
                    bo.syncronized = true;
                    bo.GUID = IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString();
                    // Long.valueOf throws NumberFormatException when the ID text is not a whole
                    // number, and nothing here catches it, so the exception leaves Read.
                    DX_ID_Sale = Long.valueOf(IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());

                    // A date that does not match yyyy-MM-dd'T'HH:mm:ss is ignored and bo.Date
                    // keeps whatever value it had, so one bad date does not stop the import.
                    try {
                        bo.Date = dx_tools.getConvertedDateFormat(IsNull(fstElmnt.getElementsByTagName("Date").item(0)).toString(), "yyyy-MM-dd'T'HH:mm:ss",
                                "yyyy-MM-dd HH:mm:ss");
                    } catch (Exception e) {}

                    bo.id_Locations = super.GetLong(fstElmnt, "ID-Locations");
                    bo.Comment = IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString();
                    bo.Number = IsNull(fstElmnt.getElementsByTagName("Number").item(0)).toString();
                    bo.id_DX_Customer = super.GetLong(fstElmnt, "ID-Organizations");
                    // Maps the server customer ID to the local Organizations _id; the code treats
                    // 0 as no local match.
                    bo.id_Customer = (Long) dx_tools.getValue(context, "Organizations", "_id", String.format(" [_id_DX] = %1$s ", bo.id_DX_Customer), Long.TYPE);
                    // A missing customer stops the whole import. The helper gets the operation
                    // name, sale ID, customer name and server ID. Any exception it throws goes to
                    // the thread's default uncaught handler instead of propagating. Read then
                    // closes the database and returns false.
                    if(bo.id_Customer == 0){
                        try {
                            String OrganizationName = IsNull(fstElmnt.getElementsByTagName("Customer").item(0)).toString();
                            dx_AH_Organization_helper.CheckExistance(context.getResources().getString(R.string.sale_operation), DX_ID_Sale, OrganizationName, bo.id_DX_Customer, context);
                        }catch (Exception ex){
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                        }
                        db.close();
                        return false;
                    }

                    bo.Total_price = super.GetDouble(fstElmnt, "Total_x0020_Price");
                    // The unrounded total starts out equal to the total read from the server.
                    bo.Total_price_UNROUNDED = bo.Total_price;

                    bo.ID_Currencies = super.GetLong(fstElmnt, "ID-Currencies");
                    bo.HasTaxInvoice = Boolean.valueOf(IsNull(fstElmnt.getElementsByTagName("Has_x0020_Tax_x0020_Invoice").item(0)).toString());
                    bo.Rate = super.GetDouble(fstElmnt, "Rate");
                    bo.ID_Cashiers = super.GetLong(fstElmnt, "ID-Cashiers");
                    bo.ID_Distributors = super.GetLong(fstElmnt, "ID-Distributors");
                    bo.id_Payments_DX = super.GetLong(fstElmnt, "ID-Payments");

                    bo.Total_unpaid = super.GetDouble(fstElmnt, "Total_x0020_Price");
                    bo.Has_related_sale_operation = Boolean.valueOf(IsNull(fstElmnt.getElementsByTagName("Has_x0020_Tax_x0020_Invoice").item(0)).toString());
                    bo.id_DX_CustomerAddress = super.GetLong(fstElmnt, "ID-Organization_x0020_addresses");
                    // The address lookup runs only for a positive server address ID. With 0 or a
                    // negative ID, id_CustomerAddress is not assigned here and the sale is still
                    // imported.
                    if(bo.id_DX_CustomerAddress > 0) {
                        bo.id_CustomerAddress = (Long)dx_tools.getValue(context, "Organization addresses", "_id", String.format(" [_id_DX] = %1$s ", bo.id_DX_CustomerAddress), Long.TYPE);
                        // An address ID with no local row stops the import in the same way as a
                        // missing customer.
                        if (bo.id_CustomerAddress == 0) {
                            try {
                                String OrganizationName = IsNull(fstElmnt.getElementsByTagName("Customer").item(0)).toString();
                                String OrganizationAddressName = IsNull(fstElmnt.getElementsByTagName("Customer_x0020_actual_x0020_address").item(0)).toString();
                                dx_AH_Organization_helper.CheckAddressExistance(context.getResources().getString(R.string.sale_operation), DX_ID_Sale, OrganizationName, bo.id_DX_Customer, OrganizationAddressName, bo.id_DX_CustomerAddress, context);
                            } catch (Exception ex) {
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                            }
                            db.close();
                            return false;
                        }
                    }
                    bo.id_ItemPriceTypes = super.GetLong(fstElmnt, "ID-ItemPriceTypes");
                    bo.Confirmed = Boolean.valueOf(IsNull(fstElmnt.getElementsByTagName("Confirmed").item(0)).toString());
                    bo.Change_currency_rate = Boolean.valueOf(IsNull(fstElmnt.getElementsByTagName("Change_x0020_currency_x0020_rate").item(0)).toString());

                    bo.SaleItemsArrayList = new ArrayList<>();
                    // getChildNodes returns only direct children, so only SaleDetails elements
                    // directly under the sale become lines. getElementsByTagName on a detail
                    // searches all its descendants and takes the first match.
                    NodeList nodeLst_Details_header = fstElmnt.getChildNodes();
                    for (int sd_h = 0; sd_h < nodeLst_Details_header.getLength(); sd_h++) {

                        Node DetailNode = nodeLst_Details_header.item(sd_h);
                        if (DetailNode.getNodeType() == Node.ELEMENT_NODE && DetailNode.getNodeName().equals("SaleDetails")) {

                            Element details_Elmnt = (Element) DetailNode;

                            Oper_ItemObj _Oper_ItemObj = new Oper_ItemObj();

                            _Oper_ItemObj.GUID = IsNull(details_Elmnt.getElementsByTagName("GUID").item(0)).toString();
                            long _id_ItemsDX = super.GetLong(details_Elmnt, "ID-Items");
                            _Oper_ItemObj._id_ItemsDX = _id_ItemsDX;
                            _Oper_ItemObj.Code = IsNull(details_Elmnt.getElementsByTagName("Item_x0020_code").item(0)).toString();
                            _Oper_ItemObj.Name = IsNull(details_Elmnt.getElementsByTagName("Name").item(0)).toString();
                            // Each line's server item ID is mapped to the local Items _id. Because
                            // an unmatched item returns false before save, a sale is never saved
                            // with only some of its lines.
                            _Oper_ItemObj._id_Items = (Long) dx_tools.getValue(context, "Items", "_id", String.format(" [_id_DX] = %1$s ", _id_ItemsDX), Long.TYPE);
                            if(_Oper_ItemObj._id_Items == 0){
                                try {
                                    dx_AH_Item_helper.CheckExistance(context.getResources().getString(R.string.sale_operation), DX_ID_Sale, _Oper_ItemObj.Name, _id_ItemsDX, context);
                                }catch (Exception ex){
                                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                                }
                                db.close();
                                return false;
                            }
                            _Oper_ItemObj.ID_Unit = super.GetLong(details_Elmnt, "ID-Units");
                            _Oper_ItemObj.Unpaid = Boolean.valueOf(IsNull(details_Elmnt.getElementsByTagName("Unpaid").item(0)).toString());
                            _Oper_ItemObj.Is_uploadable_in_eInvoice = Boolean.valueOf(IsNull(details_Elmnt.getElementsByTagName("Is_x0020_uploadable_x0020_in_x0020_eInvoice").item(0)).toString());
                            _Oper_ItemObj.ID_VATTypes = super.GetLong(details_Elmnt, "ID-VATTypes");
                            _Oper_ItemObj.Cost_flow_method = super.GetLong(details_Elmnt, "Cost_x0020_flow_x0020_method");
                            _Oper_ItemObj.id_Units_Excise = super.GetLong(details_Elmnt, "ID-Units_x0020_Excise");
                            _Oper_ItemObj.Net_weight = super.GetDouble(details_Elmnt, "Net_x0020_weight");
                            _Oper_ItemObj.Gross_weight = super.GetDouble(details_Elmnt, "Gross_x0020_weight");
                            _Oper_ItemObj.Volume = super.GetDouble(details_Elmnt, "Volume");
                            _Oper_ItemObj.Item_kind_ID = super.GetLong(details_Elmnt, "Item_x0020_kind_x0020_ID");
                            _Oper_ItemObj.Quantity = super.GetDouble(details_Elmnt, "Quantity");
                            _Oper_ItemObj.Unit_Price = super.GetDouble(details_Elmnt, "Unit_x0020_Price");
                            _Oper_ItemObj.Unit_Price_Before_Discount = super.GetDouble(details_Elmnt, "Unit_x0020_Price_x0020_Before_x0020_Discount");
                            _Oper_ItemObj.VAT_Amount = super.GetDouble(details_Elmnt, "VAT_x0020_Amount");
                            _Oper_ItemObj.Excise_Amount = super.GetDouble(details_Elmnt, "Excise_x0020_Amount");
                            _Oper_ItemObj.VAT_Exempted = Boolean.valueOf(IsNull(details_Elmnt.getElementsByTagName("VAT_x0020_Exempted").item(0)).toString());
                            _Oper_ItemObj.VAT_Percent = super.GetDouble(details_Elmnt, "VAT_x0020_Percent");
                            _Oper_ItemObj.ID_VATTypesCalculated = super.GetLong(details_Elmnt, "ID-VATTypes");
                            _Oper_ItemObj._ID_Unit = super.GetLong(details_Elmnt, "ID-Units");
                            _Oper_ItemObj.VATCodeCalculated = IsNull(details_Elmnt.getElementsByTagName("VAT_x0020_Code").item(0)).toString();
                            _Oper_ItemObj.Amount_round_grade = super.GetLong(details_Elmnt, "Amount_x0020_round_x0020_grade");

                            // Line_Total is computed from quantity and unit price, not read from
                            // the XML, and then rounded by dx_tools.getRoundedAmount.
                            _Oper_ItemObj.Line_Total = dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity * _Oper_ItemObj.Unit_Price);

                            // Amounts net of VAT and excise are divided per unit only when
                            // Quantity is nonzero. For example, quantity 2 at 5.90 gives
                            // Line_Total 11.80; with VAT 1.80 and excise 0 the net line is 10.00
                            // and the net unit price 5.00. With quantity 0 the division is skipped
                            // and the line amounts are stored as the unit amounts.
                            if(_Oper_ItemObj.Quantity != 0) {
                                _Oper_ItemObj.Unit_Price_without_VAT_Excise = (_Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount) / _Oper_ItemObj.Quantity;
                                _Oper_ItemObj.Line_Total_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount;
                                _Oper_ItemObj.Unit_Excise_Price = _Oper_ItemObj.Excise_Amount / _Oper_ItemObj.Quantity;
                            }else {
                                _Oper_ItemObj.Unit_Price_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount;
                                _Oper_ItemObj.Line_Total_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount;
                                _Oper_ItemObj.Unit_Excise_Price = _Oper_ItemObj.Excise_Amount;
                            }
                            bo.SaleItemsArrayList.add(_Oper_ItemObj);
                        }
                    }
                }
            }

            // A row without a GUID tag is skipped, so no empty sale is saved for it.
            if (bo.GUID == null) continue;

            // CalcTotals is called only after every line is in SaleItemsArrayList; save is then
            // given the PaymentIn operation type value.
            int OperationType = dxEnums.OperationsTypeENUM.PaymentIn.getValue();
            bo.CalcTotals();
            bo.save(context, OperationType);

            // An id_Sale of 0 after save is treated as a failed save, which ends the import with
            // false.
            if (bo.id_Sale == 0) {
                db.close();
                return false;
            }

            // A server payment link is mapped to the local Payments _id, and that number is
            // written directly into the Sale row's [ID-Payments] column with an UPDATE statement.
            if(bo.id_Payments_DX != 0) {
                bo.id_Payments = (Long) dx_tools.getValue(context, "Payments", "_id", String.format("_id_DX = %1$s", bo.id_Payments_DX), Long.TYPE);
                db.db().execSQL(String.format("UPDATE Sale SET [ID-Payments] = %1$s WHERE _id = %2$s", bo.id_Payments, bo.id_Sale));
            }
            //####################################################### Invoice report info
            for (int si = 0; si < iri_nodeLst.getLength(); si++) {
                Node iri_Node = iri_nodeLst.item(si);
                if (iri_Node.getNodeType() == Node.ELEMENT_NODE) {
                    Element iri_Elmnt = (Element) iri_Node;
                    // iri_DX_ID_Sale is a Long, so equals compares its numeric value with
                    // DX_ID_Sale. Every matching row is inserted, so two rows for one sale give
                    // two records.
                    Long iri_DX_ID_Sale = super.GetLong(iri_Elmnt, "ID-Sale");

                    if (iri_DX_ID_Sale.equals(DX_ID_Sale)) {
                        // The row points to the local id_Sale, not the server ID, and has
                        // [ID-Return sold] set to 0. The waybill and transport fields are copied
                        // as text, and the two eWaybill dates are converted from the
                        // yyyy-MM-dd'T'HH:mm:ss'Z' form.
                        String[][] _Entries = {{ "[ID-Sale]", String.valueOf(bo.id_Sale) },
                                { "[synchronized]", "true" },
                                { "[ID-Return sold]", "0" },
                                { "[ID-rsWaybill]", IsNull(iri_Elmnt.getElementsByTagName("ID-rsWaybill").item(0)).toString() },
                                { "[WaybillTypeID]", IsNull(iri_Elmnt.getElementsByTagName("WaybillTypeID").item(0)).toString() },
                                { "[WAYBILL_NUMBER]", IsNull(iri_Elmnt.getElementsByTagName("eWaybill_x0020_number").item(0)).toString()  },
                                { "[eWaybill status]", IsNull(iri_Elmnt.getElementsByTagName("eWaybill_x0020_status").item(0)).toString()  },
                                { "[TRAN_COST_PAYER]", IsNull(iri_Elmnt.getElementsByTagName("Trans_Cost_PayerID").item(0)).toString()  },
                                { "[TRANSPORT_COST]", IsNull(iri_Elmnt.getElementsByTagName("ExpensesAmount").item(0)).toString() },
                                { "[RECEPTION_INFO]", IsNull(iri_Elmnt.getElementsByTagName("Seller_x0020_person_x0020_and_x0020_position").item(0)).toString()  },
                                { "[RECEIVER_INFO]", IsNull(iri_Elmnt.getElementsByTagName("Buyer_x0020_person_x0020_and_x0020_position").item(0)).toString()  },
                                { "[eWaybill delivery date]", dx_tools.getConvertedDateFormat(IsNull(iri_Elmnt.getElementsByTagName("eWaybill_x0020_delivery_x0020_date").item(0)).toString(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "") },
                                { "[eWaybill activation date]", dx_tools.getConvertedDateFormat(IsNull(iri_Elmnt.getElementsByTagName("eWaybill_x0020_activation_x0020_date").item(0)).toString(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "") },
                                { "[PARID]", IsNull(iri_Elmnt.getElementsByTagName("PARID").item(0)).toString()  },
                                { "[Comment]", IsNull(iri_Elmnt.getElementsByTagName("Comment").item(0)).toString()  },
                                { "[TransportationTypeID]", IsNull(iri_Elmnt.getElementsByTagName("TransportationTypeID").item(0)).toString()  },
                                { "[Transportation from]", IsNull(iri_Elmnt.getElementsByTagName("Transportation_x0020_from").item(0)).toString()  },
                                { "[Transportation to]", IsNull(iri_Elmnt.getElementsByTagName("Transportation_x0020_to").item(0)).toString()  },
                                { "[Driver name]", IsNull(iri_Elmnt.getElementsByTagName("Driver_x0020_name").item(0)).toString()  },
                                { "[Driver PIN]", IsNull(iri_Elmnt.getElementsByTagName("Driver_x0020_PIN").item(0)).toString()  },
                                { "[DriverIsForeigner]", IsNull(iri_Elmnt.getElementsByTagName("DriverIsForeigner").item(0)).toString()  },
                                { "[Car number]", IsNull(iri_Elmnt.getElementsByTagName("Vehicle_x0020_number").item(0)).toString()  }
                        };
                        db.insertEntry("[Invoice report info]", _Entries);
                    }
                }
            }
        }
        // Reached only when no sale stopped the import; it returns true even when some elements
        // were skipped for lacking a GUID.
        db.close();
        return true;
    }

}
