/*
 * Starts a background synchronization in PARENTWAYBILL_ONLY mode and passes its completion on to
 * the listener set here. _Get returns null at once, so the outcome arrives only through that
 * event.
 */
package ge.dariex.dariex_distribution.tools;

import android.app.Activity;

import ge.dariex.dariex_distribution.operations.sync.SynchronizationHelper;

public class dx_parent_waybill_info {
    public SynchronizationHelper.OnCompletedEventListener ClickedListener;

    public void setCompletedEventListener(SynchronizationHelper.OnCompletedEventListener eventListener) {
        ClickedListener = eventListener;
    }

    public String _Get(Activity _activity) {
        SynchronizationHelper task = new SynchronizationHelper(_activity, "PARENTWAYBILL_ONLY", null);
        task.execute();
        // Forwards the completion event; nothing happens when no listener has been set.
        task.setCompletedEventListener(new SynchronizationHelper.OnCompletedEventListener(){
            @Override
            public void onEvent() {
                if (ClickedListener!=null) {
                    ClickedListener.onEvent();
                }
            }
        });
        return null;
    }
}
