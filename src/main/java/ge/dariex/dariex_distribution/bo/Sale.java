/*
 * Represents one sales document: a header, its item lines, an optional payment and photos. Totals
 * come from the lines via CalcTotals. SumCalcDiscount turns those totals into one discount
 * percent, and SpreadDiscountToItems applies that percent to every line and re-runs VAT and excise
 * through calcVAT_Excise. save then writes the payment, header and detail rows in one SQLite
 * transaction and stores photos afterwards. VATHelper must exist before any VAT step, and Action
 * must be set before save.
 */
package ge.dariex.dariex_distribution.bo;

import android.content.Context;

import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.operations.sales.O_Sale;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_AH_Item_helper;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_main_services;
import ge.dariex.dariex_distribution.tools.dx_math;
import ge.dariex.dariex_distribution.tools.dx_tools;
import ge.dariex.dariex_distribution.tools.dx_vatCalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable sale record with public fields that callers fill directly; the methods read and write
 * these fields rather than taking arguments.
 */
public class Sale {

    /**
     * Item lines of the sale; each line's Unpaid flag decides which total it counts toward. Clear,
     * SpreadDiscountToItems and save assume the list has been assigned, because they use it
     * without a null check.
     */
    public ArrayList<Oper_ItemObj> SaleItemsArrayList;
    public long id_Sale;
    /**
     * save writes id_Customer to [ID-ANDROID:Organizations] and id_DX_Customer to
     * [ID-Organizations]; the address pair is mapped the same way.
     */
    public long id_Customer = 0;
    public long id_DX_Customer = 0;
    public long id_CustomerAddress = 0;
    public long id_DX_CustomerAddress = 0;
    /**
     * Copied into the Payment object before it is saved; the header then stores that object's
     * id_Payment.
     */
    public long id_Payments = 0;
    public long id_Payments_DX = 0;
    public String GUID_Payments;
    public long id_ItemPriceTypes = 0;
    public long id_Locations = 0;
    public long id_VATTypesCustomer = 0;
    public String Date;
    public String GUID = null;
    public String Number = "";
    public String Comment;
    public String Source;
    public long ID_Cashiers;
    public long ID_Distributors;
    public long ID_Currencies;
    public Double Rate;
    public Boolean Reserve;
    public int Status_number;
    public Double Total_unpaid;
    public Double Total_price_before_discount;
    public boolean Has_related_sale_operation;
    public long ID_Document_types;
    public long ID_Employees;
    public Boolean HasTaxInvoice;
    public Double Total_price;
    public Double PaidAmount;
    public Double prev_Total_price = 0.00;
    public boolean Foreigner;
    public boolean Change_currency_rate;
    public Double Debt;
    public boolean Confirmed;
    /**
     * Plain sum of quantity times unit price over paid lines; SumCalcDiscount uses it as the
     * numerator of the discount percent.
     */
    public Double Total_price_UNROUNDED;

    /**
     * Stays null unless the constructor or CreateVATClass creates it; calcVAT_Excise dereferences
     * it without a check.
     */
    public dx_vatCalculator VATHelper;
    public Payment bo_payment;
    /**
     * Photo set tied to this sale; Record_ID is set to id_Sale before every Get and save.
     */
    public Photos bo_photos;
    public boolean ReserveDefaultValue;
    /**
     * When true, save runs a stock balance check for every line before writing it.
     */
    public boolean CheckMinusBalance;
    /**
     * Discount as a percent of the price before discount, set by SumCalcDiscount and copied to
     * each line.
     */
    public Double Total_Discount;

    /**
     * Sets defaults from dx_current: source tag with app version, rate 1.0, and the current
     * distributor, cashier and currency. A VAT helper is created only when the context is an
     * O_Sale screen; elsewhere callers must call CreateVATClass first.
     */
    public Sale(Context context) {
        bo_photos = new Photos(null);
        bo_photos.TableName = "v_Sale";
        Source = "ANDROID " + dx_current.getVersion(context);
        Rate = 1.0;
        ID_Distributors = dx_current.ID_Distributors;
        ID_Cashiers = dx_current.ID_Cashiers;
        ID_Currencies = dx_current.ID_Currencies;
        Status_number = 0;
        Has_related_sale_operation = false;

        // Compares exact class names, so a subclass of O_Sale does not match and gets no VAT
        // helper here.
        if (context.getClass().getName().toString().equals(O_Sale.class.getName())) {
            CreateVATClass(context);
            VATHelper.ID_VATTypesCustomer = dx_current.ID_VATTypesOwner;
            VATHelper.CustomerIsForeigner = false;

        }
    }

