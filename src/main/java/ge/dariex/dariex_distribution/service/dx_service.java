package ge.dariex.dariex_distribution.service;

import android.app.IntentService;
import android.content.Intent;

import ge.dariex.dariex_distribution.alerts.dxToast;

public class dx_service extends IntentService
{

    /**
     * Calls the IntentService(String) constructor with a name for the worker thread.
     */
	public dx_service()
	{
		// The worker thread is named after this class.
		this(dx_service.class.getName());
	}
	
    public dx_service(String name)
    {
        super(name);
    }   

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	dxToast.show(getApplicationContext(), "Starting IntentService");
        try
        {
            // Just sleeps for 10 seconds.
            Thread.sleep(10000);
        }
        catch (InterruptedException e)
        {
            // Restore interrupt status.
            Thread.currentThread().interrupt();
        }
        // Reached after the sleep ends or is interrupted, still on the worker thread.
        dxToast.show(getApplicationContext(), "Finishing IntentService");
    }    
}
