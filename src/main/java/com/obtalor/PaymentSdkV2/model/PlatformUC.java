/*
 * Connects a UC game SDK to the payment platform adapter. onCreate reads the configuration and
 * starts SDK initialization, and the asynchronous event receiver then marks init as done and
 * reports to the init callback. pay needs both init flags, then starts two jobs at once: a watcher
 * thread that shows a 60-second countdown dialog ending in a failure callback, and a pool task
 * that requests an order id over HTTP and hands the payment parameters to the SDK on the main
 * thread. Payment events set the static flags ispay and isSelectActivity, which stop both the
 * watcher and the countdown.
 */
package com.obtalor.PaymentSdkV2.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;
import cn.uc.paysdk.SDKCore;

import com.fxlib.util.android.FAJson;
import com.fxlib.util.android.FAProperty;
import com.fxlib.util.android.FAToast;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Log.PayLogManager;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentBaseApplication;
import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PlatformUC extends PlatformAdapter {

	private ExecutorService mThreadPool;
	/**
	 * Both flags are set together only in onInitSucc, and pay refuses to start until both are
	 * true.
	 */
	private boolean PAY_INIT_SUCCESS = false;
	private boolean SDK_INIT_SUCCESS = false;

	/**
	 * Stored by onCreate, pay and exitGame, and read later by the event receiver, so each must be
	 * set before its event arrives.
	 */
	private PaymentCallback minitcallback;
	private PaymentCallback mpaycallback;
	private PaymentCallback mexitcallback;
	private Handler mMainHandler;
	private String mGameid;
	private String mMmAppId;
	private String mMmAppKey;
	/**
	 * These static flags are shared by the watcher thread, the countdown thread, mhandler and the
	 * event receiver.
	 */
	public static boolean first = false;
	/**
	 * Becomes true once a result is known: a pay event or the countdown running out. The countdown
	 * loop exits when it sees it.
	 */
	public static boolean ispay = false;
	public static boolean isSelectActivity = true;
	public static boolean showdialog = false;
	public static ProgressDialog dialog;
	/**
	 * Seconds left on the countdown, written by the countdown thread and shown by mhandler.
	 */
	public static int showtime =0;
	public static long startime ;
	public static long endtime ;
	
	public static boolean isdialog = false;
	public static boolean isfirst = false;
	
	
	/**
	 * If the PaymentCUApplication class cannot be loaded, the exception sends registration to
	 * PaymentBaseApplication instead. Throwable is caught around loadLibrary so a link error does
	 * not stop startup.
	 */
	public static void onCreateOfApplication(Context context) {
		try {
			Class.forName("com.obtalor.PaymentSdkV2.model.PaymentCUApplication");
			SDKCore.registerEnvironment(PaymentCUApplication.getApplication());
		} catch (Exception e) {
			e.printStackTrace();
			SDKCore.registerEnvironment(PaymentBaseApplication.getApplication());
		}
		try {
			System.loadLibrary("megjb");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void attachBaseContextOfApplication(Context context) {
	}
	
	@Override
	public void onCreate(PaymentCallback callback) {
		try {
			mMmAppId = getPaymentConfig().optString("ucConfig.mmAppId");
			mMmAppKey = getPaymentConfig().optString("ucConfig.mmAppKey");
			mGameid = getPaymentConfig().optString("ucConfig.gameid");
			// Only the exact value "true" selects landscape, and a missing key falls back to
			// "false".
			String isLandscape = FAProperty.getProperty(getActivity(), "payment_res/config.txt").getProperty("is_landscape", "false");

			mThreadPool = Executors.newCachedThreadPool();
			mMainHandler = new Handler(Looper.getMainLooper());

			minitcallback = callback;
			// The receiver is registered before initSdk so the init events reach it.
			UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);

			GameParamInfo gpi = new GameParamInfo();
			// A non-numeric gameid throws here, and the outer catch swallows it, so initSdk is
			// never called and pay keeps failing its init check.
			gpi.setGameId(Integer.parseInt(mGameid));
			gpi.setOrientation(isLandscape.equals("true") ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);

			SDKParams sdkParams = new SDKParams();
			sdkParams.put("gameParams", gpi);
			
			// The two MM values are added only when the class mm.purchasesdk.Purchase can be
			// loaded.
			try{
				Class.forName("mm.purchasesdk.Purchase");
				sdkParams.put("app_key", mMmAppId);
				sdkParams.put("app_id", mMmAppKey);
			} catch (Exception e) {
			}
			UCGameSdk.defaultSdk().initSdk(getActivity(), sdkParams);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the top activity of the most recent task, and returns null when the task list is null.
	 */
	public static String getTopActivityName(Context context){    
	    String topActivityClassName=null;    
	    ActivityManager activityManager =     
	    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);    
	    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;    
	    if(runningTaskInfos != null){    
	        topActivityClassName=runningTaskInfos.get(0).topActivity.getClassName();    
	    }    
	    return topActivityClassName;    
	}   

	/**
	 * The dialog is built on the UI thread and kept in a static field, so the countdown thread can
	 * dismiss it and mhandler can update its text.
	 */
	public void loadview(){
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = ProgressDialog.show(getActivity(), "", "支付确认中 " +"倒计时秒" , false);
				dialog.show();
			}
		});
	}

	@Override
	protected void pay(final PaymentCallback callback) {
		if (PAY_INIT_SUCCESS && SDK_INIT_SUCCESS) {
			mpaycallback = callback;
			// Clears the previous payment's result so it cannot end this countdown at once.
			ispay = false;
			isfirst = false;
			new Thread(){
				public void run() {
			
					try {
						PlatformUC.isSelectActivity = true;
						// Polls the foreground activity once a second while isSelectActivity stays
						// true.
						while(PlatformUC.isSelectActivity){
						Thread.sleep(1000);
						FALog.i("getTopActivityName="+getTopActivityName(getActivity()));
						String mname = getTopActivityName(getActivity());
						FALog.i("isdialog="+isdialog);
						// 支付SDK界面已不在前台且尚无支付结果时, 显示倒计时对话框
						if(
								!mname.contains("CheckingActivity")
								&& !mname.contains("H5GameActivity")
								&& !mname.contains("SDKActivity")
								&& !mname.contains("ProxyActivity")
								&& !mname.contains("H5PayActivity")
								&& !mname.contains("JumpActivity")
								&& !mname.contains("AuthActivity")
								&&!mname.contains("EgamePayActivity")
								&&!mname.contains("EgameCoreActivity")
								&&!mname.contains("SecurityActivity")
								&&!mname.contains("MiguHomeActivity")
								&&!mname.contains("WeChatNotifyActivity")){
						// Starts the countdown only if no result has arrived. Clearing
						// isSelectActivity ends the watcher after this pass.
						if(!ispay && !isdialog ){
							isSelectActivity = false;
							showdialog = true;
							loadview();
							startime = Calendar.getInstance().getTimeInMillis();
							new Thread(){
								public void run() {
									try {
										while (true){
											// The int division cuts toward zero. For example,
											// 15,500 ms elapsed gives 44500/1000 = 44, and 59,500
											// or 60,500 ms both give 0, so zero is seen for about
											// two seconds.
											showtime = (int) (60000 - (Calendar.getInstance().getTimeInMillis()
													- startime))
													/ 1000;
											// Posts message 1 on every pass so the dialog text
											// follows showtime.
											mhandler.sendEmptyMessage(1);
											if (ispay) {
												// 已收到支付结果
												dialog.dismiss();
												break;
											}
											if (showtime == 0) {
												// Sets ispay before reporting failure, marking the
												// result as decided.
												ispay = true;
												// 支付失败
												dialog.dismiss();
												FAToast.show(getActivity(), "支付失败");
												callback.onCallback(101, "支付失败,activity消失", null);
												break;
											}

											// The 10 ms step keeps the loop from missing the
											// window where showtime is zero.
											Thread.sleep(10);
										}

									} catch (Throwable e) {

										e.printStackTrace();
									}

								};
								
							}.start();
						}else{
							
							Thread.sleep(10);
						}
						}else{
							Thread.sleep(10);
						}
						
						}
						
					} catch (Throwable e) {
						e.printStackTrace();
					}
					
				};
			}.start();
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Chooses which of the charge point's codes is sent, following the 0/1/2
					// mapping of getOperatorByMnc.
					int operator = getOperatorByMnc(getActivity());
					try {
						// Calls getUid only when FALog.DEBUG is false. Its result is discarded and
						// any exception is only logged.
						if (!FALog.DEBUG) {
							SdkAPI.getUid();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					String gateCode = (String) getPaymentMap().get("GAME_ID");
					String mChannelId = (String) getPaymentMap().get("CHANNEL_ID");
					String mOperator = "1";
					String mChargeIndex = (String) getPaymentMap().get("CHARGE_POINT");
					String appName = getPaymentConfig().optString("appName");
					// The charge entry is keyed by index; for example, CHARGE_POINT "3" reads
					// "charges.chargePoint_3".
					JSONObject datasMsg = getPaymentConfig().optJSONObject("charges.chargePoint_"+mChargeIndex);
					String goodsName = datasMsg.optString("goodsName");
					String goodsPrice = datasMsg.optString("goodsPrice");
					String cmPayCode = datasMsg.optString("platCmIndex");
					String mmPayCode = datasMsg.optString("platMmIndex");
					String cuPayCode = datasMsg.optString("platCuIndex");
					String ctPayCode = datasMsg.optString("platCtIndex");
					// The CM code is the default, so the default branch keeps it.
					String PayCode = cmPayCode;
					switch (operator) {
					case 2:
						PayCode = ctPayCode;
						break;
					case 1:
						PayCode = cuPayCode;
						break;
					case 0:
						PayCode = cmPayCode;
						if (mOperator.equals("4")) {
							PayCode = mMmAppId + mmPayCode;
						}
						break;
					default:
						break;
					}
					try {
						String ltOrderId = "";
						String url = "http://pay.example/single_uc/order";
						PayLogManager.startOrider();
						String resp = getOrderinfo(url, null);
						FALog.i("resp:" + resp);
						JSONObject respjson = new JSONObject(resp);
						int status = respjson.getInt("status");
						// Only status 1 yields data.orderId. Any other status, or any exception
						// while parsing, ends in a 101 callback.
						if (status == 1) {
							ltOrderId = respjson.getJSONObject("data").getString("orderId");
							PayLogManager.setOriderId(ltOrderId);
							final SDKParams mPayIntent = new SDKParams();
							mPayIntent.put("cp_order_id", ltOrderId);
							mPayIntent.put("app_name", appName);
							mPayIntent.put("product_name", goodsName);
							mPayIntent.put("order_amount", goodsPrice);
							mPayIntent.put("notify_url", "http://pay.example/single_uc/notify");
							mPayIntent.put("debug_mode", true);
							// The order id is also sent as attach_info, next to cp_order_id.
							mPayIntent.put("attach_info", ltOrderId);
							mPayIntent.put("pay_code", PayCode);
							FALog.i("payCode=" + PayCode);
							realPay(mPayIntent);
						} else {
							callback.onCallback(101, "下单失败，请稍后", null);
						}
					} catch (Exception se) {
						callback.onCallback(101, "支付失败 " + "Exception" + se, null);
					}
				}
			});

		} else {
			FAToast.show(getActivity(), "支付失败，初始化未成功");
			callback.onCallback(101, "支付失败，初始化未成功", null);
		}
	}

	private void realPay(final SDKParams mPayIntent) {
		// The SDK pay call is posted to the main thread because this method runs on a pool thread.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Resetting issecpay lets onPayFail report once for each new attempt.
					issecpay = false;
					UCGameSdk.defaultSdk().pay(getActivity(), mPayIntent);
				} catch (Exception e) {
					e.printStackTrace();
					FAToast.show(getActivity(), "支付失败" + "error=" + e);
					mpaycallback.onCallback(101, "支付失败", null);
				}
			}
		});
	}
	
	/**
	 * Set by the first failure event so later failure events for the same attempt do not call back
	 * again.
	 */
	boolean issecpay = false;
	private SDKEventReceiver receiver = new SDKEventReceiver() {
		@Subscribe(event = 1)
		private void onInitSucc() {
			FALog.i("onInitSucc=");
			PAY_INIT_SUCCESS = true;
			SDK_INIT_SUCCESS = true;
			// The init callback fires before the optional GameInterface setup, whose failure is
			// only logged.
			minitcallback.onCallback(100, "初始化成功", null);
			try {
				FAJson mJson = new FAJson(getActivity(), "joy_logo.chg");
				String cmlogo = mJson.optJSONObject("logo_type2").getString("type_reserve1");
				FALog.i("type2 = " + cmlogo);
				// GameInterface is set up only when logo_type2.type_reserve1 in joy_logo.chg
				// equals "CM_logo".
				if ("CM_logo".equals(cmlogo)) {
					GameInterface.initializeApp(getActivity());
					FALog.i("GameInterface initializeApp suc");
				}else{
					FALog.i("no set cmlogo");
				}
			} catch (Exception e) {
				FALog.i("GameInterface initializeApp faild");
			}
		}

		@Subscribe(event = 2)
		private void onInitFailed(String sysinfo) {
			FALog.i("onInitFailed=" + sysinfo);
			minitcallback.onCallback(101, "初始化失败", sysinfo);
		}

		@Subscribe(event = 7)
		private void onPaySucc(Bundle msg) {
			FALog.i("onPaySucc=" + msg.toString());
			// Setting ispay stops the countdown thread, and clearing isSelectActivity stops the
			// watcher.
			ispay = true;
			isSelectActivity = false;
			FAToast.show(getActivity(), "支付成功");
			mpaycallback.onCallback(100, "支付成功", null);
			// Writes "00" under "result" into the event's bundle after the callback has run.
			msg.putString("result", "00");
		}

		@Subscribe(event = 8)
		private void onPayFail(String data) {
			FALog.i("onPayFail=" + data);
			// Only the first failure since the last realPay is reported.
			if (!issecpay) {
				issecpay = true;
				FALog.e("error:" + data);
				ispay = true;
				isSelectActivity = false;
				FAToast.show(getActivity(), "支付失败");
				mpaycallback.onCallback(101, "支付失败", data);
			}
		}

		@Subscribe(event = 15)
		private void onExit(String desc) {
			FALog.i("onExit=" + desc);
			// Needs mexitcallback, which exitGame stores before calling exit.
			mexitcallback.onCallback(100, "退出成功", null);
		};

		@Subscribe(event = 16)
		private void onExitCanceled(String desc) {
			FALog.i("onExitCanceled=" + desc);
		};
	};
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					dialog.setMessage("正在请求中"+"("+ showtime+"秒)");
					break;
				default:
					break;
				}
		}
	};

	@Override
	public void onStart() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	// 0: 移动, 1: 联通, 2: 电信
	public static int getOperatorByMnc(Context context) {
		// Stays 0 when the SIM is not ready, the operator string is null or not numeric, or the
		// code is not listed.
		int operator = 0;
		TelephonyManager mTelMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelMan.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String simOperator = mTelMan.getSimOperator();
			if (simOperator != null) {
				try {
					int mccMnc = Integer.parseInt(simOperator);
					switch (mccMnc) {
					case 46000:
					case 46002:
					case 46007:
					case 46020:
						operator = 0;
						break;
					case 46003:
					case 46005:
					case 46011:
						operator = 2;
						break;
					case 46001:
					case 46006:
						operator = 1;
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return operator;
	}

	@Override
	public void exitGame(PaymentCallback callback) {
		// Stored before exit so the onExit event can report through it.
		mexitcallback = callback;
		try {
			UCGameSdk.defaultSdk().exit(getActivity(), null);
		} catch (Exception e) {
		}
	}
}
