/*
 * Holds a PayHandler and the chosen PayMethod so the payment can start later on whatever thread
 * runs this, via PayHandler.payByMethodFromRunnable.
 */
package com.qualatec.securitypay;

/**
 * 在主线程上按支付方式发起支付
 */
final class PayMethodRunnable implements Runnable {
	private final PayHandler payHandler;
	private final PayMethod payMethod;

	PayMethodRunnable(PayHandler h, PayMethod method) {
		payHandler = h;
		payMethod = method;
	}

	@Override
	public void run() {
		PayHandler.payByMethodFromRunnable(payHandler, payMethod);
	}
}
