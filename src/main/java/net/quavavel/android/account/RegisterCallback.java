package net.quavavel.android.account;

import net.quavavel.android.data.QuavavelAccount;

/**
 * RegisterTask calls onRegisterFailed with a null errorMsg, passing only the code.
 */
public interface RegisterCallback {

	/**
	 * 当联运账号注册成功
	 * 
	 * @param account
	 */
	void onRegisterSuccess(QuavavelAccount account);

	/**
	 * 当联运账号注册失败
	 * 
	 * @param errorCode
	 *            失败错误码
	 * @param errorMsg
	 *            错误信息
	 */
	void onRegisterFailed(int errorCode, String errorMsg);
}
