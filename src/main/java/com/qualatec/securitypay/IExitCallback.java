package com.qualatec.securitypay;

/**
 * 退出游戏回调
 */
public interface IExitCallback {
	/** 玩家确认退出 */
	void onConfirmExit();

	/** 玩家取消退出 */
	void onCancelExit();
}
