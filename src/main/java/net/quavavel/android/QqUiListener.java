/*
 * Receives the QQ login result and hands the open id, access token and expires_in to
 * LoginActivity.startAuth. Each failure path ends in a toast instead.
 */
package net.quavavel.android;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Answer to Tencent.login (the QQ button): the QQ user logs in as account type 1.
 */
class QqUiListener implements IUiListener {

	final LoginActivity activity;

	QqUiListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object response) {
		try {
			// Catching Throwable covers a response that is not a JSONObject, a missing key and
			// anything startAuth throws. All of these show the same failure toast.
			JSONObject json = (JSONObject) response;
			activity.startAuth(1, json.getString("openid"), json.getString("access_token"),
					json.getInt("expires_in"));
		} catch (Throwable e) {
			activity.toast("QQ登录失败");
		}
	}

	@Override
	public void onError(UiError error) {
		activity.toast("QQ登录失败");
	}

	@Override
	public void onCancel() {
		activity.toast("QQ登录已取消");
	}
}
