/*
 * Plain holder for a broadband order; its field names match the extras UnicomBroadbandActivity
 * reads.
 */
package com.qualatec.securitypay.cupay;

/**
 * 联通宽带计费的订单信息
 */
public final class CuPhoneInfo {
	public String softcode;
	public String softkey;
	public String servicePhone;
	public String costMoney;
	public String company;
	public String goodName;
	public String gameName;
	public String goodsSubId;
}
