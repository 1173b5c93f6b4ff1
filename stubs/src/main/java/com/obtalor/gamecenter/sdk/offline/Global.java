// Stand-in for the game center SDK (not available here): the game's context.
package com.obtalor.gamecenter.sdk.offline;

import android.content.Context;

public class Global {
	public static Context gameContext;
}
