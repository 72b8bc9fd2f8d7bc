/*
 * Turns share outcomes into calls on an optional IShareCallback and passes the message along.
 * Success sends status 0 and every other outcome sends -1. With a null callback, every report does
 * nothing.
 */
package unnamed;

import com.qualatec.share.IShareCallback;

public class ShareCallbackNotifier {

	IShareCallback callback;

	public ShareCallbackNotifier(IShareCallback shareCallback) {
		this.callback = shareCallback;
	}
	
	/**
	 * Failure, cancellation and every error kind share status -1, so the receiver can tell them
	 * apart only by the message.
	 */
	public void reportFailure(String errorMessage) {
		if (callback != null) {
			callback.onShareCallback(-1, errorMessage);
		}
	}
	
	public void reportSuccess(String errorMessage) {
		if (callback != null) {
			callback.onShareCallback(0, errorMessage);
		}
	}

	public void reportCancelled(String errorMessage) {
		if (callback != null) {
			callback.onShareCallback(-1, errorMessage);
		}
	}

	public void reportAuthError(String errorMessage) {
		if (callback != null) {
			callback.onShareCallback(-1, errorMessage);
		}		
	}
	
	public void reportUploadError(String errorMessage) {
		if (callback != null) {
			callback.onShareCallback(-1, errorMessage);
		}
	}
	
	public void reportNetworkError(String errorMessage) {
		if (callback != null) {
			callback.onShareCallback(-1, errorMessage);
		}
	}
	
	public void reportCallbackError(String errorMessage) {
		if (callback != null) {
			callback.onShareCallback(-1, errorMessage);
		}
	}

	public void reportConfigError(String errorMessage) {
		if (callback != null) {
			// Ignores its argument and always sends the same fixed message.
			callback.onShareCallback(-1, "读取配置信息失败");
		}
	}

	public void reportUnknownError(String errorMessage) {
		if (callback != null) {
			callback.onShareCallback(-1, errorMessage);
		}
	}
}
