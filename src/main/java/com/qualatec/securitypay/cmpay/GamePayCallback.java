/*
 * Turns the billing SDK's purchase result into a handler message: code 1 sends 0, code 2 sends
 * 1000 with a failure text, and every other code sends 2000.
 */
package com.qualatec.securitypay.cmpay;

import cn.cmgame.billing.api.GameInterface;

import com.qualatec.common.PayMessenger;

/**
 * 道具购买计费回调
 * 
 */
final class GamePayCallback implements GameInterface.IPayCallback {
	private GamePayHolder holder;

	GamePayCallback(GamePayHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onResult(int resultCode, String billingIndex, Object arg2) {
		String result = "";
		switch (resultCode) {
		case 1: {
			result = "购买道具：[" + billingIndex + "] 成功！";
			PayMessenger.send(this.holder.handler, 0, null);
			break;
		}
		case 2: {
			result = "购买道具：[" + billingIndex + "] 失败！";
			PayMessenger.send(this.holder.handler, 1000, result);
			break;
		}
		// Any result code other than 1 or 2, including unexpected ones, is reported as a
		// cancellation.
		default: {
			result = "购买道具：[" + billingIndex + "] 取消！";
			PayMessenger.send(this.holder.handler, 2000, null);
			break;
		}
		}
	}
}
