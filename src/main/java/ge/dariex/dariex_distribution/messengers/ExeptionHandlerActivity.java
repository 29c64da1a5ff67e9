/*
 * Shows an error report dialog over an otherwise empty activity, using the extras
 * ExceptionMessage, error and isHandled. A non-empty ExceptionMessage is passed through
 * parse_html_error and loaded into a WebView, with a spinner shown until the page finishes. The
 * plain error report is then hidden behind a toggle button. Unhandled errors get a Send button
 * that mails the report through dxMailer, handled ones get only Close. Every button and a cancel
 * all end in kill_activity, so closing the dialog finishes the activity.
 */
package ge.dariex.dariex_distribution.messengers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ge.dariex.dariex_distribution.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExeptionHandlerActivity extends Activity {

	/**
	 * ExceptionMessage is content for the WebView; errorReport is plain text for the label.
	 */
	String ExceptionMessage, errorReport; 
	boolean isHandled = false;
	boolean isHTML = false;
	Button btnMore;
	TextView txtError, lbl_exception_handler_text;
	WebView lbl_exception_webView;
	ProgressBar prg_exception_progressBar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AlertDialog.Builder	alrt = new AlertDialog.Builder(this);
		alrt.setIconAttribute(android.R.attr.alertDialogIcon);
		alrt.setTitle(R.string.app_name);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// ExceptionMessage must be supplied, since it is dereferenced below.
		ExceptionMessage = getIntent().getStringExtra("ExceptionMessage");
		errorReport = getIntent().getStringExtra("error");
		isHandled = getIntent().getBooleanExtra("isHandled", false);
		isHTML = getIntent().getBooleanExtra("isHTML", false);
		
		
		  View customView = LayoutInflater.from(this).inflate(R.layout.dx_exception_handler_dialog, null);
		  alrt.setView(customView);
		  lbl_exception_handler_text = (TextView)customView.findViewById(R.id.lbl_exception_handler_text);
		  prg_exception_progressBar = (ProgressBar)customView.findViewById(R.id.prg_exception_progressBar);
		  btnMore = (Button)customView.findViewById(R.id.btn_exception_handler_more);
		   
		  
		  
	// Non-empty message: load it into the WebView and wait for it. Empty message: show the report
	// text directly, with no WebView content.
	if (!ExceptionMessage.equals("")){ 
		prg_exception_progressBar.setVisibility(View.VISIBLE);
		lbl_exception_handler_text.setText("მოითმინეთ ...\n მიმდინარეობს შეტყობინებების დაფორმირება");
		  
		WebViewClient _WebClient = new WebViewClient() {
		    public boolean shouldOverrideUrlLoading(WebView view, String request) {
		        return false;
		    }
		    public void onLoadResource(WebView view, String url) { }
		    // Once the page finishes, the spinner hides, the More button appears and the report
		    // text stays hidden until the user toggles it.
		    public void onPageFinished(WebView view, String url) {
		           try{
		                Thread.sleep(100);
		                prg_exception_progressBar.setVisibility(View.GONE);
		            } catch(InterruptedException e) {
		            }

		           btnMore.setVisibility(View.VISIBLE);
		           lbl_exception_handler_text.setVisibility(View.GONE);
		           lbl_exception_handler_text.setText(errorReport);
		    }

		};
		
		lbl_exception_webView = (WebView)customView.findViewById(R.id.lbl_exception_webView);
		lbl_exception_webView.setWebViewClient(_WebClient);
		String html_data = ExceptionMessage;
		lbl_exception_webView.getSettings().setJavaScriptEnabled(true);
		// The loaded content is the output of parse_html_error, not the raw extra.
		lbl_exception_webView.loadDataWithBaseURL("", parse_html_error(html_data), "text/html", "UTF-8", "");
	}
	else{
		lbl_exception_handler_text.setText(errorReport);
	}
		  
	btnMore.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// The button toggles the report: when hidden, it shows the report and reads "<<"; when
			// visible, it hides the report and reads ">>".
			if (lbl_exception_handler_text.getVisibility() == View.GONE){
				lbl_exception_handler_text.setVisibility(View.VISIBLE);
				btnMore.setText("<<");
			}else {
				lbl_exception_handler_text.setVisibility(View.GONE);
				btnMore.setText(">>");
			}
		}
	});

	  
	  
		     
	// Only unhandled errors offer Send, which mails the error extra and then finishes the activity
	// without waiting for the send to complete.
	if (!isHandled)
		alrt.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	dxMailer.send(ExeptionHandlerActivity.this
		    			,"Android Unhandled Exception notification",getIntent().getStringExtra("error"));
		    	kill_activity();
		    }
		  });
	else
		alrt.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		      kill_activity();
		    }
		  });
	
		alrt.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		      kill_activity();
		    }
		  });
	
		
		 AlertDialog dialog = alrt.create();
		 // Backing out of the dialog also finishes the activity, so it does not linger with no
		 // content.
		 dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface d) {
		      kill_activity();
		    }
		  });
		 dialog.show();
		 
		 // Dialog buttons exist only after show(), which is why this styling comes after
		 // dialog.show().
		 Button email = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		 if (!isHandled)	 
			 email.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_dx_sendbug), null, null, null);
		
		 // For handled errors the negative button is hidden, leaving Close as the only button.
		 Button close = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		 if (!isHandled)	 
			 close.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel), null, null, null);
		 else close.setVisibility(View.GONE);
	 
		 
		 
	}

	/**
	 * Requires the whole string to match: the literal $DX::Error$, a '#', digits (group 1),
	 * optional W and digits, optional H and digits, then a closing '#'. For example,
	 * "$DX::Error$#12W300H200#" returns "12". Any other input, including text after the final '#',
	 * is returned unchanged.
	 */
	String parse_html_error(String Value){
		Pattern p = Pattern.compile("^(?:\\$DX::Error\\$)\\#(\\d+)W?(\\d+)?H?(\\d+)?\\#");
		 Matcher m = p.matcher(Value);
		 
		 if (m.matches()){
			 return m.group(1);
		 }
		 else
			return Value;
	}
	
	/**
	 * Single exit point used by every button and by cancel.
	 */
	void kill_activity() {
		finish();
	}

}
