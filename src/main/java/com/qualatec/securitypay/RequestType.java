/*
 * Pay-server request kinds whose toString gives the servlet name, not the constant's name.
 */
package com.qualatec.securitypay;

/**
 * 支付服务器请求，toString() 为对应的 servlet 名称
 */
enum RequestType {
	QUERY_PAY_MESSAGE_REQUEST("QueryPayMessageServlet");

	private final String servlet;

	RequestType(String servlet) {
		this.servlet = servlet;
	}

	@Override
	public String toString() {
		return servlet;
	}
}
