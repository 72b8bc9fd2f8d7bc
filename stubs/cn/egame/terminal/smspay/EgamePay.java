/*
 * Stand-in for China Telecom's game SMS pay SDK (cn.egame.terminal.smspay.EgamePay): the two pay
 * forms the pay SDK calls by reflection. It sends no SMS, so a payment fails with -207 unless a
 * test first calls setNextResult.
 */
package cn.egame.terminal.smspay;

import android.app.Activity;

public final class EgamePay {
	private static final int SMS_FAILED = -207;
	private static int nextResult = SMS_FAILED;

	private EgamePay() {
	}

	/** Test only: the next pay answers 0 paid, 1 cancelled, or a negative error code; then -207 again. */
	public static void setNextResult(int result) {
		nextResult = result;
	}

	public static void pay(Activity activity, String payAlias, EgamePayListener listener) {
		int result = nextResult;
		nextResult = SMS_FAILED;
		if (activity == null)
			result = -100;
		else if (payAlias == null || payAlias.length() == 0)
			result = -202;
		// The listener runs before pay returns, on the caller's thread; the real SDK answers only
		// once its billing SMS has gone out or failed.
		if (result == 0)
			listener.paySuccess(payAlias);
		else if (result == 1)
			listener.payCancel(payAlias);
		else
			listener.payFailed(payAlias, result);
	}

	/** The channel (cp) id only tags the billing SMS, which the stand-in does not send. */
	public static void pay(Activity activity, String payAlias, int cpId, EgamePayListener listener) {
		pay(activity, payAlias, listener);
	}
}
