// Stand-in for the WeChat open API (com.tencent.mm.sdk.openapi): only the members the share code calls.
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
