/*
 * Holds one catalogue item as public fields and serves as the base class of Oper_ItemObj. The full
 * constructor copies every argument except the rounding grade, which it reads from dx_current at
 * construction time. The empty constructor leaves every field at its Java default.
 */
package ge.dariex.dariex_distribution.interfaces;

import ge.dariex.dariex_distribution.tools.dx_current;

import java.io.Serializable;

/**
 * Implements Serializable, so every field, including those added by subclasses, has to stay
 * serializable for instances to serialize.
 */
public class ItemObj implements Serializable {
    public long _id;
    public long _id_DX;
    public String Code;
    public String Barcode;
    public String Name;
    public String Unit;
    public long ID_Unit;
    public boolean Unpaid;
    public boolean Is_uploadable_in_eInvoice;
    public long ID_VATTypes;
    public long Cost_flow_method;
    public long Excise_ID;
    public double Excise_Price;
    public long id_Units_Excise;
    public double Net_weight;
    public double Gross_weight;
    public double Volume;
    public long Item_kind_ID;
    public int Amount_round_grade;
    public double balance;
    public double sales_price;
    public boolean checked;

    /**
     * Leaves all fields at their defaults (0, null, false), Amount_round_grade included.
     * Oper_ItemObj relies on it, because it declares no constructor of its own.
     */
    public ItemObj()
    {
    }

    public ItemObj(long _id, long _id_DX, String Code, String Barcode, String Name, String Unit, long ID_Unit, boolean Unpaid, boolean Is_uploadable_in_eInvoice, long ID_VATTypes, long Cost_flow_method, long Excise_ID, double Excise_Price, long id_Units_Excise, double Net_weight, double Gross_weight, double Volume, long Item_kind_ID, double balance, double sales_price)
    {
        this._id=_id;
        this._id_DX=_id_DX;
        this.Code=Code;
        this.Barcode=Barcode;
        this.Name=Name;
        this.Unit=Unit;
        this.ID_Unit=ID_Unit;
        this.Unpaid=Unpaid;
        this.Is_uploadable_in_eInvoice=Is_uploadable_in_eInvoice;
        this.ID_VATTypes=ID_VATTypes;
        this.Cost_flow_method=Cost_flow_method;
        this.Excise_ID=Excise_ID;
        this.Excise_Price=Excise_Price;
        this.id_Units_Excise=id_Units_Excise;
        this.Net_weight=Net_weight;
        this.Gross_weight=Gross_weight;
        this.Volume=Volume;
        this.Item_kind_ID=Item_kind_ID;
        // Amount_round_grade is not a parameter. It is a snapshot of
        // dx_current.Amount_round_grade, so a later change there does not reach items that already
        // exist. The checked flag is never set here and stays false.
        this.Amount_round_grade=dx_current.Amount_round_grade;
        this.balance=balance;
        this.sales_price=sales_price;
    }
}
