/*
 * PaymentJoy.pay answers through PaymentConfig.InnerResult, e.g. 1 with [1, 6] for a paid charge
 * point 1.
 */
package com.obtalor.PaymentSdkV2;

/**
 * 游戏接收支付结果的回调: result 1 成功, 2 失败; param 为 [计费点, 价格]
 */
public interface PaymentCb {
	void PaymentResult(int result, String[] param);
}
