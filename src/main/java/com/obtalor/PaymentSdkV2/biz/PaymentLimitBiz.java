/*
 * Keeps running totals of paid prices in the payment_limit preferences, one key per operator name
 * and month and one per operator name and day; getInstance makes a new object each time, but all
 * of them share that file.
 */
package com.obtalor.PaymentSdkV2.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.obtalor.PaymentSdkV2.PaymentJoy;

/**
 * 按运营商记录当月、当日的支付金额
 */
public class PaymentLimitBiz {
	private final SharedPreferences mPreferences;

	private PaymentLimitBiz(Context context) {
		mPreferences = context.getSharedPreferences("payment_limit", Context.MODE_PRIVATE);
	}

	public static PaymentLimitBiz getInstance(Context context) {
		return new PaymentLimitBiz(context);
	}

	// SIM 卡所属运营商
	public static String getName() {
		// E.g. the test IMSI 460010000000001 starts with 46001 and gives CU; a null IMSI is read
		// as empty and gives unknown.
		String imsi = PaymentJoy.mimsi == null ? "" : PaymentJoy.mimsi;
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return "CM";
		} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
			return "CU";
		} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
			return "CT";
		}
		return "unknown";
	}

	public int getMonthPrice(String name) {
		// The month key is the name plus the first seven characters of getpaydate, the day key the
		// name plus all of it; keys of past periods are never removed.
		return mPreferences.getInt(name + PaymentConfig.getpaydate().substring(0, 7), 0);
	}

	public int getTodayPrice(String name) {
		return mPreferences.getInt(name + PaymentConfig.getpaydate(), 0);
	}

	public void addMonthPrice(String name, int price) {
		add(name + PaymentConfig.getpaydate().substring(0, 7), price);
	}

	public void addTodayPrice(String name, int price) {
		add(name + PaymentConfig.getpaydate(), price);
	}

	private void add(String key, int price) {
		mPreferences.edit().putInt(key, mPreferences.getInt(key, 0) + price).commit();
	}
}
