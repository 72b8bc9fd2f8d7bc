/*
 * A Handler on the looper passed in that hands every message, with its owning PayHandler, to
 * PayHandler.notifyFromHandler on that looper's thread.
 */
package com.qualatec.securitypay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程消息处理，把消息交给 PayHandler
 */
final class MainHandler extends Handler {
	private final PayHandler payHandler;

	MainHandler(PayHandler h, Looper looper) {
		super(looper);
		payHandler = h;
	}

	@Override
	public void handleMessage(Message msg) {
		PayHandler.notifyFromHandler(payHandler, msg);
	}
}
