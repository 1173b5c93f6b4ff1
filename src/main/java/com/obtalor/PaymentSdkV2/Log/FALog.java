/*
 * Thin wrappers over android.util.Log: the one-argument forms log under the tag payment, the
 * two-argument forms under the caller's tag.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.util.Log;

public class FALog {
	public static boolean DEBUG = false;
	private static final String TAG = "payment";

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
