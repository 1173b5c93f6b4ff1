/*
 * Routes every uncaught exception on any thread through a crash recorder that sorts the stack
 * trace into a category by substring, adds player and build details, and hands the JSON record to
 * ErrorLog to write and upload. init must run first. It installs this singleton as the default
 * handler and keeps the earlier one as a fallback. When recording fails, the fallback gets the
 * crash; otherwise the process is ended here, but only for crashes on the main thread.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.gamecenter.sdk.offline.Global;
import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.gamecenter.sdk.offline.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	//系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	//CrashHandler实例
	private static CrashHandler INSTANCE = new CrashHandler();
	/**
	 * Set only by init; while it is null, saveCrashInfo2File leaves out versionCode and measures
	 * play time from zero.
	 */
	private Context mContext;

	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

	/**
	 * 保证只有一个CrashHandler实例
	 */
	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Calling this twice stores this handler itself as mDefaultHandler, so later crashes that fail
	 * to record would be passed back to it.
	 */
	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler(); //获取系统默认的UncaughtException处理器
		Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为程序的默认处理器
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (null != ex) {
			if (null != ex.getMessage()) {
				Log.i("payment", ex.getMessage());
			}
			if (ex.getStackTrace() != null) {
				Log.i("payment", Arrays.deepToString(ex.getStackTrace()));
			}
		}
		// The fallback gets the crash only when recording failed or ex was null. A recorded crash
		// never reaches it, because this branch ends the process instead.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Only a main-thread crash ends the process. On other threads the method just logs and
			// returns, and the failed thread ends.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				Log.i("Payment", "UnsatisfiedLinkError");
			} else {
				Log.i("Payment", "exit(0)");
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * Returns true once saving returns without throwing. saveCrashInfo2File catches Exception
	 * itself, so only an Error thrown while saving makes this false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		try {
			saveCrashInfo2File(ex);
			Log.i("Payment", "error start");
			ex.printStackTrace();
			Log.i("Payment", "error end");
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		// Toast.makeText needs a thread with a Looper, so the message is shown only on the main
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper()) { // 判断当时的线程是否是主线程
			Toast.makeText(mContext, "很抱歉,程序出现异常", Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * 按堆栈内容归类错误，写入错误日志并上传
	 */
	private void saveCrashInfo2File(Throwable ex) {
		String errorlog = Log.getStackTraceString(ex);
		if (!errorlog.equals("")) {
			// The first match wins. For example, a trace that contains both "billing" and "UniPay"
			// is typed CMError.
			String type = "unknown";
			if (errorlog.contains("GameInterface") || errorlog.contains("cmgame") || errorlog.contains("billing")) {
				type = "CMError";
			} else if (errorlog.contains("egame") || errorlog.contains("EgamePay")) {
				type = "CTError";
			} else if (errorlog.contains("Unicom") || errorlog.contains("UniPay")) {
				type = "CUError";
			} else if (errorlog.contains("mmiap") || errorlog.contains("chinaMobile")) {
				type = "MMError";
			} else if (errorlog.contains("joym.PaymentSdkV2") || errorlog.contains("PaymentSdkV2.PaymentJoy")) {
				type = "PaymentError";
			} else if (errorlog.contains("SdkAPI") || errorlog.contains("joym.gamecenter")) {
				type = "GameCenterError";
			}

			try {
				// Fills the shared context when it is still unset, so that code reading
				// Global.gameContext, such as PayLogManager's file paths, has one.
				if (Global.gameContext == null) {
					Global.gameContext = mContext;
				}

				JSONObject obj = new JSONObject();
				obj.put(type, errorlog);
				obj.put("uid", SdkAPI.getUid());
				if (mContext != null) {
					obj.put("versionCode", String.valueOf(Utils.getVersionCode(mContext)));
				}
				obj.put("operatorName", Arrays.deepToString(PlatformAdapter.getSupportPlatform().toArray()));
				// If no start time was stored, start stays 0 and playTime becomes the whole
				// current epoch time in milliseconds.
				long start = 0;
				if (mContext != null) {
					SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(),
							Context.MODE_PRIVATE);
					start = preferences.getLong("startGameTimeSDK", 0);
				}

				obj.put("playTime", System.currentTimeMillis() - start);
				obj.put("crashTime", System.currentTimeMillis());
				// The record is written before the upload is tried, so it is already stored if the
				// upload throws. Any Exception is swallowed and the crash still counts as handled.
				ErrorLog.writeLog(obj.toString());
				ErrorLog.upload();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			return;
		}
	}

	/**
	 * 检查是否有sd卡
	 */
	public static final boolean hasSdCard(Context cnt) {
		// Only MEDIA_MOUNTED counts; a read-only mount gives false.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

}
