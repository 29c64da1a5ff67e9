/*
 * Displays three running clocks: the device time, a server time and a second remote time fetched
 * by a DateTimeHelper in rs_ge_datetime_mode. onCreate starts both helpers in parallel and a
 * one-second Timer. Each helper's completed listener parses the returned text into a Date, and
 * from then on every timer tick advances that Date by one second and redraws it, so the remote
 * clocks keep running without new requests. Failed listeners hide the spinner and show a
 * placeholder. onDestroy stops the timer.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.bo.DateTimeHelper;
import ge.dariex.dariex_distribution.messengers.ExceptionHandler;
import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class A_DateTime extends Activity {
	
	DateTimeHelper DTHelper_rs_ge, DTHelper_server;
	
	String current_datetime_value;
	/**
	 * Null until the matching helper completes and its text parses; while null, the timer leaves
	 * that clock's TextView untouched.
	 */
	Date rs_ge_datetime_value = null, server_datetime_value = null;
	
	TextView txt_current_datetime, txt_rs_ge_datetime, txt_server_datetime; 
	ProgressBar progressBar_server_datetime, progressBar_rs_ge_datetime;
	LinearLayout ll_set_datetime;
	
	ImageButton btn_rs_ge_datetime;
	
	dx_rs_services dx_rs_services = new dx_rs_services(); 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.a_datetime);
        
        //-- Controls
        txt_current_datetime = (TextView) findViewById(R.id.txt_current_datetime);
        txt_rs_ge_datetime = (TextView) findViewById(R.id.rs_ge_datetime);
        txt_server_datetime = (TextView) findViewById(R.id.txt_server_datetime);	
        
        progressBar_server_datetime = (ProgressBar) findViewById(R.id.progressBar_server_datetime);
        progressBar_rs_ge_datetime = (ProgressBar) findViewById(R.id.progressbar_rs_ge_datetime);
        
        btn_rs_ge_datetime = (ImageButton) findViewById(R.id.btn_rs_ge_datetime);
        
        ll_set_datetime = (LinearLayout) findViewById(R.id.ll_set_datetime);
        
        //-- Get server date time 
        DTHelper_server = new DateTimeHelper(this);
        // THREAD_POOL_EXECUTOR lets the two requests run at the same time instead of queuing one
        // behind the other on AsyncTask's serial executor.
        DTHelper_server.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		//-- Get rs.ge date time 
        DTHelper_rs_ge = new DateTimeHelper(this);
        DTHelper_rs_ge.rs_ge_datetime_mode = true;
        DTHelper_rs_ge.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        //-- Timer
		_Timer = new Timer();
		// Delay 0 and period 1000 ms give a first tick at once and then one per second on the
		// Timer's own thread, which is why TimerMethod hands the work to the UI thread.
		_Timer.schedule(new TimerTask() {
			@Override
			public void run() {				
				TimerMethod();				
			}
		}, 0, 1000);
		
		ll_set_datetime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Makes a tap anywhere on the row act like a tap on the settings button.
				btn_rs_ge_datetime.performClick();
				
			}
		});
		
		btn_rs_ge_datetime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));				
			}
		});
		
        //------------------------------------------------------------
        //-- Get server datetime
        DTHelper_server.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener()
        {
			@Override
			public void onEvent() 
			{
				if (DTHelper_server != null && txt_server_datetime != null)
					try {
						//-- Server side date time - set timer current time				
						DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");				
						// The text must match the pattern above; if it doesn't parse, the
						// exception is swallowed and server_datetime_value stays null, so this
						// clock never starts ticking.
						server_datetime_value = (Date) formatter.parse(DTHelper_server.Date);
		    			
						setText(txt_server_datetime, dx_tools.getFormatedDateFromSQL(DTHelper_server.Date));
					} catch (Exception e) {
					}
				
				try {
					setVisibility(progressBar_server_datetime, View.GONE);
				} catch (Exception e) {
				}
				
				// The helper is dropped once its result has been read; the null check above guards
				// any later call.
				DTHelper_server = null;
			}
        });
		
        DTHelper_server.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
			
			@Override
			public void onEvent() {
				try {
					setVisibility(progressBar_server_datetime, View.GONE);
					// The placeholder keeps the date layout but holds no digits, so the row
					// doesn't look empty.
					setText(txt_server_datetime, "  .  .       :  :  :");
					
				} catch (Exception e) {
				}
				
				DTHelper_server = null;
				
			}
		});
	      
        
       //------------------------------------------------------------        
        //-- Get RS.GE datetime
        DTHelper_rs_ge.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener()
        {
			@Override
			public void onEvent() 
			{
				if (DTHelper_rs_ge != null && txt_rs_ge_datetime != null)
					try {
						//-- rs.ge date time - set timer current time				
						DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");				
						// Same parse-or-stay-null rule as for the server clock.
						rs_ge_datetime_value = (Date) formatter.parse(DTHelper_rs_ge.Date);
		    			
						setText(txt_rs_ge_datetime, dx_tools.getFormatedDateFromSQL(DTHelper_rs_ge.Date));
					} catch (Exception e) {
					}
				
				try {
					setVisibility(progressBar_rs_ge_datetime, View.GONE);
				} catch (Exception e) {
				}
				
				DTHelper_rs_ge = null;
				
			}
        });
		
        DTHelper_rs_ge.setFailedEventListener(new SynchronizationHelper.OnFailedEventListener() {
			
			@Override
			public void onEvent() {
				try {
					setVisibility(progressBar_rs_ge_datetime, View.GONE);
					setText(txt_rs_ge_datetime, "  .  .       :  :  :");
					
				} catch (Exception e) {
				}
				
				DTHelper_rs_ge = null;
				
			}
		});
 
    }
    
	//-- Timer    
	private Timer _Timer;
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			
			// The device time is re-read on each tick, while the two remote clocks are advanced
			// from their previous value.
			txt_current_datetime.setText(dx_current.DateTime());
			
			if (server_datetime_value != null)
			{
				Calendar c = Calendar.getInstance();
				c.setTime(server_datetime_value);
				// Calendar carries the overflow: 12:00:59 plus one second gives 12:01:00, and the
				// day rolls over past midnight.
				c.add(Calendar.SECOND, 1);
				server_datetime_value = c.getTime();

				// The display pattern differs from the parse pattern: day.month.year instead of
				// year-month-day.
				DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				
				setText(txt_server_datetime, df.format(server_datetime_value));
			}
			
			if (rs_ge_datetime_value != null)
			{
				Calendar c = Calendar.getInstance();
				c.setTime(rs_ge_datetime_value);
				c.add(Calendar.SECOND, 1);
				rs_ge_datetime_value = c.getTime();

				DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				
				setText(txt_rs_ge_datetime, df.format(rs_ge_datetime_value));
			}
			
		}		
	};

	/**
	 * Posts to the UI thread, so it can be called from the Timer thread or from the helpers'
	 * listeners; any exception from the view is swallowed.
	 */
	private void setText(final TextView text, final String value)
	{
		  runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
			   try {
				text.setText(value);
				} catch (Exception e) {}
			  }
			 });
	}
	
	/**
	 * Same UI-thread posting as setText, used for the spinners.
	 */
	private void setVisibility(final View viewObj, final int value)
	{
		  runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
			   try {
				   viewObj.setVisibility(value);
				} catch (Exception e) {}
			  }
			 });
	}
	
	private void TimerMethod() {
		// Timer_Tick touches views, so it must run on the UI thread and not on the Timer thread.
		this.runOnUiThread(Timer_Tick);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks that would otherwise keep posting to this activity's views after
		// it is destroyed.
		if (_Timer != null)
			_Timer.cancel();
		super.onDestroy();
	}

    
  
}
