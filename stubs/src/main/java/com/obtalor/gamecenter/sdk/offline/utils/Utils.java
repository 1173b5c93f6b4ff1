// Stand-in for the game center SDK's utilities (not available here): the app's version code.
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;

public class Utils {
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
