/*
 * Holds one vehicle's ID, ID_DX and number string, copied unchanged by the constructor.
 */
package ge.dariex.dariex_distribution.interfaces;

public class VehicleObj {
    public long ID;
    public long ID_DX;
    public String Number;

    public VehicleObj(long ID, long ID_DX, String Number)
    {
        this.ID=ID;
        this.ID_DX=ID_DX;
        this.Number=Number;
    }
}