    /**
     * Creates the helper only once; a second call keeps the existing helper and all of its state.
     */
    public void CreateVATClass(Context context) {
        if (VATHelper == null) {
            VATHelper = new dx_vatCalculator(context);
            VATHelper.ID_VATTypesCustomer = dx_current.ID_VATTypesOwner;
        }
    }

    /**
     * Resets the header to a fresh sale dated now, and clears GUID so the next save generates a
     * new one. It does not reset Action, ID_Distributors, ID_Cashiers, ID_Currencies, Rate or the
     * VAT helper.
     */
    public void Clear() {
        id_Sale = 0;
        id_Customer = 0;
        id_DX_Customer = 0;
        id_CustomerAddress = 0;
        id_DX_CustomerAddress = 0;
        id_ItemPriceTypes = 0;
        id_Locations = 0;
        id_VATTypesCustomer = 0;
        id_Payments = 0;
        id_Payments_DX = 0;
        GUID_Payments = "";
        PaidAmount = 0.00;
        Total_price = 0.00;
        Total_price_UNROUNDED = 0.00;
        Total_Discount = 0.00;
        Total_price_before_discount = 0.00;
        Total_unpaid = 0.00;
        prev_Total_price = 0.00;
        Debt = 0.00;
        Date = dx_current.DateTimeSQL();
        HasTaxInvoice = false;
        Foreigner = false;
        Reserve = false;
        GUID = null;
        Number = "";
        Comment = "";
        sync_requested = false;
        syncronized = false;

        SaleItemsArrayList.clear();
    }

    /**
     * Loads only the sale's photos, keyed by id_Sale; header and item fields are left as they are.
     */
    public void Get(Context context) {
        bo_photos.Record_ID = String.valueOf(this.id_Sale);
        bo_photos.Get(context);
    }

    /**
     * Recomputes all four totals from scratch. A null list returns at once and keeps the previous
     * totals. Unpaid lines add only their Line_Total to Total_unpaid. Each paid line adds its
     * rounded quantity times Unit_Price to Total_price, the raw product to Total_price_UNROUNDED,
     * and its rounded product with Unit_Price_Before_Discount to Total_price_before_discount.
     */
    public void CalcTotals(){
        if (SaleItemsArrayList == null){
            return;
        }

        this.Total_price = 0.00;
        this.Total_price_UNROUNDED = 0.00;
        this.Total_price_before_discount = 0.00;
        this.Total_unpaid = 0.00;

        for(Oper_ItemObj it : SaleItemsArrayList){
            if(it.Unpaid){
                this.Total_unpaid += it.Line_Total;
            }else{
                this.Total_price += dx_tools.getRoundedAmount(it.Quantity * it.Unit_Price);
                this.Total_price_UNROUNDED+= (it.Quantity * it.Unit_Price);
                this.Total_price_before_discount+= dx_math.round(it.Quantity * it.Unit_Price_Before_Discount, dx_current.Amount_round_grade);
            }
        }
        // The sums are rounded again to the amount grade; the unrounded total is rounded with
        // grade 10 instead, so it keeps far more precision than the others.
        this.Total_price = dx_math.round(this.Total_price, dx_current.Amount_round_grade);
        this.Total_price_before_discount = dx_math.round(this.Total_price_before_discount, dx_current.Amount_round_grade);
        this.Total_price_UNROUNDED = dx_math.round(this.Total_price_UNROUNDED, 10);
    }

    /**
     * Expects CalcTotals to have run first. For example, an unrounded total of 90 against 100
     * before discount gives 100 - 9000/100 = 10 percent.
     */
    public void SumCalcDiscount(Context context, boolean hastaxinvoice, dx_vatCalculator.CalculationTypeEnum CalculationType){
        this.Total_Discount = 0.00;

        try{
            // Double division by zero does not throw; it yields Infinity or NaN, which the zero
            // check below replaces with 0.
            this.Total_Discount = 100 - ((this.Total_price_UNROUNDED * 100) / this.Total_price_before_discount);
            if (this.Total_price == 0 || this.Total_price_before_discount == 0){
                this.Total_Discount = 0.00;
            }
        }catch (Exception ex){}

        SpreadDiscountToItems(context, hastaxinvoice, CalculationType);
    }

