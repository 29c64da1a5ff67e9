/*
 * Holds one sale quote in memory (a header plus its item lines) and moves it between these fields
 * and the local SQLite tables [Sale Quote] and [Sale Quote-Details]. Get reads the header and
 * lines for id_SaleQuote using two SQL templates from string resources, then loads attached
 * photos. CalcTotals sums the lines into the header totals. SumCalcDiscount turns those totals
 * into one discount percent and passes it to every line through SpreadDiscountToItems and
 * calcVAT_Excise, which share the single VATHelper instance. save inserts or updates the header
 * and lines in one transaction, depending on Action, and then saves the photos.
 */
package ge.dariex.dariex_distribution.bo;

import android.content.Context;
import android.database.Cursor;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.operations.orders.O_Order;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_math;
import ge.dariex.dariex_distribution.tools.dx_tools;
import ge.dariex.dariex_distribution.tools.dx_vatCalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Public fields are read and written directly by callers. The order of calls matters: the line
 * list must exist through Clear or Get before save or SpreadDiscountToItems, and VATHelper must
 * exist before calcVAT_Excise.
 */
public class SaleQuote {

    //<editor-fold desc="Entities">
    //------------------------------------------
    public String GUID;
    public String Number;
    public String OrderDate;
    public Boolean HasTaxInvoice;
    public String DeliveryDate;
    public String PaymentDate;

    /**
     * Read from the cursor as text and parsed. A value that fails to parse leaves the previous
     * value in place.
     */
    public long Priority;

    public 	long id_Locations;
    public 	long id_ItemPriceTypes;
    /**
     * Defaults to 1 in the constructor and is written by save, but Get never reads it back, so a
     * loaded quote keeps whatever Rate the object already had.
     */
    public Double Rate;

    public String Source;
    public long ID_Distributors;
    public long ID_Cashiers;
    public long ID_Currencies;
    public boolean Change_currency_rate;
    public long ID_Document_types;
    public long ID_Employees;

    public String Comment;

    public boolean sync_action_failed;
    /**
     * Read from the "synchronized" column with dx_tools.getBoolean and written as "1"/"0". The
     * other booleans are written as "true"/"false".
     */
    public boolean syncronized;


    //------------------------------------------
    public boolean Confirmed;

    /**
     * 0 marks a new quote. The constructor and Clear both set this value.
     */
    public long Status_number;
    public boolean Has_related_sale_operation;

    /**
     * Boxed so it can be parsed from text in Get. save stores it in the [Reservation] column.
     */
    public Boolean Reserve;
    public boolean ReserveDefaultValue;
    public boolean Foreigner;
    //------------------------------------------

    public long 	id_DX_Customer;    // [ID-Organizations]
    /**
     * These three fields are filled only by Get from the query result and are not part of the row
     * written by save.
     */
    public String 	Identification_code;
    public String 	Organization;
    public String 	Actual_Address;

    public long 	id_DX_CustomerAddress;	    // [ID-Organization addresses]
    //------------------------------------------

    //</editor-fold>

    //Action: 0 = Insert, 1 = Update
    public int Action = 0;
    /**
     * Key substituted into both Get queries. On insert, save overwrites it with the new row id,
     * which the detail rows then use as their parent key.
     */
    public long id_SaleQuote;
    public long id_Customer;	   		// [ID-ANDROID:Organizations]
    public long id_CustomerAddress;	    // [ID-ANDROID:Organization addresses]
    public long id_VATTypesCustomer;
    /**
     * One calculator is shared by all lines. calcVAT_Excise overwrites its inputs on every call,
     * so its state between calls always reflects the last line processed.
     */
    public dx_vatCalculator VATHelper;
    public boolean sync_requested = false;

    /**
     * The totals are boxed Doubles and stay null until Clear, Get or CalcTotals assigns them.
     * SumCalcDiscount unboxes them inside a try block.
     */
    public Double Total_price;
    public Double Total_price_UNROUNDED;
    public Double Total_price_before_discount;
    public Double Total_Discount;
    public Double Total_unpaid;

    /**
     * Null until Clear or Get creates it. save and SpreadDiscountToItems iterate it without a null
     * check.
     */
    public ArrayList<Oper_ItemObj> SaleQuoteItemsArrayList;


