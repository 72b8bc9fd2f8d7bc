/*
 * Maps the billing library's result flags to the SDK's codes and posts them to the holder's
 * Handler.
 */
package com.qualatec.securitypay.cupay;

import com.qualatec.common.PayMessenger;
import com.unicom.dcLoader.Utils;

/**
 * 联通计费回调：只转发支付结果，初始化的应答（INIT_OK、INIT_FAILED）不转发
 */
public final class CuPayCallback implements Utils.UnipayPayResultListener {
	private final CuPayHolder holder;

	public CuPayCallback(CuPayHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void PayResult(String payCode, int flag, String error) {
		// SUCCESS maps to 0, CANCEL to 2000 and FAILED to 1000 with the error text; holder.handler
		// is read at call time, and a null handler sends nothing.
		switch (flag) {
		case Utils.SUCCESS:
			PayMessenger.send(holder.handler, 0, null);
			break;
		case Utils.CANCEL:
			PayMessenger.send(holder.handler, 2000, null);
			break;
		case Utils.FAILED:
			PayMessenger.send(holder.handler, 1000, error);
			break;
		default:
			// Every other flag sends no message.
			break;
		}
	}
}
