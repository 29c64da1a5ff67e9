package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class dx_math {

	// Settings.Secure.ANDROID_ID of a known bad build, shared by many devices
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";
	private static final String PREFS_NAME = "dx_math";
	private static final String PREFS_DEVICE_ID = "DeviceID";

	/**
	 * Rounds half up to the given number of decimal places: round(2.345, 2) gives 2.35. NaN and
	 * infinities are returned as they are.
	 */
	public static double round(double value, int places) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * A new random GUID, e.g. "3f2504e0-4f89-41d3-9a0c-0305e82c3301".
	 */
	public static String GetGUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The installation id of this device, in GUID form. It is made from Settings.Secure.ANDROID_ID,
	 * or from the telephony device id when that is missing, so it stays the same for the device.
	 * With neither, a random one is made once and kept in the program's preferences.
	 */
	public static synchronized String GetDeviceID(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ignored) {}

		if (id == null || id.trim().isEmpty() || id.equals(BROKEN_ANDROID_ID)) {
			id = getTELEPHONY_SERVICE_DeviceId(context);
		}

		if (id != null && !id.trim().isEmpty()) {
			return UUID.nameUUIDFromBytes(id.trim().getBytes(StandardCharsets.UTF_8)).toString();
		}

		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String saved = prefs.getString(PREFS_DEVICE_ID, null);
		if (saved == null) {
			saved = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, saved).commit();
		}
		return saved;
	}

	/**
	 * The IMEI/MEID from TelephonyManager, or "" when the device has no phone or the permission
	 * is missing.
	 */
	public static String getTELEPHONY_SERVICE_DeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String deviceId = tm.getDeviceId();
				if (deviceId != null)
					return deviceId;
			}
		} catch (Exception ignored) {}
		return "";
	}
}
