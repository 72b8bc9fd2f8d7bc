package com.qualatec.securitypay;

/**
 * 支付结果回调
 */
public interface IPayCallback {
	/**
	 * @param resultCode 0 成功，2000 取消，其它为错误代码
	 * @param message 结果信息
	 * @param orderNumber 订单号
	 */
	void onPayCallback(int resultCode, String message, String orderNumber);
}
