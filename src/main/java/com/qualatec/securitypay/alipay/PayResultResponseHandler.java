/*
 * Turns the pay server's query reply into exactly one IPayResultCallback call: the parsed fields
 * on success, or -1 on any failure.
 */
package com.qualatec.securitypay.alipay;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 * 支付结果查询的响应处理。服务器应答 {"orderNumber":..., "payStat":..., "message":...}，
 * payStat 为该订单最后上报的状态（"0000" 即 0）。
 */
public final class PayResultResponseHandler extends AsyncHttpResponseHandler {
	private final PayResultQuery query;

	public PayResultResponseHandler(PayResultQuery query) {
		this.query = query;
	}

	@Override
	public void onSuccess(String response) {
		int code;
		String message;
		String orderNumber;
		try {
			JSONObject json = new JSONObject(response);
			// Parsed as a decimal int, so "0000" gives 0 and "2000" gives 2000; a missing or
			// non-numeric payStat goes to onFailure with the raw reply.
			code = Integer.parseInt(json.getString("payStat"));
			// optString gives "" for a missing key, so these two are never null on this path.
			message = json.optString("message");
			orderNumber = json.optString("orderNumber");
		} catch (Exception e) {
			onFailure(e, response);
			return;
		}
		// Called outside the try, so an exception in the game's callback is not turned into a
		// second, -1 report.
		query.callback.onPayResult(code, message, orderNumber);
	}

	/**
	 * 请求失败或应答无法解析：-1 及服务器返回的内容（无内容时为错误信息）
	 */
	@Override
	public void onFailure(Throwable error, String content) {
		query.callback.onPayResult(-1, content != null ? content : String.valueOf(error), null);
	}
}
