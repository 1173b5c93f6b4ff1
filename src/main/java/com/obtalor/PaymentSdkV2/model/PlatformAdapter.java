/*
 * Base class for payment platform adapters: PaymentJoy creates one by reflection, calls init with
 * its Activity and config, then onCreate, and later startPay and exitGame. The config sits in a
 * static field, so it is shared by every adapter and read by the static platform lists even
 * without an instance.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Intent;

import com.fxlib.util.android.FAJson;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.support.utils.Support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付平台适配器的基类
 */
public abstract class PlatformAdapter {
	private static FAJson mPaymentConfig;
	private Activity mActivity;
	/**
	 * Filled by PaymentJoy.pay with GAME_ID, CHANNEL_ID and CHARGE_POINT before each startPay.
	 */
	private final HashMap<String, Object> mPaymentMap = new HashMap<String, Object>();

	public void init(Activity activity, FAJson paymentConfig) {
		mActivity = activity;
		mPaymentConfig = paymentConfig;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public FAJson getPaymentConfig() {
		return mPaymentConfig;
	}

	public HashMap<String, Object> getPaymentMap() {
		return mPaymentMap;
	}

	public void startPay(PaymentCallback callback) {
		pay(callback);
	}

	public String getOrderinfo(String url, Map<String, String> params) throws Exception {
		// A null params map posts an empty JSON object; whatever post2 throws reaches the caller.
		return new Support().post2(url, params == null ? new JSONObject() : new JSONObject(params));
	}

	public static List<String> getSupportPlatform() {
		return getPlatforms("platform");
	}

	public static List<String> getChannelPlatform() {
		return getPlatforms("channelPlatform");
	}

	/**
	 * Splits the comma list and drops empty names, e.g. UC,,CM gives [UC, CM]; before any init the
	 * list is empty.
	 */
	private static List<String> getPlatforms(String key) {
		List<String> platforms = new ArrayList<String>();
		if (mPaymentConfig != null) {
			for (String name : mPaymentConfig.optString(key).split(",")) {
				if (name.length() > 0) {
					platforms.add(name);
				}
			}
		}
		return platforms;
	}

	public abstract void onCreate(PaymentCallback callback);

	protected abstract void pay(PaymentCallback callback);

	public abstract void exitGame(PaymentCallback callback);

	public abstract void onStart();

	public abstract void onDestroy();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onNewIntent(Intent intent);
}
