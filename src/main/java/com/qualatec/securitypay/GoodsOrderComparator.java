package com.qualatec.securitypay;

import com.qualatec.securitypay.bean.ChannelInfo;

import java.util.Comparator;

/**
 * 商品顺序比较器，按商品所属渠道的排序值比较
 * 
 */
final class GoodsOrderComparator implements Comparator {
	private PayHandler payHandler;
	/**
	 * 比较器
	 * @param h 支付器
	 */
	GoodsOrderComparator(PayHandler h) {
		payHandler = h;
	}
	@Override
	public int compare(Object first, Object second) {
		String goodsid0 = (String) first;
		String goodsid1 = (String) second;

		ChannelInfo g0channel, g1channel;

		g0channel = (ChannelInfo) payHandler.channelMap.get(goodsid0);
		g1channel = (ChannelInfo) payHandler.channelMap.get(goodsid1);

		int g0int = g0channel.index;
		int g1int = g1channel.index;

		if (g0int > g1int) {
			return 1;
		} else if (g0int < g1int) {
			return -1;
		}
		return 0;
	}
}
