/*
 * Calls remote SOAP operations and reads the local SQLite database for balances, VAT types and
 * unit relationships, and also offers phone and SMS helpers. The constructor copies server,
 * database and login settings from s_connection. Each SOAP method sends those settings with the
 * current user's credentials, starts a SoapCaller and waits by polling its Result. The static
 * methods open the local database through SQLite_Tools and need no instance.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.WaitDialog;
import ge.dariex.dariex_distribution.operations.sync.SoapCaller;
import ge.dariex.dariex_distribution.settings.s_connection;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class dx_main_services {
    Context _context;
    private String serverName;
    private String databaseName;
    private String username;
    private String password;

    public dx_main_services(Context context) {
        _context = context;
        GetConnectionProperies();
    }

    /**
     * s_connection.Get runs before its fields are read so that they hold loaded values; call this
     * again to pick up changed settings.
     */
    public void GetConnectionProperies() {
        s_connection.Get();
        serverName=s_connection.serverName;
        databaseName=s_connection.databaseName;
        username=s_connection.username;
        password=s_connection.password;
    }

    /**
     * Returns a Double balance on success, null when SoapCaller reports an error, and the Integer
     * 0 if interrupted, so callers must handle all three.
     */
    public Object GetOrganizationBalance(String _Date,long ID_Distributors,long ID_Organizations,long ID_Organization_addresses,int OrganizationType) throws ParserConfigurationException, SAXException, IOException{
        try{
            SoapCaller sc= new SoapCaller();
            sc.context = _context;
            sc.OPERATION_NAME="GetOrganizationBalance";
            sc.sp().addEx("ServerName",serverName);
            sc.sp().addEx("DatabaseName",databaseName);
            sc.sp().addEx("DB_UserName",username);
            sc.sp().addEx("DB_Password",password);
            sc.sp().addEx("UserName",dx_tools.IsNull(dx_current.User_Name, ""));
            sc.sp().addEx("Password",dx_tools.IsNull(dx_current.Password, ""));
            // A null date is sent as an empty string.
            sc.sp().addEx("_Date", _Date == null?"":_Date);
            sc.sp().addEx("ID_Distributors",ID_Distributors);
            sc.sp().addEx("ID_Organizations",ID_Organizations);
            // An address ID of 0 is sent as -1.
            sc.sp().addEx("ID_Organization_addresses",ID_Organization_addresses == 0?-1:ID_Organization_addresses);
            sc.sp().addEx("OrganizationType",OrganizationType);
            // join comes before start, so it returns at once; the real wait is the polling loop
            // below.
            sc.join();
            sc.start();
            // Blocks the calling thread, checking every 10 ms until SoapCaller replaces the START
            // marker with its result.
            while(sc.Result=="START"){
                try {Thread.sleep(10);} catch (Exception e) {}
            }
            // A null result is turned into 0 before conversion.
            return sc.isErrorRaised == false?dx_tools.getDouble(dx_tools.IsNull(sc.Result, 0).toString()):null;
        }
        catch (final InterruptedException ex){
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        }
        return 0;
    }

    /**
     * Result holder whose fields stay at 0 or empty when the reply lacks them.
     */
    public class ItemBalance_RETURN{
        public double Quantity=0;
        public double Reserved_for_customer_quantity=0;
        public double Reserved_from_vendor_quantity=0;
        public double Available_quantity_for_sale=0;
        public double Available_quantity_for_customer_quote=0;
        public String Unit="";
    }
    /**
     * Returns the text of the first descendant with that tag, or null when there is none.
     */
    private static String getTagText(Element e, String tag){
        Node n = e.getElementsByTagName(tag).item(0);
        return n == null ? null : n.getTextContent();
    }
    /**
     * Returns null when the call raises an error, otherwise a filled ItemBalance_RETURN, which is
     * all zeros if the reply holds no Table element.
     */
    public ItemBalance_RETURN GetItemBalance(Context context,long id_Items,long id_Locations,String _Date,boolean Is_silent)throws ParserConfigurationException,SAXException, IOException {
        ItemBalance_RETURN ibreturn=null;
        WaitDialog dialog=null;;
        try {
            // Only non-silent calls show the wait dialog; Is_silent also makes SoapCaller handle
            // errors silently.
            if (Is_silent==false){
            dialog = new WaitDialog(context, 0);
            dialog.show("",0);}
            SoapCaller sc= new SoapCaller();
            sc.context = _context;
            sc.OPERATION_NAME="GetItemBalance";
            sc.sp().addEx("ServerName",serverName);
            sc.sp().addEx("DatabaseName",databaseName);
            sc.sp().addEx("DB_UserName",username);
            sc.sp().addEx("DB_Password",password);
            sc.sp().addEx("UserName",dx_tools.IsNull(dx_current.User_Name, ""));
            sc.sp().addEx("Password",dx_tools.IsNull(dx_current.Password, ""));
            sc.sp().addEx("ID_Items",id_Items);
            sc.sp().addEx("ID_Locations",id_Locations);
            sc.sp().addEx("_Date", _Date == null?"":_Date);
            sc.isErrorSilent=Is_silent;
            sc.join();
            sc.start();
            while(sc.Result=="START"){
                try {Thread.sleep(10);} catch (Exception e) {}
            }
            String xml=sc.Result;
            if (sc.isErrorRaised==false){
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(xml));

                Document doc = dBuilder.parse(is);
                doc.getDocumentElement().normalize();

                // Each Table row overwrites the same fields, so with several rows the last one
                // wins.
                NodeList nodeLst = doc.getElementsByTagName("Table");
                ibreturn= new ItemBalance_RETURN();
                for (int s = 0; s < nodeLst.getLength(); s++) {
                    Node fstNode = nodeLst.item(s);
                    if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element fstElmnt = (Element) fstNode;    	       
                        // A missing tag gives null, which IsNull turns into 0, so the field parses
                        // as 0.0; spaces in the tag names are written as _x0020_.
                        ibreturn.Quantity=Double.valueOf(dx_tools.IsNull(getTagText(fstElmnt, "Quantity"), 0).toString());
                        ibreturn.Reserved_for_customer_quantity=Double.valueOf(dx_tools.IsNull(getTagText(fstElmnt, "Reserved_x0020_for_x0020_customer_x0020_quantity"), 0).toString());
                        ibreturn.Reserved_from_vendor_quantity=Double.valueOf(dx_tools.IsNull(getTagText(fstElmnt, "Reserved_x0020_from_x0020_vendor_x0020_quantity"), 0).toString());
                        ibreturn.Available_quantity_for_sale=Double.valueOf(dx_tools.IsNull(getTagText(fstElmnt, "Available_x0020_quantity_x0020_for_x0020_sale"), 0).toString());
                        ibreturn.Available_quantity_for_customer_quote=Double.valueOf(dx_tools.IsNull(getTagText(fstElmnt, "Available_x0020_quantity_x0020_for_x0020_customer_x0020_quote"), 0).toString());
                        // A missing Unit becomes the text "0".
                        ibreturn.Unit=dx_tools.IsNull(getTagText(fstElmnt, "Unit"), 0).toString();
                        }
                }
            }
        }
        catch (InterruptedException ex){
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        }
        finally {
            // Runs in finally, so the dialog closes even when parsing throws.
            if (Is_silent==false && dialog!=null)
            dialog.dismiss();
        }
        return ibreturn;
    }

    public static void phoneCall(Context _context, String phoneNumber){
        // ACTION_CALL starts the call directly instead of opening the dialer, which needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        _context.startActivity(intent);
   }
    public static void SendSMS(Context _context,String phoneNumber,String message){
    	PendingIntent pi = PendingIntent.getActivity(_context, 0,
    			new Intent(_context, Object.class), 0);                
    	SmsManager sms = SmsManager.getDefault();
    	sms.sendTextMessage(phoneNumber, null, message, pi, null); 
   }
    /**
     * Returns the _id_DX of a VAT type matching isVAT, using the query text stored in resources.
     */
    public static long GetVATTypesID(Context _Context,boolean isVAT){
    	long _id=0;
    	String SQLCommand="";
    	if(isVAT==false)
    	  SQLCommand=_Context.getResources().getString(R.string.sql_VATTypes_GetIsNotVAT);
    	else
		  SQLCommand=_Context.getResources().getString(R.string.sql_VATTypes_GetIsVAT);
    	
    	SQLite_Tools db= new SQLite_Tools(_Context);
    	db.open();
		Cursor c=db.db().rawQuery(SQLCommand, null);
		if (c!=null) {
			if (c.moveToFirst()) {
				// Loops over all rows, so the last row's ID is kept.
				do {
					_id=c.getLong(dx_tools.getColumnIndex(c, "_id_DX"));
				} while(c.moveToNext());
			}
			c.close();
		}
		
		// With no matching row, falls back to the first VATTypes row; the result stays 0 if that
		// table is empty too.
		if(_id==0){
			SQLCommand="SELECT _id_DX FROM [VATTypes] LIMIT 1";
			c=db.db().rawQuery(SQLCommand, null);
			if (c!=null) {
				if (c.moveToFirst()) {
					do {
						_id=c.getLong(dx_tools.getColumnIndex(c, "_id_DX"));
					} while(c.moveToNext());
				}
				c.close();
			}
		}
		db.close();
		return _id;
    }
    /**
     * Reads the Relationship value for an item and unit through the caller's open connection,
     * which stays open. Returns 1 when no row matches.
     */
    public static double UNITS_GetRelationshipEx(Context _context,long ID_Items_DX,long ID_Units,SQLite_Tools _SQLite_Tools ){
    	double returnValue=1;
    	// The resource string is a format that takes the item ID and then the unit ID.
    	String SQLCommand=String.format(_context.getResources().getString(R.string.sql_unitrelations),ID_Items_DX,ID_Units);
		Cursor c =_SQLite_Tools.db().rawQuery(SQLCommand, null);
		if (c!=null) {
			if (c != null && c.moveToFirst()) {
				returnValue=c.getDouble( dx_tools.getColumnIndex(c, "Relationship"));
			}
			c.close();
		}
    	return returnValue;
    }
    
    /**
     * Opens its own connection for this single lookup and closes it afterwards.
     */
    public static double UNITS_GetRelationship(Context _context,long ID_Items_DX,long ID_Units){
    	SQLite_Tools _SQLite_Tools=new SQLite_Tools(_context);
    	_SQLite_Tools.open();
    	double returnValue=UNITS_GetRelationshipEx(_context,ID_Items_DX,ID_Units,_SQLite_Tools);
    	_SQLite_Tools.close();
		return returnValue;
    }

    /**
     * Divides the first unit's Relationship by the second's: values 12 and 6 give 2.0. Equal unit
     * IDs give 1 without any query.
     */
    public static double UNITS_GetCrossRelationship(Context _context,long ID_Items_DX,long ID_Units1,long ID_Units2){
    	double returnValue=1;
		if(Long.valueOf(ID_Units1).equals(ID_Units2))
			returnValue=1;
		else
			returnValue=UNITS_GetRelationship(_context,ID_Items_DX,ID_Units1)/UNITS_GetRelationship(_context,ID_Items_DX,ID_Units2);
		
		// A zero result, as when the first unit's value is 0, is replaced by 1.
		if(returnValue==0)
			returnValue=1;
		
		return returnValue;
    }


}
