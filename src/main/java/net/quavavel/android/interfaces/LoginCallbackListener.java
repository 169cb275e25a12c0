package net.quavavel.android.interfaces;

import net.quavavel.android.GameUserInfo;

/**
 * Told the end of the login that showLoginView started.
 */
public interface LoginCallbackListener {

	/**
	 * @param resultCode
	 *            0 logged in, 1 cancelled
	 * @param gameUserInfo
	 *            the signed-in user, null when cancelled
	 */
	void callback(int resultCode, GameUserInfo gameUserInfo);
}
