/*
 * Registers the game's Application at start-up: onCreate stores it for getApplication, which gives
 * null before then, and hands it to PlatformUC.onCreateOfApplication.
 */
package com.obtalor.PaymentSdkV2;

import android.app.Application;

import com.obtalor.PaymentSdkV2.model.PlatformUC;

/**
 * 游戏的 Application (或其父类): 启动时注册支付环境
 */
public class PaymentBaseApplication extends Application {
	private static Application mApplication;

	public static Application getApplication() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		PlatformUC.onCreateOfApplication(this);
	}
}
