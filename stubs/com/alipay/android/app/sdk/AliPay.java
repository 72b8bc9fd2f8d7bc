/*
 * Stand-in for the Alipay payment client (com.alipay.android.app.sdk.AliPay): pay(order) blocks
 * until the payment ends and returns "resultStatus={code};memo={text};result={text}". It reaches no
 * Alipay account, so a payment fails (4000) unless a test first calls setNextResult(9000).
 */
package com.alipay.android.app.sdk;

public final class AliPay {
	private static volatile int nextStatus = 4000;

	/** Test only: the next pay answers status (9000 paid, 6001 cancelled, else failed), then 4000 again. */
	public static void setNextResult(int status) {
		nextStatus = status;
	}

	public String pay(String order) {
		int status = nextStatus;
		nextStatus = 4000;
		if (order == null || order.length() == 0)
			status = 4001;
		String memo;
		switch (status) {
		case 9000:
			memo = "支付成功";
			break;
		case 6001:
			memo = "用户中途取消";
			break;
		case 4001:
			memo = "订单参数错误";
			break;
		default:
			memo = "订单支付失败";
			break;
		}
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + (status == 9000 ? order : "") + "}";
	}
}
