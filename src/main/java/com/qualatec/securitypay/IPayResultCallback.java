package com.qualatec.securitypay;

/**
 * 支付结果查询回调
 */
public interface IPayResultCallback {
	/**
	 * @param code 订单上报的支付状态（0 成功，2000 取消，其它为错误代码）；查询失败为 -1
	 * @param message 结果信息
	 * @param orderNumber 订单号，查询失败时为 null
	 */
	void onPayResult(int code, String message, String orderNumber);
}
