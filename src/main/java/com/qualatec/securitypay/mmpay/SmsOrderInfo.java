/*
 * Plain holder for one SMS order's app id, app key and pay code.
 */
package com.qualatec.securitypay.mmpay;

/**
 * MM 短信订购信息
 */
public final class SmsOrderInfo {
	public String appId;
	public String appKey;
	public String payCode;
}
