/*
 * One entry of the settings' top-level goods array, filled by field name.
 */
package com.qualatec.securitypay.bean;

/**
 * 商品
 */
public final class Goods {
	public String goodsId;
	public String goodsName;
	public String price;
}
