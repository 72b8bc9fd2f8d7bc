/*
 * One pay channel loaded from paysettings.json: InitPayService fills its String fields by name,
 * and goods holds that channel's billing per goods item.
 */
package com.qualatec.securitypay.bean;

import java.util.HashMap;

/**
 * 支付渠道
 */
public final class ChannelInfo {
	public String code;
	public String operator;
	/**
	 * Matched against phone number segments; UNKNOWN's code here makes the channel apply to every
	 * segment.
	 */
	public String provinces;
	/** position in PayInfo.channels, set by PayHandler */
	public int index;
	/** the order's payCode (the goods id) -> its billing on this channel */
	public HashMap<String, GoodsDetail> goods = new HashMap<String, GoodsDetail>();
	public String currencyUnit;
	public String cpId;
	public String appId;
	public String appKey;
	public String buyName;
	public String cpCode;
	public String softcode;
	public String softkey;
}
