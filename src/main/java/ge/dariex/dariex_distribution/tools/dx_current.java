/*
 * Holds the app's session state in static fields (user and location ids, names, rounding and
 * format settings, request codes and permission flags) and fills them from the local SQLite
 * database. A login path sets ID_Users, calls getInitValues to resolve the distributor or cashier
 * and its location, then permissions.fill to load the cash-register flags, which also reloads the
 * web service call counter. The counter lives in one static field that
 * dariex_web_service_call_counter_get overwrites from AppParameters and
 * dariex_web_service_call_counter_save writes back. The remaining helpers build device and version
 * text and date-range strings relative to today, in day.month.year form unless named with SQL,
 * which use year-month-day.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.interfaces.Oper_ItemObj;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class dx_current {
	/**
	 * In-memory count. dariex_web_service_call_counter_save persists it, and
	 * dariex_web_service_call_counter_get reloads it, which discards any increase that was not
	 * saved first.
	 */
	public static long dariex_web_service_call_counter = 0;
	public static String WS_Version =  "1.0.8";
	public static boolean IsDemoMode = false;
	public static Long DemoRecordLimit = (long) 100;
	/**
	 * Language code read by setDefaultLocale. It must be set before that call, because new
	 * Locale(null) throws NullPointerException.
	 */
	public static String localeString;
	public static String Organization;
	public static String OrganizationIdentificationCode;
	public static int ID_VATTypesOwner = 0;
	public static String Location;
	public static String Distributor;
	/**
	 * Key that getInitValues puts into its distributor and cashier queries, so it must be assigned
	 * before that call.
	 */
	public static long ID_Users;
	public static long ID_Locations;
	public static long ID_Distributors;
	public static long ID_Cashiers;
	public static long ID_Currencies;
	public static long ID_Employees;
	public static long ID_ItemPriceTypes;
	public static long ID_Cash;
	public static String DB_NAME;
    public static String User_Name;
    public static String Password;

	/**
	 * Distinct request codes 100 to 109, one per target screen, so a returning result can be told
	 * apart by its value.
	 */
	public static final int REQUESTCODE_ITEMS = 100;
	public static final int REQUESTCODE_CUSTOMERS = 101;
	public static final int REQUESTCODE_EXPORT_DIALOG = 102;
	public static final int REQUESTCODE_BASES = 103;
	public static final int REQUESTCODE_IMAGEVIEW = 104;
	public static final int REQUESTCODE_ITEMGROUPS = 105;
	public static final int REQUESTCODE_SEARCH = 106;
	public static final int REQUESTCODE_BROWSE_ANY_DATA = 107;
	public static final int REQUESTCODE_ITEMS_CHECK = 108;
    public static final int REQUESTCODE_NETWORK_DEVICES = 109;

	/**
	 * Scanner request codes 0 and 1. They do not overlap the 100 to 109 range above.
	 */
	public static final int ZBAR_SCANNER_REQUEST = 0;
    public static final int ZBAR_QR_SCANNER_REQUEST = 1;
	public static String DefaultSource  = "ANDROID";

	public static int Amount_round_grade = 2;
	public static int Price_round_grade = 8;
	public static int double_round_grade = 6;
	/**
	 * Each pattern prints two digits after the decimal separator of the default locale, so 3.456
	 * renders as 3.46 with a '.' separator or 3,46 with ','.
	 */
	public static String Amount_format = "%.2f";
	public static String Price_format = "%.2f";
	public static String Qty_format = "%.2f";

	public static Object LastResultObject;
	public static ArrayList<Oper_ItemObj> _ItemsArrayList;



	/**
	 * Resets the user, location and role ids to 0 and the names to empty. getInitValues only falls
	 * back to the cashier or Locations query when ID_Distributors or ID_Locations is 0, so stale
	 * values from an earlier user would skip those fallbacks. Organization, DB_NAME, credentials
	 * and permissions are left untouched.
	 */
	public static void clearValues() {
		Distributor = "";
		Location = "";
		ID_Users = 0;
		ID_Locations = 0;
		ID_Distributors = 0;
		ID_Cashiers = 0;
		ID_Employees = 0;
		ID_ItemPriceTypes = 0;
		ID_Currencies = 0;
		ID_Cash = 0;
	}


	/**
	 * Resolves the current role in three steps: a v_Distributors row for ID_Users, else a
	 * v_Cashiers row, else the first row of Locations just to get a location. Each step assigns
	 * fields only when a row is found, so fields with no match keep their prior values. Ids are
	 * read with getInt, so only values within int range come through intact.
	 */
	public static void getInitValues(Context context) {

        String str;
        Cursor cd;
        SQLite_Tools sqlite_tools = new SQLite_Tools(context);
        sqlite_tools.open();
        str = "SELECT _id_DX, [ID_Locations], [ID_Employees], [ID_Cash], [ID_ItemPriceTypes], [Full name], [Location] FROM v_Distributors WHERE [ID_Users] = %1$s LIMIT 1 ";
        // The user id is formatted straight into the SQL text, and %1$s prints the long in
        // decimal.
        str = String.format(str, dx_current.ID_Users);
        cd =  sqlite_tools.db().rawQuery(str, null);
        if (cd != null && cd.moveToFirst()) {
            dx_current.ID_Distributors = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "_id_DX")));
            dx_current.ID_Locations = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "ID_Locations")));
            dx_current.ID_Employees = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "ID_Employees")));
            dx_current.ID_Cash = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "ID_Cash")));
            dx_current.ID_ItemPriceTypes = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "ID_ItemPriceTypes")));
            dx_current.Distributor = cd.getString(dx_tools.getColumnIndex(cd, "Full name"));
            dx_current.Location = cd.getString(dx_tools.getColumnIndex(cd, "Location"));
        }
        cd.close();
        // A 0 here means no distributor row matched, either in this call or from a value left by
        // clearValues, so the user is tried as a cashier.
        if (dx_current.ID_Distributors == 0) {
            str = "SELECT _id_DX, [ID_Locations], [ID_Employees], [ID_Cash], [ID_ItemPriceTypes], [Location] FROM v_Cashiers WHERE [ID_Users] = %1$s LIMIT 1 ";
            str = String.format(str, dx_current.ID_Users);
            cd =  sqlite_tools.db().rawQuery(str, null);
            if (cd != null && cd.moveToFirst()) {
                // The cashier path sets ID_Cashiers and Location but leaves Distributor as it was.
                dx_current.ID_Cashiers = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "_id_DX")));
                dx_current.ID_Locations = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "ID_Locations")));
                dx_current.ID_Employees = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "ID_Employees")));
                dx_current.ID_Cash = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "ID_Cash")));
                dx_current.ID_ItemPriceTypes = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "ID_ItemPriceTypes")));
                dx_current.Location = cd.getString(dx_tools.getColumnIndex(cd, "Location"));
            }
            cd.close();
        }
        // Runs even after a matching distributor or cashier row if that row carried ID_Locations
        // 0, and then also replaces Location with the Locations row's Name.
        if (dx_current.ID_Locations == 0) {
            str = "SELECT _id_DX, [_id], [Name] FROM Locations LIMIT 1 ";
            cd =  sqlite_tools.db().rawQuery(str, null);
            if (cd != null && cd.moveToFirst()) {
                dx_current.ID_Locations = (int)(cd.getInt(dx_tools.getColumnIndex(cd, "_id_DX")));
                dx_current.Location = cd.getString(dx_tools.getColumnIndex(cd, "Name"));
            }
            cd.close();
        }
        // Closes only on the normal path; an exception thrown above propagates to the caller.
        sqlite_tools.close();
    }

    public static void dariex_web_service_call_counter_get(Context context) {
        String str;
        // Any failure is swallowed, and the counter keeps whatever value it had before the call.
        try {
            SQLite_Tools sqlite_tools = new SQLite_Tools(context);
            sqlite_tools.open();
            Cursor cd = null;

            str = String.format( " SELECT [dariex_web_service_call_counter] FROM [AppParameters] LIMIT 1 " );
            cd = sqlite_tools.db().rawQuery(str, null);
            if (cd != null) {
                // With LIMIT 1 the loop runs at most once. An empty table leaves the counter
                // unchanged.
                while (cd.moveToNext()) {
                    dx_current.dariex_web_service_call_counter = cd.getLong( dx_tools.getColumnIndex(cd, "dariex_web_service_call_counter") );
                }
            }
            cd.close();

            sqlite_tools.close();
        }
        catch (Exception e) {

        }
    }

    public static void dariex_web_service_call_counter_save(Context context) {
        String str;
        try {
            SQLite_Tools sqlite_tools = new SQLite_Tools(context);
            sqlite_tools.open();
            // The UPDATE has no WHERE clause, so it sets every row of AppParameters. The number is
            // written as quoted text, and an empty table stores nothing.
            str = String.format( " UPDATE [AppParameters] SET [dariex_web_service_call_counter] = '%1$s' ", String.valueOf(dx_current.dariex_web_service_call_counter) );
            sqlite_tools.db().execSQL(str);

            sqlite_tools.close();
        }
        catch (Exception e) {

        }
    }

    /**
     * Static flags for the signed-in user, filled from the database by fill. Flags not assigned by
     * fill keep their default of false or their last value.
     */
    public static class permissions {
        public static boolean AllowReturning;
        public static boolean AllowSale;
        public static boolean AllowSaleQuote;
        public static boolean AllowDiscount;
        public static boolean AllowSaleWithoutMoney;
        public static boolean AllowViewOperations;
        public static boolean AllowViewOtherCashierOperations;
        public static boolean AllowEditOrganization;
        public static boolean AllowSaleBelowPrimeCost;
        public static boolean disable_discount_sale;

        /**
         * Loads flags from the Settings rows in section TL.CashRegister, matching each Key by
         * exact, case-sensitive name and converting Value with dx_tools.getBoolean. Rows with
         * other keys are ignored. It then reads disable_discount_sale from AppParameters, reloads
         * the call counter and fills S_Permissions.
         */
        public static void fill(Context context) {
            String SQLCommand = "SELECT [Key], [Value] FROM [Settings] WHERE [Section] = 'TL.CashRegister' ";
            SQLite_Tools sqlite_tools = new SQLite_Tools(context);
            sqlite_tools.open();
            Cursor cd = sqlite_tools.db().rawQuery(SQLCommand, null);
            // The Key column index is looked up once and reused for every row.
            int ColumnIndex_Key = dx_tools.getColumnIndex(cd, "Key");

            if (cd != null) {
                while (cd.moveToNext()) {
                    // The else-if chain stops at the first matching name. If two rows share a key,
                    // the later row wins because it is read last.
                    if (cd.getString(ColumnIndex_Key).equals("AllowReturning"))
                        dx_current.permissions.AllowReturning = dx_tools.getBoolean(cd, "Value");
                    else
                    if (cd.getString(ColumnIndex_Key).equals("AllowSale"))
                        dx_current.permissions.AllowSale = dx_tools.getBoolean(cd, "Value");
                    else
                    if (cd.getString(ColumnIndex_Key).equals("AllowSaleQuote"))
                        dx_current.permissions.AllowSaleQuote = dx_tools.getBoolean(cd, "Value");
                    else
                    if (cd.getString(ColumnIndex_Key).equals("AllowDiscount"))
                        dx_current.permissions.AllowDiscount = dx_tools.getBoolean(cd, "Value");
                    else
                    if (cd.getString(ColumnIndex_Key).equals("AllowSaleWithoutMoney"))
                        dx_current.permissions.AllowSaleWithoutMoney = dx_tools.getBoolean(cd, "Value");
                    else
                    if (cd.getString(ColumnIndex_Key).equals("AllowEditOrganization"))
                        dx_current.permissions.AllowEditOrganization = dx_tools.getBoolean(cd, "Value");
                    else
                    if (cd.getString(ColumnIndex_Key).equals("AllowSaleBelowPrimeCost"))
                        dx_current.permissions.AllowSaleBelowPrimeCost = dx_tools.getBoolean(cd, "Value");
                    else
                    if (cd.getString(ColumnIndex_Key).equals("AllowViewOperations"))
                        dx_current.permissions.AllowViewOperations = dx_tools.getBoolean(cd, "Value");
                }
            }
            cd.close();
            // Taken from the first AppParameters row only; if the table is empty the flag is left
            // as it was.
            SQLCommand = "SELECT [disable_discount_sale] FROM [AppParameters] LIMIT 1";
            cd = sqlite_tools.db().rawQuery(SQLCommand, null);
            if (cd != null) {
                while (cd.moveToNext()) {
                    dx_current.permissions.disable_discount_sale = dx_tools.getBoolean(cd, "disable_discount_sale");
                }
            }
            cd.close();
            sqlite_tools.close();

            // Both calls run after this method's own connection is closed, and each opens its own.
            dx_current.dariex_web_service_call_counter_get(context);
            ge.dariex.dariex_distribution.settings.S_Permissions.fill(context);
        }
    }

    /**
     * Sets the JVM default locale and the app resources' configuration to localeString, which
     * affects later String.format output, getLocalegetDecimalSeparator and resource lookups. It
     * writes conf.locale directly and then pushes the whole conf through updateConfiguration.
     */
    public static void setDefaultLocale(Configuration conf, Context context){
        Locale locale = new Locale(localeString);
        Locale.setDefault(locale);
        conf.locale = locale;
        context.getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
    }

    /**
     * Builds a multi-line report of Build fields and firmware versions, headed by a localized
     * title.
     */
    public static String getDeviceInfo(Context myContext) {
        String LINE_SEPARATOR = "\n";
        StringBuilder DeviceInfo = new StringBuilder();

        try {
            // The header is in its own try block, so a failed resource lookup drops only the
            // header and the Build lines are still appended.
            DeviceInfo.append(String.format("\n\n*** %1$s ***\n", myContext.getString(R.string.ErrorDeviceInfo)));
        } catch(Exception e) {}

        // If any step in this block throws, the lines appended before it are kept and the rest are
        // skipped. The partial text is still returned.
        try {

            DeviceInfo.append("Brand: " );
            DeviceInfo.append(android.os.Build.BRAND);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("Device: " );
            DeviceInfo.append(android.os.Build.DEVICE);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("Model: " );
            DeviceInfo.append(android.os.Build.MODEL);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("Id: ");
            DeviceInfo.append(android.os.Build.ID);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("Product: ");
            DeviceInfo.append(android.os.Build.PRODUCT);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("Bootloader: ");
            DeviceInfo.append(android.os.Build.BOOTLOADER);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("CPU_ABI: ");
            DeviceInfo.append(android.os.Build.CPU_ABI);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("FINGERPRINT: ");
            DeviceInfo.append(android.os.Build.FINGERPRINT);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("HARDWARE: ");
            DeviceInfo.append(android.os.Build.HARDWARE);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("SERIAL: ");
            DeviceInfo.append(android.os.Build.SERIAL);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("HOST: ");
            DeviceInfo.append(android.os.Build.HOST);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("BOARD: ");
            DeviceInfo.append(android.os.Build.BOARD);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("TELEPHONY_SERVICE: ");
            DeviceInfo.append(dx_math.getTELEPHONY_SERVICE_DeviceId(myContext));
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("\n*** FIRMWARE ***\n");
            DeviceInfo.append("SDK: ");
            DeviceInfo.append(android.os.Build.VERSION.SDK);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("Release: ");
            DeviceInfo.append(android.os.Build.VERSION.RELEASE);
            DeviceInfo.append(LINE_SEPARATOR);

            DeviceInfo.append("Incremental: ");
            DeviceInfo.append(android.os.Build.VERSION.INCREMENTAL);
            DeviceInfo.append(LINE_SEPARATOR);
        } catch(Exception e) {}
        return DeviceInfo.toString();
    }

    /**
     * Returns the localized version label followed by versionName, or null if the package lookup
     * fails.
     */
    public static String getVersion(Context context) {
        String version = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pInfo.versionName;
            version = String.format("%1$s %2$s", context.getResources().getString(R.string.version), versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    /**
     * Returns the version text from SQLite_Tools, or null if opening or querying throws.
     */
    public static String getSQLiteVersion(Context context) {
        String SqliteVersion = null;
        try {
            SQLite_Tools sqlite_tools = new SQLite_Tools(context);
            sqlite_tools.open();
            SqliteVersion = sqlite_tools.GetSqliteVersion();
            sqlite_tools.close();
        } catch (Exception e) { }
        return SqliteVersion;
    }

    /**
     * Left-pads values 0 to 9 with one zero: 7 gives "07" and 12 gives "12". Larger values such as
     * a year pass through unchanged.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. For day 5, month index 2 and time 9:07:03 the
     * text after the year is "-03-05 09:07:03".
     */
    public static String DateTimeSQL(){
        Calendar c = Calendar.getInstance();

        String formattedDate = pad(c.get(Calendar.YEAR))+"-"+
                pad(c.get(Calendar.MONTH)+1)+"-"+
                pad(c.get(Calendar.DAY_OF_MONTH))+" "+
                pad(c.get(Calendar.HOUR_OF_DAY))+":"+
                pad(c.get(Calendar.MINUTE))+":"+
                pad(c.get(Calendar.SECOND));
        return formattedDate;
    }

    /**
     * Same fields as DateTimeSQL in day.month.year order, e.g. "05.03." followed by the year and
     * time.
     */
    public static String DateTime(){
        Calendar c = Calendar.getInstance();

        String formattedDate = pad(c.get(Calendar.DAY_OF_MONTH))+"."+
                pad(c.get(Calendar.MONTH)+1)+"."+
                pad(c.get(Calendar.YEAR))+" "+
                pad(c.get(Calendar.HOUR_OF_DAY))+":"+
                pad(c.get(Calendar.MINUTE))+":"+
                pad(c.get(Calendar.SECOND));
        return formattedDate;
    }

    /**
     * Instance field, so it is reachable only through a dx_current instance, unlike the static
     * members.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Midnight at the start of today in year-month-day form. The year is not padded.
     */
    public static String GetCurrentDateTimeAbsoluteStart_SQL()
    {
        Calendar cal = Calendar.getInstance();
        String date = cal.get(Calendar.YEAR) + "-" + pad(cal.get(Calendar.MONTH) + 1) + "-" + pad(cal.get(Calendar.DAY_OF_MONTH)) + " 00:00:00";
        return date;
    }

    public static String GetCurrentDateTimeAbsoluteStart()
    {
        Calendar cal = Calendar.getInstance();
        String date = pad(cal.get(Calendar.DAY_OF_MONTH)) + "." + pad(cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + " 00:00:00";
        return date;
    }

    /**
     * Last second of today. The End variants use 23:59:59, so a range that ends here includes that
     * last second.
     */
    public static String GetCurrentDateTimeAbsoluteEnd()
    {
        Calendar cal = Calendar.getInstance();
        String date = pad(cal.get(Calendar.DAY_OF_MONTH)) + "." + pad(cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + " 23:59:59";
        return date;
    }

    public static String GetCurrentDateTimeAbsoluteEnd_SQL()
    {
        Calendar cal = Calendar.getInstance();
        String date = cal.get(Calendar.YEAR) + "-" + pad(cal.get(Calendar.MONTH) + 1) + "-" + pad(cal.get(Calendar.DAY_OF_MONTH)) + " 23:59:59";
        return date;
    }

    /**
     * add(DATE, -1) rolls over month and year: day 1 of month index 0 becomes day 31 of month
     * index 11 in the previous year.
     */
    public static String GetLastDateTimeAbsoluteStart()
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String date = pad(cal.get(Calendar.DAY_OF_MONTH)) + "." + pad(cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + " 00:00:00";
        return date;
    }

    public static String GetLastDateTimeAbsoluteEnd()
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String date = pad(cal.get(Calendar.DAY_OF_MONTH)) + "." + pad(cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + " 23:59:59";
        return date;
    }

    /**
     * Moves to the locale's first day of the week (for example Sunday or Monday, from the default
     * locale) within the current week, then formats it as midnight.
     */
    public static String GetCurrentWeekStart()  {
        Calendar cal = Calendar.getInstance();
        // set to start of week
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String date = pad(day) + "." + pad(month) + "." + year + " 00:00:00";

        return date;
    }

    public static String GetCurrentWeekEnd()  {
        Calendar cal = Calendar.getInstance();
        // set to last day of the week
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        // Six days after the first day is the last day of the same week, and the add carries
        // across month ends.
        cal.add(Calendar.DATE, 6);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String date = pad(day) + "." + pad(month) + "." + year + " 23:59:59";
        return date;
    }

    public static String GetLastWeekStart()  {
        Calendar cal = Calendar.getInstance();
        // set to start of week
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        // Subtracting 7 from this week's first day gives last week's first day.
        cal.add(Calendar.DATE, -7);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String date = pad(day) + "." + pad(month) + "." + year + " 00:00:00";
        return date;
    }

    public static String GetLastWeekEnd()  {
        Calendar cal = Calendar.getInstance();
        // set to last day of the week
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        cal.add(Calendar.DATE, 6);
        // Adds 6 and then subtracts 7, a net of one day before this week's first day, which is
        // last week's last day.
        cal.add(Calendar.DATE, -7);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String date = pad(day) + "." + pad(month) + "." + year + " 23:59:59";
        return date;
    }

    /**
     * Day 1 of the current month. The month is padded and the year is not.
     */
    public static String GetCurrentMonthStart()  {
        Calendar cal = Calendar.getInstance();
        String date = "01." + pad(cal.get(Calendar.MONTH) + 1)+ "." + cal.get(Calendar.YEAR) + " 00:00:00";
        return date;
    }

    public static String GetCurrentMonthEnd()  {
        Calendar cal = Calendar.getInstance();
        Calendar monthEnd =  Calendar.getInstance();
        // monthEnd is a second fresh calendar for today, so getActualMaximum returns the current
        // month's length, e.g. 28 or 29 for month index 1 depending on leap year.
        String date =  monthEnd.getActualMaximum(Calendar.DATE) + "." +  pad(cal.get(Calendar.MONTH) + 1)+ "." + cal.get(Calendar.YEAR) + " 23:59:59";
        return date;
    }
    public static String GetLastMonthStart()  {
        Calendar cal = Calendar.getInstance();
        // Stepping back one month from month index 0 moves to month index 11 of the previous year,
        // so the year printed below follows.
        cal.add(Calendar.MONTH, -1);
        String date = "01." + pad(cal.get(Calendar.MONTH) + 1)+ "." + cal.get(Calendar.YEAR) + " 00:00:00";
        return date;
    }

    public static String GetLastMonthEnd()  {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        // getActualMaximum uses the shifted calendar, so it gives the length of the previous
        // month.
        String date =  cal.getActualMaximum(Calendar.DATE) + "." +  pad(cal.get(Calendar.MONTH) + 1)+ "." + cal.get(Calendar.YEAR) + " 23:59:59";
        return date;
    }

    /**
     * Builds day 1 of the current quarter's first month. startMonth is zero-based (0, 3, 6 or 9),
     * so 3 means the fourth calendar month.
     */
    public static String GetCurrentQuarterStart() {
        GregorianCalendar start = new GregorianCalendar();
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        int discard = (month - 1) / 3; // Example: When month = 5, 4 / 3 = 1
        int startMonth = (discard * 3); // 1 * 3 = 3
        start.set(Calendar.MONTH, startMonth);
        start.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        // The minimum day of a month is 1, so the date printed is "1" unpadded.
        int day = start.getActualMinimum(Calendar.DATE);
        start.set(Calendar.DATE, day);

        String date = start.get(Calendar.DATE) + "." + pad(start.get(Calendar.MONTH) + 1)+ "." + start.get(Calendar.YEAR) + " 00:00:00";
        return date;

    }

    /**
     * The quarter's last month is startMonth + 2 (2, 5, 8 or 11). Its length comes from
     * getActualMaximum, so for month index 5 the result starts "30.06.".
     */
    public static String GetCurrentQuarterEnd() {
        GregorianCalendar end = new GregorianCalendar();
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        int discard = (month - 1) / 3; // Example: When month = 5, 4 / 3 = 1
        int startMonth = (discard * 3); // 1 * 3 = 3
        int newStartMonth = startMonth + 2;
        end.set(Calendar.DATE, 1); // today may be the 31st, past the end of the quarter's month
        end.set(Calendar.MONTH, newStartMonth);
        end.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        // The maximum is taken after DATE is set to 1, so the month does not spill over before the
        // length is read.
        int day = end.getActualMaximum(Calendar.DATE);
        end.set(Calendar.DATE, day);

        String date =  end.get(Calendar.DATE) + "." + pad(end.get(Calendar.MONTH) + 1)+ "." + end.get(Calendar.YEAR) + " 23:59:59";

        return date;
    }

    /**
     * One quarter back: with month 2, startMonth is 0 and 0 - 3 = -3. The branch below turns that
     * into 9 and decrements the year, so the result is the first day of month index 9 in the
     * previous year.
     */
    public static String GetLastQuarterStart() {
        GregorianCalendar start = new GregorianCalendar();
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        int discard = (month - 1) / 3; // Example: When month = 8, 7 / 3 = 2
        int startMonth = (discard * 3); // 2 * 3 = 6
        int newStartMonth = startMonth - 3;
        if (newStartMonth < 0) {
            newStartMonth += 12;
            year--;
        }
        start.set(Calendar.MONTH, newStartMonth);
        start.set(Calendar.YEAR, year);
        int day = start.getActualMinimum(Calendar.DATE);
        start.set(Calendar.DATE, day);

        String date = start.get(Calendar.DATE) + "." + pad(start.get(Calendar.MONTH) + 1)+ "." + start.get(Calendar.YEAR) + " 00:00:00";

        return date;
    }

    /**
     * The last month of the previous quarter is startMonth + 2 - 3, one month before the current
     * quarter starts: for month 8 this gives index 5, and the result starts "30.06.".
     */
    public static String GetLastQuarterEnd() {
        GregorianCalendar end = new GregorianCalendar();
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        int discard = (month - 1) / 3; // Example: When month = 8, 7 / 3 = 2
        int startMonth = (discard * 3); // 2 * 3 = 6
        int newStartMonth = (startMonth + 2) - 3;
        if (startMonth < 0) {
            newStartMonth += 12;
            year--;
        }
        end.set(Calendar.DATE, 1); // today may be the 31st, past the end of the quarter's month
        end.set(Calendar.MONTH, newStartMonth);
        end.set(Calendar.YEAR, year);
        int day = end.getActualMaximum(Calendar.DATE);
        end.set(Calendar.DATE, day);

        String date = end.get(Calendar.DATE) + "." + pad(end.get(Calendar.MONTH) + 1)+ "." + end.get(Calendar.YEAR) + " 23:59:59";
        return date;
    }

    /**
     * Year bounds are fixed day.month strings around the current year; the Last variants subtract
     * one from it.
     */
    public static String GetCurrentYearStart() {
        Calendar cal = Calendar.getInstance();
        return "01.01." + cal.get(Calendar.YEAR) + " 00:00:00";
    }

    public static String GetCurrentYearEnd() {
        Calendar cal = Calendar.getInstance();
        return "31.12." + cal.get(Calendar.YEAR) + " 23:59:59";
    }

    public static String GetLastYearStart() {
        Calendar cal = Calendar.getInstance();
        return "01.01." + (cal.get(Calendar.YEAR) - 1) + " 00:00:00";
    }

    public static String GetLastYearEnd() {
        Calendar cal = Calendar.getInstance();
        return "31.12." + (cal.get(Calendar.YEAR) - 1) + " 23:59:59";
    }

    /**
     * DecimalFormatSymbols() takes the default locale, so the result follows any earlier
     * setDefaultLocale call, e.g. ',' after switching to a locale that uses a comma.
     */
    public static char getLocalegetDecimalSeparator() {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        return dfs.getDecimalSeparator();
    }

}
