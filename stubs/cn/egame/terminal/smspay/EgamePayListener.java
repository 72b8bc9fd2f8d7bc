/*
 * Stand-in for China Telecom's game SMS pay listener (cn.egame.terminal.smspay.EgamePayListener).
 */
package cn.egame.terminal.smspay;

public interface EgamePayListener {
	void paySuccess(String payAlias);

	void payFailed(String payAlias, int errorCode);

	void payCancel(String payAlias);
}