    //Attached files
    public Photos bo_photos;
    //------------------------------------------
    //------------------------------------------
    public SaleQuote(Context context) {

        syncronized = false;
        sync_action_failed = false;
        GUID = null;
        HasTaxInvoice = false;
        Foreigner = false;
        Reserve = false;

        // Photos are tied to the quote later through Record_ID, which Get and save set to
        // id_SaleQuote before calling the photo methods.
        bo_photos = new Photos(null);
        bo_photos.TableName = "v_SaleQuote";

        //Add defaults
        Source = "ANDROID " + dx_current.getVersion(context);

        // The currency, cashier and distributor defaults come from the current session globals at
        // construction time and are not refreshed by Clear.
        Rate = 1D;
        ID_Distributors = dx_current.ID_Distributors;
        ID_Cashiers = dx_current.ID_Cashiers;
        ID_Currencies = dx_current.ID_Currencies;
        Status_number = 0; //  закпз- новый
        Has_related_sale_operation = false; //  закпз- новый

        // The VAT helper is created here only when the context's exact class is O_Order. The full
        // class names are compared, so a subclass does not match, and other callers must call
        // CreateVATClass themselves.
        if (context.getClass().getName().toString().equals(O_Order
                .class.getName())) {
            CreateVATClass(context);
            VATHelper.ID_VATTypesCustomer = dx_current.ID_VATTypesOwner;
            VATHelper.CustomerIsForeigner = false;

        }

    }
    //------------------------------------------
    public void CreateVATClass(Context context) {
        // Keeps an existing helper, so repeated calls neither replace it nor reset its customer
        // VAT type.
        if (VATHelper == null) {
            VATHelper = new dx_vatCalculator(context);
            VATHelper.ID_VATTypesCustomer = dx_current.ID_VATTypesOwner;
        }
    }
    /**
     * Puts the object into the state of a fresh quote before data entry.
     */
    public void Clear() {

        id_SaleQuote = 0;
        id_Customer = 0;
        id_DX_Customer = 0;
        id_CustomerAddress = 0;
        id_DX_CustomerAddress = 0;
        // Unlike the other ids, the price type resets to the session default rather than 0.
        id_ItemPriceTypes = dx_current.ID_ItemPriceTypes;
        id_Locations = 0;
        id_VATTypesCustomer = 0;

        Total_price						= 0D;
        Total_price_UNROUNDED			= 0D;
        Total_price_before_discount		= 0D;
        Total_Discount					= 0D;
        Total_unpaid					= 0D;

        // New quotes are dated at the moment Clear runs, using the SQL date-time text format.
        OrderDate = dx_current.DateTimeSQL();
        HasTaxInvoice = false;
        Foreigner = false;
        Reserve = false;

        GUID = null;
        Number = "";
        Comment = "";

        sync_requested = false;
        syncronized = false;

        Priority = 0;

        //Status -> новый
        Status_number = 0;

        // The list is created here if it was never created, so Clear works before Get.
        // Action, DeliveryDate, PaymentDate and the currency, cashier and distributor IDs are not
        // reset here, so a cleared quote with Action 1 is still saved as an update.
        if (SaleQuoteItemsArrayList == null) {
            SaleQuoteItemsArrayList = new ArrayList<Oper_ItemObj>();
        }
        SaleQuoteItemsArrayList.clear();

    }
    //------------------------------------------
    public void Get(Context context) {
        // Opens its own database helper and closes it before photos are loaded. The header query
        // is the resource template with id_SaleQuote put in place of its first argument.
        SQLite_Tools _SQLite_Tools = new SQLite_Tools(context);
        _SQLite_Tools.open();

        //ORDER//////////////
        String SQLCommand = String.format(context.getResources()
                        .getString(R.string.sql_saleQuotes),
                String.valueOf(id_SaleQuote));

        Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Each row overwrites every field, so if the query returns several rows the last
                // one wins. With no rows, all fields keep their earlier values.
                do {
                    syncronized = dx_tools.getBoolean(c, "synchronized");
                    GUID                        = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "GUID")), "").toString();
                    Number                      = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Number")), "").toString();

                    //ID's
                    id_Customer                 = Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c, "ID-ANDROID:Organizations"))), Integer.valueOf(0)).toString());
                    // Each id goes through IsNull with an integer 0 fallback, then through text,
                    // and back to long.
                    id_DX_Customer              = Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c, "ID-Organizations"))), Integer.valueOf(0)).toString());
                    id_CustomerAddress          = Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c, "ID-ANDROID:Organization addresses"))), Integer.valueOf(0)).toString());
                    id_DX_CustomerAddress       = Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c, "ID-Organization addresses"))), Integer.valueOf(0)).toString());
                    id_VATTypesCustomer         = Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c, "_id_VATTypes"))), Integer.valueOf(0)).toString());

                    id_ItemPriceTypes           = Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c, "ID-ItemPriceTypes"))), Integer.valueOf(0)).toString());
                    id_Locations                = Long.valueOf(dx_tools.IsNull(Long.valueOf(c.getLong(dx_tools.getColumnIndex(c, "ID-Locations"))), Integer.valueOf(0)).toString());

                    Identification_code         = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Identification code")), "").toString();
                    Organization                = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Organization")), "").toString();
                    Actual_Address              = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Actual Address")), "").toString();

                  // Parsing an empty or non-numeric text throws NumberFormatException, which is
                  // swallowed. For example, after Clear an empty Priority leaves the field at 0.
                  try {Priority                 = Long.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Priority")), "").toString());} catch (Exception exc) {}
                  try {Status_number            = Long.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Status number")), "").toString());} catch (Exception exc) {}

                  // Any exception while reading a date leaves that date field unchanged instead of
                  // aborting the load.
                  try {OrderDate                = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Order Date")), "").toString();} catch (Exception exc) {}
                  try {DeliveryDate             = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Delivery Date")), "").toString();} catch (Exception exc) {}
                    try {PaymentDate            = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Payment Date")), "").toString();} catch (Exception exc) {}
                    // Boolean.valueOf is true only for the text "true" in any case. save writes
                    // "true"/"false", so those values round-trip, but a stored "1" would read as
                    // false.
                    HasTaxInvoice               = Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Has Tax Invoice")), Boolean.valueOf(false)).toString());
                    Foreigner                   = Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Foreigner")), Boolean.valueOf(false)).toString());
                    Reserve                     = Boolean.valueOf(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Reservation")), Boolean.valueOf(false)).toString());

                    // Total_price_UNROUNDED is not loaded here. CalcTotals must run after Get
                    // before SumCalcDiscount uses it.
                    Total_price                 = Double.valueOf(dx_tools.IsNull(Double.valueOf(c.getDouble(dx_tools.getColumnIndex(c, "Total price"))), Integer.valueOf(0)).toString());
                    Total_price_before_discount = Double.valueOf(dx_tools.IsNull(Double.valueOf(c.getDouble(dx_tools.getColumnIndex(c, "Total price before discount"))), Integer.valueOf(0)).toString());
                    Total_unpaid                = Double.valueOf(dx_tools.IsNull(Double.valueOf(c.getDouble(dx_tools.getColumnIndex(c, "Total unpaid"))), Integer.valueOf(0)).toString());

                    Comment                     = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c, "Comment")), "").toString();

                } while (c.moveToNext());
            }
            c.close();
        }

        //ORDER DETAILS//////////////
        if (SaleQuoteItemsArrayList == null) {
            SaleQuoteItemsArrayList = new ArrayList<Oper_ItemObj>();
        }
        String SQLCommand2 = String.format(context.getResources()
                        .getString(R.string.sql_saleQuotesDetails),
                String.valueOf(id_SaleQuote));

        // The detail query uses the same id substitution as the header query.
        Cursor c2 = _SQLite_Tools.db().rawQuery(SQLCommand2, null);
        if(c2 != null) {
            // Lines are cleared only when the query returns a cursor. The list is created just
            // above if it was missing.
            SaleQuoteItemsArrayList.clear();
            if  (c2.moveToFirst()) {
                do {
                    Oper_ItemObj _Oper_ItemObj = new Oper_ItemObj();

                    // The row id of the detail line. save treats 0 as a new line to insert and any
                    // other value as an existing row to update.
                    _Oper_ItemObj._id_OPERATION = c2.getLong(dx_tools.getColumnIndex(c2, "_id"));
                    _Oper_ItemObj.GUID = c2.getString(dx_tools.getColumnIndex(c2, "GUID"));

                    _Oper_ItemObj._id_Items = c2.getLong(dx_tools.getColumnIndex(c2, "ID-Items"));
                    _Oper_ItemObj._id_ItemsDX = c2.getLong(dx_tools.getColumnIndex(c2, "ID-Items_DX"));
                    _Oper_ItemObj.Code = c2.getString(dx_tools.getColumnIndex(c2, "Item code"));
                    _Oper_ItemObj.Name = c2.getString(dx_tools.getColumnIndex(c2, "Name"));
                    _Oper_ItemObj.Unit = c2.getString(dx_tools.getColumnIndex(c2, "Unit"));
                    // ID-Units is copied into both ID_Unit and _ID_Unit. save and the unit ratio
                    // lookup use _ID_Unit.
                    _Oper_ItemObj.ID_Unit = c2.getLong(dx_tools.getColumnIndex(c2, "ID-Units"));
                    _Oper_ItemObj.Unpaid = Boolean.valueOf(dx_tools.IsNull(c2.getString(dx_tools.getColumnIndex(c2, "Unpaid")), Boolean.valueOf(false)).toString());
                    _Oper_ItemObj.Is_uploadable_in_eInvoice = Boolean.valueOf(dx_tools.IsNull(c2.getString(dx_tools.getColumnIndex(c2, "Is uploadable in eInvoice")), Boolean.valueOf(false)).toString());

                    //VAT
                    _Oper_ItemObj.ID_VATTypes = c2.getLong(dx_tools.getColumnIndex(c2, "ID-VATTypes Item"));
                    _Oper_ItemObj.Cost_flow_method = c2.getLong(dx_tools.getColumnIndex(c2, "Cost flow method"));

                    //Excise
                    _Oper_ItemObj.Excise_ID = c2.getLong(dx_tools.getColumnIndex(c2, "Excise ID"));
                    _Oper_ItemObj.id_Units_Excise = c2.getLong(dx_tools.getColumnIndex(c2, "_id_Units Excise"));

                    //Weight
                    _Oper_ItemObj.Net_weight = c2.getDouble(dx_tools.getColumnIndex(c2, "Net weight"));
                    _Oper_ItemObj.Gross_weight = c2.getDouble(dx_tools.getColumnIndex(c2, "Gross weight"));
                    _Oper_ItemObj.Volume = c2.getDouble(dx_tools.getColumnIndex(c2, "Volume"));
                    _Oper_ItemObj.Item_kind_ID = c2.getLong(dx_tools.getColumnIndex(c2, "Item kind ID"));

                    _Oper_ItemObj.Quantity = c2.getDouble(dx_tools.getColumnIndex(c2, "Quantity"));
                    //Unit_Price - includes VAT and Excise
                    _Oper_ItemObj.Unit_Price = c2.getDouble(dx_tools.getColumnIndex(c2, "Unit Price"));
                    _Oper_ItemObj.Unit_Price_Before_Discount = c2.getDouble(dx_tools.getColumnIndex(c2, "Unit Price Before Discount"));

                    _Oper_ItemObj.VAT_Amount = c2.getDouble(dx_tools.getColumnIndex(c2, "VAT Amount"));
                    _Oper_ItemObj.Excise_Amount = c2.getDouble(dx_tools.getColumnIndex(c2, "Excise Amount"));

                    _Oper_ItemObj.VAT_Exempted = Boolean.valueOf(dx_tools.IsNull(c2.getString(dx_tools.getColumnIndex(c2, "VAT Exempted")), Boolean.valueOf(false)).toString());;
                    _Oper_ItemObj.VAT_Percent = c2.getDouble(dx_tools.getColumnIndex(c2, "VAT Percent"));

                    _Oper_ItemObj.ID_VATTypesCalculated = c2.getLong(dx_tools.getColumnIndex(c2, "ID-VATTypes"));
                    _Oper_ItemObj._ID_Unit = c2.getLong(dx_tools.getColumnIndex(c2, "ID-Units"));
                    _Oper_ItemObj.VATCodeCalculated = c2.getString(dx_tools.getColumnIndex(c2, "VAT Code"));

                    // Line_Total is not stored. It is recomputed as the rounded product of
                    // quantity and the VAT-and-excise-inclusive unit price.
                    _Oper_ItemObj.Line_Total = dx_tools.getRoundedAmount(_Oper_ItemObj.Quantity * _Oper_ItemObj.Unit_Price);

                    //VAT Price
                    if (_Oper_ItemObj.Quantity != 0) {
                        _Oper_ItemObj.Unit_Price_without_VAT_Excise = (_Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount - _Oper_ItemObj.Excise_Amount) / _Oper_ItemObj.Quantity;
                        _Oper_ItemObj.Line_Total_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount- _Oper_ItemObj.Excise_Amount;
                        _Oper_ItemObj.Unit_Excise_Price = (_Oper_ItemObj.Excise_Amount / _Oper_ItemObj.Quantity);
                    }
                    else {
                        _Oper_ItemObj.Unit_Price_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount- _Oper_ItemObj.Excise_Amount;
                        _Oper_ItemObj.Line_Total_without_VAT_Excise = _Oper_ItemObj.Line_Total - _Oper_ItemObj.VAT_Amount- _Oper_ItemObj.Excise_Amount;
                        _Oper_ItemObj.Unit_Excise_Price =  _Oper_ItemObj.Excise_Amount;
                    }

                    //Fill ArrayList
                    SaleQuoteItemsArrayList.add(_Oper_ItemObj);
                } while (c2.moveToNext());
            }
            c2.close();
        }
        _SQLite_Tools.close();

        // Photos are fetched only after the quote's own connection is closed.
        bo_photos.Record_ID = String.valueOf(id_SaleQuote);
        bo_photos.Get(context);

    }

    //------------------------------------------
    public void SumCalcDiscount(Context context, boolean hastaxinvoice,
                                dx_vatCalculator.CalculationTypeEnum CalculationType) {

        // Computes the percent of the undiscounted total that was given away. For example, 200
        // before discount and 180 unrounded gives 100 - 18000/200 = 10.
        Total_Discount = 0d;

        try {Total_Discount = 100 - ((Total_price_UNROUNDED*100)/Total_price_before_discount);
            // Dividing doubles by zero gives Infinity or NaN rather than an exception, so this
            // explicit check is what forces 0. The catch handles a null total that fails to unbox.
            if ((Total_price == 0) || (Total_price_before_discount == 0)) {Total_Discount = 0d;}
        } catch (Exception e) {}

        // Spreading runs even when the percent is 0, so every line's price and VAT are
        // recalculated on each call.
        SpreadDiscountToItems(context, hastaxinvoice, CalculationType);

    }
    //------------------------------------------
    public void SpreadDiscountToItems(Context context, boolean hastaxinvoice,
                                      dx_vatCalculator.CalculationTypeEnum CalculationType) {
        //Расчитываем относительно скидки документа
        for (Oper_ItemObj d : SaleQuoteItemsArrayList) {
            // Every line gets the same document-level percent, replacing any per-line discount,
            // and its VAT and excise are then recomputed from the new unit price.
            d.DiscountPercent = Total_Discount;
            d.CalcUnitPriceFromDiscount();
            //VAT
            calcVAT_Excise(context, d, hastaxinvoice, CalculationType);
        }
    }

    //------------------------------------------
    public void CalcTotals() {
        // With a null list the totals are left exactly as they were.
        if (SaleQuoteItemsArrayList != null) {

            Total_price = 0D;
            Total_price_UNROUNDED = 0D;

            Total_price_before_discount = 0D;
            Total_unpaid = 0D;

            for (Oper_ItemObj d : SaleQuoteItemsArrayList) {
                // Unpaid lines add their stored Line_Total to Total_unpaid only and are excluded
                // from all three price totals.
                if (d.Unpaid) {
                    Total_unpaid += d.Line_Total;
                } else {
                    // Each line is rounded before summing, and the sum is rounded again. The
                    // unrounded total uses the raw products. With two-place rounding, two lines of
                    // 0.333 give Total_price 0.66 but Total_price_UNROUNDED 0.666.
                    Total_price += dx_tools.getRoundedAmount(d.Quantity * d.Unit_Price);
                    Total_price_UNROUNDED += d.Quantity * d.Unit_Price;
                    Total_price_before_discount += dx_math.round(d.Quantity * d.Unit_Price_Before_Discount, dx_current.Amount_round_grade);
                }
            }

            Total_price = dx_math.round(Total_price, dx_current.Amount_round_grade);
            Total_price_before_discount = dx_math.round(Total_price_before_discount, dx_current.Amount_round_grade);
            // A grade of 10 trims floating-point noise while keeping the precision that
            // SumCalcDiscount needs.
            Total_price_UNROUNDED = dx_math.round(Total_price_UNROUNDED, 10);

        }
    }
    //------------------------------------------
    public long save(Context context) {

        // Returns the quote id on success, or 0 when the demo limit is reached or any exception
        // occurs.
        SQLite_Tools db = null;		    String[][] _Entries;

        try {

            //Limit record count
            if (dx_tools.DemoRecordLimitReached(context, "[Sale Quote]", null)) {
                return 0;
            }

            //This row was edited
            if (Action==1){
                // Runs through a separate helper call before the transaction starts, so this flag
                // stays set even if the later transaction rolls back.
                String markAsIntentUpdateSQL = String.format("UPDATE [Sale Quote] SET [intent_update] = 1 WHERE _id = %1$s", id_SaleQuote);
                dx_tools.ExecuteSQLEx(context, markAsIntentUpdateSQL);
            }

            db = new SQLite_Tools(context);
            db.open();

            // Header, lines and the cleanup delete are committed together or not at all.
            db.db().beginTransaction();

            // An existing GUID is kept so the record stays identifiable across saves. A new one is
            // generated only when the GUID is null or empty.
            GUID = (GUID != null && !GUID.isEmpty() ? GUID : dx_math.GetGUID());

            // All values are passed as text. Booleans become "true"/"false", except synchronized,
            // which is written as "1"/"0".
            _Entries = new String[][] {
                    {"[GUID]", GUID},
                    {"[Order Date]", OrderDate},
                    {"[Delivery Date]", DeliveryDate},
                    {"[Payment Date]", PaymentDate},

                    {"[Number]", Number},

                    {"[ID-Locations]", String.valueOf(id_Locations)},
                    {"[Comment]", Comment},

                    //ID of organization from DX storage
                    {"[ID-Organizations]", String.valueOf(id_DX_Customer)},
                    //ID of organization from Android local storage
                    {"[ID-ANDROID:Organizations]", String.valueOf(id_Customer)},

                    {"[Total price]", String.valueOf(Total_price)},
                    {"[Total price unrounded]", String.valueOf(Total_price_UNROUNDED)},
                    {"[Total price before discount]", String.valueOf(Total_price_before_discount)},

                    {"[ID-Currencies]", String.valueOf(ID_Currencies)},
                    {"[ID-Document types]", String.valueOf(ID_Document_types)},
                    {"[Has Tax Invoice]", String.valueOf(HasTaxInvoice)},

                    {"[Rate]", String.valueOf(Rate)},
                    {"[Source]", Source},

                    {"[ID-Cashiers]", String.valueOf(ID_Cashiers)},
                    {"[ID-Distributors]", String.valueOf(ID_Distributors)},

                    {"[Reservation]", String.valueOf(Reserve)},
                    {"[Status number]", String.valueOf(Status_number)},
                    {"[Total unpaid]", String.valueOf(Total_unpaid)},

                    {"[Has related sale operation]", String.valueOf(Has_related_sale_operation)},

                    //ID of organization address from DX storage
                    {"[ID-Organization addresses]", String.valueOf(id_DX_CustomerAddress)},
                    //ID of organization address from Android local storage
                    {"[ID-ANDROID:Organization addresses]", String.valueOf(id_CustomerAddress)},

                    //Item price type id
                    {"[ID-ItemPriceTypes]", String.valueOf(id_ItemPriceTypes)},

                    //Employee_ID
                    {"[ID-Employees]", String.valueOf(ID_Employees)},

                    {"[Confirmed]", String.valueOf(Confirmed)},
                    {"[Change currency rate]", String.valueOf(Change_currency_rate)},

                    {"[synchronized]", (syncronized ? "1" : "0")},

                    {"[Priority]", String.valueOf(Priority)}
            };

            //INSERT
            if (Action==0){
                // The returned id replaces id_SaleQuote and becomes the parent key written into
                // each detail row below.
                id_SaleQuote = db.insertEntry("[Sale Quote]", _Entries);
            }
            //UPDATE
            if (Action==1){
                // Any Action value other than 0 or 1 writes neither the header nor the lines, but
                // the transaction still commits.
                db.editEntryByID("[Sale Quote]", id_SaleQuote, _Entries);
            }

            //*********************************
            //Save Operation lines
            //*********************************
            List<String> idList = new ArrayList<>();

            // Iterates the in-memory lines. A null list throws here, which is caught and rolls
            // back the transaction.
            for (Oper_ItemObj item : SaleQuoteItemsArrayList) {

                long _id_SaleQuoteDetails = item._id_OPERATION;
                // Each line keeps its GUID or gets a new one. The new GUID is stored on the item
                // object, so later saves reuse it.
                item.GUID = (item.GUID != null && !item.GUID.isEmpty() ? item.GUID : dx_math.GetGUID());

                //Получаем коэффициент
                double Ratio = dx_main_services.UNITS_GetRelationshipEx(context, item._id_ItemsDX, item._ID_Unit, db);
                // Converts the entered quantity to the base unit. For example, 24 with a ratio of
                // 12 gives 2, and a ratio of 0 gives Infinity.
                item.Quantity_Base = item.Quantity / Ratio;

                // Description, series and the fixed-VAT flag are always written as constants, not
                // taken from the line.
                _Entries = new String[][]{
                        {"[GUID]", item.GUID},
                        {"[ID-Sale Quote]", String.valueOf(id_SaleQuote)},
                        {"[Order Date]", OrderDate},
                        //id = 0 -локально
                        {"[ID-Items]", String.valueOf(item._id_Items)},
                        //_id_Items_ключ из справочника DX
                        {"[ID-Items_DX]", String.valueOf(item._id_ItemsDX)},

                        {"[Quantity]", String.valueOf(item.Quantity)},
                        {"[Quantity-Base]", String.valueOf(item.Quantity_Base)},

                        {"[Unit Price]", String.valueOf(item.Unit_Price)},
                        {"[Unit Price Before Discount]", String.valueOf(item.Unit_Price_Before_Discount)},

                        {"[ID-Units]", String.valueOf(item._ID_Unit)},
                        {"[Description]", ""},
                        {"[Unpaid]", String.valueOf(item.Unpaid)},
                        {"[ID-ItemSeries]", "0"},
                        {"[Is uploadable in eInvoice]", String.valueOf(item.Is_uploadable_in_eInvoice)},

                        {"[ID-VATTypes]", String.valueOf(item.ID_VATTypesCalculated)},
                        {"[VAT Amount]", String.valueOf(item.VAT_Amount)},

                        {"[Excise Amount]", String.valueOf(item.Excise_Amount)},

                        {"[VAT Exempted]", String.valueOf(item.VAT_Exempted)},
                        {"[VAT Percent]", String.valueOf(item.VAT_Percent)},

                        {"[Excise ID]", String.valueOf(item.Excise_ID)},
                        {"[Cost flow method]", String.valueOf(item.Cost_flow_method)},

                        {"[Fix VATType]", "0"},

                        {"[Net weight]", String.valueOf(item.Net_weight)},
                        {"[Gross weight]", String.valueOf(item.Gross_weight)},
                        {"[Volume]", String.valueOf(item.Volume)},
                        {"[Amount round grade]", String.valueOf(item.Amount_round_grade)},

                };

                //INSERT
                if (Action==0){db.insertEntry("[Sale Quote-Details]", _Entries);}

                //UPDATE
                if (Action==1){

                    //Если строка новая (уникальное поле = 0)
                    if (_id_SaleQuoteDetails==0) {
                        // A line added after loading is inserted, and its new id joins the keep
                        // list so the cleanup delete does not remove it.
                        _id_SaleQuoteDetails = db.insertEntry("[Sale Quote-Details]", _Entries);
                    }else{
                        db.editEntryByID("[Sale Quote-Details]", _id_SaleQuoteDetails, _Entries);
                    }

                    // Only update mode collects ids, because inserts of a new quote have nothing
                    // to clean up.
                    idList.add(String.valueOf(_id_SaleQuoteDetails));

                }

            }

            // Deletes detail rows that belong to this quote but were removed from the in-memory
            // list.
            if (Action==1){
                String asString = idList.toString();
                // Strips the brackets from List.toString. For example, ids [5, 7] become "5, 7"
                // for the NOT IN clause.
                String justValues = asString.substring(1, asString.length() - 1);

                //Удаляем позиции, которые не попали в сохраняемый список
                db.db().execSQL(String.format("DELETE FROM [Sale Quote-Details] WHERE [ID-Sale Quote]=%1$s AND _id NOT IN (%2$s)",
                        id_SaleQuote, justValues));
            }

            //*********************************

            db.db().setTransactionSuccessful();

        } catch (Exception e) {
            // The exception is handed to the default uncaught-exception handler instead of being
            // thrown. Because the success flag was never set, the transaction rolls back.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            return 0;
        }
        finally {
            if (db != null) {
                // Commits only if setTransactionSuccessful was reached. The finally block also
                // runs after the catch block's return.
                db.db().endTransaction();
                db.close();
            }
        }

        //Photos
        bo_photos.Record_ID = String.valueOf(id_SaleQuote);
        // Photos are saved after the commit and outside the transaction, so a photo failure does
        // not undo the quote.
        bo_photos.save(context, null);

        // After an insert this is the newly generated id.
        return id_SaleQuote;

    }
    //*********************************
    public boolean calcVAT_Excise(Context context, Oper_ItemObj _Oper_ItemObj, boolean hastaxinvoice,
                                  dx_vatCalculator.CalculationTypeEnum CalculationType) {

        // Copies one line into the shared VATHelper, runs the calculation as a sale, and on
        // success copies the results back. On error it shows a dialog, leaves the line unchanged
        // and returns false.
        String errorMessage;
        //*********************************
        boolean result = false;
        //*********************************
        //Perform VAT Calculation
        VATHelper.ID_VATTypesCalculated = _Oper_ItemObj.ID_VATTypesCalculated;
        VATHelper.ID_VATTypesItem = _Oper_ItemObj.ID_VATTypes;
        VATHelper.VATCodeCalculated = _Oper_ItemObj.VATCodeCalculated;

        VATHelper.UnitPriceBeforeDiscount = _Oper_ItemObj.Unit_Price_Before_Discount;

        VATHelper.Quantity = _Oper_ItemObj.Quantity;

        VATHelper.VATPercent = _Oper_ItemObj.VAT_Percent;

        VATHelper.UnitPriceIncludeVATExcise = _Oper_ItemObj.Unit_Price;
        VATHelper.UnitPriceWithoutVATExcise = _Oper_ItemObj.Unit_Price_without_VAT_Excise;
        VATHelper.AmountIncludeVATExcise = _Oper_ItemObj.Line_Total;
        VATHelper.AmountWithoutVATExcise = _Oper_ItemObj.Line_Total_without_VAT_Excise;
        VATHelper.VATAmount = _Oper_ItemObj.VAT_Amount;
        VATHelper.VATExempted = _Oper_ItemObj.VAT_Exempted;

        VATHelper.ExciseAmount = _Oper_ItemObj.Excise_Amount;
        VATHelper.ExcisePrice = _Oper_ItemObj.Unit_Excise_Price;
        VATHelper.IsUploadableIneInvoice = _Oper_ItemObj.Is_uploadable_in_eInvoice;
        VATHelper.VATInvoiceExists = hastaxinvoice;


        //*********************************
        errorMessage = VATHelper.Calculate(CalculationType, dx_vatCalculator.OperationTypeEnum.FromSale, false, false);
        //*********************************

        //*********************************
        if (!errorMessage.equals(""))
        {
            // Only the message is shown. The caller gets false and the line keeps its values from
            // before the call.
            AlertDialogs.MessageError(context, errorMessage);
        }
        //No errors
        else {

            // The calculator may change the price fields as well as the VAT and excise amounts, so
            // all of them are written back to keep the line consistent.
            _Oper_ItemObj.ID_VATTypesCalculated = VATHelper.ID_VATTypesCalculated;
            _Oper_ItemObj.VATCodeCalculated = VATHelper.VATCodeCalculated;

            _Oper_ItemObj.Unit_Price = VATHelper.UnitPriceIncludeVATExcise;
            _Oper_ItemObj.Unit_Price_Before_Discount = VATHelper.UnitPriceBeforeDiscount;
            _Oper_ItemObj.Unit_Price_without_VAT_Excise = VATHelper.UnitPriceWithoutVATExcise;
            _Oper_ItemObj.Line_Total = VATHelper.AmountIncludeVATExcise;
            _Oper_ItemObj.Line_Total_without_VAT_Excise = VATHelper.AmountWithoutVATExcise;

            _Oper_ItemObj.VAT_Amount = VATHelper.VATAmount;
            _Oper_ItemObj.VAT_Exempted = VATHelper.VATExempted;
            _Oper_ItemObj.VAT_Percent = VATHelper.VATPercent;

            _Oper_ItemObj.Excise_Amount = VATHelper.ExciseAmount;
            _Oper_ItemObj.Unit_Excise_Price = VATHelper.ExcisePrice;

            result = true;

        }
        //*********************************
        return result;
    }
    //*********************************


}
