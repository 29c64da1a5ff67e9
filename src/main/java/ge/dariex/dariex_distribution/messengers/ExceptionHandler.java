package ge.dariex.dariex_distribution.messengers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;

import ge.dariex.dariex_distribution.tools.dx_current;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Pattern;

/**
 * The program's default uncaught-exception handler. The code also calls it by hand for errors it
 * has caught, so it only reports: it opens ExeptionHandlerActivity with the error and never ends
 * the process.
 * A dxException (also as the cause of another exception) is a handled error: its message is shown
 * with Close, as HTML when it holds tags. Anything else is unhandled: the stack trace and the
 * device info are shown with Send, which mails them.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ExceptionHandler";
	private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/!][^>]*>");

	private final Context myContext;

	public ExceptionHandler(Context context) {
		myContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		Log.e(TAG, "Exception in thread " + (thread == null ? "?" : thread.getName()), exception);

		Intent intent = new Intent();
		dxException dx = find_dxException(exception);
		if (dx != null) {
			String Message = String.valueOf(dx.getMessage());
			boolean isHTML = HTML_TAG.matcher(Message).find();
			// HTML goes to the WebView; the plain text behind "More" is the same message
			// without tags.
			intent.putExtra("ExceptionMessage", isHTML ? Message : "");
			intent.putExtra("error", isHTML ? Html.fromHtml(Message).toString() : Message);
			intent.putExtra("isHandled", true);
			intent.putExtra("isHTML", isHTML);
		} else {
			StringWriter stackTrace = new StringWriter();
			exception.printStackTrace(new PrintWriter(stackTrace));

			StringBuilder errorReport = new StringBuilder();
			errorReport.append("*** CAUSE OF ERROR ***\n\n");
			errorReport.append(stackTrace.toString());
			if (myContext != null)
				errorReport.append(dx_current.getDeviceInfo(myContext));

			intent.putExtra("ExceptionMessage", "");
			intent.putExtra("error", errorReport.toString());
			intent.putExtra("isHandled", false);
			intent.putExtra("isHTML", false);
		}
		start(myContext, intent);
	}

	/**
	 * Shows a message the caller has already worded (connection lost, timeout, ...). isHandled
	 * true gives Close, false gives Send.
	 */
	public static void ShowError(Context context, String Message, boolean isHandled) {
		Log.e(TAG, String.valueOf(Message));

		Intent intent = new Intent();
		intent.putExtra("ExceptionMessage", "");
		intent.putExtra("error", String.valueOf(Message));
		intent.putExtra("isHandled", isHandled);
		intent.putExtra("isHTML", false);
		start(context, intent);
	}

	private static dxException find_dxException(Throwable exception) {
		Throwable e = exception;
		// the depth limit guards against a cause chain that loops
		for (int i = 0; e != null && i < 20; i++) {
			if (e instanceof dxException)
				return (dxException) e;
			e = e.getCause();
		}
		return null;
	}

	/**
	 * Starts the error activity on the main thread; callers may be background threads (SoapCaller,
	 * AsyncTasks). A context that is not a live Activity starts it in a new task.
	 */
	private static void start(Context context, final Intent intent) {
		if (context == null) {
			return;
		}
		final Context starter;
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			starter = context;
		} else {
			starter = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.setClass(starter, ExeptionHandlerActivity.class);

		Runnable show = new Runnable() {
			@Override
			public void run() {
				try {
					starter.startActivity(intent);
				} catch (Exception e) {
					// reporting must not raise a new error
					Log.e(TAG, "Can not show the error", e);
				}
			}
		};

		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}
}
