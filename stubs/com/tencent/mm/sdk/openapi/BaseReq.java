// Stand-in for the WeChat open API (com.tencent.mm.sdk.openapi): only the members the share code calls.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
