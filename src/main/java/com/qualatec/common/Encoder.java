/*
 * Gives a single-line Base64 of the text's UTF-8 bytes; NO_WRAP keeps newlines out, so "ab" gives
 * "YWI=".
 */
package com.qualatec.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 支付服务器协议的报文编码：UTF-8 文本的 Base64。
 */
public final class Encoder {
	private Encoder() {
	}

	public static String encode(String text) throws UnsupportedEncodingException {
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
