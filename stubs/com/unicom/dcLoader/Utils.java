/*
 * Stand-in for China Unicom's SMS billing SDK (com.unicom.dcLoader.Utils): only the members the pay
 * SDK calls. It sends no SMS, so a payment fails unless a test first calls setNextResult(SUCCESS).
 * init answers INIT_OK or INIT_FAILED, which are no payment results.
 */
package com.unicom.dcLoader;

import android.content.Context;

public final class Utils {
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int CANCEL = 3;
	public static final int INIT_OK = 4;
	public static final int INIT_FAILED = 5;

	/** Answers of init and pay. */
	public interface UnipayPayResultListener {
		void PayResult(String payCode, int flag, String error);
	}

	private static final Utils instance = new Utils();
	private static int nextResult = FAILED;
	private boolean initialized;

	private Utils() {
	}

	public static Utils getInstances() {
		return instance;
	}

	/** Test only: the next pay answers SUCCESS, FAILED or CANCEL; then FAILED again. */
	public static void setNextResult(int flag) {
		nextResult = flag;
	}

	/** Needs the app id, cp code and cp id; answers INIT_OK or INIT_FAILED. */
	public void init(Context context, String appId, String cpCode, String cpId, String company, String serviceTel,
			String gameName, String uid, UnipayPayResultListener listener) {
		initialized = !isEmpty(appId) && !isEmpty(cpCode) && !isEmpty(cpId);
		listener.PayResult(null, initialized ? INIT_OK : INIT_FAILED, initialized ? null : "初始化参数错误");
	}

	/** Options of the SDK's own screens; the stand-in shows none. */
	public void setBaseInfo(Context context, boolean otherPays, boolean landscape, String url) {
	}

	/** Bills the pay code; answers SUCCESS, FAILED (with the reason) or CANCEL. */
	public void pay(Context context, String payCode, String vacCode, String props, String money, String orderId,
			UnipayPayResultListener listener) {
		// The listener runs before pay returns, on the caller's thread; the real SDK answers only
		// after its billing SMS.
		int flag = nextResult;
		nextResult = FAILED;
		String error = null;
		if (!initialized) {
			flag = FAILED;
			error = "尚未初始化";
		} else if (isEmpty(payCode)) {
			flag = FAILED;
			error = "计费点错误";
		} else if (flag == FAILED) {
			error = "短信发送失败";
		}
		listener.PayResult(payCode, flag, error);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
