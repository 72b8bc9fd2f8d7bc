/*
 * State for one billing flow: the result Handler, and a formatter for compact 14-digit order
 * times.
 */
package com.qualatec.securitypay.cupay;

import android.os.Handler;

import java.text.SimpleDateFormat;

/**
 * 联通计费：结果发往的 handler，及订单时间的格式
 */
public final class CuPayHolder {
	public Handler handler;
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
}
