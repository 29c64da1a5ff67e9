/*
 * Holds one user's ID, ID_DX and name, copied unchanged by the constructor.
 */
package ge.dariex.dariex_distribution.interfaces;

public class UserObj {
    public long ID;
    public long ID_DX;
    public String Name;

    public UserObj(long ID, long ID_DX, String Name)
    {
        this.ID=ID;
        this.ID_DX=ID_DX;
        this.Name=Name;
    }
}
