/*
 * Receives the async HTTP reply for a PayHandler request and passes a successful body to that
 * handler's clearRecords. Failures and completion are ignored, so nothing is retried or reported.
 */
package com.qualatec.securitypay;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 异步请求的响应处理
 */
final class PayResponseHandler extends AsyncHttpResponseHandler {
	private PayHandler payHandler;

	PayResponseHandler(PayHandler h) {
		payHandler = h;

	}
	/**
	 * 解析响应并保存结果
	 */
	@Override
	public void onSuccess(String response) {
		payHandler.clearRecords(response);
	}

	/**
	 * 请求失败时不做处理
	 */
	@Override
	public void onFailure(Throwable error, String content) {

	}

	@Override
	public void onFinish() {

	}

}