    /**
     * Every line gets the same percent, then its unit price is recomputed from the discount and
     * VAT and excise are recalculated. A failed VAT step shows an error and leaves that line as it
     * is, but the loop continues.
     */
    public void SpreadDiscountToItems(Context context, boolean hastaxinvoice, dx_vatCalculator.CalculationTypeEnum CalculationType){
        for(Oper_ItemObj it : SaleItemsArrayList){
            it.DiscountPercent = this.Total_Discount;
            it.CalcUnitPriceFromDiscount();
            calcVAT_Excise(context, it, hastaxinvoice, CalculationType);
        }
    }

    /**
     * Returns the sale's row id, or 0 when the demo limit is reached or any step throws. Insert or
     * update is chosen by Action, and the detail rows follow the same choice.
     */
    public long save(Context context, int operationType) {
        SQLite_Tools db = null;
        try {
            // Runs before the database is opened, so db is still null here.
            if (dx_tools.DemoRecordLimitReached(context, "[Sale]", db))
                return 0;

            // Runs through a separate helper before the transaction starts, so a rollback later
            // does not undo this flag.
            if (Action == 1) {
                String SQL = String.format("UPDATE [Sale] SET [intent_update] = 1 WHERE _id = %1$s", id_Sale);
                dx_tools.ExecuteSQLEx(context, SQL);
            }

            db = new SQLite_Tools(context);
            db.open();
            db.db().beginTransaction();

            // The payment is saved inside the same transaction as the sale, and only when
            // PaidAmount is non-null. Its id is written to the header either way.
            Payment bo_p = new Payment(context);
            if (PaidAmount != null) {
                bo_p.id_Payment = id_Payments;
                bo_p.GUID = GUID_Payments;
                bo_p.Total_price = PaidAmount;
                bo_p.id_Customer = this.id_Customer;
                bo_p.id_DX_Customer = this.id_DX_Customer;
                bo_p.id_CustomerAddress = this.id_CustomerAddress;
                bo_p.id_DX_CustomerAddress = this.id_DX_CustomerAddress;
                bo_p.PaymentDate = this.Date;
                bo_p.OrganizationType = dxEnums.OrganizationTypeModeENUM.Customer.getValue();
                bo_p.OperationType = operationType;
                bo_p.Save(context, db);
            }

            // Keeps an existing GUID and generates one only when it is null or empty, so repeated
            // saves keep the same identity.
            this.GUID = (this.GUID != null) && !this.GUID.isEmpty() ? this.GUID : dx_math.GetGUID();
            String[][] Entries = new String[][]{
                    {"[GUID]", this.GUID},
                    {"[Date]", this.Date},
                    {"[Number]", this.Number},
                    {"[ID-Locations]", String.valueOf(this.id_Locations)},
                    {"[Comment]", this.Comment},

                    {"[ID-Organizations]", String.valueOf(this.id_DX_Customer)},
                    {"[ID-ANDROID:Organizations]", String.valueOf(this.id_Customer)},

                    {"[Total price]", String.valueOf(this.Total_price)},
                    {"[Total price before discount]", String.valueOf(this.Total_price_before_discount)},
                    {"[Total price unrounded]", String.valueOf(this.Total_price_UNROUNDED)},
                    {"[ID-Currencies]", String.valueOf(this.ID_Currencies)},

                    {"[ID-Document types]", String.valueOf(this.ID_Document_types)},
                    {"[Has Tax Invoice]", String.valueOf(this.HasTaxInvoice)},

                    {"[Rate]", String.valueOf(this.Rate)},
                    {"[Source]", this.Source},
                    {"[ID-Cashiers]", String.valueOf(this.ID_Cashiers)},
                    {"[ID-Distributors]", String.valueOf(this.ID_Distributors)},

                    {"[ID-Payments]", String.valueOf(bo_p.id_Payment)},
                    {"[ID-Payments_DX]", String.valueOf(this.id_Payments_DX)},

                    {"[Status number]", String.valueOf(this.Status_number)},
                    {"[Total unpaid]", String.valueOf(this.Total_unpaid)},
                    {"[Has related sale operation]", String.valueOf(this.Has_related_sale_operation)},

                    {"[ID-Organization addresses]", String.valueOf(this.id_DX_CustomerAddress)},
                    {"[ID-ANDROID:Organization addresses]", String.valueOf(this.id_CustomerAddress)},
                    {"[ID-ItemPriceTypes]", String.valueOf(this.id_ItemPriceTypes)},
                    {"[ID-Employees]", String.valueOf(this.ID_Employees)},
                    {"[Confirmed]", String.valueOf(this.Confirmed)},

                    {"[Change currency rate]", String.valueOf(this.Change_currency_rate)},

                    {"[synchronized]", syncronized ? "1" : "0"}
            };

            // With any Action other than 0 or 1, neither branch runs and no header or detail row
            // is written.
            if (Action == 0)
                id_Sale = db.insertEntry("[Sale]", Entries);

            if (Action == 1)
                db.editEntryByID("[Sale]", id_Sale, Entries);

            List<String> _ids = new ArrayList<String>();
            long _id;
            // Each line gets a GUID and a base-unit quantity before it is written. For example, a
            // quantity of 24 with a unit relationship of 12 gives a Quantity_Base of 2.
            for (Oper_ItemObj _ar : SaleItemsArrayList) {
                _id = _ar._id_OPERATION;

                _ar.GUID = (_ar.GUID != null) && !_ar.GUID.isEmpty() ? _ar.GUID : dx_math.GetGUID();
                _ar.Quantity_Base = _ar.Quantity / dx_main_services.UNITS_GetRelationshipEx
                        (context, _ar._id_ItemsDX, _ar._ID_Unit, db);

                if (CheckMinusBalance)
                    dx_AH_Item_helper.CheckBalance(_ar._id_OPERATION, _ar.Name, _ar.Code, _ar._id_Items, _ar._id_ItemsDX, _ar.Quantity_Base, this.Date, db, context);

                String[][] Entries_Details = {
                        {"[GUID]", _ar.GUID},
                        {"[ID-Sale]", String.valueOf(this.id_Sale)},
                        {"[Date]", this.Date},
                        {"[ID-Items]", String.valueOf(_ar._id_Items)},
                        {"[ID-Items_DX]", String.valueOf(_ar._id_ItemsDX)},
                        {"[Quantity]", String.valueOf(_ar.Quantity)},
                        {"[Quantity-Base]", String.valueOf(_ar.Quantity_Base)},
                        {"[Unit Price]", String.valueOf(_ar.Unit_Price)},
                        {"[ID-Units]", String.valueOf(_ar._ID_Unit)},
                        {"[Description]", ""},
                        {"[Unit Price Before Discount]", String.valueOf(_ar.Unit_Price_Before_Discount)},
                        {"[Unpaid]", String.valueOf(_ar.Unpaid)},
                        {"[ID-ItemSeries]", "0"},

                        {"[Is uploadable in eInvoice]", String.valueOf(_ar.Is_uploadable_in_eInvoice)},
                        {"[ID-VATTypes]", String.valueOf(_ar.ID_VATTypesCalculated)},
                        {"[VAT Amount]", String.valueOf(_ar.VAT_Amount)},
                        {"[Excise Amount]", String.valueOf(_ar.Excise_Amount)},
                        {"[VAT Exempted]", String.valueOf(_ar.VAT_Exempted)},
                        {"[VAT Percent]", String.valueOf(_ar.VAT_Percent)},
                        {"[Excise ID]", String.valueOf(_ar.Excise_ID)},
                        {"[Cost flow method]", String.valueOf(_ar.Cost_flow_method)},

                        {"[Fix VATType]", "0"},

                        {"[Net weight]", String.valueOf(_ar.Net_weight)},
                        {"[Gross weight]", String.valueOf(_ar.Gross_weight)},
                        {"[Volume]", String.valueOf(_ar.Volume)},
                        {"[Amount round grade]", String.valueOf(_ar.Amount_round_grade)},
                };

                // On insert the new detail ids are not collected, since the delete step below runs
                // only on update.
                if (Action == 0)
                    db.insertEntry("[Sale-Details]", Entries_Details);

                if (Action == 1) {
                    // Lines added during editing have id 0 and are inserted. Their new id is
                    // collected too, so the cleanup below keeps them.
                    if (_id == 0)
                        _id = db.insertEntry("[Sale-Details]", Entries_Details);
                    else
                        db.editEntryByID("[Sale-Details]", _id, Entries_Details);
                    _ids.add(String.valueOf(_id));
                }
            }

            // Removes detail rows of this sale that are no longer in the list. The list prints as
            // "[5, 9]", and the substring strips the brackets to give "5, 9".
            if (Action == 1) {
                String IDs = _ids.toString();
                IDs = IDs.substring(1, IDs.length() - 1);
                String sqlNonDeletedDetails = String.format("DELETE FROM [Sale-Details] WHERE [ID-Sale]=%1$s AND _id NOT IN (%2$s)", this.id_Sale, IDs);
                db.db().execSQL(sqlNonDeletedDetails);
            }

            //Seting transaction as successed
            db.db().setTransactionSuccessful();
        } catch (Exception e) {
            // The exception goes to the default uncaught handler. Because setTransactionSuccessful
            // was not reached, endTransaction in finally rolls back the payment, header and
            // details together.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            return 0;
        } finally {
            if (db != null) {
                db.db().endTransaction();
                db.close();
                db = null;
            }
        }

        // Photos are saved only after a successful commit, outside the transaction, keyed by the
        // final id, which is the new row id after an insert.
        bo_photos.Record_ID = String.valueOf(this.id_Sale);
        bo_photos.save(context, db);

        return this.id_Sale;
    }

