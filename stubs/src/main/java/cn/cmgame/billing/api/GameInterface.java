// Stand-in for the China Mobile game billing SDK (a billing service, not rebuilt): keeps the initialized app.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {
	private static Context sApp;

	/**
	 * Only keeps the context; the real initializeApp also sets up its billing.
	 */
	public static void initializeApp(Activity activity) {
		sApp = activity.getApplicationContext();
	}
}
