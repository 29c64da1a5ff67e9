/*
 * Holds one photo with its comment and date. The Copy method assigns each field from another
 * instance, so both share the same Bitmap object.
 */
package ge.dariex.dariex_distribution.interfaces;

import android.graphics.Bitmap;

public class Photo_ItemObj {
    public long _id;
    public String GUID;
    public String Comment;
    public Bitmap Image;
    public String date;

    public void Copy(Photo_ItemObj Obj)
    {
        this._id=Obj._id;
        this.GUID=Obj.GUID;
        this.Comment=Obj.Comment;
        this.Image=Obj.Image;
        this.date=Obj.date;
    }
}
