/*
 * Holds one organisation address as public fields copied unchanged by the constructor, with a flag
 * marking the main address.
 */
package ge.dariex.dariex_distribution.interfaces;

public class OrgAddressObj {
    public long ID;
    public long ID_DX;
    public String Name;
    public String Actual_Address;
    public boolean isMainAddress;

    public OrgAddressObj(long ID, long ID_DX, String Name, String Actual_Address, boolean isMainAddress)
    {
        this.ID=ID;
        this.ID_DX=ID_DX;
        this.Name=Name;
        this.Actual_Address=Actual_Address;
        this.isMainAddress=isMainAddress;
    }
}
