// Stand-in for the UC game SDK (a billing service, not rebuilt). Each call answers with an event, delivered
// on the main thread to the registered receiver's @Subscribe(event = N) methods: 1 init ok, 7 pay ok,
// 8 pay failed, 15 exit. Pay answers unpaid (8); only a test's own call to answerPaid makes the next pay paid.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;

public class UCGameSdk {
	private static final UCGameSdk INSTANCE = new UCGameSdk();
	private static boolean sPaid = false;
	private SDKEventReceiver mReceiver;

	public static UCGameSdk defaultSdk() {
		return INSTANCE;
	}

	/** For tests only: the next pay answers paid. */
	public static void answerPaid() {
		sPaid = true;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		mReceiver = receiver;
	}

	/**
	 * Always answers init ok and ignores params; the real SDK can answer init failed.
	 */
	public void initSdk(Activity activity, SDKParams params) {
		post(1, null);
	}

	public void pay(Activity activity, SDKParams params) {
		if (sPaid) {
			sPaid = false;
			Bundle msg = new Bundle();
			msg.putString("response", "paid " + params.get("cp_order_id"));
			post(7, msg);
		} else {
			post(8, "unpaid " + params.get("cp_order_id"));
		}
	}

	/**
	 * Always answers exit at once; the real SDK first asks the player.
	 */
	public void exit(Activity activity, SDKParams params) {
		post(15, "exit");
	}

	private void post(final int event, final Object arg) {
		final SDKEventReceiver receiver = mReceiver;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Method m : receiver.getClass().getDeclaredMethods()) {
					Subscribe s = m.getAnnotation(Subscribe.class);
					if (s != null && s.event() == event) {
						try {
							m.setAccessible(true);
							if (m.getParameterTypes().length == 0) {
								m.invoke(receiver);
							} else {
								m.invoke(receiver, arg);
							}
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		});
	}
}