    /**
     * Loads every input and output field of the shared helper from the item, because the helper is
     * reused across items and stale values would leak between them. Calculate signals success with
     * an empty error string.
     */
    public boolean calcVAT_Excise(final Context context, final Oper_ItemObj _Oper_ItemObj, boolean hastaxinvoice, dx_vatCalculator.CalculationTypeEnum CalculationType) {
        boolean res = false;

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

        String err = VATHelper.Calculate(CalculationType, dx_vatCalculator.OperationTypeEnum.FromSale, false, false);
        if (!err.equals("")){
            // On error the item is not modified and the method returns false.
            AlertDialogs.MessageError(context, err);
        }else{
            _Oper_ItemObj.ID_VATTypesCalculated = VATHelper.ID_VATTypesCalculated;
            _Oper_ItemObj.VATCodeCalculated = VATHelper.VATCodeCalculated;
            // Unit prices are rounded with the price rounding, while line amounts and VAT are
            // copied back unrounded.
            _Oper_ItemObj.Unit_Price = dx_tools.getRoundedPrice(VATHelper.UnitPriceIncludeVATExcise);
            _Oper_ItemObj.Unit_Price_Before_Discount = dx_tools.getRoundedPrice(VATHelper.UnitPriceBeforeDiscount);
            _Oper_ItemObj.Unit_Price_without_VAT_Excise = VATHelper.UnitPriceWithoutVATExcise;
            _Oper_ItemObj.Line_Total = VATHelper.AmountIncludeVATExcise;
            _Oper_ItemObj.Line_Total_without_VAT_Excise = VATHelper.AmountWithoutVATExcise;
            _Oper_ItemObj.VAT_Amount = VATHelper.VATAmount;
            _Oper_ItemObj.VAT_Exempted = VATHelper.VATExempted;
            _Oper_ItemObj.VAT_Percent = VATHelper.VATPercent;
            _Oper_ItemObj.Excise_Amount = VATHelper.ExciseAmount;
            _Oper_ItemObj.Unit_Excise_Price = VATHelper.ExcisePrice;
            res = true;
        }
        return res;
    }

        /**
         * Read by save: 0 inserts new rows, 1 updates the existing sale by id_Sale.
         */
        public int Action; //0-insert 1-update

        /**
         * Clear resets these two flags; save stores syncronized as 1 or 0 in the header.
         */
        public boolean sync_requested;
        public boolean syncronized;
        public boolean sync_action_failed;
}
