/*
 * Reads the device id and SIM serial number from the TelephonyManager; both calls need
 * READ_PHONE_STATE and throw SecurityException without it, which PaymentJoy.init's catch allows
 * for.
 */
package com.obtalor.PaymentSdkV2.Logic;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Utils {
	public static String getImei(Context context) {
		return getTelephony(context).getDeviceId();
	}

	public static String getIccidi(Context context) {
		return getTelephony(context).getSimSerialNumber();
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
