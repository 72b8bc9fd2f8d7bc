/*
 * Handles the MM SMS purchase SDK's callbacks. onInitFinish places the order for the stored
 * payCode, and onBillingFinish turns the billing result into a handler message code. The order,
 * handler and activity are set at construction and shared by both callbacks.
 */
package com.qualatec.securitypay.mmpay;

import android.app.Activity;
import android.os.Handler;

import com.qualatec.common.PayMessenger;
import com.qualatec.securitypay.PaySettings;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

/**
 * 短信支付回调
 * 
 */
public final class MmPayListener implements OnSMSPurchaseListener {
	private final Handler	handler;
	private final Activity	activity;
	private SmsOrderInfo	order;

	public MmPayListener(SmsOrderInfo order, Handler handler, Activity activity) {
		this.order = order;
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public final void onBillingFinish(int code, HashMap content) {
		switch (code) {
		// Both 1001 and 1214 count as success (0), and 1201 counts as a cancellation (2000).
		case 1001:
		case 1214:
			PayMessenger.send(this.handler, 0, null);
			break;
		case 1201:
			PayMessenger.send(this.handler, 2000, null);
			break;
		case 1202: {
			PayMessenger.send(this.handler, 1009, SMSPurchase.getReason(code));
		}
			break;
		case 1205: {
			PayMessenger.send(this.handler, 1012, SMSPurchase.getReason(code));
		}
			break;
		case 1209: {
			PayMessenger.send(this.handler, 1010, SMSPurchase.getReason(code));
		}
			break;
		case 1210: {
			PayMessenger.send(this.handler, 1011, SMSPurchase.getReason(code));
		}
			break;
		case 1213: {
			PayMessenger.send(this.handler, 1013, SMSPurchase.getReason(code));
		}
			break;
		// Codes not listed here are sent as the generic failure 1000, together with the SDK's
		// reason text.
		default:
			PayMessenger.send(this.handler, 1000, SMSPurchase.getReason(code));
			break;
		}
	}

	@Override
	public final void onInitFinish(int code) {
		// The init code is ignored, so smsOrder is attempted whatever its value; markStarted runs
		// only if smsOrder did not throw.
		try {
			SMSPurchase.getInstance().smsOrder(this.activity, this.order.payCode, this);
			PaySettings.getInstance().markStarted(true);
		} catch (Exception e) {
			PayMessenger.send(this.handler, 1000, e.getMessage());
		}
	}
}
