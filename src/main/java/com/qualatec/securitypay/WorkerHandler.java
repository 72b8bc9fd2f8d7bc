/*
 * Built without a looper, so it binds to the constructing thread's looper and throws if that
 * thread has none; every message goes to PayHandler.notifyFromHandler.
 */
package com.qualatec.securitypay;

import android.os.Handler;
import android.os.Message;

/**
 * 当前线程的消息处理，把消息交给 PayHandler
 */
final class WorkerHandler extends Handler {
	private final PayHandler payHandler;

	WorkerHandler(PayHandler h) {
		payHandler = h;
	}

	@Override
	public void handleMessage(Message msg) {
		PayHandler.notifyFromHandler(payHandler, msg);
	}
}
