/*
 * PaymentJoy treats every code other than 100 as a failed payment.
 */
package com.obtalor.PaymentSdkV2.Logic;

/**
 * 平台适配器的回调: code 100 成功, 101 失败
 */
public interface PaymentCallback {
	void onCallback(int code, String msg, String data);
}
