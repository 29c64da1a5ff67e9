/*
 * Lets the user pick a date and then a time for a TextView whose text has the form dd.MM.yyyy
 * HH:mm:ss. showDialog seeds the date and time fields from the clock or from the view's text and
 * opens the date dialog. The date callback writes the text and opens the time dialog. The time
 * callback writes the text again and notifies the registered listener. The date and time fields
 * are the state these steps share.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import ge.dariex.dariex_distribution.R;

import java.util.Calendar;

public class dx_datetime_picker {
    public interface OnDateChangedEventListener {
        void onEvent();
    }

    /**
     * Ids passed to dtDialog to choose which cached dialog it returns.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int TIME_DIALOG_ID = 1;
    TextView mDateTimeView;
    Activity mContext;
    private DatePickerDialog dtDialog;
    private TimePickerDialog tmDialog;
	private int mYear;
    private int mMonth;
    private int mDay;
    private int mhour;
    private int mminute;
    /**
     * The time picker only sets hour and minute, so seconds keep the value parsed from the text or
     * read from the clock.
     */
    private int msecond;
    /**
     * Fired only after a time is set, not after the date alone; when null, no one is notified.
     */
    public OnDateChangedEventListener DateChangedListener;

    public void setDateChangedEventListener(OnDateChangedEventListener eventListener) {
        DateChangedListener = eventListener;
    }

    public dx_datetime_picker(TextView DateTimeView, Activity context) {
		mContext=context;
		mDateTimeView=DateTimeView;
	}

    /**
     * Stores the picked date, with the month zero-based as Calendar uses it, and hands over to
     * updateDate, which also opens the time dialog.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDate();
        }
    };
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mhour = hourOfDay;
            mminute = minute;
            updateDate();
            if (DateChangedListener != null) {
                DateChangedListener.onEvent();
            }
        }
    };
    public void showDialog() {
    	// Clock values are the fallback used when the view's text is empty.
    	final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mhour = c.get(Calendar.HOUR_OF_DAY);
        mminute = c.get(Calendar.MINUTE);
        msecond = c.get(Calendar.SECOND);

        String dateString=mDateTimeView.getText().toString();
		if(!dateString.equals("")){
			try {
				// Fixed offsets: day 0-2, month 3-5, year 6-10, hour 11-13, minute 14-16, second
				// 17-19; the month is stored zero-based, so "03" becomes 2.
				mDay=Integer.valueOf(dateString.substring(0,2));
				mMonth=Integer.valueOf(dateString.substring(3,5))-1;
				mYear=Integer.valueOf(dateString.substring(6,10));
				mhour=Integer.valueOf(dateString.substring(11,13));
				mminute=Integer.valueOf(dateString.substring(14,16));
				msecond=Integer.valueOf(dateString.substring(17,19));
	         } catch (Throwable e) {
	        	 AlertDialog.Builder alrt = new AlertDialog.Builder(mContext);
				 alrt.setIconAttribute(android.R.attr.alertDialogIcon);
				 alrt.setTitle(R.string.Error);
				 alrt.setMessage(R.string.incorrectDateFormat);
				 alrt.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int id) {}
						});
				 AlertDialog dialog = alrt.create();
				 dialog.show();
				 return;
	        }
		}
		dtDialog(DATE_DIALOG_ID).show();
    }
    
    /**
     * Writes every field back in the same fixed layout that showDialog parses, then opens the time
     * dialog.
     */
    private void updateDate() {
		mDateTimeView.setText(
            new StringBuilder()
                    // Month is 0 based so add 1
                    .append(pad(mDay)).append(".")
                    .append(pad(mMonth + 1)).append(".")
                    .append(mYear).append(" ")
                    .append(pad(mhour)).append(":")
                    .append(pad(mminute)).append(":")
                    .append(pad(msecond)));
    	
    	dtDialog(TIME_DIALOG_ID).show();
    }

	/**
	 * Left-pads with one zero below 10: pad(7) gives "07", pad(12) gives "12".
	 */
	private static String pad(int c) {
	    if (c >= 10)
	       return String.valueOf(c);
	    else
	       return "0" + String.valueOf(c);
	}
	
	/**
	 * Each dialog is built on its first request with the field values of that moment and reused
	 * afterwards, so later requests get the same instance; any other id returns null.
	 */
	protected Dialog dtDialog(int id) {
		switch (id) {
	        case DATE_DIALOG_ID:
	        	if (dtDialog==null)
	        		dtDialog=new DatePickerDialog(mContext,mDateSetListener, mYear, mMonth, mDay);
	        	return dtDialog;
	        case TIME_DIALOG_ID:
	        	if (tmDialog==null)
	        		tmDialog=new TimePickerDialog(mContext,mTimeSetListener, mhour, mminute, true);
	        	return tmDialog;
		}
		return null;
    }
}
