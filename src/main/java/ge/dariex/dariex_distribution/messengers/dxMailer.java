/*
 * Sends an email in the background through GMailSender. Callers set the static AttachmentFile and
 * recipients, then call send, which captures both at call time. The task reads the mail host and
 * port from default shared preferences and shows a shared static WaitDialog while sending.
 * Afterward it dismisses the dialog and shows a success toast unless sending threw. The statics
 * are cleared only if no one replaced them meanwhile.
 */
package ge.dariex.dariex_distribution.messengers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;

public class dxMailer {

	private static  WaitDialog dialog;
	public static String AttachmentFile;
	public static String recipients;
	
	public static void send(final Context context,final String Subject,final String Body) {

		 // Copied now so that later changes to the statics do not affect this send.
		 final String attachment = AttachmentFile;
		 final String to = recipients;
		 new AsyncTask<Void,Void,Void>() {
			 
			 private GMailSender sender;
			 private boolean failed;
			 
			 @Override
			 protected void onPreExecute(){
				 sender = new GMailSender("support@mailer.example", "YOUR_MAIL_PASSWORD");
				 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				 // The mail_host and mail_port preferences override the sender's values, and the
				 // sender's own values are used when the keys are absent.
				 sender.mailhost = prefs.getString("mail_host", sender.mailhost);
				 sender.port = prefs.getString("mail_port", sender.port);
				 // A single static dialog is shared by all sends and built with the context of
				 // whichever send creates it.
				 if (dialog == null)
					 dialog = new WaitDialog(context,ProgressDialog.STYLE_SPINNER);
				 dialog.show(String.format("%1$s\n%2$s",
						 	 context.getResources().getString(R.string.Please_wait),
							 context.getResources().getString(R.string.sending_mail_inprocess))
							 ,0);
			 }
			 
	         @Override
	         protected Void doInBackground(Void... params) {
	         	try {
	         		String mailTo = to;
	         		// A null recipients value falls back to the fixed support address.
	         		if (mailTo == null) mailTo ="support@mailer.example";
	         		sender.sendMail(Subject, Body, "mailer", mailTo, attachment);
				} catch (Exception e) {
					// Any exception marks the send as failed and only logs it; onPostExecute then
					// shows no toast.
					failed = true;
					Log.e("SendMail", e.getMessage(), e);
				}
	            return null;
	        }

	         protected void onPostExecute(Void res) {
	        	 if (dialog != null  && dialog.isShowing()){
		        	 // Nulling the dialog makes the next send create a new dialog with its own
		        	 // context.
		        	 dialog.dismiss();
		        	 dialog = null;
	        	 }
	        	 if (!failed)
	        		 dxToast.show(context, R.string.send_mail_completed);
	        	 // Reference comparison: a value is cleared only if no caller assigned a new one
	        	 // during this send. For example, if another caller set recipients to a new string
	        	 // meanwhile, that value is kept.
	        	 if (AttachmentFile == attachment) AttachmentFile = null;
	        	 if (recipients == to) recipients = null;
	         }
	     }
	     .execute();
	}
}
