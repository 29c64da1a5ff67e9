/*
 * Imports return-sold operations from server XML into the local database in two steps. ReadGUIDs
 * checks each incoming GUID against the local "Return sold" table. It returns a new XML document
 * that lists only the GUIDs not stored yet, and _count holds how many there are. Read takes the
 * full rows plus a separate invoice-report-info list and rebuilds each return sold with its
 * product lines. It maps the server ids of customers, addresses, items and payments to local ids,
 * saves the row and inserts the matching invoice report info entries. Both methods open the
 * database through the inherited db_open and close db before each normal return.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.content.Context;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.ReturnSold;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.messengers.WaitDialog;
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

public class xmlParser_RETURNSOLDS extends xmlParser_base{

    /**
     * Number of GUIDs written into the last ReadGUIDs result; it is reset to zero at the start of
     * each call, and Read leaves it unchanged.
     */
    public int _count;

    /**
     * Returns XML text with no declaration: an xml root holding one Table element with a single
     * GUID child for each new row. Rows without a GUID tag, and rows whose GUID already exists
     * locally, are dropped, so an input with no new rows gives a root with no children.
     */
    public String ReadGUIDs(String xml, Context context) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
        TableName = "Return sold";
        db_open(context);

        // Input rows are the Table elements of the incoming text; the output document is built
        // separately with its own builder.
        NodeList nodeLst = super.read_xml(xml, "Table");

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        // root elements
        Document doc = docBuilder.newDocument();
        Element rootElement = doc.createElement("xml");
        doc.appendChild(rootElement);

        _count = 0;
        for (int s = 0; s < nodeLst.getLength(); s++) {
            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                Element fstElmnt = (Element) fstNode;

                if (fstElmnt.getElementsByTagName("GUID").item(0) != null) {
                    // The lookup upper-cases both sides so the match ignores case, and it doubles
                    // single quotes so a GUID containing one stays a valid SQL string literal; a
                    // null result means no local row has this GUID.
                    String GUID = super.IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString();

                    // only GUIDs not yet stored locally are returned
                    if (dx_tools.getValue(context, "Return sold", "GUID", String.format("upper([GUID]) = '%1$s'", GUID.toUpperCase().replace("'", "''")), String.class) == null) {
                        _count++;

                        Element tagsq = doc.createElement("Table");
                        rootElement.appendChild(tagsq);

                            Element tagdata = doc.createElement("GUID");
                            tagdata.setTextContent(GUID);
                            tagsq.appendChild(tagdata);
                    }
                }
            }
        }

        // The database is closed before serialization, since only the duplicate check needs it.
        db.close();

        // write the content into xml stream
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        // Without the declaration, the returned text starts directly with the xml element.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, result);

        return writer.toString();
    }

    /**
     * Imports every row of xml and returns true, or returns false as soon as one row cannot be
     * resolved or saved; rows saved before that point stay in the database.
     * xmlInvoiceReportInfo_Return_sold supplies invoice report info rows, matched to return solds
     * by server id, and dialog gets one progress line per row. Parse errors and some conversion
     * errors are thrown rather than turned into false.
     */
    public boolean Read(String xml, String xmlInvoiceReportInfo_Return_sold, Context context, WaitDialog dialog) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
        TableName = "Return sold";
        db_open(context);

        // The whole invoice report info list is parsed once up front and scanned again for every
        // imported row.
        NodeList iri_nodeLst = super.read_xml(xmlInvoiceReportInfo_Return_sold, "Table");

        // Each element named xml is one return sold, holding its header tags and its nested
        // ReturnSoldDetails lines.
        NodeList nodeLst = super.read_xml(xml, "xml");

        // Server ID of the row being imported, used in the helper reports and to match invoice
        // report info rows; it keeps the previous row's value until the next row with a GUID sets
        // it.
        Long DX_ID_Return_sold = null;
        for (int s = 0; s < nodeLst.getLength(); s++) {

            String Title = context.getResources().getString(R.string.import_of_operations) + "\n" + context.getResources().getString(R.string.return_sold);
            // While the third of ten rows is processed, this shows the two-line title followed by
            // " - 3 (10)"; positions are 1-based.
            dialog.setText_detail(String.format("%1$s - %2$s (%3$s)", Title, s + 1, nodeLst.getLength()));

            // A new object for each row, so no header field or line list carries over from the
            // previous row.
            ReturnSold bo = new ReturnSold(context);

            Node fstNode = nodeLst.item(s);

            if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                Element fstElmnt = (Element) fstNode;

                if (fstElmnt.getElementsByTagName("GUID").item(0) != null) {

                    // These two flags are fixed for every imported row, whatever the XML holds.
                    bo.Action = 0;
                    bo.syncronized = true;

                    //###################### Invoice Header ######################
                    bo.GUID = super.IsNull(fstElmnt.getElementsByTagName("GUID").item(0)).toString();
                    // Long.valueOf throws NumberFormatException when the ID text is not a whole
                    // number, which ends Read with an exception rather than false.
                    DX_ID_Return_sold = Long.valueOf(super.IsNull(fstElmnt.getElementsByTagName("ID").item(0)).toString());
                    // A date that fails conversion is ignored, so bo.Date keeps its prior value
                    // and the row is still saved.
                    try {
                        bo.Date = dx_tools.getConvertedDateFormat(super.IsNull(fstElmnt.getElementsByTagName("Date").item(0)).toString(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    } catch (Exception ex) {
                    }
                    bo.id_Locations = super.GetLong(fstElmnt, "ID-Locations");
                    bo.Comment = super.IsNull(fstElmnt.getElementsByTagName("Comment").item(0)).toString();
                    bo.Number = super.IsNull(fstElmnt.getElementsByTagName("Number").item(0)).toString();
                    bo.id_DX_Customer = super.GetLong(fstElmnt, "ID-Organizations");
                    // Maps the server customer id to the local Organizations _id; a result of 0 is
                    // treated as a customer not present locally.
                    bo.id_Customer = (Long) dx_tools.getValue(context, "Organizations", "_id", String.format(" [_id_DX] = %1$s ", bo.id_DX_Customer), long.class);
                    if (bo.id_Customer == 0) {
                        try {
                            String OrganizationName = super.IsNull(fstElmnt.getElementsByTagName("Customer").item(0)).toString();
                            // The helper gets the operation kind, the return sold's server id, and
                            // the customer's name and server id. Any exception it throws goes to
                            // the default uncaught exception handler, and the method still returns
                            // false below.
                            dx_AH_Organization_helper.CheckExistance(context.getResources().getString(R.string.return_sold), DX_ID_Return_sold, OrganizationName, bo.id_DX_Customer, context);
                        } catch (Exception ex) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                        }
                        db.close();
                        // Returning false stops the whole import at this row, so later rows are
                        // not read and this row is not saved.
                        return false;
                    }
                    bo.Total_price = super.GetDouble(fstElmnt, "Total_x0020_Price");
                    bo.ID_Currencies = super.GetLong(fstElmnt, "ID-Currencies");
                    bo.HasTaxInvoice = Boolean.valueOf(super.IsNull(fstElmnt.getElementsByTagName("Has_x0020_Tax_x0020_Invoice").item(0)).toString());
                    bo.Rate = super.GetDouble(fstElmnt, "Rate");
                    bo.ID_Cashiers = super.GetLong(fstElmnt, "ID-Cashiers");
                    bo.ID_Distributors = super.GetLong(fstElmnt, "ID-Distributors");
                    bo.id_Payments_DX = super.GetLong(fstElmnt, "ID-Payments");
                    // Total_unpaid starts equal to Total_price, since both are read from the
                    // Total_x0020_Price tag.
                    bo.Total_unpaid = super.GetDouble(fstElmnt, "Total_x0020_Price");
                    bo.id_DX_CustomerAddress = super.GetLong(fstElmnt, "ID-Organization_x0020_addresses");
                    // An address id of 0 or less means the row has no address, so no lookup or
                    // check is done and id_CustomerAddress keeps its prior value.
                    if (bo.id_DX_CustomerAddress > 0) {
                        bo.id_CustomerAddress = (Long) dx_tools.getValue(context, "Organization addresses", "_id", String.format(" [_id_DX] = %1$s ", bo.id_DX_CustomerAddress), long.class);
                        if (bo.id_CustomerAddress == 0) {
                            try {
                                String OrganizationName = super.IsNull(fstElmnt.getElementsByTagName("Customer").item(0)).toString();
                                String OrganizationAddressName = super.IsNull(fstElmnt.getElementsByTagName("Customer_x0020_actual_x0020_address").item(0)).toString();
                                // Reports the missing address the same way as a missing customer,
                                // adding the address name and its server id.
                                dx_AH_Organization_helper.CheckAddressExistance(context.getResources().getString(R.string.return_sold), DX_ID_Return_sold, OrganizationName, bo.id_DX_Customer, OrganizationAddressName, bo.id_DX_CustomerAddress, context);
                            } catch (Exception ex) {
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                            }
                            db.close();
                            return false;
                        }
                    }
                    bo.id_ItemPriceTypes = super.GetLong(fstElmnt, "ID-ItemPriceTypes");
                    bo.Confirmed = Boolean.valueOf(super.IsNull(fstElmnt.getElementsByTagName("Confirmed").item(0)).toString());
                    bo.Change_currency_rate = Boolean.valueOf(super.IsNull(fstElmnt.getElementsByTagName("Change_x0020_currency_x0020_rate").item(0)).toString());

                    //###################### List of Products ######################
                    bo.ItemsArrayList = new ArrayList<>();
                    // Only direct children named ReturnSoldDetails become lines, and the tags for
                    // each line are read from that detail element alone.
                    NodeList nodeLst_Details_header = fstElmnt.getChildNodes();
                    for (int sd_h = 0; sd_h < nodeLst_Details_header.getLength(); sd_h++) {

                        Node DetailNode = nodeLst_Details_header.item(sd_h);

                        if (DetailNode.getNodeType() == Node.ELEMENT_NODE && DetailNode.getNodeName().equals("ReturnSoldDetails")) {

                            Element details_Elmnt = (Element) DetailNode;

                            Oper_ItemObj _Oper_ItemObj = new Oper_ItemObj();
                            _Oper_ItemObj.GUID = super.IsNull(details_Elmnt.getElementsByTagName("GUID").item(0)).toString();
                            long _id_ItemsDX = super.GetLong(details_Elmnt, "ID-Items");
                            _Oper_ItemObj._id_ItemsDX = _id_ItemsDX;
                            _Oper_ItemObj.Code = super.IsNull(details_Elmnt.getElementsByTagName("Item_x0020_code").item(0)).toString();
                            _Oper_ItemObj.Name = super.IsNull(details_Elmnt.getElementsByTagName("Name").item(0)).toString();
                            // Lines are resolved one at a time, so one unknown item aborts the
                            // import even when earlier lines of the same row resolved, and nothing
                            // of this row is saved.
                            _Oper_ItemObj._id_Items = (Long) dx_tools.getValue(context, "Items", "_id", String.format(" [_id_DX] = %1$s ", _id_ItemsDX), long.class);
                            if (_Oper_ItemObj._id_Items == 0) {
                                try {
                                    dx_AH_Item_helper.CheckExistance(context.getResources().getString(R.string.return_sold), DX_ID_Return_sold, _Oper_ItemObj.Name, _id_ItemsDX, context);
                                } catch (Exception ex) {
                                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                                }
                                db.close();
                                return false;
                            }
                            _Oper_ItemObj.ID_Unit = super.GetLong(details_Elmnt, "ID-Units");
                            _Oper_ItemObj.Unpaid = Boolean.valueOf(super.IsNull(details_Elmnt.getElementsByTagName("Unpaid").item(0)).toString());
                            _Oper_ItemObj.Is_uploadable_in_eInvoice = Boolean.valueOf(super.IsNull(details_Elmnt.getElementsByTagName("Is_x0020_uploadable_x0020_in_x0020_eInvoice").item(0)).toString());
                            _Oper_ItemObj.ID_VATTypes = super.GetLong(details_Elmnt, "ID-VATTypes");
                            _Oper_ItemObj.Cost_flow_method = super.GetLong(details_Elmnt, "Cost_x0020_flow_x0020_method");
                            _Oper_ItemObj.id_Units_Excise = super.GetLong(details_Elmnt, "ID-Units_x0020_Excise");
                            _Oper_ItemObj.Net_weight = super.GetDouble(details_Elmnt, "Net_x0020_weight");
                            _Oper_ItemObj.Gross_weight = super.GetDouble(details_Elmnt, "Gross_x0020_weight");
                            _Oper_ItemObj.Volume = super.GetDouble(details_Elmnt, "Volume");
                            _Oper_ItemObj.Item_kind_ID = super.GetLong(details_Elmnt, "Item_x0020_kind_x0020_ID");
                            _Oper_ItemObj.Quantity = super.GetDouble(details_Elmnt, "Quantity");
                            _Oper_ItemObj.Unit_Price = super.GetDouble(details_Elmnt, "Unit_x0020_Price");
                            _Oper_ItemObj.VAT_Amount = super.GetDouble(details_Elmnt, "VAT_x0020_Amount");
                            _Oper_ItemObj.Excise_Amount = super.GetDouble(details_Elmnt, "Excise_x0020_Amount");
                            _Oper_ItemObj.VAT_Exempted = Boolean.valueOf(super.IsNull(details_Elmnt.getElementsByTagName("VAT_x0020_Exempted").item(0)).toString());
                            _Oper_ItemObj.VAT_Percent = super.GetDouble(details_Elmnt, "VAT_x0020_Percent");
                            // ID_VATTypesCalculated and _ID_Unit are filled from the same tags as
                            // ID_VATTypes and ID_Unit.
                            _Oper_ItemObj.ID_VATTypesCalculated = super.GetLong(details_Elmnt, "ID-VATTypes");
                            _Oper_ItemObj._ID_Unit = super.GetLong(details_Elmnt, "ID-Units");
                            _Oper_ItemObj.VATCodeCalculated = super.IsNull(details_Elmnt.getElementsByTagName("VAT_x0020_Code").item(0)).toString();
                            _Oper_ItemObj.Amount_round_grade = super.GetLong(details_Elmnt, "Amount_x0020_round_x0020_grade");

                            // Line_Total is the rounded product; for example, Quantity 4 and
                            // Unit_Price 2.5 give 10. With VAT_Amount 1.5 and Excise_Amount 0.5,
                            // the net line total is 8, the net unit price is 8 / 4 = 2 and the
                            // unit excise is 0.5 / 4 = 0.125.
                            _Oper_ItemObj.Line_Total = dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity * _Oper_ItemObj.Unit_Price);
                            // A zero quantity skips the division, which on doubles would yield
                            // Infinity or NaN, and stores the line amounts as the unit amounts
                            // instead.
                            if (_Oper_ItemObj.Quantity != 0) {
                                _Oper_ItemObj.Unit_Price_without_VAT_Excise = ((_Oper_ItemObj.Line_Total) - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount) / _Oper_ItemObj.Quantity;
                                _Oper_ItemObj.Line_Total_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount;
                                _Oper_ItemObj.Unit_Excise_Price = _Oper_ItemObj.Excise_Amount / _Oper_ItemObj.Quantity;
                            } else {
                                _Oper_ItemObj.Unit_Price_without_VAT_Excise = (_Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount);
                                _Oper_ItemObj.Line_Total_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount;
                                _Oper_ItemObj.Unit_Excise_Price = _Oper_ItemObj.Excise_Amount;
                            }

                            bo.ItemsArrayList.add(_Oper_ItemObj);
                        }

                    }
                }
            }

            // A row without a GUID tag is skipped, so no empty return sold is saved for it.
            if (bo.GUID == null) continue;

            // Every imported row is saved with the PaymentOut operation type value.
            int OperationType = dxEnums.OperationsTypeENUM.PaymentOut.getValue();

            // A save result of 0 is treated as failure and ends the import with false.
            if (bo.save(context, OperationType) == 0) {
                db.close();
                return false;
            } else {
                // A payment id of 0 means no linked payment. Otherwise the server payment id is
                // mapped to the local Payments _id and written straight into the Return sold row
                // whose _id is bo.id_ReturnSold.
                if (bo.id_Payments_DX != 0) {
                    bo.id_Payments = (Long) dx_tools.getValue(context, "Payments", "_id", String.format("_id_DX = %1$s", bo.id_Payments_DX), long.class);
                    db.db().execSQL(String.format("UPDATE [Return sold] SET [ID-Payments] = %1$s WHERE _id = %2$s", bo.id_Payments, bo.id_ReturnSold));
                }
            }

            // Each invoice report info row whose ID-Return sold equals this row's server id gets
            // its own insert, so several matches give several entries and no match gives none.
            for (int si = 0; si < iri_nodeLst.getLength(); si++) {
                Node iri_Node = iri_nodeLst.item(si);

                if (iri_Node.getNodeType() == Node.ELEMENT_NODE) {

                    Element iri_Elmnt = (Element) iri_Node;

                    Long iri_DX_ID_Return_sold = super.GetLong(iri_Elmnt, "ID-Return sold");
                    // equals compares the Long values, so rows match by number, not by object
                    // identity.
                    if (iri_DX_ID_Return_sold.equals(DX_ID_Return_sold)) {
                        // Each entry links the new local return sold id, fixes ID-Sale to 0 and
                        // synchronized to true, and copies the other tags as text. The two
                        // eWaybill dates go through getConvertedDateFormat outside any try, so any
                        // exception there propagates out of Read.
                        String[][] _Entries = new String[][]{
                                {"[ID-Sale]", "0"},
                                {"[synchronized]", "true"},
                                {"[ID-Return sold]", String.valueOf(bo.id_ReturnSold)},
                                {"[ID-rsWaybill]", super.IsNull(iri_Elmnt.getElementsByTagName("ID-rsWaybill").item(0)).toString()},
                                {"[WaybillTypeID]", super.IsNull(iri_Elmnt.getElementsByTagName("WaybillTypeID").item(0)).toString()},
                                {"[WAYBILL_NUMBER]", super.IsNull(iri_Elmnt.getElementsByTagName("eWaybill_x0020_number").item(0)).toString()},
                                {"[eWaybill status]", super.IsNull(iri_Elmnt.getElementsByTagName("eWaybill_x0020_status").item(0)).toString()},
                                {"[TRAN_COST_PAYER]", super.IsNull(iri_Elmnt.getElementsByTagName("Trans_Cost_PayerID").item(0)).toString()},
                                {"[TRANSPORT_COST]", super.IsNull(iri_Elmnt.getElementsByTagName("ExpensesAmount").item(0)).toString()},
                                {"[RECEPTION_INFO]", super.IsNull(iri_Elmnt.getElementsByTagName("Seller_x0020_person_x0020_and_x0020_position").item(0)).toString()},
                                {"[RECEIVER_INFO]", super.IsNull(iri_Elmnt.getElementsByTagName("Buyer_x0020_person_x0020_and_x0020_position").item(0)).toString()},
                                {"[eWaybill delivery date]", dx_tools.getConvertedDateFormat(super.IsNull(iri_Elmnt.getElementsByTagName("eWaybill_x0020_delivery_x0020_date").item(0)).toString(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "")},
                                {"[eWaybill activation date]", dx_tools.getConvertedDateFormat(super.IsNull(iri_Elmnt.getElementsByTagName("eWaybill_x0020_activation_x0020_date").item(0)).toString(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "")},
                                {"[PARID]", super.IsNull(iri_Elmnt.getElementsByTagName("PARID").item(0)).toString()},
                                {"[Comment]", super.IsNull(iri_Elmnt.getElementsByTagName("Comment").item(0)).toString()},
                                {"[TransportationTypeID]", super.IsNull(iri_Elmnt.getElementsByTagName("TransportationTypeID").item(0)).toString()},
                                {"[Transportation from]", super.IsNull(iri_Elmnt.getElementsByTagName("Transportation_x0020_from").item(0)).toString()},
                                {"[Transportation to]", super.IsNull(iri_Elmnt.getElementsByTagName("Transportation_x0020_to").item(0)).toString()},
                                {"[Driver name]", super.IsNull(iri_Elmnt.getElementsByTagName("Driver_x0020_name").item(0)).toString()},
                                {"[Driver PIN]", super.IsNull(iri_Elmnt.getElementsByTagName("Driver_x0020_PIN").item(0)).toString()},
                                {"[DriverIsForeigner]", super.IsNull(iri_Elmnt.getElementsByTagName("DriverIsForeigner").item(0)).toString()},
                                {"[Car number]", super.IsNull(iri_Elmnt.getElementsByTagName("Vehicle_x0020_number").item(0)).toString()},
                        };
                        db.insertEntry("[Invoice report info]", _Entries);
                    }
                }
            }
        }

        // Reached only after every row has been processed; this is the only path that returns
        // true.
        db.close();
        return true;
    }

}
