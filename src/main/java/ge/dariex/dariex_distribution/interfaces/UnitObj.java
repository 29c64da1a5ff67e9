/*
 * Pairs a unit ID with its unit text, copied unchanged.
 */
package ge.dariex.dariex_distribution.interfaces;

public class UnitObj {
    public long ID;
    public String Unit;

    public UnitObj(long ID, String Unit)
    {
        this.ID=ID;
        this.Unit=Unit;
    }
}
