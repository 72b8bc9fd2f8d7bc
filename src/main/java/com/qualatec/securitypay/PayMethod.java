/*
 * Lists the payment methods that PayManager dispatches to and resolves each to a display label.
 * Only ALIPAY and PHONEPAY look up string resources. Every other constant, or a resource lookup
 * that returns null, falls back to name().
 */
package com.qualatec.securitypay;

import android.content.Context;

import com.qualatec.common.PayMessenger;

public enum PayMethod {
	ALIPAY,  // 支付宝
	PHONEPAY,// 手机付费
	CTCC,    // 电信
	CUCC,    // 联通
	CMCC,    // 移动话费
	MM,    // 移动MM
	CMCARTOON,  // 移动动漫
	CUBROADBAND;// 联通宽带
	/**
	 * 获取显示名称
	 *
	 * @param context - 上下文对象
	 * @return 字符串
	 */
	public final String getDisplayName(final Context context) {
		String ret = null;
		switch (this){
		case ALIPAY:
			ret = PayMessenger.getString(context, "tw_paymethodtype_alipay");
			break;
		case PHONEPAY:
			ret = PayMessenger.getString(context, "tw_paymethodtype_phonepay");
			break;
		}
		if(ret==null){
			return name();
		}else{
			return ret;
		}
	}
}
