/*
 * Stand-in for China Unicom's broadband billing client (com.unicom.broadband.BroadbandBilling):
 * bills a good to the player's broadband account and answers through the listener. It reaches no
 * account, so a payment fails unless a test first calls setNextResult(PAID).
 */
package com.unicom.broadband;

import android.content.Context;

public final class BroadbandBilling {
	public static final int PAID = 0;
	public static final int FAILED = 1;
	public static final int CANCELLED = 2;

	public interface Listener {
		void onResult(int result, String message);
	}

	private static int nextResult = FAILED;

	private BroadbandBilling() {
	}

	/** Test only: the next pay answers PAID, FAILED or CANCELLED; then FAILED again. */
	public static void setNextResult(int result) {
		nextResult = result;
	}

	/** softcode and softkey identify the app, goodsSubId the good; money is in whole yuan. */
	public static void pay(Context context, String softcode, String softkey, String goodsSubId, String money,
			Listener listener) {
		int result = nextResult;
		nextResult = FAILED;
		String message;
		if (isEmpty(softcode) || isEmpty(softkey) || isEmpty(goodsSubId)) {
			result = FAILED;
			message = "计费参数错误";
		} else if (result == PAID) {
			message = "支付成功";
		} else if (result == CANCELLED) {
			message = "用户取消";
		} else {
			result = FAILED;
			message = "宽带账户扣费失败";
		}
		listener.onResult(result, message);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
