/*
 * How one goods item is billed on one channel; InitPayService stores it in ChannelInfo.goods under
 * goodsId.
 */
package com.qualatec.securitypay.bean;

/**
 * 商品在某一支付渠道下的计费信息
 */
public final class GoodsDetail {
	public String goodsId;
	public String goodsNum;
	public String money;
	public String payCode;
	public String cmccCode;
	public String isRepeat;
	public String cuccCode;
	public String feeCode;
	public String tip;
	public String okInfo;
	public String goodsSubId;
}
