/*
 * Static helpers for an Android app. They fall into groups: focus and error display on edit
 * fields, rounding and formatting numbers with the scales and format strings held in dx_current,
 * converting dates between the day-first dotted form "dd.MM.yyyy HH:mm:ss" and the year-first SQL
 * form "yyyy-MM-dd HH:mm:ss", and reading and writing the local SQLite database through
 * SQLite_Tools (settings, images, single values, table and column checks, the demo row limit).
 * Most database helpers open their own SQLite_Tools and close it before returning;
 * DemoRecordLimitReached can instead reuse a connection the caller passes in. The class keeps no
 * state of its own, and its results depend only on arguments, dx_current and the device.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.messengers.dxException;
import ge.dariex.dariex_distribution.operations.sync.SoapCaller;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class dx_tools {
	
	/**
	 * The focus request is only queued, so setError runs first and the field takes focus on a
	 * later pass of the UI thread.
	 */
	public static void setError(EditText mText, String message)
	{
		setFocus(mText);
		mText.setError(message);
	}
	
	/**
	 * AutoCompleteTextView extends EditText, so this overload reaches the same setFocus as the one
	 * above.
	 */
	public static void setError(AutoCompleteTextView mText, String message)
	{
		setFocus(mText);
		mText.setError(message);
	}
	
	public static void setFocus(final EditText mText)
	{
		// Posting defers requestFocus to the view's message queue, so the caller returns at once
		// and focus is taken after any work already queued.
		mText.post(new Runnable() {
		        @Override
		        public void run() {
		        	mText.requestFocus();
		        }
		    });
	}
	
	/**
	 * The selection is applied at once, while the focus request is still pending in the queue.
	 */
	public static void setFocus(final EditText mText, boolean selectText)
	{
		setFocus(mText);
		if (selectText)
			selectAll(mText);
	}
	
	public static void selectAll(final EditText mText)
	{
		// Selects from index 0 to the text length; on empty text both bounds are 0, giving an
		// empty selection.
		mText.setSelection(0, mText.length());
	}
		
	
    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields such as a day of 32 roll over
     * and still count as valid; only text that does not fit the dotted day-first shape returns
     * false.
     */
    public static boolean isValidDate(String dateString) 
    {

      SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
      boolean valid = false;

      try 
      {
         df.parse(dateString);
         valid = true;
      } catch (ParseException e) 
      {
 
      } 
      return valid;
     }	
	
	
    /**
     * BigDecimal.valueOf goes through Double.toString, so 2.675 is taken as exactly 2.675 and,
     * with a grade of 2, rounds HALF_UP to 2.68, where rounding the raw binary double would give
     * 2.67.
     */
    public static double getRoundedAmount(double value)
    {
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(dx_current.Amount_round_grade, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
    
    
    /**
     * Same rounding with an explicit scale; a negative scale rounds to tens or hundreds, e.g.
     * 1234.5 with scale -2 gives 1200.0, and halves go away from zero, so -2.5 with scale 0 gives
     * -3.0.
     */
    public static double getRoundedValue(double value, int scale)
    {
    	BigDecimal bd = BigDecimal.valueOf(value);
    	bd = bd.setScale(scale, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }	
	

    /**
     * A null amount prints as zero; Locale.ENGLISH forces '.' as the decimal separator whatever
     * the device locale, so the text can be parsed back with Double.valueOf.
     */
    public static String getFormatedAmountStr(Double value)
    {
    	if (value == null)
    		value = 0.0;
    	return String.format(Locale.ENGLISH, dx_current.Amount_format, value);
    }	
    
    
    public static double getRoundedPrice(double value)
    {
    	BigDecimal bd = BigDecimal.valueOf(value);
    	bd = bd.setScale(dx_current.Price_round_grade, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }	
    
    
    /**
     * Same null and locale handling as amounts, using the price format from dx_current.
     */
    public static String getFormatedPriceStr(Double value)
    {
    	if (value == null)
    		value = 0.0;
    	return String.format(Locale.ENGLISH, dx_current.Price_format, value);
    }	
    
    
    /**
     * Same null and locale handling, using the quantity format from dx_current.
     */
    public static String getFormatedQuantityStr(Double value)
    {
    	if (value == null)
    		value = 0.0;
    	return String.format(Locale.ENGLISH, dx_current.Qty_format, value);
    }	
    
    
    /**
     * Unlike the typed helpers there is no null check; Formatter prints a null argument as the
     * text "null".
     */
    public static String getFormatedDoubleStr(Double value, String fformat)
    {
    	return String.format(Locale.ENGLISH, fformat, value);
    }	
    
    
    /**
     * The format must yield a plain number: "%.2f" on 3.14159 gives "3.14" and so 3.14, while a
     * grouping format such as "%,.2f" on 1234.5 gives "1,234.50", which Double.valueOf rejects
     * with NumberFormatException.
     */
    public static Double getFormatedDouble(Double value, String fformat)
    {
    	return Double.valueOf(getFormatedDoubleStr(value, fformat));
    }	    
     
    
    /**
     * Turns the dotted display form into the SQL form; an empty string gives an empty string, and
     * text that does not parse throws ParseException to the caller.
     */
    public static String getFormatedDateToSQL(String date) throws ParseException
    {
    	
    	String result = "";
    	
    	if (date.equals(""))
    	{
    		result = "";
    	}
    	else
    	{    	
	    	SimpleDateFormat uformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	    	result = uformatter.format(formatter.parse(date));
    	}
    	return result;
    }
    
    
    /**
     * Inverse of getFormatedDateToSQL, from the SQL form back to the dotted display form, with the
     * same empty-string and ParseException rules.
     */
    public static String getFormatedDateFromSQL(String date) throws ParseException
    {
    	
    	String result = "";

    	if (date.equals(""))
    	{
    		result = "";
    	}    
    	else
    	{    	
	    	SimpleDateFormat uformatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	result = uformatter.format(formatter.parse(date));
    	}
    	return result;
    }     
    
    
    /**
     * Both formatters are strict (setLenient(false)), so a day of 32 or a month of 13 fails to
     * parse instead of rolling over; an empty newFormat falls back to the SQL form.
     */
    public static String getConvertedDateFormat(String date, String oldFormat, String newFormat)
    {
    	if (date.equals(""))
    		return "";
    	
    	if (newFormat.equals(""))
    		newFormat = "yyyy-MM-dd HH:mm:ss";
    	
    	// an unparsable date is returned unchanged
    	String newDateString = date;
    	DateFormat fromFormat = new SimpleDateFormat(oldFormat);
        fromFormat.setLenient(false);

        DateFormat toFormat = new SimpleDateFormat(newFormat);
        toFormat.setLenient(false);
        try 
        {
			newDateString = toFormat.format(fromFormat.parse(date));
		} 
        catch (ParseException e) 
        {
		}
        
        return newDateString;
    }
    
    
    /**
     * The source form is fixed to the SQL form; in the default target the quoted 'T' is a literal
     * letter between date and time, and a parse failure only prints a stack trace.
     */
    public static String getFormatedDate(String date, String newFormat)
    {
    	if (date.equals(""))
    		return "";
    	
    	if (newFormat.equals(""))
    		newFormat = "yyyy-MM-dd'T'HH:mm:ss";
    	
    	// an unparsable date is returned unchanged
    	String newDateString = date;
        DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fromFormat.setLenient(false);

        DateFormat toFormat = new SimpleDateFormat(newFormat);
        toFormat.setLenient(false);
        try 
        {
        	Date dt = fromFormat.parse(date);
			newDateString = toFormat.format(dt);
		} 
        catch (ParseException pe) {pe.printStackTrace();}
        
        return newDateString;
    }
    
    
    /**
     * Returns Object, so callers cast the result to the type they expect.
     */
    public static Object IsNull(final Object value, final Object default_value)
    {
    	return (value == null) ? default_value : value;
    }
    
  
	/**
	 * Loads the blob stored in the Images table for the given table name and record id, decodes it
	 * and shows it in the view; returns false when no row exists.
	 */
	public static boolean GetImage(Context context, String tableName, long id, ImageView _Image)
	{
		boolean result = false;
		SQLite_Tools db = new SQLite_Tools(context);
		db.open();
		// LIMIT 1 means the loop below runs at most once.
		String SQLCommand = String.format("SELECT [image] FROM [Images] WHERE [Table name] = '%1$s' AND [Record ID]  = %2$s LIMIT 1 ", tableName, id);
		Cursor c = db.db().rawQuery(SQLCommand, null);
        if (c != null ) 
        {
             if  (c.getCount() == 0) {
                   c.close();
                   db.close();
                   return result;
            }
             
             while (c.moveToNext()) 
             {
                   byte[] photo = c.getBlob(0);
                   ByteArrayInputStream imageStream = new ByteArrayInputStream(photo);
                   // decodeByteArray returns null for bytes it cannot decode, which clears the
                   // view while the method still returns true.
                   Bitmap theImage = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                   _Image.setImageBitmap(theImage);
                   c.close();
                   db.close();
                   return true;
             }
         }
		c.close();
		db.close();
		return result; 
	}
    
    
    /**
     * The finally block closes the database even when execSQL throws; the SQLException still
     * reaches the caller.
     */
    public static void ExecuteSQLEx(Context context, String SQLCommand)
    {
		SQLite_Tools db = new SQLite_Tools(context);
		db.open();

		try
		{
			db.db().execSQL(SQLCommand);
		}
		finally
		{
			db.close();
		}
    }
    
    
    /**
     * Reads the first row of one column; criteria is placed verbatim after WHERE. The Class is
     * matched by name: boolean.class gives "boolean", long.class "long", Long.class
     * "java.lang.Long", String.class "java.lang.String". Any other class, or no matching row,
     * returns null.
     */
    public static Object getValue(Context context, String tableName, String columnName, String criteria, Class<?> cl)
    {
    	SQLite_Tools db = new SQLite_Tools(context);
		db.open();
		
		
		Cursor c = db.db().rawQuery(String.format("SELECT [%2$s] FROM [%1$s] WHERE %3$s ", tableName, columnName, criteria), null);
		Object value = null;
		
		if ((c != null) && (c.moveToFirst()))
		{
			if ((cl.getName().toString().equals("boolean")) && (c.getCount() > 0))
			{
				// Boolean results go through getBoolean, which finds the column by name rather
				// than assuming index 0.
				value = getBoolean(c, columnName);
			}
			else if ((cl.getName().toString().equals("long")) || (cl.getName().toString().equals("java.lang.Long")))
			{
				value = (c.getCount() > 0) ? c.getLong(0) : (long)0;
			}
			else if ((cl.getName().toString().equals("java.lang.String")) && (c.getCount() > 0))
				value = c.getString(0);
		}
		c.close();
		db.close();
		return value;
    }
    
    
    /**
     * Linear scan from the first row that returns the position of the first row whose id column
     * equals _id; a miss also returns 0, which looks the same as a match on row 0. The cursor is
     * left on the match or past the last row, and the column must be present in the cursor.
     */
    public static int getPosition(Cursor c, long _id, String id_column_name)
    {
		if (c != null ) 
	    {
			int ci_id = getColumnIndex(c, id_column_name);
			
			if (c.moveToFirst()) 
			{
				do
				{
					if (_id == c.getLong(ci_id))
					{
						return c.getPosition();
					}
					
				} while (c.moveToNext());
			}
	    }
		
    	return 0;
    }
    
    
    /**
     * Expects the cursor to be on a row. Integer columns are true when non-zero; text is true only
     * for "true" in any letter case; NULL, float and blob values give false.
     */
    public static boolean getBoolean(Cursor c, String columnName)
    {
      boolean result = false;
	  int columnIndex = getColumnIndex(c, columnName);

      switch (c.getType(columnIndex))
      { 
        case Cursor.FIELD_TYPE_INTEGER:
          result = c.getInt(columnIndex) != 0;
        break;

        case Cursor.FIELD_TYPE_STRING:
          result = Boolean.parseBoolean(c.getString(columnIndex));
        break;
      }

      return result;
    }
    
    
    
    /**
     * Returns a fixed path string for the databases folder, not one derived from a Context.
     */
    public static String getDataDirectory() 
    {
    	String directory = null;
	    try {
	        Environment.getDataDirectory();
	        directory = "//data//data//ge.dariex.dariex_distribution//databases//";
	    } catch (Exception e) {
	    }
	    return directory;
    }	
    
    
    /**
     * The context is not used; a relative name is resolved against the process working directory.
     */
    public static boolean FileExists(Context _context, String file_name)
	{
		File file = new File(file_name);
	    return file.exists() ;
	}

    
    /**
     * Shows a popup of eleven entries, 0 % to 10 %, each with an action id equal to its percent; a
     * click writes that id into the anchor view, so picking "7 %" sets the text "7".
     */
    public static void ShowDiscountList(Context c, View v)
    {
		
	  	final QuickAction quickAction = new QuickAction(c, QuickAction.VERTICAL);
	  	
	    ActionItem ai = new ActionItem(0, "0 %");
	  	ai.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai);
	  	
	  	ActionItem ai1 = new ActionItem(1, "1 %");
	  	ai1.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai1);
	  	
	  	ActionItem ai2 = new ActionItem(2, "2 %");
	  	ai2.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai2);
	  	
	  	ActionItem ai3 = new ActionItem(3, "3 %");
	  	ai3.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai3);
	  	
	  	ActionItem ai4 = new ActionItem(4, "4 %");
	  	ai4.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai4);
	  	
	  	ActionItem ai5 = new ActionItem(5, "5 %");
	  	ai5.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai5);
	  	
	  	ActionItem ai6 = new ActionItem(6, "6 %");
	  	ai6.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai6);
	  	
	  	ActionItem ai7 = new ActionItem(7, "7 %");
	  	ai7.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai7);
	  	
	  	ActionItem ai8 = new ActionItem(8, "8 %");
	  	ai8.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai8);
	  	
	  	ActionItem ai9 = new ActionItem(9, "9 %");
	  	ai9.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai9);
	  	
	  	ActionItem ai10 = new ActionItem(10, "10 %");
	  	ai10.setIcon(c.getResources().getDrawable(R.drawable.discount_down));
	  	quickAction.addActionItem(ai10);	  	
	  	
        quickAction.show(v);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
        {
                        @Override
                        public void onItemClick(QuickAction source, int pos, int actionId) {
                                ActionItem actionItem = quickAction.getActionItem(pos);
                                // The anchor is cast to TextView, so the view passed in must be a
                                // TextView or subclass, or the click throws ClassCastException.
                                TextView tv = (TextView) source.anchor;
                                tv.setText(String.valueOf(actionId));
                        }
        });                
    	
    }
    
   
    
    /**
     * Tries the plain name, then the bracketed and double-quoted forms, so for Value it checks
     * Value, [Value] and "Value"; returns -1 when none matches.
     */
    public static int getColumnIndex(Cursor c, String columnName) 
    {

      int _index = c.getColumnIndex(columnName);

      // fall back to the bracketed or quoted form of the column name
      if (_index < 0) _index = c.getColumnIndex("[".concat(columnName).concat("]"));

      if (_index < 0) _index = c.getColumnIndex("\"".concat(columnName).concat("\""));
      
      return _index;
    }
    
    
    public static boolean isColumnExists(SQLiteDatabase db, String table, String column)
    {
        Cursor cursor = db.rawQuery("PRAGMA table_info([" + table + "])", null);
        if (cursor != null) 
        {
            while (cursor.moveToNext()) 
            {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (column.equalsIgnoreCase(name)) 
                {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        }
        return false;
    }    
    
    
    
    /**
     * Only entries of type 'table' count, so views and indexes with that name give false; a null
     * name, a null database or a closed database also give false without querying.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) 
    {
        boolean result = false;

        if (tableName == null || db == null || !db.isOpen()) 
        {
            return result;
        }
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});

        if (!cursor.moveToFirst()) 
        {
            cursor.close();
        } else 
        {
            int count = cursor.getInt(0);
            cursor.close();
            if (count > 0) 
            {
                result = true;
            }
        }
        return result;
    }    
	/**
	 * Text that is not a number gives 0.0; Double.parseDouble also accepts forms such as "1e3",
	 * surrounding spaces and "NaN", and throws NullPointerException for null.
	 */
	public static double getDouble(String strValue)
	{
		double d = 0.0;
		try
		{
			d = Double.parseDouble(strValue);
		}
		catch(NumberFormatException nfe)
		{
			d = 0.0;
		}
		
		return d;
	}
    
	
	/**
	 * The cast truncates toward zero: 2.7 gives 2, -2.7 gives -2; NaN gives 0, and values beyond
	 * the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
	 */
	public static long getIntegerFromDouble(Double value)
	{
		if (value == null)
			value = 0.0;
		
		double num = value;        
        long iPart;
        iPart = (long) num;
        return iPart;		
	}
	
	   /**
	    * The fraction keeps the sign of the input: 2.75 gives 0.75, -2.7 gives about -0.7; a null
	    * value gives 0.0.
	    */
	   public static double getFractionalFromDouble(Double value)
	    {
			if (value == null)
				value = 0.0;
	    	
	        double num = value;        
	        long iPart;
	        double fPart;
	        iPart = (long) num;
	        fPart = value - iPart;
	        return fPart;
	    }
	
	   
	   /**
	    * Whole numbers print without decimals and others use Double.toString: 3.0 gives "3", 2.5
	    * gives "2.5". A null value has fraction 0, so it goes through the "%.0f" branch and prints
	    * as "null".
	    */
	   public static String getUnFormattedQtyStr(Double value)
	   {
		   String result = "";
		   
		   if (getFractionalFromDouble(value) == 0)
		   {
			   result = String.format(Locale.ENGLISH, "%.0f", value);
		   }
		   else
		   {
			   result = String.valueOf(value);
		   }
		 		   
		   return result;
		   
	   }
	
	
    /**
     * A network that is still connecting counts as available; the alert is shown only when the
     * result is false.
     */
    public static boolean isInternetkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        
        if (!connected)
        	AlertDialogs.Message(context, R.string.connection_not_available, android.R.drawable.ic_dialog_alert);
        
        return connected;
    }	
	
	
    /**
     * Codes returned by GetVATType; the constants are static, so they are read through the class
     * name and no instance is needed.
     */
    public class VATTypesENUM
    {
    	public static final long HasVAT = 0;
    	public static final long Zero = 1;
    	public static final long Exempted = 2;
    }
    
    
    /**
     * Exemption outranks the percent: (0, true) gives Exempted (2), (0, false) gives Zero (1), and
     * (5, false) gives HasVAT (0).
     */
    public static long GetVATType(double VAT_Percent, boolean VAT_Exempted)
    {
		long VAT_Type = VATTypesENUM.HasVAT;
		
		if (VAT_Exempted == false)
		{
			if (VAT_Percent == 0)
				VAT_Type = VATTypesENUM.Zero;
		}
		else
			VAT_Type = VATTypesENUM.Exempted;   
    	
    	return VAT_Type;
    }
	
	
	/**
	 * Section and key are bound as parameters, and String.valueOf turns null into the text "null".
	 * The first matching row wins, and DefaultValue is returned when there is none.
	 */
	public static String GetSettings(Context context, String Section, String Key, String DefaultValue)
	{
		String returnValue = DefaultValue;
		SQLite_Tools db = new SQLite_Tools(context);
		db.open();
		
		Cursor c = db.db().rawQuery("SELECT [Value] FROM [Settings] WHERE Section = ? AND [Key] = ? ", new String[] {String.valueOf(Section), String.valueOf(Key)});
	 	if (c.getCount() != 0)
	 	{
	 		c.moveToFirst();
	 		returnValue = c.getString(getColumnIndex(c, "Value"));
	 	}
	 	c.close();
	 	db.close();
		return returnValue;
	}
	
	
	/**
	 * Updates every row matching section and key when one exists, otherwise inserts one; a null
	 * Value is stored as the text "null".
	 */
	public static void SetSettings(Context context, String Section, String Key, String Value)
	{
		SQLite_Tools db = new SQLite_Tools(context);
		db.open();
		
		Cursor c = db.db().rawQuery("SELECT [_id] FROM [Settings] WHERE Section = ? AND [Key] = ? ", new String[] {String.valueOf(Section), String.valueOf(Key)});
	 	if (c.getCount() != 0)
	 	{
	 		db.db().execSQL("UPDATE [Settings] SET [Value] = ? WHERE Section = ? AND [Key] = ? ", new Object[] {String.valueOf(Value), String.valueOf(Section), String.valueOf(Key)});
	 	}
	 	else
	 	{
	 		db.db().execSQL("INSERT INTO [Settings] ([Value], Section, [Key]) VALUES(?, ?, ?) ", new Object[] {String.valueOf(Value), String.valueOf(Section), String.valueOf(Key)});
	 	}
	 	c.close();
	 	db.close();
	}
    
	
	/**
	 * Example: 1536 bytes with si false uses unit 1024, exp = floor(ln 1536 / ln 1024) = 1 and
	 * prefix "Ki", giving "1.5 KiB"; with si true it gives "1.5 kB". Below one unit the count is
	 * printed as is, e.g. "999 B". The second format call uses the default locale, so the
	 * separator may be a comma.
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    
	    String result;
	    
	    if (bytes < unit) 
	    	result = bytes + " B";
	    else
	    {
		    int exp = (int) (Math.log(bytes) / Math.log(unit));
		    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
		    result = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	    }
	    
	    return result;
	}
	
	
    /**
     * Looks up named SQL text stored in the XML resource R.xml.sqlcommands.
     */
    public static class xmlSQLCommandHelper
    {
    	
    	/**
    	 * Walks the XML events and returns the text of the first SQLCommand element whose Name
    	 * attribute equals AttributeValue; returns null when none matches. Exceptions go to the
    	 * default uncaught-exception handler, and the parser is always closed.
    	 */
    	public static String GetSQLCommand(Context context, String AttributeValue)
    	{
    	        XmlResourceParser xpp = null;
    	      
    	        try 
    	        {
    	        	
    	        	xpp = context.getResources().getXml(R.xml.sqlcommands);
    	            while (xpp.getEventType() != XmlResourceParser.END_DOCUMENT) 
    	            {
    	              if (xpp.getEventType() == XmlResourceParser.START_TAG) 
    	              {
    	                if (xpp.getName().equals("SQLCommand")) 
    	                {
    	                  String Name = xpp.getAttributeValue(null, "Name");
    	                  
    	                  if ((Name != null) && (Name.equals(AttributeValue)))
    	                  {
    	                	  // nextText expects the element to hold only text; a nested tag
    	                	  // inside a SQLCommand makes it throw.
    	                	  String returnValue = xpp.nextText();
    	                	  if (returnValue != null)
    	                		  return returnValue;
    	                  }
    	                }
    	              }
    	              xpp.next();
    	            }    	        	
    	        } 
    	        catch (Exception e) 
    	        {
    	        	Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    	        }
    	        finally
    	        {
    	        	if (xpp != null)
    	        		xpp.close();
    	        }
    	        
    	        return null;
    	}
    }
    
    
    /**
     * Builds the path of a file named "f.tmp" at the root of external storage; the file itself is
     * not created.
     */
    public static File getTempFile()
    {
		return new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(),"f.tmp");
    }
    
    
    public static void OpenURL(Context context, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets the viewer start from a context that is not an Activity; if
        // no app can handle the URL, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    
    /**
     * Converts between Bitmap and byte arrays for storing images as BLOBs.
     */
    public static class DbBitmapUtility 
    {

        public static byte[] getBytes(Bitmap bitmap) 
        {
             ByteArrayOutputStream stream = new ByteArrayOutputStream();
             // PNG is lossless, so the quality argument of 0 is ignored and no detail is lost.
             bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
             return stream.toByteArray();
        }


        public static Bitmap getImage(byte[] image) 
        {
             return BitmapFactory.decodeByteArray(image, 0, image.length);
        }
   }
    
        
    /**
     * Sends a CheckLicense SOAP request carrying the device id and blocks the calling thread,
     * polling every 10 ms while Result still equals "START". The license counts as invalid only
     * when the call reports an error whose detail matches one of two exact messages; no error, or
     * any other error text, returns true. An InterruptedException goes to the default handler and
     * returns false.
     */
    public static boolean IsLicenseValid(Context c)
    {
    	try
    	{
		  
    	    boolean result = true;
		
			SoapCaller sc = new SoapCaller();
			
			sc.context = c;
			sc.sp().addEx("InstallationID", dx_math.GetDeviceID(c));
	        sc.OPERATION_NAME = "CheckLicense";
	    	sc.join();
	    	sc.start();
	    	sc.isErrorSilent = true;
	    	while (sc.Result == "START")
	    	{
	    		try 
	    		{
					Thread.sleep(10);
				} 
	    		catch (Exception e) 
	    		{
					
				}
	    	}
	    	
	    	if ((sc.isErrorRaised) && (sc.detailMessage != null))
	    	{
	    		if ((sc.detailMessage.equals("ლიცენზიის ფაილში მიმდინარე კომპიუტერის ლიცენზია ვერ მოიძებნა!")) ||
	    		    (sc.detailMessage.equals("მიმდინარე კომპიუტერის ლიცენზია გაუქმებულია!")))	    		
	    		{
	    			result = false;	    		
	    		}
	    	}
	    	
	    	return result;
	    	
		} 
    	catch (InterruptedException e) 
    	{
    		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    		return false;
		}
    }
    
    
    /**
     * Vibrator use needs the VIBRATE permission in the app manifest.
     */
    public static void vibrate(Context context, long milliseconds)
    {
	    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	    v.vibrate(milliseconds);
    }
    
    
    /**
     * Reads a text asset line by line with the platform default charset. Each line gets "\n"
     * appended, so "\r\n" endings become "\n" and the last line gains one too. A missing asset or
     * read error returns whatever was read so far, possibly an empty string.
     */
    public static String ReadFromfile(String fileName, Context context) 
    {
		StringBuilder returnString = new StringBuilder();
		InputStream stream = null;
		InputStreamReader closeReader = null;
		BufferedReader closeBuffer = null;
		try 
		{
			InputStreamReader streamReader = null;
			stream = context.getResources().getAssets().open(fileName, 1);
			streamReader = new InputStreamReader(stream);
			closeReader = streamReader;
			BufferedReader bufferedReader = new BufferedReader(streamReader);
			closeBuffer = bufferedReader;
			String line = null;
			while ((line = bufferedReader.readLine()) != null) 
			{
				returnString.append(line + "\n");
			}
		} 
		catch (Exception e) 
		{
			e.getMessage();
		}
		finally
		{
			try 
			{
				if (closeReader != null) closeReader.close();
				if (stream != null) stream.close();
				if (closeBuffer != null) closeBuffer.close();
			} 
			catch (Exception e) 
			{
				e.getMessage();
			}
		}
		return returnString.toString();
	}	
    
    
    /**
     * Acts only in demo mode; outside it the method returns false at once. The limit is signalled
     * by throwing dxException, never by returning true: with a limit of 50, a table of 50 rows
     * throws and one of 49 returns false. A passed-in db stays open for the caller.
     */
    public static boolean DemoRecordLimitReached(Context context, String TableName, SQLite_Tools db) throws dxException
    {
		if (dx_current.IsDemoMode)
		{
			String SQLCommand =  String.format("SELECT COUNT(*) FROM %1$s", TableName);
			boolean db_opened = false;
			
			if (db == null)
			{
				db = new SQLite_Tools(context);
				db.open();
				db_opened = true;
			}
			
			Cursor mCount= db.db().rawQuery(SQLCommand, null); 	      	         
			mCount.moveToFirst();
			long _count = (Long) dx_tools.IsNull(mCount.getLong(0), 0);
			mCount.close(); 
			
			// The connection this method opened is closed before the limit check, so it is
			// released even when the exception is thrown.
			if (db_opened)
				db.close();
			
			if (dx_current.DemoRecordLimit <= _count)
			{
				String Result = String.format(context.getResources().getString(R.string.the_records_number_has_reahed_to_the_limited_Table_name), TableName);
				throw new dxException(Result, "");			
			}
		}
		
		return false;
    }
    
    
	/**
	 * Uses the focused view's window token; with no focused view nothing happens. HIDE_NOT_ALWAYS
	 * leaves the keyboard up if the user forced it open.
	 */
	public static void hide_keyboard(Activity a) 
	{
        View view = a.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputManager = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	} 
    
    
	/**
	 * Returns the first non-loopback address of the requested family, in interface enumeration
	 * order; IPv4 is told apart by the absence of ':'. IPv6 results lose any zone suffix after '%'
	 * and are upper-cased. No match, or any exception, gives "".
	 */
	public static String getIPAddress(boolean useIPv4) 
	{
	    try 
	    {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) 
	        {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            
	            for (InetAddress addr : addrs) 
	            {
	                if (!addr.isLoopbackAddress()) 
	                {
	                    String sAddr = addr.getHostAddress();
	                    boolean isIPv4 = sAddr.indexOf(':') < 0;
	
	                    if (useIPv4) 
	                    {
	                        if (isIPv4) 
	                            return sAddr;
	                    } 
	                    else 
	                    {
	                        if (!isIPv4) 
	                        {
	                            int delim = sAddr.indexOf('%');
	                            return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
	                        }
	                    }
	                }
	            }
	        }
	    } 
	    catch (Exception ex) { } 
	    
	    return "";
	}    
    
}
