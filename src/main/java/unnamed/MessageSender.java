/*
 * Posts a built ShareMessage's parameters to the fixed record address through HttpFacade.
 */
package unnamed;

/**
 * Posts share records to the share-record server.
 */
public final class MessageSender {
	/** 分享记录服务器地址 */
	static final String RECORD_URL = "http://share.example/ShareRecord/record";

	/** Posts the params of a built message; a failed post throws. */
	public static void send(ShareMessage message) throws ApiException {
		// params is null until build() has succeeded, so build() must be called before send().
		HttpFacade.request(RequestType.Post, RECORD_URL, message.params);
	}
}
