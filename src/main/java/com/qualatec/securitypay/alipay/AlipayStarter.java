/*
 * Runs one AliPay payment on its own thread and posts the mapped result code and memo to a
 * Handler.
 */
package com.qualatec.securitypay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.sdk.AliPay;
import com.qualatec.common.PayMessenger;

/**
 * 支付宝支付：客户端的 pay 会阻塞，所以在工作线程中调用，结果经 handler 发回：
 * 9000 为 0，6001 为 2000，其它为 1000（附 memo）
 */
public final class AlipayStarter {
	public final void startPay(final String orderJson, Activity activity, final Handler handler) {
		// A new thread for each call, so concurrent payments each report separately.
		new Thread() {
			@Override
			public void run() {
				String result = new AliPay().pay(orderJson);
				String status = field(result, "resultStatus");
				String memo = field(result, "memo");
				// For a result containing resultStatus={6001}, the status is "6001" and the code
				// is 2000; a missing status gives 1000.
				int code = "9000".equals(status) ? 0 : "6001".equals(status) ? 2000 : 1000;
				// With a null handler the result is dropped.
				PayMessenger.send(handler, code, memo);
			}
		}.start();
	}

	/** The text between "name={" and the next "}", or null. */
	private static String field(String result, String name) {
		// For "resultStatus={9000};memo={ok}" and name memo: start lands after "memo={", end at
		// the next "}", which gives "ok".
		int start = result.indexOf(name + "={");
		if (start < 0)
			return null;
		start += name.length() + 2;
		int end = result.indexOf('}', start);
		return end < 0 ? null : result.substring(start, end);
	}
}
