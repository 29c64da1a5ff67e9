/*
 * Holds one organisation record whose fields the constructor copies unchanged. Foreigner and
 * Has_Tax_Invoice are boxed Booleans, so they can be null, and unboxing them in a condition then
 * throws. The long IDs default to no null state.
 */
package ge.dariex.dariex_distribution.interfaces;

public class OrgObj {
    public long ID;
    public long ID_DX;
    public String Code;
    public String Name;
    public String Actual_Address;
    public Boolean Foreigner;
    public long ID_ItemPriceTypes;
    public long ID_VATTypes;
    public Boolean Has_Tax_Invoice;

    public OrgObj(long ID, long ID_DX, String Code, String Name, String Actual_Address, Boolean Foreigner, long ID_ItemPriceTypes, long ID_VATTypes, Boolean Has_Tax_Invoice)
    {
        this.ID=ID;
        this.ID_DX=ID_DX;
        this.Code=Code;
        this.Name=Name;
        this.Actual_Address=Actual_Address;
        this.Foreigner=Foreigner;
        this.ID_ItemPriceTypes=ID_ItemPriceTypes;
        this.ID_VATTypes=ID_VATTypes;
        this.Has_Tax_Invoice=Has_Tax_Invoice;
    }

}
