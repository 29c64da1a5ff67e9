/*
 * Keeps the images of one record, identified by Record_ID and TableName, in the [Images] table as
 * a list of Photo_ItemObj. Get replaces the list with the stored rows and decodes each image blob
 * into a Bitmap. save writes every list item back, then deletes the record's stored rows that are
 * no longer in the list. delete removes all rows for the record. Record_ID and TableName must be
 * set before any of these calls, because they form the WHERE clause of every query.
 */
package ge.dariex.dariex_distribution.bo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ge.dariex.dariex_distribution.interfaces.Photo_ItemObj;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_math;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Photos {
    public String Record_ID;
    public String TableName;
    String GUID;

    /**
     * Null until Clear or Get runs or a caller assigns it; while it is null, save writes and
     * deletes nothing.
     */
    public ArrayList<Photo_ItemObj> PhotosArrayList;

    public Photos(Context context) {}

    /**
     * Leaves an empty list either way, creating it on the first call.
     */
    public void Clear() {
        if (PhotosArrayList == null) {
            PhotosArrayList = new ArrayList<>();
        }
        else
        {
            PhotosArrayList.clear();
        }

    }

    /**
     * Opens and closes its own connection. The list is cleared only when the query returns a
     * cursor.
     */
    public void Get(Context context) {
        SQLite_Tools db = new SQLite_Tools(context);
        db.open();

        if (PhotosArrayList == null) {
            PhotosArrayList = new ArrayList<>();
        }

        // Record_ID is placed in the query unquoted and TableName inside quotes; for example,
        // Record_ID "12" with table v_CashIn matches rows with [Record ID]=12 AND [Table
        // name]='v_CashIn'.
        String SQLCommand = String.format("SELECT * FROM [Images] WHERE [Record ID]=%1$s AND [Table name] = '%2$s'",
                this.Record_ID, this.TableName);
        Cursor c = db.db().rawQuery(SQLCommand, null);
        if (c != null) {
            this.PhotosArrayList.clear();
            if (c.moveToFirst()) {
                do {
                    Photo_ItemObj _Photo_ItemObj = new Photo_ItemObj();

                    _Photo_ItemObj._id = c.getLong(dx_tools.getColumnIndex(c, "_id"));
                    _Photo_ItemObj.GUID = c.getString(dx_tools.getColumnIndex(c, "GUID"));
                    _Photo_ItemObj.Comment = c.getString(dx_tools.getColumnIndex(c, "Comment"));
                    try {
                        // A date that fails to parse is skipped, and the item's date stays at its
                        // default.
                        _Photo_ItemObj.date = dx_tools.getFormatedDateFromSQL(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"date")),"").toString());
                    }catch (ParseException e){}

                    byte[] photo = c.getBlob(dx_tools.getColumnIndex(c, "image"));
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(photo);
                    // BitmapFactory.decodeByteArray returns null when the bytes cannot be decoded,
                    // so Image may be null.
                    Bitmap theImage = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                    _Photo_ItemObj.Image = theImage;

                    PhotosArrayList.add(_Photo_ItemObj);
                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
    }
    /**
     * When db is null, opens its own connection, wraps the work in a transaction and commits only
     * after every step succeeds. When the caller passes a db, no transaction is begun or committed
     * here.
     */
    public void save(Context context,  SQLite_Tools db) {
        try {
            Boolean Local_db_open = false; // true only when this method opened its own db

            if (this.PhotosArrayList != null) {
                try {
                    if (db == null) {
                        db = new SQLite_Tools(context);
                        db.open();
                        db.db().beginTransaction();
                        Local_db_open = true;
                    }

                    List<String> al = new ArrayList<String>();

                    for (Photo_ItemObj oItem : this.PhotosArrayList) {
                        // Missing GUIDs are generated and kept on the item, so a later save reuses
                        // them.
                        oItem.GUID = (oItem.GUID == null || oItem.GUID.isEmpty()) ? dx_math.GetGUID() : oItem.GUID;

                        ContentValues cv = new ContentValues();
                        cv.put("[Table name]", TableName);
                        cv.put("[Record ID]", Record_ID);
                        cv.put("GUID", oItem.GUID);
                        cv.put("image", dx_tools.DbBitmapUtility.getBytes(oItem.Image));
                        cv.put("Comment", oItem.Comment);
                        cv.put("date", oItem.date);
                        cv.put("added_from_android", "1");

                        // An _id of 0 marks a new row; the inserted id is written back, so saving
                        // again updates that row instead of inserting a duplicate.
                        if (oItem._id == 0) {
                            oItem._id = db.db().insertOrThrow("Images", null, cv);
                        } else {
                            db.db().update("Images", cv, String.format("_id = %1$s", oItem._id), null);
                        }
                        al.add(String.valueOf(oItem._id));
                    }

                    // For ids 3 and 7, toString gives "[3, 7]", and trimming the brackets leaves
                    // "3, 7" for the NOT IN list.
                    String vvv = al.toString();// [a,b,c,d,e,f]
                    vvv = vvv.substring(1, vvv.length() - 1); // a,b,c,d,e,f

                    // Stored rows of this record whose ids are not in the list are removed, so an
                    // item dropped from the list is deleted on the next save.
                    db.db().execSQL(String.format("DELETE FROM [Images] WHERE [Record ID]=%1$s AND [Table name] = '%2$s' AND _id NOT IN (%3$s)", this.Record_ID, this.TableName, vvv));

                    if (Local_db_open) {
                        db.db().setTransactionSuccessful();
                    }

                } catch (Exception ex) {
                    // Errors go to the default handler instead of being thrown; on a connection
                    // opened here, endTransaction without setTransactionSuccessful rolls back the
                    // changes.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                } finally {
                    // Only a connection this method opened is closed; a caller's db stays open.
                    if (db != null && db.db() != null && Local_db_open) {
                        db.db().endTransaction();
                        db.close();
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Removes every image of the record without a transaction. When db is null, it opens its own
     * connection and closes it afterwards, and errors go to the default handler.
     */
    public void delete(Context context, SQLite_Tools db) {
        Boolean Local_db_open = false;
        try {
            if (db == null) {
                db = new SQLite_Tools(context);
                db.open();
                Local_db_open = true;
            }

            db.db().execSQL(String.format("DELETE FROM [Images] WHERE [Record ID]=%1$s AND [Table name] = '%2$s'", this.Record_ID, this.TableName));

        } catch (Exception e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        } finally {
            if (Local_db_open && db != null) {
                db.close();
            }
        }
    }

}
