/*
 * The whole pay configuration: InitPayService sets its String fields by name and appends to
 * channels and the goods list.
 */
package com.qualatec.securitypay.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付配置
 */
public final class PayInfo {
	public String defaultOp;
	public String op;
	public String applicationId;
	public String merchantId;
	public String channelsId;
	public String sdkVersion;
	public String notifyUrl;
	public String gameName;
	public String companyName;
	public String serviceTel;
	public List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
	/**
	 * Both getters return this same list, so the items callers add become part of the
	 * configuration.
	 */
	private List<Goods> goods = new ArrayList<Goods>();

	public List<Goods> getGoodsList() {
		return goods;
	}

	public List<Goods> getGoods() {
		return getGoodsList();
	}
}
