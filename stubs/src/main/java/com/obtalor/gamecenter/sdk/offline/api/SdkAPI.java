// Stand-in for the game center's sign-in (a sign-in service is not rebuilt): a guest uid for this process.
package com.obtalor.gamecenter.sdk.offline.api;

import java.util.UUID;

public class SdkAPI {
	private static final String GUEST_UID = "guest-" + UUID.randomUUID();

	public static String getUid() {
		return GUEST_UID;
	}
}
