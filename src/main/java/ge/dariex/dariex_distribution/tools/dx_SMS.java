package ge.dariex.dariex_distribution.tools;

import android.telephony.SmsManager;

/**
 * Sends a text message through the device's SmsManager.
 */
public class dx_SMS {

	public void sendSMS(String phoneNumber, String message) {
		SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
	}
}
