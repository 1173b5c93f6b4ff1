/*
 * Holds static payment state: the host Activity, the result callback, operator codes cached from
 * the "cha.chg" properties, and the channel and signing data. setappContext must be called first,
 * because the network check, spending limits and property reads all use mActivity. InnerResult is
 * the hub: on a successful result with the network up, it adds the price to the month and day
 * totals, then posts a signed order record from a background thread. The result is always
 * forwarded to the registered callback. Other helpers read the channel from APK entry names, the
 * version code, a device UUID and the signing certificate's serial number.
 */
package com.obtalor.PaymentSdkV2.Logic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;

import com.fxlib.util.android.FAProperty;
import com.fxlib.util.android.FAUtil;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.PaymentCb;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.biz.PaymentLimitBiz;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.support.utils.Support;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class PaymentConfig {

	/**
	 * Filled lazily by the matching get method from the properties. An empty value counts as unset
	 * and is read again on the next call.
	 */
	public static String cu;
	public static String ct;
	public static String ctdm;
	public static String cm;
	public static String cmmm;
	private static PaymentConfig mInstance = null;
	private static Activity mActivity = null;

	private static PaymentCb mCallbk = null;
	private static String TAG = "PaymentConfig";
	private static int totalPrice;
	/**
	 * Filled by unZip from an APK entry name. Once it is non-empty, unZip no longer scans.
	 */
	public static String chann = null;// 渠道号
	public static int version = 1;// 版本默认1

	public static String DEFAULT_UUID = "00000000-0000-0000-ffff-000000000000";// 默认UUID
	public static String pubKey = "000000";
	public static String signNumber = "00000000000000000000";
	private boolean isPostData = false;
	private String mCurrentChgPt = null;

	private PaymentConfig() {
	}

	public static PaymentConfig getInstance() {
		if (PaymentConfig.mInstance == null) {
			PaymentConfig.mInstance = new PaymentConfig();
		}
		return PaymentConfig.mInstance;
	}

	/**
	 * cbParam index 0 must be the charge index as an integer string and index 1 the price as a
	 * float string. Both are parsed only when result is 1 and the network is available.
	 */
	public static void InnerResult(final int result, final ArrayList<String> cbParam) {
		FALog.e(TAG, "payment result " + result);

		FALog.e(TAG, "payment param len " + cbParam.size());

		final String[] param = new String[cbParam.size()];

		for (int i = 0; i < cbParam.size(); i++) {
			param[i] = cbParam.get(i);
		}
		if (FAUtil.isNetworkAvailable(mActivity)) {
			if (result == 1) {
				// Spending totals change only for platforms outside the channel list. The price is
				// truncated, so "4.9" adds 4 to both the month and the day totals.
				if (!PlatformAdapter.getChannelPlatform().contains(PaymentJoy.curscPlatform)) {
					String yysname = PaymentLimitBiz.getName();
					totalPrice = PaymentLimitBiz.getInstance(PaymentConfig.mActivity).getMonthPrice(yysname);
					int todayprice = PaymentLimitBiz.getInstance(PaymentConfig.mActivity).getTodayPrice(yysname);

					PaymentLimitBiz.getInstance(PaymentConfig.mActivity).addMonthPrice(yysname,
							(int) Float.parseFloat(cbParam.get(1)));
					PaymentLimitBiz.getInstance(PaymentConfig.mActivity).addTodayPrice(yysname,
							(int) Float.parseFloat(cbParam.get(1)));
				}

				// The post runs on its own thread so the callback below is not held up by the
				// network. Any failure is only logged.
				new Thread() {
					@Override
					public void run() {
						try {
							String logname = "log.payment.example";
							String imsi = PaymentJoy.mimsi;
							String imei = PaymentJoy.mimei;
							String packagename = PaymentConfig.mActivity.getPackageName();
							String opName;
							// "WX" is decided first. With no IMSI, the CM code is used. Otherwise
							// the IMSI prefix group selects the CM or CMMM, CU, or CT or CTDM
							// code, with CM as the fallback. The overrides below can still replace
							// the result.
							if (PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("WX")) {
								opName = "WX";
							} else if (imsi == null || "".equals(imsi)) {
								opName = getcm(PaymentConfig.mActivity);
							} else if (imsi.startsWith("46000") || imsi.startsWith("46002")
									|| imsi.startsWith("46007")) {
								if (PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CM")
										|| PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CM130")
										|| PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CM150")
										|| PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CM26007")
										|| PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0)))
												.equals("CM26008")) {
									opName = getcm(PaymentConfig.mActivity);
								} else {
									opName = getcmmm(PaymentConfig.mActivity);
								}
							} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
								opName = getcu(PaymentConfig.mActivity);
							} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
								if (PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("CTDM")) {
									opName = getctdm(PaymentConfig.mActivity);
								} else
									opName = getct(PaymentConfig.mActivity);
							} else {
								opName = getcm(PaymentConfig.mActivity);
							}

							// These overrides run after the IMSI choice, and later ones win; for
							// example, a MIWAN charge is logged as "MIWAN" even under an AIBEI
							// platform.
							if (PaymentJoy.curscPlatform.contains("AIBEI")) {
								opName = "AIBEI";
							} else if (PlatformAdapter.getChannelPlatform().contains(PaymentJoy.curscPlatform)) {
								opName = PaymentJoy.curscPlatform;
							}
							if (PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("TYDX")) {
								opName = PaymentJoy.msmsname;
							}
							if (PaymentJoy.getCurrentPlatform(Integer.parseInt(cbParam.get(0))).equals("MIWAN")) {
								opName = "MIWAN";
							}
							String gameId = PaymentJoy.getgameid();

							String channelId = PaymentJoy.getcid();

							String chargeIndex = cbParam.get(0);
							String price = PaymentJoy.goodsPriceStr;
							// Only MIWAN sends a price bucketed by getPrice; every other operator
							// sends the raw price string.
							if ("MIWAN".equals(opName)) {
								price = getPrice(PaymentJoy.goodsPriceStr);
							}
							FALog.e("price", "price" + PaymentJoy.goodsPriceStr);

							Time t = new Time();
							t.setToNow();

							String time = t.year + "-" + t.month + "-" + t.monthDay + " " + t.hour + ":" + t.minute + ":"
									+ t.second;

							FALog.e("time", time);
							// The hash covers these fields in exactly this order plus the fixed
							// suffix, so changing the order, any field or the time format changes
							// "jmname".
							String sign = imei + packagename + gameId + channelId + chargeIndex + price + opName + time
									+ "SIGN_SALT_PLACEHOLDER";

							sign = testmd5.MD5(sign);
							JSONObject obj = new JSONObject();
							try {
								obj.put("opName", opName);
								obj.put("chargeIndex", chargeIndex);
								obj.put("price", price);
								obj.put("insertTable", "1");
								obj.put("time", time);
								obj.put("jmname", sign);
								Support support = new Support();
								String serviceNO = "http://" + logname + "/log/oldAppOrder";
								String resp = support.post2(serviceNO, obj);
								FALog.i(TAG, "data has been posted resp is :" + resp);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} catch (Throwable e) {
							FALog.e(TAG, "can not post data");
							e.printStackTrace();
						}
					}
				}.start();

			}
		}
		// Runs for every result and network state, usually before the background post has
		// finished. With no callback registered, the result is only logged.
		if (mCallbk != null)
			mCallbk.PaymentResult(result, param);
		else
			FALog.e(TAG, "mCallbk  is null");

	}

	public void setCallBack(PaymentCb cbParam) {
		if (cbParam == null) {
			FALog.e(TAG, "cbParam is null");
		} else
			FALog.e(TAG, "cbParam is  not null");
		// Null is accepted; InnerResult then only logs that no callback is set.
		PaymentConfig.mCallbk = cbParam;

	}

	public class ChargeTypeIdKey {
		public String mId;
		public String mKey;
	}

	/**
	 * Truncates the price, then buckets it. For example, 15 gives 10, 25 gives 20, 7 gives 6, 20
	 * gives 20 by the even rule, and 1 or 0.5 gives 0.
	 */
	public static String getPrice(String price) {
		int lastprice;
		int i = (int) Float.parseFloat(price);
		if (i >= 10 && i < 20) {
			lastprice = 10;
		} else if (i <= 1) {
			lastprice = 0;
		} else if (i > 20) {
			lastprice = 20;
		} else {
			if (i % 2 == 0) {
				lastprice = i;
			} else {
				lastprice = i - 1;
			}
		}

		return lastprice + "";
	}

	// 读取渠道号
	public static String unZip(String apkUrl) {
		if (TextUtils.isEmpty(chann)) {
			// Every matching entry overwrites chann, so the last match wins. It takes the third
			// "_"-separated part; for example, "META-INF/channel_x_1001" gives "1001".
			try (ZipFile zipFile = new ZipFile(new File(apkUrl))) {
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					if (entry.isDirectory()) {
						continue;
					}
					String name = entry.getName();
					if (name.contains("META-INF/channel_")) {
						FALog.e(TAG, entry.getName());
						chann = entry.getName().split("_")[2];
						System.out.println(chann);
					}
				}
			} catch (IOException e) {
				// On a read error, the earlier or empty chann is returned.
				FALog.e(TAG, "can not read channel from " + apkUrl + ": " + e);
			}
		}
		return chann;
	}

	// 读取版本号
	public static int getVersion(Context cnt) {

		try {
			PackageManager manager = cnt.getPackageManager();
			PackageInfo info = manager.getPackageInfo(cnt.getPackageName(), 0);
			return info.versionCode;
		} catch (Throwable e) {
			e.printStackTrace();
			// Falls back to version, which defaults to 1, when the package lookup fails.
			return version;
		}
	}

	public static String getdate() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(new Date());
	}

	public static String getpaydate() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(new Date());
	}

	public static String getcmmm(Activity act) {
		if (TextUtils.isEmpty(cmmm)) {
			// Reads the "CMMM" key from the "cha.chg" properties through mActivity, not the
			// argument. The other operator getters below follow the same pattern with their own
			// keys.
			Properties p = getProperties();
			cmmm = p.getProperty("CMMM");

		}
		return cmmm;
	}

	public static String getcm(Activity act) {
		if (TextUtils.isEmpty(cm)) {
			Properties p = getProperties();
			cm = p.getProperty("CM");

		}
		return cm;
	}

	public static String getct(Activity act) {
		if (TextUtils.isEmpty(ct)) {
			Properties p = getProperties();
			ct = p.getProperty("CT");

		}
		return ct;
	}

	public static String getctdm(Activity act) {
		if (TextUtils.isEmpty(ctdm)) {
			Properties p = getProperties();
			ctdm = p.getProperty("CTDM");

		}
		return ctdm;
	}

	public static String getcu(Activity act) {
		if (TextUtils.isEmpty(cu)) {
			Properties p = getProperties();
			cu = p.getProperty("CU");

		}
		return cu;
	}

	/**
	 * Returns null when the properties cannot be loaded.
	 */
	private static Properties getProperties() {
		Properties p;
		try {
			p = FAProperty.getProperty(mActivity, "cha.chg");
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}

		return p;
	}

	public static void setappContext(Activity act) {
		mActivity = act;
	}

	/**
	 * 获取UUID
	 */
	public static String GetUuid(Context context) {
		// The default is returned if any step throws, for example when the IMEI or ICCID cannot be
		// read.
		String realUuid = DEFAULT_UUID;
		try {
			String tmDevice, tmSerial, androidId;
			tmDevice = Utils.getImei(context);
			tmSerial = Utils.getIccidi(context);
			// The "" prefix turns a null ANDROID_ID into the text "null" instead of throwing.
			androidId = "" + Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// The high half is the ANDROID_ID hash. The low half is the IMEI hash shifted into the
			// upper 32 bits, OR-ed with the ICCID hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			realUuid = deviceUuid.toString();
		} catch (Throwable e) {
		}
		return realUuid;
	}

	/**
	 * 获取签名信息
	 */
	public static void getSingInfo(Activity act) {
		// 获取到包的信息（参数二，标记／规则）
		PackageInfo packageInfo;
		try {
			// 包管理操作管理类
			PackageManager pm = act.getPackageManager();
			packageInfo = pm.getPackageInfo(act.getPackageName(), PackageManager.GET_SIGNATURES);

			// Only the first signing certificate is used.
			Signature gg = packageInfo.signatures[0];

			parseSignature(gg.toByteArray());

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/*
	 * 解析证书
	 */
	public static void parseSignature(byte[] signature) {

		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			// pubKey receives the key's toString text and signNumber the serial number in decimal.
			// If parsing throws CertificateException, both keep their earlier values.
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			pubKey = cert.getPublicKey().toString();
			String signNumber2 = cert.getIssuerDN().getName();
			signNumber = cert.getSerialNumber().toString();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取key值
	 */
	public static String getkey() {
		// Re-reads the signing certificate on every call. If the read fails, the previous
		// signNumber is returned.
		getSingInfo(mActivity);
		return signNumber;

	}

}
