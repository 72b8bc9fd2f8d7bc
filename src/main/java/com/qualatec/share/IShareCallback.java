package com.qualatec.share;

/**
 * 分享结果回调
 */
public interface IShareCallback {
	/**
	 * @param resultCode 0 成功，-1 失败或取消
	 * @param message 结果信息
	 */
	void onShareCallback(int resultCode, String message);
}
