/*
 * Writes a phone number to a file and returns its leading digits as an int.
 */
package com.qualatec.common;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存用户输入的手机号码。
 */
public final class NumberSaver {

	/**
	 * Writes the number to the file and returns its segment (the first seven digits, or all of a
	 * shorter number), which the pay channels' provinces are matched against.
	 */
	public int save(String number, String path) throws IOException {
		// Parsing happens before the file is opened, so an empty number or a non-digit among the
		// first seven characters throws NumberFormatException and leaves the file untouched;
		// "13812345678" gives 1381234.
		int segment = Integer.parseInt(number.substring(0, Math.min(7, number.length())));
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(number.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return segment;
	}
}
