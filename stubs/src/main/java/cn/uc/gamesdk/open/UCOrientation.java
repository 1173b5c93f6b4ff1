// Stand-in for the UC game SDK (a billing service, not rebuilt): screen orientation.
package cn.uc.gamesdk.open;

public enum UCOrientation {
	LANDSCAPE, PORTRAIT
}
