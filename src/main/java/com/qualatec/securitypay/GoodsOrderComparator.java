/*
 * Sorts goods codes by the index of the channel each code maps to in the pay handler's channel
 * map, so a sorted list follows channel order.
 */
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
		String firstCode = (String) first;
		String secondCode = (String) second;

		ChannelInfo firstChannel, secondChannel;

		firstChannel = (ChannelInfo) payHandler.channelMap.get(firstCode);
		secondChannel = (ChannelInfo) payHandler.channelMap.get(secondCode);

		// Both codes must be keys in channelMap. A missing one gives a null ChannelInfo here and a
		// NullPointerException. Equal indexes compare as 0.
		int firstIndex = firstChannel.index;
		int secondIndex = secondChannel.index;

		if (firstIndex > secondIndex) {
			return 1;
		} else if (firstIndex < secondIndex) {
			return -1;
		}
		return 0;
	}
}
