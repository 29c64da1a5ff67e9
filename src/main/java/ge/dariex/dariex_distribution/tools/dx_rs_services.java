/*
 * Builds an electronic waybill from a locally stored sale or returned sale, and exchanges it and
 * related lookups with a remote SOAP service. upload() reads the local rows into WaybillProps and
 * WaybillDetails_info through FillOperationValues and shows an edit dialog. When the user
 * confirms, waybillSaveHelper runs on a background task: it checks the credentials, reads the rows
 * again, serialises them to WAYBILL XML, sends the XML through save_waybill, and then either
 * writes the returned ID and number back to SQLite or builds an HTML error message. Every remote
 * call starts a SoapCaller and polls its Result until it is no longer "START". The outcome reaches
 * the caller through the isError field and the completed and aborted listeners.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.messengers.WaitDialog;
import ge.dariex.dariex_distribution.messengers.dxException;
import ge.dariex.dariex_distribution.operations.sync.SoapCaller;
import ge.dariex.dariex_distribution.settings.s_connection;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Instance state is shared between calls. context is set by upload() and used later by
 * FillOperationValues and the helper. WaybillProps is filled by several methods, and
 * CheckServiceUser also writes SELER_UN_ID into it. One instance should therefore carry one upload
 * at a time.
 */
public class dx_rs_services {
    /**
     * Evaluated once, when the instance is created. Later changes to the connection settings reach
     * this object only if the field is reassigned.
     */
    public String SOAP_ADDRESS = s_connection.rs_ge_URL();
    /**
     * Several methods declare a local variable with the same name, which hides this field. Only
     * upload() and doInBackground write the field itself, and upload() returns whatever it holds
     * once the dialog has been set up.
     */
    boolean ReturnValue;
    Context context;

    /**
     * Header values for one waybill, copied one to one into the child elements of the WAYBILL XML
     * by doInBackground. Text fields use "" rather than null, so the XML builder and the trim()
     * checks can read them without null checks.
     */
    public class WaybillProps {
        public String ID;
        public String TYPE;              // ზედნადების ტიპი
        public String BUYER_TIN;         // მყიდველის საიდენტიფიკაციო კოდი
        /**
         * Set to 1 when the buyer row is not flagged "Foreigner" and to 0 otherwise. The value is
         * sent unchanged as CHEK_BUYER_TIN.
         */
        public Integer CHEK_BUYER_TIN;
        public String BUYER_NAME;        // მყიდველის დასახელება
        public String START_ADDRESS;     // ზედნადების დაწყების ადგილი
        public String END_ADDRESS;       // ზედნადების დასრულების ადგილი
        public String DRIVER_TIN;        // მძღოლის პირადი ნომერი
        /**
         * Set in the same way from "DriverIsForeigner": 1 for a local driver, 0 for a foreign one.
         */
        public Integer CHEK_DRIVER_TIN;
        public String DRIVER_NAME;       // მძღოლის სახელი, გვარი
        public double TRANSPORT_COAST;
        public String RECEPTION_INFO;
        public String RECEIVER_INFO;
        public String DELIVERY_DATE;
        public long  STATUS;             // ზედნადების სტატუსი
        public boolean  HAS_TAX_INVOICE;
        public String INVOICE_ID;
        public String PAR_ID;
        public String CAR_NUMBER;        // ავტომობილის ნომერი
        public String BEGIN_DATE;        // ზედნადების ტრანსპორტირების დაწყების თარიღი
        public String TRAN_COST_PAYER;   // ტრანსპორტირების ღირებულების გადამხდელი
        public String TRANS_ID;          // ტრანსპორტირების კლასიფიკატორის მიხედვით
        public String TRANS_TXT;
        public String COMMENT;           // ზედნადებთან დაკავშირებული კომენტარი
        public String ACTIVATE_DATE;
        public String WAYBILL_NUMBER;
        public String CLOSE_DATE;
        public String SELER_UN_ID;
        /**
         * Keys of the local sale and the returned sale. Zero means "not this kind". upload() sets
         * them before FillOperationValues runs, and the success branch uses them to find the row
         * to update.
         */
        public long id_sale;
        public long id_return_sold;
        public boolean IsSubWaybill;

        /**
         * Resets only the text and numeric fields that FillOperationValues refills.
         * HAS_TAX_INVOICE, INVOICE_ID, CLOSE_DATE, SELER_UN_ID, id_sale, id_return_sold and
         * IsSubWaybill keep their values. This matters because the ids and the seller id are set
         * before the refill in doInBackground and must survive it.
         */
        public void Clear () {
            ID = ""; TYPE = ""; BUYER_TIN = ""; CHEK_BUYER_TIN = 0; BUYER_NAME = ""; START_ADDRESS = ""; END_ADDRESS = "";
            DRIVER_TIN = ""; CHEK_DRIVER_TIN = 0; DRIVER_NAME = ""; TRANSPORT_COAST = 0; RECEPTION_INFO = ""; RECEIVER_INFO = "";
            DELIVERY_DATE = ""; STATUS = 0L; PAR_ID = ""; CAR_NUMBER = ""; BEGIN_DATE = ""; TRAN_COST_PAYER = "";
            TRANS_ID = ""; TRANS_TXT = ""; COMMENT = ""; WAYBILL_NUMBER = ""; ACTIVATE_DATE = "";
        }
    }

    /**
     * The field has the same name as its type; Java picks the field or the class from context.
     */
    public WaybillProps WaybillProps = new WaybillProps();

    /**
     * Written on the background thread by doInBackground and read by onPostExecute to choose which
     * listener to call. It is reset to false at the start of each save.
     */
    public boolean isError;

