// Stand-in for the UC pay SDK (a billing service, not rebuilt): keeps the registered application.
package cn.uc.paysdk;

import android.app.Application;

public class SDKCore {
	private static Application sEnvironment;

	public static void registerEnvironment(Application application) {
		sEnvironment = application;
	}

	public static Application getEnvironment() {
		return sEnvironment;
	}
}
