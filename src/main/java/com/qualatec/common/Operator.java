/*
 * Two-digit operator codes; PayMessenger.getCarrier only ever returns the first three, or an empty
 * string.
 */
package com.qualatec.common;

/**
 * 运营商。代码与渠道配置中的 operator、provinces 以及 PaySettings.getOp() 比较。
 * UNKNOWN 的代码是通配符：渠道的 provinces 为它时适用于所有号段。
 */
public enum Operator {
	CHINAMOBILE("01"),
	CHINAUNICOM("02"),
	CHINATELECOM("03"),
	UNKNOWN("00");

	private final String code;

	Operator(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
