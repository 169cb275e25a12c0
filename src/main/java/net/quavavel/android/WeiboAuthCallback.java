/*
 * Receives the Weibo authorisation result and hands the uid, access token and expiry to
 * LoginActivity.startAuth. The dialog error, Weibo exception and cancel callbacks each show a
 * toast.
 */
package net.quavavel.android;

import android.os.Bundle;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/**
 * Answer to Weibo.authorize (the Weibo button): the Weibo user logs in as account type 2.
 */
class WeiboAuthCallback implements WeiboAuthListener {

	final LoginActivity activity;

	WeiboAuthCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values) {
		try {
			// expires_in arrives as a string, so a missing or non-numeric value makes parseInt
			// throw and ends in the failure toast. A missing uid or token is passed on as null.
			activity.startAuth(2, values.getString("uid"), values.getString("access_token"),
					Integer.parseInt(values.getString("expires_in")));
		} catch (Throwable e) {
			activity.toast("微博登录失败");
		}
	}

	@Override
	public void onError(WeiboDialogError error) {
		activity.toast("微博登录失败");
	}

	@Override
	public void onWeiboException(WeiboException exception) {
		activity.toast("微博登录失败");
	}

	@Override
	public void onCancel() {
		activity.toast("微博登录已取消");
	}
}
