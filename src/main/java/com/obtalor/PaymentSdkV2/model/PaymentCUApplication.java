package com.obtalor.PaymentSdkV2.model;

import com.obtalor.PaymentSdkV2.PaymentBaseApplication;

/**
 * 接入 UC 支付的游戏可用的 Application
 */
public class PaymentCUApplication extends PaymentBaseApplication {
}