    /**
     * Registers the listener that onPostExecute calls when a save finishes without isError.
     */
    public void setCompletedEventListener(OnCompletedEventListener listener)
    {
        ClickedListener = listener;
    }
    public OnCompletedEventListener ClickedListener;
    public interface OnCompletedEventListener
    {
        public void onEvent();
    }

    /**
     * Registers the listener called when the user aborts the dialog or when a save ends with
     * isError set.
     */
    public void setAbortedEventListener(OnAbortedEventListener listener)
    {
        AbortedListener = listener;
    }
    public OnAbortedEventListener AbortedListener;
    public interface OnAbortedEventListener
    {
        public void onEvent();
    }

    /**
     * Goods lines for the current waybill. FillOperationValues clears and refills the list, and
     * each entry becomes one GOODS element in the XML.
     */
    public ArrayList<dx_rs_services_wb_details> WaybillDetails_info = new ArrayList<dx_rs_services_wb_details>();

    //----------------------------------------------------< prepare soap caller >-----------------------------------------------------------------------//

    private SoapCaller prepare (Context context, String OPERATION_NAME)
    {
        // Shared setup for the get_waybill, get_error_codes and get_waybill_units calls: address,
        // operation name and the two credential parameters, in that order. Callers add their own
        // parameters afterwards.
        SoapCaller RetSoapCaller = null;
        try{
            RetSoapCaller = new SoapCaller ();
            RetSoapCaller.context = context;
            RetSoapCaller.SOAP_ADDRESS = SOAP_ADDRESS;
            RetSoapCaller.OPERATION_NAME = OPERATION_NAME;

            // s_connection.Get() runs before the rs_ge_username and rs_ge_password fields are
            // read, as in every method here that sends credentials.
            s_connection.Get();
            RetSoapCaller.sp().addEx("su", s_connection.rs_ge_username);
            RetSoapCaller.sp().addEx("sp", s_connection.rs_ge_password);

        }catch(Exception ex){
            // The exception goes to the thread's default uncaught-exception handler instead of
            // being rethrown. The method then returns null, and a caller that uses the result
            // inside its own try block ends up in that block's catch.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            RetSoapCaller = null;
        }
        return RetSoapCaller;
    }

    //----------------------------------------------------< get tin from unique id - get_tin_from_un_id >---------------------------------------------//

