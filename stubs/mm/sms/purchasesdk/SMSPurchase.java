/*
 * Stand-in for the MM SMS purchase SDK (mm.sms.purchasesdk.SMSPurchase): only the members the pay
 * SDK calls. It sends no SMS, so an order fails (1200) unless a test first calls setNextResult.
 */
package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public final class SMSPurchase {
	private static final int INIT_OK = 100;
	private static final int INIT_FAILED = 101;
	private static final int NOT_INIT = 1100;
	private static final int ORDER_FAILED = 1200;

	private static final SMSPurchase instance = new SMSPurchase();
	private static int nextResult = ORDER_FAILED;
	private String appId;
	private String appKey;
	private boolean initialized;

	private SMSPurchase() {
	}

	public static SMSPurchase getInstance() {
		return instance;
	}

	/** Test only: the next smsOrder answers code (1001/1214 paid, 1201 cancelled, else failed), then 1200 again. */
	public static void setNextResult(int code) {
		nextResult = code;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case INIT_FAILED:
			return "初始化失败：缺少应用信息";
		case NOT_INIT:
			return "尚未初始化";
		case 1001:
		case 1214:
			return "订购成功";
		case 1201:
			return "用户取消";
		case ORDER_FAILED:
			return "短信发送失败";
		default:
			return "订购失败：" + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/** Needs setAppInfo first; answers onInitFinish. */
	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		initialized = appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0;
		listener.onInitFinish(initialized ? INIT_OK : INIT_FAILED);
	}

	/** Orders the pay code and answers onBillingFinish; the content holds the pay code. */
	public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener) {
		// onBillingFinish runs before smsOrder returns, on the caller's thread; the real SDK
		// answers only after its billing SMS.
		int code = nextResult;
		nextResult = ORDER_FAILED;
		if (!initialized)
			code = NOT_INIT;
		HashMap<String, String> content = new HashMap<String, String>();
		content.put("Paycode", payCode);
		listener.onBillingFinish(code, content);
	}
}
