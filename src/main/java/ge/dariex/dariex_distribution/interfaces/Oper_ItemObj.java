/*
 * Extends an item with one operation line: quantity, boxed price and tax amounts, and a discount
 * percent. CalcUnitPriceFromDiscount derives the price and line total from the pre-discount price
 * and DiscountPercent, and GetDiscount does the reverse. Because each writes what the other reads,
 * the caller picks one direction per edit. Copy duplicates a chosen set of fields from another
 * line.
 */
package ge.dariex.dariex_distribution.interfaces;

import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.Serializable;

public class Oper_ItemObj extends ItemObj implements Serializable{
    public long _id_OPERATION;
    public long _id_Items;
    public long _id_ItemsDX;
    public String GUID;
    /**
     * These amounts are boxed Doubles, so null is a valid state, and arithmetic on a null value
     * throws NullPointerException when it is unboxed.
     */
    public Double Quantity;
    public Double Quantity_Base;
    public Double Unit_Price;
    public Double Unit_Price_Before_Discount;
    public Double Line_Total;
    public Double Unit_Price_without_VAT_Excise;
    public Double Line_Total_without_VAT_Excise;
    public Double Unit_Excise_Price;
    public Double VAT_Amount;
    public Double Excise_Amount;
    public boolean VAT_Exempted;
    public Double VAT_Percent;
    public long ID_VATTypesCalculated;
    public long _ID_Unit;
    public String VATCodeCalculated;
    public Double Calculated_balance;
    public String Description;
    public double DiscountPercent;
    /**
     * This long hides the int Amount_round_grade of ItemObj. The ItemObj constructor sets only the
     * inherited field, while Copy copies only this one.
     */
    public long Amount_round_grade;

    /**
     * Does nothing when Unit_Price_Before_Discount is null. Quantity must be non-null or the
     * multiplication throws.
     */
    public void CalcUnitPriceFromDiscount()
    {
        if (this.Unit_Price_Before_Discount!=null)
        {
            // For example, a pre-discount price of 50 with DiscountPercent 20 gives 50 - 10 = 40
            // before dx_tools rounds it. With Quantity 3, the line total before rounding is 120.
            this.Unit_Price=dx_tools.getRoundedPrice(this.Unit_Price_Before_Discount-this.Unit_Price_Before_Discount*this.DiscountPercent/100d);
            this.Line_Total=dx_tools.getRoundedAmount(this.Unit_Price*this.Quantity);
        }
    }

    /**
     * Stores the result in DiscountPercent as well as returning it, and yields 0 whenever either
     * price is null or zero.
     */
    public double GetDiscount()
    {
        this.DiscountPercent=0d;
        try
        {
            if (this.Unit_Price_Before_Discount!=null)
            {
                // For example, a pre-discount price of 50 and a unit price of 40 give 100 -
                // 4000/50 = 20.
                this.DiscountPercent=100-this.Unit_Price*100/this.Unit_Price_Before_Discount;
            }
            // Double division by zero does not throw; it yields Infinity or NaN, so zero prices
            // are reset to 0 here explicitly. A null price throws on unboxing instead, and the
            // catch below leaves the 0 set above.
            if (this.Unit_Price.doubleValue()==0 || this.Unit_Price_Before_Discount.doubleValue()==0)
            {
                this.DiscountPercent=0d;
            }
        } catch(Exception ignored){}

        return this.DiscountPercent;
    }

    /**
     * Does not copy _id, _id_DX, Quantity_Base, DiscountPercent, balance, sales_price or the
     * inherited int Amount_round_grade; those keep their current values.
     */
    public void Copy(Oper_ItemObj Obj)
    {
        this._id_OPERATION=Obj._id_OPERATION;
        this._id_Items=Obj._id_Items;
        this._id_ItemsDX=Obj._id_ItemsDX;
        this.GUID=Obj.GUID;
        this.Code=Obj.Code;
        this.Barcode=Obj.Barcode;
        this.Name=Obj.Name;
        this.Unit=Obj.Unit;
        this.ID_Unit=Obj.ID_Unit;
        this.Unpaid=Obj.Unpaid;
        this.Is_uploadable_in_eInvoice=Obj.Is_uploadable_in_eInvoice;
        this.ID_VATTypes=Obj.ID_VATTypes;
        this.Cost_flow_method=Obj.Cost_flow_method;
        this.Excise_ID=Obj.Excise_ID;
        this.Excise_Price=Obj.Excise_Price;
        this.id_Units_Excise=Obj.id_Units_Excise;
        this.Net_weight=Obj.Net_weight;
        this.Gross_weight=Obj.Gross_weight;
        this.Volume=Obj.Volume;
        this.Item_kind_ID=Obj.Item_kind_ID;
        this.Quantity=Obj.Quantity;
        this.Calculated_balance=Obj.Calculated_balance;
        this.Unit_Price=Obj.Unit_Price;
        this.Unit_Price_Before_Discount=Obj.Unit_Price_Before_Discount;
        this.Line_Total=Obj.Line_Total;
        this.Unit_Price_without_VAT_Excise=Obj.Unit_Price_without_VAT_Excise;
        this.Line_Total_without_VAT_Excise=Obj.Line_Total_without_VAT_Excise;
        this.Unit_Excise_Price=Obj.Unit_Excise_Price;
        this.VAT_Amount=Obj.VAT_Amount;
        this.Excise_Amount=Obj.Excise_Amount;
        this.VAT_Exempted=Obj.VAT_Exempted;
        this.VAT_Percent=Obj.VAT_Percent;
        this.ID_VATTypesCalculated=Obj.ID_VATTypesCalculated;
        this._ID_Unit=Obj._ID_Unit;
        this.VATCodeCalculated=Obj.VATCodeCalculated;
        this.Amount_round_grade=Obj.Amount_round_grade;
        this.checked=Obj.checked;
        this.Description=Obj.Description;
    }

}
