/*
 * Holds process-wide payment state in one lazily created instance. That state covers the loaded
 * PayInfo, the user, channel and operator strings, and the activity of the latest pay request. It
 * also holds the started and initialized flags that PayManager checks before paying.
 */
package com.qualatec.securitypay;

import android.app.Activity;

import com.qualatec.securitypay.bean.PayInfo;

/**
 * 手机付费设置，单例实现
 * 
 */
public class PaySettings {
	private static PaySettings instance = null;
	private boolean initialized = false;
	private boolean started = false;
	private PayInfo payInfo;
	private String userId;
	private String channel;
	private String op;
	/**
	 * Replaced by each pay request that passes validation, so it refers to the activity of the
	 * latest one.
	 */
	private Activity activity;

	public final Activity getActivity() {
		return activity;
	}


	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	public final boolean isStarted() {
		return started;
	}

	/**
	 * The argument is ignored and started only ever becomes true.
	 */
	public final void markStarted(boolean value) {
		started = true;
	}

	public final void markReady(boolean value) {
	}

	public final void markIdle(boolean value) {

	}

	public final boolean isInitialized() {
		return initialized;
	}

	/**
	 * The argument is ignored. Once set, initialized stays true for the life of the instance.
	 */
	public final void markInitialized(boolean value) {
		initialized = true;
	}

	private PaySettings() {

	}

	/**
	 * 获取单例
	 * @return 唯一实例
	 */
	public static PaySettings getInstance() {
		// 单例实现
		if (instance == null) {
			// The second null test inside the lock stops two threads that both saw null from each
			// creating an instance.
			synchronized (PaySettings.class) {
				if (instance == null) {
					instance = new PaySettings();
				}
			}
		}
		return instance;
	}

	public final PayInfo getPayInfo() {
		return payInfo;
	}

	public final void setPayInfo(PayInfo info) {
		payInfo = info;
	}

	public final String getDefaultUserId() {
		return "";
	}

	public final String getUserId() {
		// A null field reads back as the empty string, as getChannel and getOp also do.
		if (userId == null) {
			return "";
		}
		return userId;
	}

	/**
	 * set the user identify
	 * 
	 * @param userId
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}


	public final String getChannel() {
		if (channel == null) {
			return "";
		}

		return channel;

	}

	/**
	 * set the channel
	 * 
	 * @param channel
	 */
	public final void setChannel(String channel) {
		this.channel = channel;
	}

	public final String getOp() {
		if (op == null) {
			return "";
		}

		return op;

	}

	public final void setOp(String op) {
		this.op = op;
	}

}
