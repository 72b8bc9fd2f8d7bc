/*
 * Pay channel kinds; toString gives the channel code used in channel configs, and fromCode maps a
 * code back to its kind.
 */
package com.qualatec.securitypay;

/**
 * 支付渠道类型，toString() 为渠道配置中的渠道代码
 */
public enum PayType {
	ALIPAY("1000"),       // 支付宝
	CUPAY("3001"),        // 联通
	CMPAY("4000"),        // 移动话费
	CTPAY("5000"),        // 电信
	MMPAY("6000"),        // 移动MM
	CMCARTOONPAY("7000"), // 移动动漫
	CUPHONEPAY("8000");   // 联通宽带

	private final String code;

	PayType(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		// Returns the code, not the constant name, so concatenation yields for example "4000" for
		// CMPAY.
		return code;
	}

	/**
	 * @param code 渠道代码
	 * @return 对应的类型，未知代码为 null
	 */
	public static PayType fromCode(String code) {
		// A linear scan; a null or unknown code matches nothing and gives null.
		for (PayType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
