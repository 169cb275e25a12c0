package net.quavavel.android.account;

import net.quavavel.android.data.QuavavelAccount;

/**
 * 手机联运用户登录接口
 */
public interface LoginCallback {

	/**
	 * 当联运账号登录成功
	 * 
	 * @param account
	 */
	void onLoginSuccess(QuavavelAccount account);

	/**
	 * 当联运账号登录失败
	 * 
	 * @param errorCode
	 *            失败错误码
	 * @param errorMsg
	 *            错误信息
	 */
	void onLoginFailed(int errorCode, String errorMsg);
}
