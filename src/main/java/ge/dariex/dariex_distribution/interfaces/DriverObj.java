/*
 * Holds one driver record in public fields; the constructor copies its five arguments unchanged,
 * without checking them for null or range.
 */
package ge.dariex.dariex_distribution.interfaces;

public class DriverObj {
    public long ID;
    public long ID_DX;
    public String Full_name;
    public String Driver_license_number;
    public String PIN;

    public DriverObj(long ID, long ID_DX, String Full_name, String Driver_license_number, String PIN)
    {
        this.ID=ID;
        this.ID_DX=ID_DX;
        this.Full_name=Full_name;
        this.Driver_license_number=Driver_license_number;
        this.PIN=PIN;
    }
}
