/*
 * Turns one local record, taken from the current row of an SQLite cursor or from an in-memory
 * business object, into an XML string for upload. Each public run_ method builds a new DOM
 * document with an "xml" root and adds one header element whose children carry the server's tag
 * names. Some methods then query or iterate detail rows and add them as sibling elements under the
 * same root. The tree is serialized without an XML declaration. The private AddElement helpers all
 * write into the shared doc field, so every run_ method assigns a fresh document before calling
 * them. On any exception the error goes to the thread's default uncaught-exception handler and, if
 * that returns, the method yields null.
 */
package ge.dariex.dariex_distribution.operations.sync;

import android.app.Activity;
import android.database.Cursor;
import android.util.Base64;

import ge.dariex.dariex_distribution.bo.Payment;
import ge.dariex.dariex_distribution.bo.Photos;
import ge.dariex.dariex_distribution.bo.SaleQuote;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.interfaces.Photo_ItemObj;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SynchronizationHelper_Upload {

    /**
     * The document being built by the current run_ call. The helpers create their elements through
     * it, so one instance must not serialize two records at once: a second run_ call replaces doc
     * partway through the first.
     */
    Document doc;
    Activity _MainActivity;

    /**
     * Copies six columns of the cursor's current row into an Organization_address element. The
     * caller must have moved the cursor onto a row, because every field is read with c.getString.
     */
    public String run_Organization_address(Cursor c, SQLite_Tools db_manager) {
        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // A new document per call keeps elements from an earlier upload out of this one.
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            // organization address element
            Element tagsq = doc.createElement("Organization_address");
            root.appendChild(tagsq);

            // The first name is the local column and the second is the upload tag. Multi-word
            // columns such as "Actual Address" are sent as Actual_x0020_Address, because XML
            // element names cannot contain spaces, so _x0020_ stands in for each one.
            AddElement(c, tagsq, "_id_DX", "_id_DX");
            AddElement(c, tagsq, "GUID", "GUID");
            AddElement(c, tagsq, "ID-Organizations", "ID-Organizations");
            AddElement(c, tagsq, "Actual Address", "Actual_x0020_Address");
            AddElement(c, tagsq, "Name", "Name");
            AddElement(c, tagsq, "Comment", "Comment");

            // The identity transformer writes the DOM tree out unchanged as text.
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            // With the declaration omitted, the string starts directly with the xml root element.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            // The exception is not rethrown. After the handler returns, xmlData is still null, and
            // callers get null instead of a partial document.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }


    /**
     * Serializes an organization row into a single Organization element. Each tag is taken
     * straight from its column, and a null column becomes an empty element.
     */
    public String run_Organizations(Cursor c, SQLite_Tools db_manager) {
        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            //Organizations
            Element tagsq = doc.createElement("Organization");
            root.appendChild(tagsq);

            AddElement(c, tagsq, "Name", "Name");
            AddElement(c, tagsq, "Identification code", "Identification_x0020_code");
            AddElement(c, tagsq, "Comment", "Comment");
            AddElement(c, tagsq, "Search code", "Search_x0020_code");
            AddElement(c, tagsq, "Short name", "Short_x0020_name");
            AddElement(c, tagsq, "Actual Address", "Actual_x0020_Address");
            AddElement(c, tagsq, "Legal Address", "Legal_x0020_Address");
            AddElement(c, tagsq, "Telephone", "Telephone");
            AddElement(c, tagsq, "Fax", "Fax");
            AddElement(c, tagsq, "Email", "Email");
            AddElement(c, tagsq, "Mobile", "Mobile");
            AddElement(c, tagsq, "Web page address", "Web_x0020_page_x0020_address");
            AddElement(c, tagsq, "IsVendor", "IsVendor");
            AddElement(c, tagsq, "IsCustomer", "IsCustomer");
            AddElement(c, tagsq, "Active", "Active");
            // The local column _id_VATTypes is renamed on the way out to the server's ID-VATTypes
            // tag.
            AddElement(c, tagsq, "_id_VATTypes", "ID-VATTypes");
            AddElement(c, tagsq, "Foreigner", "Foreigner");
            AddElement(c, tagsq, "Has Tax Invoice", "Has_x0020_Tax_x0020_Invoice");

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }



    /**
     * Serializes one item row. Three of its fields fall back to "0" when the column is null, so
     * the server always receives a number for the group, VAT type and excise price.
     */
    public String run_Items(Cursor c, SQLite_Tools db_manager) {
        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            //Items
            Element tagsq = doc.createElement("Item");
            root.appendChild(tagsq);

            AddElement(c, tagsq, "Name", "Name");
            AddElement(c, tagsq, "Code", "Code");
            AddElement(c, tagsq, "Description", "Description");
            AddElement(c, tagsq, "Barcode", "Barcode");
            AddElement(c, tagsq, "Short name", "Short_x0020_name");
            AddElement(c, tagsq, "Sales price", "Sales_x0020_price");
            // AddElementEx substitutes the default only when the column is null. A row with
            // _id_ItemGroups = 7 sends 7, and a row with no group sends 0 instead of an empty tag.
            AddElementEx(c, tagsq, "_id_ItemGroups", "ID-ItemGroups", "0");
            AddElement(c, tagsq, "_id_Units", "ID-Units");
            AddElement(c, tagsq, "Active", "Active");
            AddElement(c, tagsq, "Manufacturer code", "Manufacturer_x0020_code");
            AddElementEx(c, tagsq, "_id_VATTypes", "ID-VATTypes", "0");
            AddElementEx(c, tagsq, "Excise price", "Excise_x0020_price", "0");
            AddElement(c, tagsq, "Unpaid", "Unpaid");
            AddElement(c, tagsq, "Is uploadable in eInvoice", "Is_x0020_uploadable_x0020_in_x0020_eInvoice");
            AddElement(c, tagsq, "Cost flow method", "Cost_x0020_flow_x0020_method");
            AddElement(c, tagsq, "Item kind ID", "Item_x0020_kind_x0020_ID");
            AddElement(c, tagsq, "GUID", "GUID");

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }



    /**
     * Builds a sale quote from a SaleQuote object instead of a cursor. Header values come from bo
     * fields and from the session-wide dx_current values. Each entry of bo.SaleQuoteItemsArrayList
     * becomes a SaleQuoteDetails element appended beside SaleQuote under the root, not nested
     * inside it.
     */
    public String run_SaleQuote(SaleQuote bo) {



        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            //SaleQuote
            Element tagsq = doc.createElement("SaleQuote");
            root.appendChild(tagsq);

            // id is always sent as 0
            AddElement_bo(tagsq, "ID", "0");
            AddElement_bo(tagsq, "GUID", bo.GUID);
            // The three dates are emitted only when set. A null date produces no element at all,
            // while other null strings, such as Comment, still produce an empty element through
            // AddElement_bo.
            if (bo.OrderDate != null) {
                AddElement_bo(tagsq, "Order_x0020_Date", bo.OrderDate);
            }
            if (bo.DeliveryDate != null) {
                AddElement_bo(tagsq, "Delivery_x0020_Date", bo.DeliveryDate);
            }
            if (bo.PaymentDate != null) {
                AddElement_bo(tagsq, "Payment_x0020_Date", bo.PaymentDate);
            }
            AddElement_bo(tagsq, "Number", bo.Number);
            AddElement_bo(tagsq, "Comment", bo.Comment);
            // Numeric fields are turned into text with String.valueOf, so a long 15 is sent as
            // "15" and a double 1.0 as "1.0".
            AddElement_bo(tagsq, "ID-Locations", String.valueOf(bo.id_Locations));
            AddElement_bo(tagsq, "ID-Currencies", String.valueOf(bo.ID_Currencies));
            AddElement_bo(tagsq, "ID-Organizations", String.valueOf(bo.id_DX_Customer));
            // The document-type tag is always sent as an empty element, whatever the quote holds.
            AddElement_bo(tagsq, "ID-Document_x0020_types", "");
            AddElement_bo(tagsq, "Has_x0020_Tax_x0020_Invoice", String.valueOf(bo.HasTaxInvoice));
            AddElement_bo(tagsq, "Rate", String.valueOf(bo.Rate));
            AddElement_bo(tagsq, "Change_x0020_currency_x0020_rate", String.valueOf(bo.Change_currency_rate));
            AddElement_bo(tagsq, "Source", bo.Source);

            // Cashier and distributor ids come from the global dx_current values, not from bo.
            // They reflect the session at the moment of serialization, not at the moment the quote
            // was created.
            AddElement_bo(tagsq, "ID-Cashiers", String.valueOf(dx_current.ID_Cashiers));
            AddElement_bo(tagsq, "ID-Distributors", String.valueOf(dx_current.ID_Distributors));
            AddElement_bo(tagsq, "Total_x0020_Price", String.valueOf(bo.Total_price));
            AddElement_bo(tagsq, "Reservation", String.valueOf(bo.Reserve));
            AddElement_bo(tagsq, "Status_x0020_number", String.valueOf(bo.Status_number));
            AddElement_bo(tagsq, "ID-Organization_x0020_addresses", String.valueOf(bo.id_DX_CustomerAddress));
            AddElement_bo(tagsq, "ID-ItemPriceTypes", String.valueOf(bo.id_ItemPriceTypes));
            AddElement_bo(tagsq, "ID-Employees", String.valueOf(bo.ID_Employees));
            AddElement_bo(tagsq, "Confirmed", String.valueOf(bo.Confirmed));
            AddElement_bo(tagsq, "Priority", String.valueOf(bo.Priority));

            /////////////////////////////////////////////////////////////////////////////
            //SaleQuoteItemsArrayList
            /////////////////////////////////////////////////////////////////////////////

            Element tagsqd = null;
            // The loop dereferences the list directly. A null list throws inside the try and ends
            // in the error path with a null result, while an empty list yields a quote with no
            // detail elements.
            for (Oper_ItemObj item : bo.SaleQuoteItemsArrayList) {

                long l = item._id_OPERATION;

                // Every detail element is appended to root, so the output looks like
                // <xml><SaleQuote/><SaleQuoteDetails/>…</xml>.
                tagsqd = doc.createElement("SaleQuoteDetails");
                root.appendChild(tagsqd);

                AddElement_bo(tagsqd, "GUID", item.GUID);
                // Unlike the header, whose ID is fixed at 0, each detail line sends its own local
                // _id.
                AddElement_bo(tagsqd, "ID", String.valueOf(item._id));
                AddElement_bo(tagsqd, "ID-Items", String.valueOf(item._id_ItemsDX));
                // Item series and entries are not tracked on quote lines, so both are sent as the
                // constant 0.
                AddElement_bo(tagsqd, "ID-ItemSeries", "0");
                AddElement_bo(tagsqd, "ID-Entries", "0");
                AddElement_bo(tagsqd, "Description", item.Description);
                AddElement_bo(tagsqd, "Quantity", String.valueOf(item.Quantity));
                AddElement_bo(tagsqd, "Unit_x0020_Price", String.valueOf(item.Unit_Price));
                AddElement_bo(tagsqd, "Unit_x0020_Price_x0020_Before_x0020_Discount", String.valueOf(item.Unit_Price_Before_Discount));
                // The rounding grade is the same global value for every line, not a per-item
                // field.
                AddElement_bo(tagsqd, "Amount_x0020_round_x0020_grade", String.valueOf(dx_current.Amount_round_grade));
                AddElement_bo(tagsqd, "ID-Units", String.valueOf(item._ID_Unit));
                AddElement_bo(tagsqd, "VAT_x0020_Amount", String.valueOf(item.VAT_Amount));
                AddElement_bo(tagsqd, "Excise_x0020_Amount", String.valueOf(item.Excise_Amount));
                AddElement_bo(tagsqd, "ID-VATTypes", String.valueOf(item.ID_VATTypesCalculated));
                AddElement_bo(tagsqd, "VAT_x0020_Exempted", String.valueOf(item.VAT_Exempted));
                AddElement_bo(tagsqd, "VAT_x0020_Percent", String.valueOf(item.VAT_Percent));
                AddElement_bo(tagsqd, "Cost_x0020_flow_x0020_method", String.valueOf(item.Cost_flow_method));
                AddElement_bo(tagsqd, "Unpaid", String.valueOf(item.Unpaid));
                AddElement_bo(tagsqd, "Is_x0020_uploadable_x0020_in_x0020_eInvoice", String.valueOf(item.Is_uploadable_in_eInvoice));
                // Fix VATType is always sent as 0 for quote lines, while run_Sale copies it from a
                // column.
                AddElement_bo(tagsqd, "Fix_x0020_VATType", "0");
                AddElement_bo(tagsqd, "Net_x0020_weight", String.valueOf(item.Net_weight));
                AddElement_bo(tagsqd, "Gross_x0020_weight", String.valueOf(item.Gross_weight));
                AddElement_bo(tagsqd, "Volume", String.valueOf(item.Volume));
            }
            /////////////////////////////////////////////////////////////////////////////

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }

    /**
     * Serializes a sale header from the cursor row, then queries the Sale-Details table by that
     * row's local _id and adds one SaleDetails element per detail row. The cursor must be
     * positioned on the sale, and db_manager must expose an open database through db().
     */
    public String run_Sale(Cursor c, SQLite_Tools db_manager) {



        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            //Sale
            Element tagsq = doc.createElement("Sale");
            root.appendChild(tagsq);

            // The five-argument AddElement still reads the _id column, but its non-null "0" always
            // replaces the value, so the server always receives ID 0 whatever the local key is.
            AddElement(c, tagsq, "_id", "ID", "0");
            AddElement(c, tagsq, "GUID", "GUID");
            AddElement(c, tagsq, "Date", "Date");
            AddElement(c, tagsq, "Number", "Number");
            AddElement(c, tagsq, "Comment", "Comment");
            AddElement(c, tagsq, "ID-Locations", "ID-Locations");
            AddElement(c, tagsq, "ID-Currencies", "ID-Currencies");
            AddElement(c, tagsq, "ID-Organizations", "ID-Organizations");
            // The payment link comes from the ID-Payments_DX column and falls back to "0" when the
            // sale has no payment. A value of 42 is sent as 42, and null is sent as 0.
            AddElementEx(c, tagsq, "ID-Payments_DX", "ID-Payments", "0");
            AddElement(c, tagsq, "ID-Document types", "ID-Document_x0020_types");
            AddElement(c, tagsq, "Has Tax Invoice", "Has_x0020_Tax_x0020_Invoice");
            AddElement(c, tagsq, "Rate", "Rate");
            AddElement(c, tagsq, "Change currency rate", "Change_x0020_currency_x0020_rate");
            AddElement(c, tagsq, "Source", "Source");
            AddElement(c, tagsq, "ID-Cashiers", "ID-Cashiers");
            AddElement(c, tagsq, "ID-Distributors", "ID-Distributors");
            AddElement(c, tagsq, "Total price", "Total_x0020_Price");

            AddElement(c, tagsq, "Status number", "Status_x0020_number");
            AddElement(c, tagsq, "ID-Organization addresses", "ID-Organization_x0020_addresses");
            AddElement(c, tagsq, "ID-ItemPriceTypes", "ID-ItemPriceTypes");
            AddElement(c, tagsq, "ID-Employees", "ID-Employees");
            AddElement(c, tagsq, "Confirmed", "Confirmed");
            // With an empty column name nothing is read from the cursor, so the tag always carries
            // the fixed value "1".
            AddElementEx(c, tagsq, "", "Reflect_x0020_to_x0020_accounting", "1");

            //sale details
            String ID_Sale = c.getString(dx_tools.getColumnIndex(c, "_id"));

            // Square brackets quote the table and column names because they contain hyphens. The
            // sale's _id is passed as a bound selection argument, not formatted into the SQL.
            Cursor c_d = db_manager.db().query("[Sale-Details]", null, "[ID-Sale]=?", new String[]{ID_Sale}, null, null, null, null);
            if (c_d != null) {
                // The finally block closes the detail cursor even when building a row throws, for
                // example when a Quantity is not numeric.
                try {
                if (c_d.moveToFirst()) {
                    do {
                        // Each detail row is appended to root beside the Sale element, matching
                        // the flat layout used for quotes.
                        Element tagsqd = doc.createElement("SaleDetails");
                        root.appendChild(tagsqd);

                        AddElement(c_d, tagsqd, "GUID", "GUID");
                        // The detail ID is forced to "0" the same way as the header ID, so local
                        // row keys are never uploaded.
                        AddElement(c_d, tagsqd, "_id", "ID", "0");
                        // The server item id is read from the ID-Items_DX column, not from the
                        // local item key.
                        AddElement(c_d, tagsqd, "ID-Items_DX", "ID-Items");
                        AddElement(c_d, tagsqd, "ID-ItemSeries", "ID-ItemSeries");
                        AddElement(c_d, tagsqd, "ID-Entries", "ID-Entries");
                        AddElement(c_d, tagsqd, "Description", "Description");
                        AddElement(c_d, tagsqd, "Quantity", "Quantity");
                        AddElement(c_d, tagsqd, "Unit Price", "Unit_x0020_Price");
                        AddElement(c_d, tagsqd, "Unit Price Before Discount", "Unit_x0020_Price_x0020_Before_x0020_Discount");
                        AddElement(c_d, tagsqd, "Amount round grade", "Amount_x0020_round_x0020_grade");
                        AddElement(c_d, tagsqd, "ID-Units", "ID-Units");
                        // Line_Total is computed here rather than stored: Quantity times Unit
                        // Price, both parsed as doubles and printed with Double's toString. For
                        // example, "3" and "2.5" give "7.5", and 3 × 0.1 gives
                        // "0.30000000000000004". A null or non-numeric value in either column
                        // throws, and the whole sale ends in the error path. Because the column
                        // name is empty, AddElementEx always uses the computed string.
                        AddElementEx(c_d, tagsqd, "", "Line_x0020_Total", String.valueOf(
                                Double.valueOf(c_d.getString(dx_tools.getColumnIndex(c_d, "Quantity")))
                                        * Double.valueOf(c_d.getString(dx_tools.getColumnIndex(c_d, "Unit Price")))));
                        AddElement(c_d, tagsqd, "VAT Amount", "VAT_x0020_Amount");
                        AddElement(c_d, tagsqd, "Excise Amount", "Excise_x0020_Amount");
                        AddElement(c_d, tagsqd, "ID-VATTypes", "ID-VATTypes");
                        AddElement(c_d, tagsqd, "VAT Exempted", "VAT_x0020_Exempted");
                        AddElement(c_d, tagsqd, "VAT Percent", "VAT_x0020_Percent");
                        AddElement(c_d, tagsqd, "Cost flow method", "Cost_x0020_flow_x0020_method");
                        AddElement(c_d, tagsqd, "Unpaid", "Unpaid");
                        AddElement(c_d, tagsqd, "Is uploadable in eInvoice", "Is_x0020_uploadable_x0020_in_x0020_eInvoice");
                        AddElement(c_d, tagsqd, "Fix VATType", "Fix_x0020_VATType");
                        AddElement(c_d, tagsqd, "Net weight", "Net_x0020_weight");
                        AddElement(c_d, tagsqd, "Gross weight", "Gross_x0020_weight");
                        AddElement(c_d, tagsqd, "Volume", "Volume");


                    } while (c_d.moveToNext());
                }
                } finally {
                c_d.close();
                }
            }



            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }

    /**
     * Serializes one waybill/invoice-info row into a Table element under the root, with no detail
     * rows. Several local column names differ from the tags they feed, so this method is where the
     * two naming schemes are matched.
     */
    public String run_InvoiceReportInfo (Cursor c) {
        String xmlDataInvoiceReportInfo = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            //Table
            Element tagsq = doc.createElement("Table");
            root.appendChild(tagsq);


            // The ID tag is forced to "0" here as well, although _id is read.
            AddElement(c, tagsq, "_id", "ID", "0");
            AddElement(c, tagsq, "GUID", "GUID");
            AddElement(c, tagsq, "ID-rsWaybill", "ID-rsWaybill");
            AddElement(c, tagsq, "ID-Sale", "ID-Sale");
            AddElement(c, tagsq, "ID-Return sold", "ID-Return_x0020_sold");
            // WAYBILL_NUMBER is sent as eWaybill_x0020_number, and the Car number column becomes
            // Vehicle_x0020_number further down.
            AddElement(c, tagsq, "WAYBILL_NUMBER", "eWaybill_x0020_number");
            AddElement(c, tagsq, "eWaybill status", "eWaybill_x0020_status");
            AddElement(c, tagsq, "eWaybill delivery date", "eWaybill_x0020_delivery_x0020_date");
            AddElement(c, tagsq, "eWaybill activation date", "eWaybill_x0020_activation_x0020_date");
            AddElement(c, tagsq, "DriverIsForeigner", "DriverIsForeigner");
            AddElement(c, tagsq, "Driver PIN", "Driver_x0020_PIN");
            AddElement(c, tagsq, "Driver name", "Driver_x0020_name");
            AddElement(c, tagsq, "Transportation from", "Transportation_x0020_from");
            AddElement(c, tagsq, "Transportation to", "Transportation_x0020_to");
            AddElement(c, tagsq, "Car number", "Vehicle_x0020_number");
            // The reception and receiver info columns map to the seller and buyer person tags, and
            // TRANSPORT_COST maps to ExpensesAmount.
            AddElement(c, tagsq, "RECEPTION_INFO", "Seller_x0020_person_x0020_and_x0020_position");
            AddElement(c, tagsq, "RECEIVER_INFO", "Buyer_x0020_person_x0020_and_x0020_position");
            AddElement(c, tagsq, "TRANSPORT_COST", "ExpensesAmount");

            AddElement(c, tagsq, "WaybillTypeID", "WaybillTypeID");
            AddElement(c, tagsq, "TransportationTypeID", "TransportationTypeID");
            // TRAN_COST_PAYER is renamed to Trans_Cost_PayerID. The remaining type and parent ids
            // keep their column names.
            AddElement(c, tagsq, "TRAN_COST_PAYER", "Trans_Cost_PayerID");
            AddElement(c, tagsq, "PARID", "PARID");
            AddElement(c, tagsq, "ID-Parent-WaybillsByLocation", "ID-Parent-WaybillsByLocation");

            AddElement(c, tagsq, "Comment", "Comment");

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlDataInvoiceReportInfo = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlDataInvoiceReportInfo;
    }

    /**
     * Builds a return of sold goods the same way as run_Sale. The header is written as a Main
     * element, and detail rows come from the Return sold-Details table linked through ID-Return
     * sold. Line totals are computed with the same Quantity × Unit Price rule.
     */
    public String run_ReturnSold(Cursor c, SQLite_Tools db_manager) {
        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            //Return sold
            Element tagsq = doc.createElement("Main");
            root.appendChild(tagsq);


            AddElement(c, tagsq, "_id", "ID", "0");
            AddElement(c, tagsq, "GUID", "GUID");
            AddElement(c, tagsq, "Date", "Date");
            AddElement(c, tagsq, "Number", "Number");
            AddElement(c, tagsq, "Comment", "Comment");
            AddElement(c, tagsq, "ID-Locations", "ID-Locations");
            AddElement(c, tagsq, "ID-Currencies", "ID-Currencies");
            AddElement(c, tagsq, "ID-Organizations", "ID-Organizations");
            // Uses the same null-to-"0" payment link fallback as the sale header.
            AddElementEx(c, tagsq, "ID-Payments_DX", "ID-Payments", "0");
            AddElement(c, tagsq, "ID-Document types", "ID-Document_x0020_types");
            AddElement(c, tagsq, "Has Tax Invoice", "Has_x0020_Tax_x0020_Invoice");
            AddElement(c, tagsq, "Rate", "Rate");
            AddElement(c, tagsq, "Change currency rate", "Change_x0020_currency_x0020_rate");
            AddElement(c, tagsq, "Source", "Source");
            AddElement(c, tagsq, "ID-Cashiers", "ID-Cashiers");
            AddElement(c, tagsq, "ID-Distributors", "ID-Distributors");
            AddElement(c, tagsq, "Total price", "Total_x0020_Price");

            AddElement(c, tagsq, "Status number", "Status_x0020_number");
            AddElement(c, tagsq, "ID-Organization addresses", "ID-Organization_x0020_addresses");
            AddElement(c, tagsq, "ID-ItemPriceTypes", "ID-ItemPriceTypes");
            AddElement(c, tagsq, "ID-Employees", "ID-Employees");
            AddElement(c, tagsq, "Confirmed", "Confirmed");
            // Always marks the return for reflection in accounting with a fixed "1", reading no
            // column.
            AddElementEx(c, tagsq, "", "Reflect_x0020_to_x0020_accounting", "1");


            //return sold details
            String ID_Sale = c.getString(c.getColumnIndex("_id"));
            // The local key read just above is bound as the selection argument. Only detail rows
            // whose ID-Return sold equals this row's _id are serialized.
            Cursor c_d = db_manager.db().query("[Return sold-Details]", null, "[ID-Return sold]=?", new String[]{ID_Sale}, null, null, null, null);
            if (c_d != null) {
                // The finally block closes the detail cursor whether or not building the detail
                // elements throws.
                try {
                if (c_d.moveToFirst()) {
                    do {
                        // Detail elements are siblings of Main under root, named
                        // ReturnSoldDetails.
                        Element tagsqd = doc.createElement("ReturnSoldDetails");
                        root.appendChild(tagsqd);

                        AddElement(c_d, tagsqd, "GUID", "GUID");
                        AddElement(c_d, tagsqd, "_id", "ID", "0");
                        AddElement(c_d, tagsqd, "ID-Items_DX", "ID-Items");
                        AddElement(c_d, tagsqd, "ID-ItemSeries", "ID-ItemSeries");
                        AddElement(c_d, tagsqd, "ID-Entries", "ID-Entries");
                        AddElement(c_d, tagsqd, "Description", "Description");
                        AddElement(c_d, tagsqd, "Quantity", "Quantity");
                        AddElement(c_d, tagsqd, "Unit Price", "Unit_x0020_Price");
                        AddElement(c_d, tagsqd, "Unit Price Before Discount", "Unit_x0020_Price_x0020_Before_x0020_Discount");
                        AddElement(c_d, tagsqd, "Amount round grade", "Amount_x0020_round_x0020_grade");
                        AddElement(c_d, tagsqd, "ID-Units", "ID-Units");
                        // Line_Total is Quantity × Unit Price as doubles, for example 2 × 4.5 →
                        // "9.0". A null or unparsable value throws, and the method then returns
                        // null.
                        AddElementEx(c_d, tagsqd, "", "Line_x0020_Total", String.valueOf(
                                Double.valueOf(c_d.getString(dx_tools.getColumnIndex(c_d, "Quantity")))
                                        * Double.valueOf(c_d.getString(dx_tools.getColumnIndex(c_d, "Unit Price")))));
                        AddElement(c_d, tagsqd, "VAT Amount", "VAT_x0020_Amount");
                        AddElement(c_d, tagsqd, "Excise Amount", "Excise_x0020_Amount");
                        AddElement(c_d, tagsqd, "ID-VATTypes", "ID-VATTypes");
                        AddElement(c_d, tagsqd, "VAT Exempted", "VAT_x0020_Exempted");
                        AddElement(c_d, tagsqd, "VAT Percent", "VAT_x0020_Percent");
                        AddElement(c_d, tagsqd, "Cost flow method", "Cost_x0020_flow_x0020_method");
                        AddElement(c_d, tagsqd, "Unpaid", "Unpaid");
                        AddElement(c_d, tagsqd, "Is uploadable in eInvoice", "Is_x0020_uploadable_x0020_in_x0020_eInvoice");
                        AddElement(c_d, tagsqd, "Fix VATType", "Fix_x0020_VATType");
                        AddElement(c_d, tagsqd, "Net weight", "Net_x0020_weight");
                        AddElement(c_d, tagsqd, "Gross weight", "Gross_x0020_weight");
                        AddElement(c_d, tagsqd, "Volume", "Volume");


                    } while (c_d.moveToNext());
                }
                } finally {
                c_d.close();
                }
            }



            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }


    /**
     * The cursor-only overload passes a null Payment, so the cursor branch below is taken and c
     * must be on a row.
     */
    public String run_Payment(Cursor c) {return run_Payment(c,null);}
    /**
     * The object-only overload passes a null cursor. The bo branch never touches c, so no cursor
     * is needed.
     */
    public String run_Payment(Payment bo) {
        return run_Payment(null,bo);
    }

    // builds the payment from the cursor when bo is null, otherwise from bo
    public String run_Payment(Cursor c, Payment bo) {
        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            //Payment
            Element tagsq = doc.createElement("Payment");
            root.appendChild(tagsq);


            // The two branches emit nearly the same tags in the same order. The cursor branch also
            // writes Appendix and takes PaymentType and PaymentTypeID from columns, while the bo
            // branch fixes both.
            if (bo == null) {
                AddElement(c, tagsq, "_id", "ID", "0");
                AddElement(c, tagsq, "GUID", "GUID");
                AddElement(c, tagsq, "ID-Organizations", "ID-Organizations");
                AddElement(c, tagsq, "ID-Currencies", "ID-Currencies");
                AddElement(c, tagsq, "Date", "Date");
                AddElement(c, tagsq, "Amount", "Amount");
                AddElement(c, tagsq, "Comment", "Comment");
                AddElement(c, tagsq, "Operation", "Operation");
                AddElement(c, tagsq, "PaymentType", "PaymentType");
                AddElement(c, tagsq, "Number", "Number");
                AddElement(c, tagsq, "Rate", "Rate");
                AddElement(c, tagsq, "ID-Cash", "ID-Cash");
                AddElement(c, tagsq, "Source", "Source");
                AddElement(c, tagsq, "ID-Distributors", "ID-Distributors");
                AddElement(c, tagsq, "Organization type", "Organization_x0020_type");
                AddElement(c, tagsq, "Confirmed", "Confirmed");
                AddElement(c, tagsq, "ID-Organization addresses", "ID-Organization_x0020_addresses");
                AddElement(c, tagsq, "Appendix", "Appendix");
                AddElement(c, tagsq, "PaymentTypeID", "PaymentTypeID");


                //Entries
                AddElement(c, tagsq, "_id", "ID-Entries", "0");
                AddElement(c, tagsq, "_id", "ID-Entries2", "0");

                // Empty column name: nothing is read, and the fixed "1" is written.
                AddElementEx(c, tagsq, "", "Reflect_x0020_to_x0020_accounting", "1");
            }
            else {

                // In the object branch, ID and both entry ids are literal "0" and accounting
                // reflection is "1", the same values the cursor branch forces.
                AddElement_bo(tagsq, "ID", "0");
                AddElement_bo(tagsq, "GUID", bo.GUID);
                AddElement_bo(tagsq, "ID-Organizations", String.valueOf(bo.id_DX_Customer));
                AddElement_bo(tagsq, "ID-Currencies", String.valueOf(bo.ID_Currencies));
                // The payment date is converted by dx_tools.getFormatedDateToSQL before sending,
                // while the cursor branch sends the stored Date column as it is.
                AddElement_bo(tagsq, "Date", dx_tools.getFormatedDateToSQL(bo.PaymentDate));
                // The amount uploaded is the payment object's Total_price field.
                AddElement_bo(tagsq, "Amount", String.valueOf(bo.Total_price));

                AddElement_bo(tagsq, "Comment", bo.Comment);
                AddElement_bo(tagsq, "Operation", String.valueOf(bo.OperationType));
                // PaymentType is a fixed string constant, not a field of bo, so every object-built
                // payment carries the same label.
                AddElement_bo(tagsq, "PaymentType", "\u10dc\u10d0\u10e6\u10d3\u10d8");
                AddElement_bo(tagsq, "Number", bo.Number);
                AddElement_bo(tagsq, "Rate", String.valueOf(bo.Rate));
                AddElement_bo(tagsq, "ID-Cash", String.valueOf(bo.ID_Cash));
                AddElement_bo(tagsq, "Source", bo.Source);
                AddElement_bo(tagsq, "ID-Distributors", String.valueOf(bo.ID_Distributors));
                AddElement_bo(tagsq, "Organization_x0020_type", String.valueOf(bo.OrganizationType));
                AddElement_bo(tagsq, "Confirmed", String.valueOf(bo.Confirmed));
                AddElement_bo(tagsq, "ID-Organization_x0020_addresses", String.valueOf(bo.id_DX_CustomerAddress));
                // PaymentTypeID is always the Cash member of PaymentTypeEnum in this branch, sent
                // as its numeric value.
                AddElement_bo(tagsq, "PaymentTypeID", String.valueOf(dxEnums.PaymentTypeEnum.Cash.getValue()));
                //Entries
                AddElement_bo(tagsq, "ID-Entries", "0");
                AddElement_bo(tagsq, "ID-Entries2", "0");

                AddElement_bo(tagsq, "Reflect_x0020_to_x0020_accounting", "1");
            }
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }

    /**
     * Serializes an inventory count header and its Inventory-Details rows as InventoryOfGoods and
     * InventoryOfGoodsDetails siblings under the root. Details are linked by ID-Inventory to the
     * header row's local _id.
     */
    public String run_Inventory(Cursor c, SQLite_Tools db_manager) {
        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            //InventoryOfGoods
            Element tagsq = doc.createElement("InventoryOfGoods");
            root.appendChild(tagsq);

            // The header ID is forced to "0", and accounting reflection is fixed to "1" a few
            // lines down.
            AddElement(c, tagsq, "_id", "ID", "0");
            AddElement(c, tagsq, "GUID", "GUID");
            AddElement(c, tagsq, "Date", "Date");
            AddElement(c, tagsq, "Number", "Number");
            AddElement(c, tagsq, "Comment", "Comment");
            AddElement(c, tagsq, "ID-Locations", "ID-Locations");
            AddElement(c, tagsq, "Source", "Source");
            AddElement(c, tagsq, "Total price", "Total_x0020_Price");
            AddElement(c, tagsq, "Confirmed", "Confirmed");
            AddElementEx(c, tagsq, "", "Reflect_x0020_to_x0020_accounting", "1");


            //Inventory of goods details
            String ID_Inventory = c.getString(dx_tools.getColumnIndex(c, "_id"));

            // Detail rows are looked up by the header's _id through a bound selection argument on
            // the bracket-quoted table and column names.
            Cursor c_d = db_manager.db().query("[Inventory-Details]", null, "[ID-Inventory]=?", new String[]{ID_Inventory}, null, null, null, null);
            if (c_d != null) {
                // With no detail rows, the loop is skipped and only the header is sent.
                if (c_d.moveToFirst()) {
                    do {
                        Element tagsqd = doc.createElement("InventoryOfGoodsDetails");
                        root.appendChild(tagsqd);

                        AddElement(c_d, tagsqd, "GUID", "GUID");
                        AddElement(c_d, tagsqd, "_id", "ID", "0");
                        AddElement(c_d, tagsqd, "ID-Items_DX", "ID-Items");
                        AddElement(c_d, tagsqd, "ID-ItemSeries", "ID-ItemSeries");
                        AddElement(c_d, tagsqd, "ID-Entries", "ID-Entries");
                        AddElement(c_d, tagsqd, "Description", "Description");
                        // The counted Quantity column is uploaded as Actual_x0020_balance, next to
                        // the stored Calculated balance, so the server receives both figures.
                        AddElement(c_d, tagsqd, "Quantity", "Actual_x0020_balance");
                        AddElement(c_d, tagsqd, "Calculated balance", "Calculated_x0020_balance");
                        AddElement(c_d, tagsqd, "Unit Price", "Unit_x0020_Price");
                        AddElement(c_d, tagsqd, "Amount round grade", "Amount_x0020_round_x0020_grade");
                        AddElement(c_d, tagsqd, "ID-Units", "ID-Units");
                        AddElement(c_d, tagsqd, "Checked", "Checked");
                        AddElement(c_d, tagsqd, "Description", "Description");



                    } while (c_d.moveToNext());
                }
                // The detail cursor is closed here after the loop has run.
                c_d.close();
            }



            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }




    /**
     * Serializes one map point. Besides its own columns, it looks up the GUID of the record the
     * point is attached to, using that row's Table name and Record ID columns, and sends it as
     * ParentGUID.
     */
    public String run_Maps(Cursor c, SQLite_Tools db_manager) {
        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            //Maps
            Element tagsq = doc.createElement("Maps");
            root.appendChild(tagsq);

            AddElement(c, tagsq, "GUID", "GUID");

            // GUID of the record the map point belongs to
            String ParentGUID = null;
            String _record_ID = c.getString(dx_tools.getColumnIndex(c, "Record ID"));
            String _table_name = c.getString(dx_tools.getColumnIndex(c, "Table name"));
            // The table name and record id are formatted into the SQL text, not bound. Table name
            // "Sale" and Record ID 5 give SELECT GUID FROM [Sale] WHERE [_id] = 5. The brackets
            // let table names with spaces or hyphens work.
            String SQLCommand = String.format("SELECT GUID FROM [%1$s] WHERE [_id] = %2$s ", _table_name, _record_ID);
            // rawQuery with null args runs the formatted statement as it is.
            Cursor c_guid = db_manager.db().rawQuery(SQLCommand, null);
            if (c_guid != null) {
                // When no row matches, ParentGUID stays null.
                if (c_guid.moveToFirst()) {
                    ParentGUID = (String) dx_tools.IsNull(c_guid.getString(dx_tools.getColumnIndex(c_guid, "GUID")), "");
                }
                // The lookup cursor is closed once its single value has been read.
                c_guid.close();
            }

            // With no column name, the looked-up GUID is used directly. A null ParentGUID produces
            // an empty ParentGUID element, because a null text value leaves a DOM element without
            // content.
            AddElementEx(c, tagsq, "", "ParentGUID", ParentGUID);
            AddElement(c, tagsq, "Table name", "Table_x0020_name");
            AddElement(c, tagsq, "Record ID", "Record_x0020_ID");
            AddElement(c, tagsq, "latitude", "latitude");

            AddElement(c, tagsq, "longitude", "longitude");
            AddElement(c, tagsq, "Comment", "Comment");


            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }



    /**
     * Serializes one stored image row into an Images element. The image blob is embedded as Base64
     * text, and the caller supplies the owning record's GUID as ParentGUID.
     */
    public String run_Images(Cursor c, SQLite_Tools db_manager, String ParentGUID) {

        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            //Images
            Element tagsq = doc.createElement("Images");
            root.appendChild(tagsq);

            AddElement(c, tagsq, "GUID", "GUID");
            // ParentGUID comes from the argument, not from the cursor, since the column name is
            // empty.
            AddElementEx(c, tagsq, "", "ParentGUID", ParentGUID);

            //image
            byte[] bb;
            bb = c.getBlob(dx_tools.getColumnIndex(c, "image"));
            // NO_WRAP keeps the Base64 text on a single line, so no line breaks end up inside the
            // Image element.
            String base64 = Base64.encodeToString(bb, Base64.NO_WRAP);

            Element tagdata2 = doc.createElement("Image");
            tagdata2.setTextContent(base64);
            tagsq.appendChild(tagdata2);

            // Images attached to v_Inventory are uploaded under the name v_InventoryOfGoods,
            // matching the InventoryOfGoods naming used by run_Inventory. Any other table name is
            // copied from its column unchanged.
            if (c.getString(dx_tools.getColumnIndex(c, "Table name")).equals("v_Inventory")) {
                AddElementEx(c, tagsq, "", "Table_x0020_name", "v_InventoryOfGoods");
            } else {
                AddElement(c, tagsq, "Table name", "Table_x0020_name");
            }

            AddElement(c, tagsq, "Record ID", "Record_x0020_ID");

            AddElement(c, tagsq, "Comment", "Comment");
            // Type and File name are fixed values: every image is sent as type 1 named image.png.
            AddElementEx(c, tagsq, "", "Type", "1");
            AddElementEx(c, tagsq, "", "File_x0020_name", "image.png");

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }


    /**
     * Serializes all photos of a Photos object at once. Each photo becomes its own Images element
     * under the root, and all of them share the given ParentGUID and table name.
     */
    public String run_Images(Photos bo, String Table_name, String ParentGUID) {


        String xmlData = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();

            // root element
            Element root = doc.createElement("xml");
            doc.appendChild(root);

            // A null photo list is not an error. The result is then just the empty xml root.
            if(bo.PhotosArrayList != null) {
                //Images
                for (Photo_ItemObj item : bo.PhotosArrayList) {
                    Element tagsq = doc.createElement("Images");
                    root.appendChild(tagsq);

                    AddElement_bo(tagsq, "GUID", item.GUID);
                    AddElement_bo(tagsq, "ParentGUID", ParentGUID);

                    // Each photo bitmap is converted to bytes by
                    // dx_tools.DbBitmapUtility.getBytes, then encoded as single-line Base64 like
                    // the cursor-based overload.
                    String base64 = Base64.encodeToString(dx_tools.DbBitmapUtility.getBytes(item.Image), Base64.NO_WRAP);
                    Element tagdata2 = doc.createElement("Image");
                    tagdata2.setTextContent(base64);
                    tagsq.appendChild(tagdata2);

                    // Table_name is compared directly, so a null table name throws and the method
                    // returns null. v_Inventory is renamed to v_InventoryOfGoods as in the cursor
                    // overload.
                    if (Table_name.equals("v_Inventory")) {
                        AddElement_bo(tagsq, "Table_x0020_name", "v_InventoryOfGoods");
                    } else {
                        AddElement_bo(tagsq, "Table_x0020_name", Table_name);
                    }

                    // The record id sent is the photo item's own _id field.
                    AddElement_bo(tagsq, "Record_x0020_ID", String.valueOf(item._id));
                    AddElement_bo(tagsq, "Comment", item.Comment);
                    AddElement_bo(tagsq, "Type", "1");
                    AddElement_bo(tagsq, "File_x0020_name", "image.png");

                    // The ID tag is written last here, unlike the other methods, and is always
                    // "0".
                    AddElement_bo(tagsq, "ID", "0");
                }

            }


            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(doc);

            transformer.transform(source, result);
            xmlData = writer.toString();

        } catch (Exception ex) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        }
        return xmlData;

    }






    /**
     * The four-argument form passes a null override, so the tag always carries the column value as
     * it is, and a null column yields an empty element.
     */
    private void AddElement(Cursor c, Element tagParent, String ColumnName, String xmlTagName) {
        AddElement(c, tagParent, ColumnName, xmlTagName, null);
    }

    // tagValue is used only when no column is given or the column value is null
    private void AddElementEx(Cursor c, Element tagParent, String ColumnName, String xmlTagName, String tagValue) {
        String data = null;
        // An empty column name skips the cursor read entirely, so the element is built from
        // tagValue alone. Methods use this for computed or constant tags.
        if (!ColumnName.equals(""))
            data = c.getString(dx_tools.getColumnIndex(c, ColumnName));

        Element tagdata = doc.createElement(xmlTagName);
        // The default only fills a missing value. Column "12" with default "0" gives "12", and a
        // null column with default "0" gives "0".
        if (tagValue != null) {
            if (data == null) {
                data = tagValue;
            }
        }
        // If both the column and the default are null, the element is still appended with no text.
        tagdata.setTextContent(data);
        tagParent.appendChild(tagdata);
    }

    // a non-null tagValue always replaces the column value
    private void AddElement(Cursor c, Element tagParent, String ColumnName, String xmlTagName, String tagValue) {
        // The column is read before the override is checked, so the named column is consulted on
        // every call even when its value is discarded.
        String data = c.getString(dx_tools.getColumnIndex(c, ColumnName));
        Element tagdata = doc.createElement(xmlTagName);
        // Any non-null tagValue wins. Column _id = 57 with tagValue "0" writes "0", which is how
        // the run_ methods force IDs to zero.
        if (tagValue != null) {
            data = tagValue;
        }
        tagdata.setTextContent(data);
        tagParent.appendChild(tagdata);
    }

    /**
     * Writes a tag from an already computed string and does not read any cursor. A null value,
     * such as an unset Comment, still appends the element, just empty.
     */
    private void AddElement_bo(Element tagParent, String xmlTagName, String tagValue) {
        Element tagdata = doc.createElement(xmlTagName);

            tagdata.setTextContent(tagValue);

        tagParent.appendChild(tagdata);
    }




}
