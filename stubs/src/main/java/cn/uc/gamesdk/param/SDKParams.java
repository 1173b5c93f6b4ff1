// Stand-in for the UC game SDK (a billing service, not rebuilt): named parameters of a call.
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
