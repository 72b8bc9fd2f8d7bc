/*
 * Adds report methods for the WeChat path on top of ShareCallbackNotifier. Both forward to
 * reportFailure, so a caller sees the same outcome and only the message differs.
 */
package unnamed;

import com.qualatec.share.IShareCallback;

/** The WeChat path's notifier: adds its two failure kinds, both reported as -1 with the reason. */
public class ShareCallback extends ShareCallbackNotifier {

	public ShareCallback(IShareCallback shareCallback) {
		super(shareCallback);
	}

	public void reportRegisterError(String errorMessage) {
		reportFailure(errorMessage);
	}

	public void reportNotInstalled(String errorMessage) {
		reportFailure(errorMessage);
	}
}
