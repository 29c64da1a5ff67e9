/*
 * Holds one cash payment to or from a customer and moves it between memory and the [Payments]
 * table. The constructor fills the source text and the distributor, cashier, currency and cash ids
 * from dx_current. SetOperationType also picks the image table that the attached Photos uses, so
 * it has to run before photos are read or saved. Get loads the payment linked to a sale or to a
 * returned sale, then loads its photos keyed by id_Payment. Save inserts, updates or deletes the
 * row depending on id_Payment and Total_price, then saves the photos under the same record id.
 */
package ge.dariex.dariex_distribution.bo;

import android.content.Context;
import android.database.Cursor;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dxEnums;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_math;
import ge.dariex.dariex_distribution.tools.dx_tools;

import java.text.ParseException;

public class Payment {
    /**
     * When Action is 1, Save first marks the existing row with intent_update = 1 and then rewrites
     * it.
     */
    public int Action = 0;
    public boolean syncronized = false;
    public boolean sync_action_failed = false;

    public long _id_DX;

    public String Source;

    public long id_Customer;
    public long id_DX_Customer;
    public long id_CustomerAddress;
    public long id_DX_CustomerAddress;

    public long id_Payment;
    public String GUID = null;

    public double Total_price;
    public double prev_Total_price;

    public Double Rate;

    public String PaymentDate;
    public String Comment;
    public String Number;

    public boolean Confirmed;

    public boolean Change_currency_rate;

    public long ID_Distributors; // distributori
    public long ID_Cashiers; // Kasiri
    public long ID_Currencies; // Valuta
    public long ID_Cash;

    public int OperationType;  // Operation type
    public int OrganizationType;  // Organization type

    /**
     * Built with a null context; TableName stays unset until SetOperationType sees PaymentIn or
     * PaymentOut, and Record_ID stays unset until Get or Save assigns it.
     */
    public Photos bo_photos = new Photos(null);

    /**
     * The four ids are copied from dx_current when the object is built, so later changes in
     * dx_current do not reach an existing Payment.
     */
    public Payment(Context context){
        this.Source = "ANDROID "+ dx_current.getVersion(context);
        this.Rate = 1d;
        this.ID_Distributors = dx_current.ID_Distributors;
        this.ID_Cashiers = dx_current.ID_Cashiers;
        this.ID_Currencies = dx_current.ID_Currencies;
        this.ID_Cash = dx_current.ID_Cash;
    }

    /**
     * Only PaymentIn and PaymentOut change the photo table name; any other value leaves TableName
     * as it was, which is null on a fresh object.
     */
    public void SetOperationType(int _OperationType){
        this.OperationType = _OperationType;
        if(this.OperationType == dxEnums.OperationsTypeENUM.PaymentIn.getValue()){this.bo_photos.TableName = "v_CashIn"; }
        if(this.OperationType == dxEnums.OperationsTypeENUM.PaymentOut.getValue()){this.bo_photos.TableName = "v_CashOut"; }
    }

