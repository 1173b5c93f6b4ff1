// Stand-in for the UC game SDK (a billing service, not rebuilt): the base of a receiver of SDK events,
// whose @Subscribe methods UCGameSdk calls.
package cn.uc.gamesdk.even;

public abstract class SDKEventReceiver {
}
