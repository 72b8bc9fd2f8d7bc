/*
 * Holds the game's callback and activity for one result query, and signs request messages.
 */
package com.qualatec.securitypay.alipay;

import android.app.Activity;

import com.qualatec.securitypay.IPayResultCallback;

import java.security.MessageDigest;

/**
 * 支付结果查询
 */
public final class PayResultQuery {
	public IPayResultCallback callback;
	public Activity activity;

	/**
	 * 报文签名：UTF-8 报文的 MD5，小写十六进制
	 */
	public static String sign(String message) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(message.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0–255 makes each byte print as exactly two hex digits, so the result
				// is always 32 characters; "abc" gives 900150983cd24fb0d6963f7d28e17f72.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to
			// happen.
			throw new IllegalStateException(e);
		}
	}
}
