/*
 * Forwards each of the billing library's two exit calls unchanged to the game's IExitCallback; the
 * wrapped callback must not be null, since nothing checks it.
 */
package com.qualatec.securitypay;

import cn.cmgame.billing.api.GameInterface;

/**
 * 将 GameInterface 的退出回调转给游戏的 IExitCallback
 */
public final class ExitCallbackAdapter implements GameInterface.GameExitCallback {
	private final IExitCallback callback;

	public ExitCallbackAdapter(IExitCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onConfirmExit() {
		callback.onConfirmExit();
	}

	@Override
	public final void onCancelExit() {
		callback.onCancelExit();
	}
}
