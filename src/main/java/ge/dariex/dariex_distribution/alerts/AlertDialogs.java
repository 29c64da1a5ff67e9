/*
 * Shows confirmation and message dialogs. Instance methods build non-cancelable yes/no
 * AlertDialogs over the stored context and record the answer as a code: 0 while pending, 1 for
 * yes, 2 for no. The QQ_ methods write it to a static field of AlertDialogs_Responses, and
 * MessageEx writes it to Dialogresult. AlertDialog.show returns at once, so right after a call the
 * code is still 0 and callers must read it later, for example from ClickedListener, which
 * MessageEx fires after setting the code. The static Message overloads instead start the
 * dx_message activity with "text" and "drawable" extras.
 */
package ge.dariex.dariex_distribution.alerts;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import ge.dariex.dariex_distribution.R;

public class AlertDialogs {

    private Context _context;
    /**
     * Answer to the last MessageEx: 0 pending, 1 yes, 2 no.
     */
    public int Dialogresult;
    /**
     * Called from both MessageEx buttons after Dialogresult is set; when null, no callback is
     * made.
     */
    public OnClickedEventListener ClickedListener;


    interface OnClickListener {
        void onClick(DialogInterface dialog, int which);
    }

    public interface OnClickedEventListener {
        void onEvent();
    }

    public void setClickedEventListener(OnClickedEventListener eventListener) {
        ClickedListener = eventListener;
    }


    public AlertDialogs(Context context)
    {
        _context = context;
    }


    /**
     * Yes brings the home screen to the front, then asks ActivityManager to kill this package's
     * background processes, then records 1; no records 2.
     */
    public void QQ_exitApplication()
    {
        // Reset before showing so an answer from an earlier dialog is not read as the answer to
        // this one.
        AlertDialogs_Responses._QQ_exitApplication = 0;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);

        // set title
        alertDialogBuilder.setTitle(R.string.exit_application_QQ)
                .setIcon(R.drawable.ic_dx_question)
                .setMessage(R.string.are_you_shure_QQ)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {


                        ActivityManager am = (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);

                        //move home
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored
                        // context is not an Activity.
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        _context.startActivity(startMain);

                        //kill app
                        (am).killBackgroundProcesses("ge.dariex.dariex_distribution");


                        AlertDialogs_Responses._QQ_exitApplication=1;
                    }
                })
                .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        AlertDialogs_Responses._QQ_exitApplication=2;

                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Generic yes/no dialog with caller-supplied title and text; the listener fires for both
     * buttons, so it must check Dialogresult to tell them apart.
     */
    public void MessageEx(String title,String text)
    {
        Dialogresult =0;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
        // set title
        alertDialogBuilder.setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(R.string.yes , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Dialogresult=1;

                        if (ClickedListener != null) {
                            ClickedListener.onEvent();
                        }

                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Dialogresult =2;

                        if (ClickedListener != null) {
                            ClickedListener.onEvent();
                        }

                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }




    /**
     * Same 0/1/2 protocol as the other confirmations, stored in _QQ_areYouShure.
     */
    public void QQ_areYouShure()
    {

        AlertDialogs_Responses._QQ_areYouShure =0;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);

        // set title
        alertDialogBuilder.setTitle(R.string.attention_EE)
                .setIcon(R.drawable.ic_dx_question)
                .setMessage(R.string.are_you_shure_QQ)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        AlertDialogs_Responses._QQ_areYouShure = 1;
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        AlertDialogs_Responses._QQ_areYouShure = 2;

                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Cancelable and static; the OK button only dismisses it, and no answer is recorded anywhere.
     */
    public static void MessageExAlert(final Context _context , String title , String text) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
        // set title
        alertDialogBuilder.setTitle(title)
                .setMessage(text)
                .setCancelable(true)
                .setPositiveButton(R.string.ok , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });



        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }





    /**
     * Resolves the string resource first; any exception, such as a missing resource, is shown as a
     * dxToast with its message instead of propagating.
     */
    public static void Message(Context context , int resId)
    {
        try {
            Message(context,context.getResources().getText(resId).toString());

        } catch (Exception e) { dxToast.show(context, e.getMessage().toString()); }
    }



    public static void Message(Context context , String text)
    {
        // Passes 0 as the drawable extra.
        Message(context,text,0);
    }

    /**
     * Sets FLAG_ACTIVITY_NEW_TASK so callers may pass any context, not just an Activity.
     */
    public static void Message(Context context , String text , int drawable)
    {
        Intent i = new Intent(context, dx_message.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        i.putExtra("text", text);
        i.putExtra("drawable", drawable);
        context.startActivity(i);
    }

    public static void Message(Context context , int resId , int drawable)
    {
        try {
            Message(context,context.getResources().getText(resId).toString(),drawable);

        } catch (Exception e) { dxToast.show(context, e.getMessage().toString()); }
    }


    public static void MessageError(Context context , int resId)
    {
        try {
            MessageError(context,context.getResources().getText(resId).toString());

        } catch (Exception e) { dxToast.show(context,e.getMessage().toString()); }
    }

    /**
     * Uses the platform error icon and, unlike Message, sets no FLAG_ACTIVITY_NEW_TASK, so the
     * context passed in is expected to be an Activity.
     */
    public static void MessageError(Context context , String text)
    {
        Intent i = new Intent(context, dx_message.class);
        i.putExtra("text", text);
        i.putExtra("drawable", android.R.drawable.stat_notify_error);

        context.startActivity(i);

    }

    public static void MessageAlert(Context context , int resId)
    {
        try {
            MessageAlert(context,context.getResources().getText(resId).toString());

        } catch (Exception e) { dxToast.show(context, e.getMessage().toString()); }
    }


    /**
     * Same as MessageError but with the platform alert icon.
     */
    public static void MessageAlert(Context context,String text)
    {
        Intent i = new Intent(context, dx_message.class);
        i.putExtra("text",text);
        i.putExtra("drawable", android.R.drawable.ic_dialog_alert);
        context.startActivity(i);

    }


    /**
     * Asks whether to save changes and stores 1 for yes or 2 for no in _QQ_saveChanges, using the
     * same protocol as the other confirmations.
     */
    public void QQ_saveChanges()
    {
        AlertDialogs_Responses._QQ_saveChanges = 0;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);

        // set title
        alertDialogBuilder.setTitle(R.string.attention_EE)
                .setIcon(R.drawable.ic_dx_question)
                .setMessage(R.string.do_you_want_to_save_changes_QQ)
                .setCancelable(false)
                .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        AlertDialogs_Responses._QQ_saveChanges = 1;
                    }
                })
                .setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        AlertDialogs_Responses._QQ_saveChanges = 2;
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

}
