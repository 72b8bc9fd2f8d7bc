/*
 * State for one billing flow: the Handler results go to, and a callback built with this holder so
 * it can reach that Handler.
 */
package com.qualatec.securitypay.cmpay;

import android.os.Handler;

import cn.cmgame.billing.api.GameInterface;

/**
 * 移动计费：结果发往的 handler 及计费回调
 */
public final class GamePayHolder {
	/**
	 * Read when a result arrives, so it can be set after construction.
	 */
	public Handler handler;
	public GameInterface.IPayCallback callback = new GamePayCallback(this);
}
