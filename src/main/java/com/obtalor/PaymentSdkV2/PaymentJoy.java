/*
 * Entry point the game calls. init loads payment_config.json, creates the adapter class that its
 * platform value names and keeps it in mAdapter, which pay, exitGame and the config getters all
 * read, so init must come first. pay hands the charge point to the adapter, logs the session
 * through PayLogManager and answers the game with 1 or 2 plus [charge point, price] via
 * PaymentConfig; init's own answer is only logged.
 */
package com.obtalor.PaymentSdkV2;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fxlib.util.android.FAJson;
import com.obtalor.PaymentSdkV2.Log.CrashHandler;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Log.PayLogManager;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.obtalor.PaymentSdkV2.Logic.Utils;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.gamecenter.sdk.offline.Global;

import java.util.ArrayList;

/**
 * 支付 SDK 的入口: init, pay, exitGame
 */
public class PaymentJoy {
	private static final String TAG = "PaymentJoy";
	public static String curscPlatform = "";
	public static String mimsi;
	public static String mimei;
	public static String msmsname;
	public static String goodsPriceStr;
	private static PlatformAdapter mAdapter;

	public static void init(Activity activity, PaymentCb callback) {
		PaymentConfig.setappContext(activity);
		PaymentConfig.getInstance().setCallBack(callback);
		// ErrorLog and getcid read Global.gameContext, so it is set before anything that may log
		// or pay.
		Global.gameContext = activity.getApplicationContext();
		CrashHandler.getInstance().init(activity);
		activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
				.putLong("startGameTimeSDK", System.currentTimeMillis()).commit();
		try {
			// Without READ_PHONE_STATE these reads throw; catching Throwable leaves mimsi or mimei
			// null and lets init go on, and PaymentLimitBiz.getName reads a null IMSI as unknown.
			mimsi = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			mimei = Utils.getImei(activity);
		} catch (Throwable e) {
			FALog.e(TAG, "can not read imsi/imei " + e);
		}
		new Thread() {
			@Override
			public void run() {
				PayLogManager.flush();
			}
		}.start();
		try {
			FAJson config = new FAJson(activity, "payment_config.json");
			// The class is Platform plus the config's platform value, e.g. UC gives PlatformUC; it
			// needs a public no-argument constructor.
			mAdapter = (PlatformAdapter) Class.forName("com.obtalor.PaymentSdkV2.model.Platform" + config.optString("platform"))
					.newInstance();
			mAdapter.init(activity, config);
			mAdapter.onCreate(new PaymentCallback() {
				@Override
				public void onCallback(int code, String msg, String data) {
					FALog.i(TAG, "init " + code + " " + msg);
				}
			});
		} catch (Exception e) {
			FALog.e(TAG, "init failed " + e);
		}
	}

	public static void pay(final int chargeIndex) {
		curscPlatform = getCurrentPlatform(chargeIndex);
		// E.g. charge point 1 reads charges.chargePoint_1.goodsPrice; the final local keeps this
		// call's price for the callback, whereas goodsPriceStr is overwritten by the next pay.
		final String price = mAdapter.getPaymentConfig().optString("charges.chargePoint_" + chargeIndex + ".goodsPrice");
		goodsPriceStr = price;
		// The payment map belongs to the adapter and lasts across pays, so each pay overwrites
		// these three keys.
		mAdapter.getPaymentMap().put("GAME_ID", getgameid());
		mAdapter.getPaymentMap().put("CHANNEL_ID", getcid());
		mAdapter.getPaymentMap().put("CHARGE_POINT", String.valueOf(chargeIndex));
		PayLogManager.startSession(chargeIndex, curscPlatform);
		mAdapter.startPay(new PaymentCallback() {
			@Override
			public void onCallback(int code, String msg, String data) {
				FALog.i(TAG, "pay " + code + " " + msg);
				// The status is added before endSession; a session left with no status is dropped
				// from the log rather than carried over.
				PayLogManager.addRetStatus(code);
				if (code != 100) {
					PayLogManager.addError(msg + " " + data);
				}
				PayLogManager.endSession(code);
				ArrayList<String> param = new ArrayList<String>();
				param.add(String.valueOf(chargeIndex));
				param.add(price);
				PaymentConfig.InnerResult(code == 100 ? 1 : 2, param);
			}
		});
	}

	public static void exitGame(PaymentCallback callback) {
		mAdapter.exitGame(callback);
	}

	public static String getCurrentPlatform(int chargeIndex) {
		return mAdapter.getPaymentConfig().optString("platform");
	}

	public static String getgameid() {
		return mAdapter.getPaymentConfig().optString("ucConfig.gameid");
	}

	// 渠道号: 取自 APK 中的 META-INF/channel_ 文件, 没有时取支付配置
	public static String getcid() {
		String cid = PaymentConfig.unZip(Global.gameContext.getPackageCodePath());
		// E.g. an APK with no channel entry gives an empty cid, so the config's channelId, 1001 in
		// the tests, is used.
		return TextUtils.isEmpty(cid) ? mAdapter.getPaymentConfig().optString("channelId") : cid;
	}
}