    /**
     * Opens and closes its own connection. The sale id is checked first, and the returned-sale id
     * is used only when the sale id is 0.
     */
    public void Get(Context context, long id_sale, long id_return_sold) {
        SQLite_Tools _SQLite_Tools = new SQLite_Tools(context);
        _SQLite_Tools.open();

        String SQLCommand = null;
        // When both ids are 0, no query runs, no photos load and every field keeps its previous
        // value.
        if (id_sale != 0) {
            // The resource string is a format template whose first placeholder receives the id.
            SQLCommand = String.format(context.getResources().getString(R.string.sql_sales), String.valueOf(id_sale));
        } else if (id_return_sold != 0) {
            SQLCommand = String.format(context.getResources().getString(R.string.sql_returnSold), String.valueOf(id_return_sold));
        }
        if (SQLCommand != null) {
            Cursor c = _SQLite_Tools.db().rawQuery(SQLCommand, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Each row overwrites the same fields, so when the query returns several rows
                    // the last one wins.
                    do {
                        this.syncronized = dx_tools.getBoolean(c, "synchronized");
                        // Each id column passes through dx_tools.IsNull with a default of 0 and is
                        // parsed back into a long.
                        this.id_Customer = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"ID-ANDROID:Organizations")),0).toString());
                        this.id_DX_Customer = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"ID-Organizations")),0).toString());
                        this.id_CustomerAddress = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"ID-ANDROID:Organization addresses")),0).toString());
                        this.id_DX_CustomerAddress = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"ID-Organization addresses")),0).toString());
                        this.id_Payment = Long.valueOf(dx_tools.IsNull(c.getLong(dx_tools.getColumnIndex(c,"ID-Payments")),0).toString());
                        this.GUID = dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"GUID_Payments")),"").toString();
                        this.Total_price = c.getDouble(dx_tools.getColumnIndex(c,"Paid amount"));
                        // Every payment loaded here is treated as a customer payment.
                        this.OrganizationType = dxEnums.OrganizationTypeModeENUM.Customer.getValue();
                        if (id_sale != 0){this.SetOperationType(dxEnums.OperationsTypeENUM.PaymentIn.getValue());}
                        if (id_return_sold != 0){this.SetOperationType(dxEnums.OperationsTypeENUM.PaymentOut.getValue());}

                        try {
                            // A date that fails to parse is ignored, and PaymentDate keeps its
                            // earlier value.
                            this.PaymentDate = dx_tools.getFormatedDateFromSQL(dx_tools.IsNull(c.getString(dx_tools.getColumnIndex(c,"Date")),"").toString());
                        }catch (ParseException e){

                        }

                    } while (c.moveToNext());
                }
                c.close();
            }
            // Photos are keyed by the last id read; when the cursor has no rows, id_Payment keeps
            // whatever it held before.
            this.bo_photos.Record_ID = String.valueOf(this.id_Payment);
            this.bo_photos.Get(context);
        }
        _SQLite_Tools.close();
    }
    /**
     * Writes through the caller's open db, but the intent_update step goes through
     * dx_tools.ExecuteSQLEx with the context instead. Returns the row id, or 0 when the demo limit
     * is reached, the amount is zero, or an exception occurs before an id is assigned.
     */
    public long Save(Context context, SQLite_Tools db) {
        long Record_id = 0L;
        try {
            boolean max_synchronized_records_exceeded = dx_tools.DemoRecordLimitReached(context, "[Payments]", db);
            if (!max_synchronized_records_exceeded) {
                if (this.Action == 1) {
                    String SQL = "";

                    SQL += String.format("UPDATE [Payments] SET [intent_update] = 1 WHERE _id = %1$s", this.id_Payment);
                    dx_tools.ExecuteSQLEx(context, SQL);
                }

                // A GUID is generated only for a new record that has none; a saved record keeps
                // its GUID even when it is empty.
                this.GUID = (this.id_Payment == 0 && (this.GUID == null || this.GUID.isEmpty())) ? dx_math.GetGUID() : this.GUID;

                // If price is 0\zero then delete item
                if (this.Total_price == 0) {
                    // A zero amount on a record that was never saved writes nothing and returns 0.
                    // A zero amount on a saved record deletes the row and resets the id to 0.
                    // Photos are not touched in either case.
                    if (this.id_Payment != 0) {
                        db.db().execSQL(String.format("DELETE FROM [Payments] WHERE [_id] = %1$s", this.id_Payment));
                        this.id_Payment = 0;
                    }
                    Record_id = this.id_Payment;
                } else {
                    // Confirmed and Change currency rate are written as "true"/"false" strings,
                    // while synchronized is written as "1"/"0".
                    String[][] _Entries = new String[][]{
                            {"[GUID]", this.GUID},
                            {"[Date]", this.PaymentDate},
                            {"[synchronized]", (this.syncronized ? "1" : "0")},
                            {"[Number]", this.Number},
                            {"[Comment]", this.Comment},
                            {"[ID-Organizations]", String.valueOf(this.id_DX_Customer)},
                            {"[ID-ANDROID:Organizations]", String.valueOf(this.id_Customer)},
                            {"[Amount]", String.valueOf(this.Total_price)},
                            {"[ID-Currencies]", String.valueOf(this.ID_Currencies)},
                            {"[ID-Document types]", ""},
                            {"[Rate]", String.valueOf(this.Rate)},
                            {"[Source]", this.Source},
                            {"[ID-Cashiers]", String.valueOf(this.ID_Cashiers)},
                            {"[ID-Distributors]", String.valueOf(this.ID_Distributors)},
                            {"[ID-Organization addresses]", String.valueOf(this.id_DX_CustomerAddress)},
                            {"[ID-ANDROID:Organization addresses]", String.valueOf(this.id_CustomerAddress)},
                            {"[ID-Employees]", "0"},
                            {"[Confirmed]", String.valueOf(this.Confirmed)},
                            {"[Change currency rate]", String.valueOf(this.Change_currency_rate)},
                            {"[Operation]", String.valueOf(this.OperationType)},
                            {"[PaymentType]", "ნაღდი"},
                            {"[ID-Cash]", String.valueOf(this.ID_Cash)},
                            {"_id_DX", String.valueOf(this._id_DX)},
                            {"[Organization type]", String.valueOf(this.OrganizationType)},
                            {"[PaymentTypeID]", String.valueOf(dxEnums.PaymentTypeEnum.Cash.getValue())},
                    };

                    // The id returned by the insert is stored back, so a second Save on the same
                    // object updates the row instead of inserting a new one.
                    if (this.id_Payment == 0) {
                        this.id_Payment = db.insertEntry("[Payments]", _Entries);
                    } else {
                        db.editEntryByID("[Payments]", this.id_Payment, _Entries);
                    }

                    // The photos are saved through the same db object as the payment row.
                    this.bo_photos.Record_ID = String.valueOf(this.id_Payment);
                    this.bo_photos.save(context, db);

                    Record_id = this.id_Payment;
                }
            }
        } catch (Exception ex) {
            // Errors go to the default uncaught-exception handler instead of being thrown, and the
            // method then returns whatever Record_id held.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        }
        return Record_id;
    }
}