    public String get_tin_from_un_id (String un_id)
    {
        String ReturnValue = null;
        try {
            // Blocks the calling thread until the remote call finishes. It returns the raw result
            // text, or null if SoapCaller reports an error or the join is interrupted.
            SoapCaller sc = new SoapCaller ();
            sc.context = context;
            sc.SOAP_ADDRESS = SOAP_ADDRESS;
            sc.OPERATION_NAME = "get_tin_from_un_id";

            s_connection.Get();
            sc.sp().addEx("su", s_connection.rs_ge_username);
            sc.sp().addEx("sp", s_connection.rs_ge_password);
            sc.sp().addEx("un_id", un_id);
            // The service expects a name parameter; an empty string is sent.
            sc.sp().addEx("name", "");
            sc.join();
            // start() launches the request and the loop below waits for it. The loop has no time
            // limit of its own.
            sc.start();

            // Polls every 10 ms until SoapCaller replaces its initial "START" marker with the
            // reply. Any exception from sleep is ignored and the loop simply continues.
            while (sc.Result == "START")  {try {Thread.sleep(10);}  catch (Exception e) {}  }
            // A raised error gives null, so callers can tell "no answer" apart from any text the
            // service returns.
            if (sc.isErrorRaised == false) {
                ReturnValue = sc.Result;
            } else {
                ReturnValue = null;
            }

        } catch (InterruptedException e) { Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e); }
        return ReturnValue;
    }

    //----------------------------------------------------< get server time - get_server_time >---------------------------------------------//

    public String get_server_time (final Context context)
    {
        String ReturnValue = null;
        try {
            SoapCaller sc = new SoapCaller ();
            sc.context = context;
            sc.SOAP_ADDRESS = SOAP_ADDRESS;
            sc.OPERATION_NAME = "get_server_time";

            // No credentials are added for this operation; only the address and the operation name
            // are set.
            s_connection.Get();
            sc.join();
            sc.start();

            while (sc.Result == "START")  {try {Thread.sleep(10);}  catch (Exception e) {}  }
            if (sc.isErrorRaised == false) {
                ReturnValue = sc.Result;
            } else {
                ReturnValue = null;
            }

        } catch (InterruptedException e) { Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e); }
        return ReturnValue;
    }

    //----------------------------------------------------< check service user - chek_service_user >---------------------------------------------//

    public boolean CheckServiceUser (final Context context)
    {
        boolean ReturnValue =  false;
        try {
            // Checks the stored credentials and, as a side effect, stores the seller's id in
            // WaybillProps.SELER_UN_ID, which doInBackground later writes into the XML.
            SoapCaller sc = new SoapCaller ();
            sc.context = context;
            sc.SOAP_ADDRESS = SOAP_ADDRESS;
            sc.OPERATION_NAME = "chek_service_user";

            s_connection.Get();
            sc.sp().addEx("su", s_connection.rs_ge_username);
            sc.sp().addEx("sp", s_connection.rs_ge_password);
            // un_id and s_user_id go out empty; the reply is what supplies the seller id.
            sc.sp().addEx("un_id", "");
            sc.sp().addEx("s_user_id", "");
            sc.join();
            sc.start();

            while (sc.Result == "START")  {try {Thread.sleep(10);}  catch (Exception e) {}  }
            if (sc.isErrorRaised == false) {
                // The reply is read as a bracketed pair. For example, "[true, 12345]" loses its
                // brackets and splits into "true" and " 12345", so SELER_UN_ID becomes "12345" and
                // the method returns true. Boolean.parseBoolean accepts only "true" in any letter
                // case; anything else counts as false.
                String[] strNumberArray = sc.Result.replace("[","").replace("]","").split(",");

                WaybillProps.SELER_UN_ID = strNumberArray[1].trim();
                ReturnValue = Boolean.parseBoolean(strNumberArray[0]);
            } else {
                ReturnValue = false;
            }

        } catch (InterruptedException e) { Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e); }
        return ReturnValue;
    }

    //----------------------------------------------------< check user vat payer status - is_vat_payer_tin >-----------------------------------------------------------------------//


    public String is_vat_payer_tin (String Code, final Context context) {
        String ReturnValue = null;

        // Costs an extra remote round trip before the real query. If it fails, an alert is shown
        // and null is returned without the query being sent.
        boolean check = CheckServiceUser (context);
        if (check == false) {
            AlertDialogs.Message(context, context.getResources().getString(R.string.rs_ge_wrong_username_or_password));
        } else {
            try {
                SoapCaller sc = new SoapCaller ();
                sc.context = context;
                sc.SOAP_ADDRESS = SOAP_ADDRESS;
                sc.OPERATION_NAME = "is_vat_payer_tin";
                // Raises the SoapCaller timeout to 60 seconds for this lookup.
                sc.DEFAULT_TIMEOUT = 60 * 1000;

                s_connection.Get();
                sc.sp().addEx("su", s_connection.rs_ge_username);
                sc.sp().addEx("sp", s_connection.rs_ge_password);
                sc.sp().addEx("tin", Code);
                sc.join();
                sc.start();

                while (sc.Result == "START") {try {Thread.sleep(10);} catch (Exception e) {}}
                // ksoap2 prints an empty reply element as "anyType{}". That case leaves
                // ReturnValue null, so the caller cannot tell it apart from a credentials failure.
                if (sc.Result.toString().equals("anyType{}") == false) {
                    ReturnValue = sc.Result;
                }
            } catch (InterruptedException e) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
        }
        return ReturnValue;
    }

    //----------------------------------------------------< get tin organization name - get_name_from_tin >-----------------------------------------------------------------------//

    public String GetOrganizationName(String Code, final Context context) {
        // Returns null when the credentials check fails or the wait is interrupted, "" when the
        // service knows no name for the code, and the name text otherwise.
        String ReturnValue = null;

        boolean check = CheckServiceUser(context);
        if (check == false) {
            AlertDialogs.Message(context, context.getResources().getString(R.string.rs_ge_wrong_username_or_password));
        } else {

            try {
                SoapCaller sc = new SoapCaller ();
                sc.context = context;
                sc.SOAP_ADDRESS = SOAP_ADDRESS;
                sc.OPERATION_NAME = "get_name_from_tin";
                sc.DEFAULT_TIMEOUT = 60 * 1000;

                s_connection.Get();
                sc.sp().addEx("su", s_connection.rs_ge_username);
                sc.sp().addEx("sp", s_connection.rs_ge_password);
                sc.sp().addEx("tin", Code);
                sc.join();
                sc.start();

                while (sc.Result == "START") {try {Thread.sleep(10);} catch (Exception e) {}}

                // Unlike is_vat_payer_tin, an empty reply is turned into "" here rather than left
                // as null.
                if (sc.Result.toString().equals("anyType{}") == false) {
                    ReturnValue = sc.Result;
                } else {
                    ReturnValue = "";
                }
            } catch (InterruptedException e) {  Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);  }
        }
        return ReturnValue;
    }

    //----------------------------------------------------< get waybill information - get_waybill>---------------------------------------------//

    public SoapObject get_waybill (Context context, String waybill_id)
    {
        // Returns the waybill reply as a SoapObject. If the reply is not a SoapObject, or prepare
        // failed, the exception goes to the default handler and null is returned, which
        // doInBackground checks before reading the goods.
        SoapObject ReturnValue = null;
        try {
            SoapCaller sc = prepare (context, "get_waybill" );
            sc.sp().addEx("waybill_id", waybill_id);

            sc.join();
            sc.start();

            while (sc.Result == "START")  {try {Thread.sleep(10);}  catch (Exception e) {}  }
            // The structured reply is read from ResultObject; the text Result is only used as the
            // completion marker.
            ReturnValue = (SoapObject) sc.ResultObject;

        } catch (Exception ex) {  Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);  }
        return ReturnValue;
    }

    //----------------------------------------------------< upload waybill >-----------------------------------------------------------------------//

    public boolean upload (Context _context, long id_Sale, long id_ReturnSold){

        try {
            // The ids are stored first, because the background helper reads them from WaybillProps
            // rather than receiving them as arguments.
            WaybillProps.id_sale = id_Sale;
            WaybillProps.id_return_sold = id_ReturnSold;

            context = _context;
            // Reset before the dialog appears. doInBackground sets it to true or false when the
            // save ends.
            ReturnValue = false;

            // This fill serves the dialog. doInBackground calls FillOperationValues again, so
            // whatever the database holds when the user confirms is what gets uploaded.
            FillOperationValues (id_Sale, id_ReturnSold); // Fill Operation Values from sales or return sold

            final dx_AH_Waybill_save dx_AH_Waybill_save1 = new dx_AH_Waybill_save(context);
            dx_AH_Waybill_save1.showDialog(id_Sale, id_ReturnSold);
            // Confirming the dialog starts a new background save each time; the helper needs the
            // context for its wait dialog.
            dx_AH_Waybill_save1.setOKClieckedEventListener(new dx_AH_Waybill_save.OnOKClickedEventListener() {
                public void onEvent() {
                    waybillSaveHelper saveHelper = new waybillSaveHelper(context);
                    saveHelper.execute();
                }
            });
            // Aborting the dialog is passed straight on to this object's aborted listener, if one
            // is set.
            dx_AH_Waybill_save1.setAbortedEventListener (new OnAbortedEventListener() {
                @Override
                public void onEvent() {
                    if(AbortedListener != null)AbortedListener.onEvent();
                }
            });

        }catch (Exception ex){
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        }

        return ReturnValue;
    }

    //----------------------------------------------------< FillOperationValues -----------------------------------------------------------------------//

    public void FillOperationValues (long id_Sale, long id_ReturnSold) throws ParseException {
        // Runs three queries in order, each using the sale id or the returned-sale id. The header
        // query sets buyer, date and invoice fields, the detail query rebuilds
        // WaybillDetails_info, and the invoice-report query sets transport and waybill ids. If a
        // query returns several rows, the last row's values stay.
        WaybillDetails_info.clear();

        WaybillProps.Clear();
        Cursor c;
        SQLite_Tools _SQLite_Tools;
        String SQLCommand;

        _SQLite_Tools = new SQLite_Tools(context); _SQLite_Tools.open();
        SQLCommand = null;

        // When both ids are nonzero, the returned-sale query overwrites the sale query, so a
        // return takes precedence.
        if (id_Sale != 0) {SQLCommand = String.format(context.getResources().getString(R.string.sql_sales), String.valueOf(id_Sale)); }
        if (id_ReturnSold != 0) { SQLCommand = String.format(context.getResources().getString(R.string.sql_returnSold), String.valueOf(id_ReturnSold)); }
        c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    WaybillProps.BUYER_TIN = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Identification code")), "").toString();
                    WaybillProps.BUYER_NAME = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Organization")), "").toString();

                    if (dx_tools.getBoolean(c, "Foreigner") == false) {
                        WaybillProps.CHEK_BUYER_TIN = 1;
                    } else {
                        WaybillProps.CHEK_BUYER_TIN = 0;
                    }

                    // The raw "Date" column is converted by dx_tools.getFormatedDate, with ""
                    // passed as the second argument, before being sent as BEGIN_DATE.
                    WaybillProps.BEGIN_DATE = dx_tools.getFormatedDate(c.getString(dx_tools.getColumnIndex(c,"Date")), "");
                    WaybillProps.HAS_TAX_INVOICE = dx_tools.getBoolean(c, "Has Tax Invoice");
                } while (c.moveToNext());
            }
            c.close();
        }

        // A second SQLite_Tools is opened here and closed at the end, while the detail and invoice
        // queries below run through the first one's db().
        SQLite_Tools _SQLite_Tools2 = new SQLite_Tools(context); _SQLite_Tools2.open();
        SQLCommand = null;

        if (id_Sale != 0) {SQLCommand = String.format(context.getResources().getString(R.string.sql_salesDetails), String.valueOf(id_Sale)); }
        if (id_ReturnSold != 0) { SQLCommand = String.format(context.getResources().getString(R.string.sql_returnSoldDetails), String.valueOf(id_ReturnSold)); }
        c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    dx_rs_services_wb_details detailsObj = new dx_rs_services_wb_details();

                    detailsObj.NAME = c.getString(dx_tools.getColumnIndex(c, "Name"));
                    detailsObj.BAR_CODE = c.getString(dx_tools.getColumnIndex(c, "Item code"));
                    detailsObj.UNIT_TXT = c.getString(dx_tools.getColumnIndex(c, "Unit"));
                    detailsObj.QUANTITY = c.getDouble(dx_tools.getColumnIndex(c, "Quantity"));
                    detailsObj.PRICE = c.getDouble(dx_tools.getColumnIndex(c, "Unit Price"));
                    // AMOUNT is recomputed rather than read. For example, quantity 3 at price
                    // 1.255 gives 3.765, which is then rounded to dx_current.double_round_grade
                    // decimal places.
                    detailsObj.AMOUNT = dx_math.round(detailsObj.QUANTITY * detailsObj.PRICE, dx_current.double_round_grade);
                    // Unpaid lines keep their price, but doInBackground sends their AMOUNT as 0.
                    detailsObj.Unpaid = dx_tools.getBoolean(c, "Unpaid");
                    // The VAT type is derived from the percent and the exemption flag together. It
                    // is sent only when the header has HAS_TAX_INVOICE set.
                    detailsObj.VAT_TYPE = dx_tools.GetVATType(c.getDouble(dx_tools.getColumnIndex(c, "VAT Percent")), dx_tools.getBoolean(c, "VAT Exempted"));

                    WaybillDetails_info.add(detailsObj);

                } while (c.moveToNext());
            }
            c.close();
        }

       // This format takes both ids, so the absent one is passed as "0". For example, sale 15
       // gives the arguments "15" and "0".
       SQLCommand = String.format(context.getResources().getString(R.string.sql_Invoice_report_info), String.valueOf(id_Sale), String.valueOf(id_ReturnSold));
       c = _SQLite_Tools.db().rawQuery(SQLCommand, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // An empty ID marks a waybill not yet uploaded. A nonempty ID makes
                    // doInBackground fetch the stored waybill and mark its old goods first.
                    WaybillProps.ID = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "ID-rsWaybill")), "").toString();
                    WaybillProps.CAR_NUMBER = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Car number")),"").toString();
                    WaybillProps.DRIVER_TIN = dx_tools.IsNull( c.getString(dx_tools.getColumnIndex(c, "Driver PIN")), "").toString();

                    WaybillProps.START_ADDRESS = dx_tools.IsNull( c.getString(dx_tools.getColumnIndex(c, "Transportation from")), "").toString();
                    WaybillProps.END_ADDRESS = dx_tools.IsNull( c.getString(dx_tools.getColumnIndex(c, "Transportation to")), "").toString();

                    WaybillProps.TYPE = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "WaybillTypeID")), "").toString();

                    if (dx_tools.getBoolean(c, "DriverIsForeigner") == false){
                        WaybillProps.CHEK_DRIVER_TIN = 1;
                    }else{
                        WaybillProps.CHEK_DRIVER_TIN = 0;
                    }

                    WaybillProps.DRIVER_NAME = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Driver name")), "").toString();
                    WaybillProps.TRANSPORT_COAST = c.getDouble(dx_tools.getColumnIndex(c, "TRANSPORT_COST"));

                    WaybillProps.STATUS = (Long) dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c, "eWaybill status")),0);

                    WaybillProps.RECEPTION_INFO = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "RECEPTION_INFO")), "").toString();
                    WaybillProps.RECEIVER_INFO = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "RECEIVER_INFO")), "").toString();

                    // DELIVERY_DATE and, below, TRANS_TXT are always sent blank, whatever the row
                    // contains.
                    WaybillProps.DELIVERY_DATE = "";
                    WaybillProps.PAR_ID = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "PARID")), "").toString();
                    // Unlike the other text columns, a NULL payer becomes "0" instead of "".
                    WaybillProps.TRAN_COST_PAYER = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "TRAN_COST_PAYER")), "0").toString();

                    WaybillProps.TRANS_ID = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "TransportationTypeID")), "").toString();
                    WaybillProps.TRANS_TXT = "";

                    WaybillProps.COMMENT = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Comment")), "").toString();

                } while (c.moveToNext());
            }
            c.close();
        }
        _SQLite_Tools2.close();
        _SQLite_Tools.close();
    }

    //----------------------------------------------------< get error text >-----------------------------------------------------------------------//

    public String Error_Waybill (Context context, String Status)
    {
        // Downloads the whole error-code list on every call and returns the TEXT of the entry
        // whose ID equals Status. It returns "" when no entry matches, and also on any failure,
        // because the catch here is empty and reports nothing.
        String ReturnValue = "";
        try{
            SoapCaller sc = prepare (context, "get_error_codes");
            sc.join();
            sc.start();

            while (sc.Result == "START")  {try {Thread.sleep(10);}  catch (Exception e) {}  }

            SoapObject RetSoapObject = (SoapObject) sc.ResultObject;
            // The reply holds an ERROR_CODES node whose children each carry an ID and a TEXT, and
            // they are compared as strings. For example, Status "-1" matches only an entry whose
            // ID text is exactly "-1".
            SoapObject RetErrorCodes = (SoapObject) RetSoapObject.getProperty("ERROR_CODES");
            for (int i=0; i< RetErrorCodes.getPropertyCount(); ++i) {
                SoapObject ec = (SoapObject) RetErrorCodes.getProperty(i);
                if (Status.equals(ec.getPropertyAsString("ID"))) {
                    ReturnValue = ec.getPropertyAsString("TEXT");
                    break;
                }
            }
        }catch(Exception ex){  }
        return ReturnValue;
    }

    //----------------------------------------------------< save waybill - save_waybill >---------------------------------------------//

    private Element CreateChild(Document doc, Element ParentNode, String NodeName, Object Value)
    {
        // Appends a child element whose text is Value and returns it, so GOODS nodes can receive
        // their own children. Value must be a String or null, because the cast would fail for any
        // other type; every caller here passes a String.
        Element newChild = doc.createElement(NodeName);
        newChild.setTextContent((String)Value);
        // Collapses adjacent text nodes of the new element, so the serialised element carries at
        // most one text run.
        newChild.normalize();
        ParentNode.appendChild(newChild);
        return newChild;
    }

    public Object save_waybill (Context context, String xmlData)
    {
        try{
            // A connection setting chooses between dx_web_service_caller and the save_waybill SOAP
            // operation; both paths wait on the same "START" marker.
            if ( s_connection.upload_waybill_directly_from_android ) {
                dx_web_service_caller wsc = new dx_web_service_caller();
                wsc.c = context;
                wsc.xmlData= xmlData;
                wsc.join();
                wsc.start();

                while (wsc.Result == "START")  {try {Thread.sleep(10);}  catch (Exception e) {}  }
                // The direct path returns ResultObject as it is, whatever its type.
                return  wsc.ResultObject;
            } else {
                SoapCaller sc = new SoapCaller ();
                sc.context = context;
                sc.OPERATION_NAME = "save_waybill";

                s_connection.Get();

                sc.sp().addEx("su", s_connection.rs_ge_username);
                sc.sp().addEx("sp", s_connection.rs_ge_password);
                sc.sp().addEx("xmlData", xmlData);

                sc.join();
                sc.start();

                while (sc.Result == "START")  {try {Thread.sleep(10);}  catch (Exception e) {}  }
                // The SOAP path returns only a SoapPrimitive or a SoapObject and gives null for
                // anything else. doInBackground casts the result to SoapObject, so a primitive
                // reply ends in its catch with isError set.
                if (sc.ResultObject != null) {
                    if (sc.ResultObject.getClass() == SoapPrimitive.class) {
                        return (SoapPrimitive) sc.ResultObject;
                    } else if (sc.ResultObject.getClass() == SoapObject.class) {
                        return (SoapObject) sc.ResultObject;
                    }
                }
            }
        }catch(Exception ex){Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex ); }
        return null;
    }

    //----------------------------------------------------< waybill save helper -----------------------------------------------------------------------//

    public class waybillSaveHelper extends AsyncTask<Void, Void, Void>
    {
        /**
         * Created in the constructor so the wait dialog is bound to the context passed by
         * upload(), before onPreExecute shows it.
         */
        WaitDialog dialog = null;

        public  waybillSaveHelper (Context context) {
            dialog = new WaitDialog(context, 1);
        }

        @Override
        protected void onPreExecute() {
            dialog.show("მიმდინარეობს ელ–ზედნადებების ატვირთვა", 0);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The listeners fire only while the wait dialog is still showing. If it was closed by
            // other means, neither the completed nor the aborted listener runs.
            if (dialog.isShowing()) {

                if (!isError){
                    if(ClickedListener != null)ClickedListener.onEvent();
                } else {
                    if(AbortedListener != null)AbortedListener.onEvent();
                }
                dialog.dismiss();
             }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Format with %1$s as the error code and %2$s as the text from Error_Waybill. It
                // becomes the main error block, on its own or inside the goods-error template.
                String HTMLErrorPreMessage = "<b Style='Color:red'>ზედნადების ატვირთვისას აღიძრა შეცდომა!</b> <br><br>შეცდომის კოდი: <b Style='Color:red'>%1$s</b> <br> შეცდომის ტექსტი: <b Style='Color:red'>%2$s</b> <br><br>";
                String ErrorMessageText = "";
                Element Waybill;
                Element GoodListNode;
                Element NewGOODSNode;
                Document doc;
                SoapObject result_so;
                String xmlData;
                // Reset first, because the same instance can be reused for another save and
                // onPostExecute reads this flag.
                isError = false;

                // Besides checking the login, this call refreshes WaybillProps.SELER_UN_ID, which
                // the refill below keeps and the SELER_UN_ID element later uses.
                boolean check = CheckServiceUser (context);
                if (check == true) {
                    FillOperationValues(WaybillProps.id_sale, WaybillProps.id_return_sold); // Fill Operation Values from sales or return sold

                    // The XML is assembled in DOM order: GOODS_LIST is appended first, so all
                    // goods come before the header fields inside WAYBILL.
                    doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                    Waybill = doc.createElement("WAYBILL"); doc.appendChild(Waybill);  // Create WAYBILL
                    GoodListNode = CreateChild(doc, Waybill, "GOODS_LIST", ""); // Create GOODS_LIST Node

                    // The unit list is fetched once per save and reused by search_waybill_units
                    // for every goods line.
                    SoapObject units_so = get_waybill_units(context);

                    // For a waybill that already has a remote ID, each goods ID stored on the
                    // remote copy is written back with STATUS -1, ahead of the current lines. The
                    // update therefore carries both the old IDs and the new lines.
                    if (WaybillProps.ID.trim().equals("") == false) {
                        SoapObject waybill_so = get_waybill(context, WaybillProps.ID);

                        if (waybill_so != null) {
                            // The first property of the get_waybill reply is the waybill element
                            // that holds GOODS_LIST.
                            SoapObject Main_so = (SoapObject) waybill_so.getProperty(0);
                            SoapObject GOODsParent_so = (SoapObject) Main_so.getProperty("GOODS_LIST");

                            for (int i = 0; i < GOODsParent_so.getPropertyCount(); i++) {
                                SoapObject currentPropertyObject = (SoapObject) GOODsParent_so.getProperty(i);
                                String GOODS_ID = currentPropertyObject.getProperty("ID").toString();

                                NewGOODSNode = CreateChild(doc, GoodListNode, "GOODS", "");
                                CreateChild(doc, NewGOODSNode, "ID", GOODS_ID);
                                CreateChild(doc, NewGOODSNode, "STATUS", "-1");
                            }
                        }
                    }

                    for (final dx_rs_services_wb_details detailsObj : WaybillDetails_info) {
                        NewGOODSNode = CreateChild(doc, GoodListNode, "GOODS", "");

                        CreateChild(doc, NewGOODSNode, "ID", Long.toString(detailsObj.ID));
                        CreateChild(doc, NewGOODSNode, "W_NAME", detailsObj.NAME);

                        // Units are matched by exact name. A unit name missing from the remote
                        // list yields 0, which is then replaced by 99 before being sent as
                        // UNIT_ID.
                        long uID = Long.valueOf(search_waybill_units(units_so, detailsObj.UNIT_TXT));
                        if (uID == 0) { uID = 99 ; }

                        CreateChild(doc, NewGOODSNode, "UNIT_ID", String.valueOf(uID));
                        CreateChild(doc, NewGOODSNode, "UNIT_TXT", detailsObj.UNIT_TXT);
                        CreateChild(doc, NewGOODSNode, "QUANTITY", dx_tools.getFormatedAmountStr(detailsObj.QUANTITY));
                        CreateChild(doc, NewGOODSNode, "PRICE", String.valueOf(detailsObj.PRICE));
                        // The rounded AMOUNT is sent for paid lines and 0 for unpaid ones. For
                        // example, an unpaid line of 3 × 1.255 still sends PRICE 1.255 but AMOUNT
                        // 0.
                        CreateChild(doc, NewGOODSNode, "AMOUNT", String.valueOf(dx_tools.getRoundedAmount(detailsObj.Unpaid == false ? detailsObj.AMOUNT : 0)));
                        CreateChild(doc, NewGOODSNode, "BAR_CODE", detailsObj.BAR_CODE);

                        CreateChild(doc, NewGOODSNode, "A_ID", String.valueOf(detailsObj.A_ID));

                        if (WaybillProps.HAS_TAX_INVOICE == true) { CreateChild(doc, NewGOODSNode, "VAT_TYPE", String.valueOf(detailsObj.VAT_TYPE)); }
                    }

                    CreateChild(doc, Waybill, "ID", WaybillProps.ID);

                    // Both branches write the same value, since the first runs only when TYPE is
                    // already "6"; TYPE is sent unchanged either way.
                    if (WaybillProps.PAR_ID.trim().equals("") == false && WaybillProps.TYPE.equals("6") ) {
                        CreateChild(doc, Waybill, "TYPE", "6");
                    } else {
                        CreateChild(doc, Waybill, "TYPE", WaybillProps.TYPE);
                    }

                    CreateChild(doc, Waybill, "BUYER_TIN", WaybillProps.BUYER_TIN);
                    CreateChild(doc, Waybill, "CHEK_BUYER_TIN", String.valueOf(WaybillProps.CHEK_BUYER_TIN));
                    CreateChild(doc, Waybill, "BUYER_NAME", WaybillProps.BUYER_NAME);
                    CreateChild(doc, Waybill, "START_ADDRESS", WaybillProps.START_ADDRESS);
                    CreateChild(doc, Waybill, "END_ADDRESS", WaybillProps.END_ADDRESS);

                    CreateChild(doc, Waybill, "DRIVER_TIN", WaybillProps.DRIVER_TIN);
                    CreateChild(doc, Waybill, "CHEK_DRIVER_TIN", String.valueOf(WaybillProps.CHEK_DRIVER_TIN));
                    CreateChild(doc, Waybill, "DRIVER_NAME", WaybillProps.DRIVER_NAME);
                    CreateChild(doc, Waybill, "TRANSPORT_COAST", dx_tools.getFormatedAmountStr(WaybillProps.TRANSPORT_COAST));

                    CreateChild(doc, Waybill, "RECEPTION_INFO", WaybillProps.RECEPTION_INFO);
                    CreateChild(doc, Waybill, "RECEIVER_INFO", WaybillProps.RECEIVER_INFO);
                    CreateChild(doc, Waybill, "DELIVERY_DATE", WaybillProps.DELIVERY_DATE);

                    CreateChild(doc, Waybill, "STATUS", String.valueOf(WaybillProps.STATUS));
                    CreateChild(doc, Waybill, "SELER_UN_ID", WaybillProps.SELER_UN_ID);

                    // PAR_ID is written only for type "6"; other types leave the element out
                    // entirely.
                    if (WaybillProps.TYPE.equals("6")) { CreateChild(doc, Waybill, "PAR_ID", WaybillProps.PAR_ID); }

                    CreateChild(doc, Waybill, "CAR_NUMBER", WaybillProps.CAR_NUMBER);
                    CreateChild(doc, Waybill, "BEGIN_DATE", WaybillProps.BEGIN_DATE);
                    CreateChild(doc, Waybill, "TRAN_COST_PAYER", String.valueOf(WaybillProps.TRAN_COST_PAYER));
                    CreateChild(doc, Waybill, "TRANS_ID", String.valueOf(WaybillProps.TRANS_ID));
                    CreateChild(doc, Waybill, "TRANS_TXT", WaybillProps.TRANS_TXT);
                    CreateChild(doc, Waybill, "COMMENT", WaybillProps.COMMENT);

                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    // Without the XML declaration, xmlData starts directly with the WAYBILL
                    // element.
                    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

                    StringWriter writer = new StringWriter();
                    StreamResult result = new StreamResult(writer);

                    transformer.transform(new DOMSource(doc), result);
                    xmlData = writer.toString();

                    result_so = (SoapObject) save_waybill (context, xmlData);
                    // A null reply, or one that cannot be cast to SoapObject, sets isError, so
                    // onPostExecute calls the aborted listener.
                    if (result_so == null) { isError = true; }
                    if (result_so != null) {
                        // STATUS "0" in the first property of the reply means success; any other
                        // value takes the error branch.
                        SoapObject result_root_so = (SoapObject) result_so.getProperty(0);
                        String ErrorStatus  = result_root_so.getProperty("STATUS").toString();

                        if(!ErrorStatus.equals("0")){

                            // When the save answers -1 and a parent waybill id exists, the
                            // parent's STATUS is fetched. If it is nonzero, it replaces the
                            // reported code in the message.
                            if ( ErrorStatus.equals("-1") && !WaybillProps.PAR_ID.trim().equals("") ) {
                                SoapObject waybill_so = get_waybill(context, WaybillProps.PAR_ID);
                                if (waybill_so != null) {
                                    String ErrorStatus_Ex =  waybill_so.getProperty("STATUS").toString();
                                    if(!ErrorStatus_Ex.equals("0"))  { ErrorStatus = ErrorStatus_Ex;  }
                                }
                            }

                            boolean HasGoodsError = false;
                            // Builds an HTML table from the GOODS_LIST in the save reply, to show
                            // next to the main error.
                            SoapObject GOODsParent_so = (SoapObject) result_root_so.getProperty("GOODS_LIST");
                            String HTMLDetailsBody = "";

                            String InnerHTML = context.getString(R.string.error_rs_waybill_goods_error);
                            String HTMLDetailsRow = "<td class=/'styletd/'>%1$s</td>";
                            String HTMLNewRow = "<tr style=/'text-align:right; border: 1pt solid #C0C0C0; font-weight:bold; font-size:10pt; /'></tr>";

                            InnerHTML = InnerHTML.replace("{@Details.Header}", "<td class=/'styletd/'>შეცდომა</td>" +
                                    "<td class=/'styletd/'>დასახელება</td>" +
                                    "<td class=/'styletd/'>კოდი</td>" +
                                    "<td class=/'styletd/'>რაოდენობა</td>" +
                                    "<td class=/'styletd/'>ერთეული</td>" +
                                    "<td class=/'styletd/'>ფასი</td>" +
                                    "<td class=/'styletd/'>თანხა</td>"
                            );

                            // Every entry in the returned GOODS_LIST is treated as an error row,
                            // so HasGoodsError becomes true as soon as the list has any entry.
                            for (int i = 0; i < GOODsParent_so.getPropertyCount(); i++) {
                               SoapObject currentPropertyObject = (SoapObject) GOODsParent_so.getProperty(i);
                               String GOODS_ERROR_Status = currentPropertyObject.getProperty("ERROR").toString();
                               HasGoodsError = true;

                                // Each row makes its own Error_Waybill call, which downloads the
                                // whole code list again. Five goods rows mean six downloads in
                                // all, counting the main code.
                                HTMLDetailsBody = HTMLDetailsBody + String.format("<td class=/'styletd/'><span style=/'Color:red/'>%1$s</span></td>", GOODS_ERROR_Status + " - " + Error_Waybill(context, GOODS_ERROR_Status));
                                HTMLDetailsBody = HTMLDetailsBody + String.format(HTMLDetailsRow, currentPropertyObject.getProperty("W_NAME").toString());
                                HTMLDetailsBody = HTMLDetailsBody + String.format(HTMLDetailsRow, currentPropertyObject.getProperty("BAR_CODE").toString());
                                HTMLDetailsBody = HTMLDetailsBody + String.format("<td class=/'styletd/' style=/'text-align: right/'>%1$s</td>", currentPropertyObject.getProperty("QUANTITY").toString());
                                HTMLDetailsBody = HTMLDetailsBody + String.format(HTMLDetailsRow, currentPropertyObject.getProperty("UNIT_TXT").toString());
                                HTMLDetailsBody = HTMLDetailsBody + String.format("<td class=/'styletd/' style=/'text-align: right/'>%1$s</td>", currentPropertyObject.getProperty("PRICE").toString());
                                HTMLDetailsBody = HTMLDetailsBody + String.format("<td class=/'styletd/' style=/'text-align: right/'>%1$s</td>", currentPropertyObject.getProperty("AMOUNT").toString());
                                HTMLDetailsBody = HTMLDetailsBody + HTMLNewRow;
                            }

                            String MainErrorText = String.format(HTMLErrorPreMessage, ErrorStatus, Error_Waybill(context, ErrorStatus));

                            // With goods rows, the template from error_rs_waybill_goods_error
                            // receives the table and the main block through its placeholders;
                            // without them, only the main block is used.
                            if (HasGoodsError == true) {
                                InnerHTML = InnerHTML.replace("{@Details.Body}", HTMLDetailsBody);
                                InnerHTML = InnerHTML.replace("{@Main.Body}", MainErrorText);
                                ErrorMessageText = ErrorMessageText + InnerHTML;
                            } else {
                                ErrorMessageText = MainErrorText;
                            }

                            isError = true;
                            ReturnValue = false;

                            // Thrown on purpose to leave the method. The catch at the end passes
                            // it to the default handler, and because isError is already true,
                            // onPostExecute calls the aborted listener.
                            throw new dxException(ErrorMessageText, "60100");

                        } else {

                            //  update [Invoice report info].[WAYBILL_NUMBER] and [Invoice report info].[ID-rsWaybill] with upload informations
                            SQLite_Tools db_manager = new SQLite_Tools (context);
                            // Success branch: the remote ID and waybill number are stored on the
                            // local invoice-report row, so a later upload of the same sale sees a
                            // nonempty WaybillProps.ID and is sent as an update.
                            db_manager.open();

                            String ID = result_root_so.getProperty("ID").toString();
                            String WAYBILL_NUMBER = result_root_so.getProperty("WAYBILL_NUMBER").toString();
                            String ID_SALE = String.valueOf(WaybillProps.id_sale);

                            // ID and WAYBILL_NUMBER are passed as bound parameters. The row is the
                            // one of the sale/return pair that upload() received.
                            db_manager.db().execSQL(String.format("UPDATE [Invoice report info] SET [ID-rsWaybill] = ?, [WAYBILL_NUMBER] = ? "
                                    + " WHERE IFNULL([ID-Sale], 0) = %1$s AND IFNULL([ID-Return sold], 0) = ?", ID_SALE), new Object[] { ID, WAYBILL_NUMBER, WaybillProps.id_return_sold });
                            db_manager.close();

                            // Shows the success message. ReturnValue is set to true, and isError
                            // stays false, so onPostExecute calls the completed listener.
                            AlertDialogs.Message(context, R.string.waybill_successfully_uploaded_);
                            ReturnValue = true;
                        }
                    }


                } else {
                    // On a failed credentials check, no XML is built or sent.
                    AlertDialogs.Message(context, context.getResources().getString(R.string.rs_ge_wrong_username_or_password));
                    ReturnValue = false;
                    isError = true;
                }
            }catch(Exception ex) { isError = true; Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);  }
            return null;
        }
    }

    //----------------------------------------------------< search_waybill_units  >---------------------------------------------//

    public long search_waybill_units (SoapObject xmlNode, String NAME) {
        // Linear search over the unit entries for one whose NAME equals the given text exactly,
        // returning its ID as a long. For example, with entries {ID 1, NAME "kg"} and {ID 2, NAME
        // "l"}, "l" returns 2 and "L" returns 0.
        for (int i=0; i< xmlNode.getPropertyCount(); i++) {
            SoapObject resource= (SoapObject)xmlNode.getProperty(i);
            if (NAME.equals(resource.getPropertyAsString("NAME"))){
                return Long.valueOf(resource.getPropertyAsString("ID"));
            }
        }
        return 0;
    }

    //----------------------------------------------------< get waybill units - get_waybill_units   >---------------------------------------------//

    public SoapObject get_waybill_units (Context context)
    {
        // Returns null when the call or the casts fail. The failure is reported to the default
        // handler first.
        SoapObject ReturnValue = null;
        try {
            SoapCaller sc = prepare (context, "get_waybill_units" );
            sc.join();
            sc.start();

            while (sc.Result == "START")  {try {Thread.sleep(10);}  catch (Exception e) {}  }

            DocumentBuilderFactory  dbf = DocumentBuilderFactory.newInstance();
            dbf.newDocumentBuilder();

            // The first property of the reply is the node whose children are the unit entries that
            // search_waybill_units scans.
            ReturnValue = (SoapObject) ((SoapObject) sc.ResultObject).getProperty(0);

        }  catch (Exception ex) {  Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);  }

        return ReturnValue;
    }

}
