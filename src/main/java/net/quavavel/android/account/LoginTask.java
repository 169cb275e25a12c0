/*
 * Logs in with a user name and password on a background thread. The constructor prepares the
 * account object, and login sends the request with the game parameters and copies openid, sign,
 * timestamp, session, pay URL and uid from the response into it. On the main thread, deliverResult
 * then saves the account, marks it as the last login, stores the password and calls the callback.
 * The account is persisted only on success, and only when a listener is set.
 */
package net.quavavel.android.account;

import android.content.Context;
import android.os.AsyncTask;

import net.quavavel.android.GameParamInfo;
import net.quavavel.android.GameUserInfo;
import net.quavavel.android.QuavaVelSDKManager;
import net.quavavel.android.data.AccountStore;
import net.quavavel.android.data.QuavavelAccount;
import net.quavavel.android.request.PayApi;
import net.quavavel.android.request.PayResponse;
import net.quavavel.android.util.CredentialStore;
import net.owan.android.common.util.JsonUtil;
import net.owan.android.common.util.StringUtils;

import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private String username;
	private String password;
	private LoginCallback listener;

	private QuavavelAccount account;

	private int errorCode = -1;
	private String errorMsg;
	
	private long startTime = 0;

	public LoginTask(Context context, String username, String password, LoginCallback listener) {
		this.context = context;
		this.username = username;
		this.password = password;
		this.listener = listener;

		// The store lookup runs on the constructing thread: a stored account for this name is
		// reused with the new password, otherwise a fresh one is made.
		account = AccountStore.getInstance(context).getAccount(this.username);
		if (account == null) {
			account = new QuavavelAccount(username, password);
		} else {
			account.setPassword(password);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return login(params);
	}

	protected Boolean login(Void... params) {
		startTime = System.currentTimeMillis();
		PayResponse res = new PayResponse();
		Boolean result = false;
		try {
			// Defaults when no game parameter info exists: empty area, server and cp ids, and "0"
			// for channel and sub-channel.
			String areadId = "";
			String serverId = "";
			String cpId = "";
			String channalId = "0";
			String childChannel = "0";
			GameParamInfo gameParamInfo = QuavaVelSDKManager.getGameParamInfo(context);
			if (gameParamInfo != null) {
				areadId = gameParamInfo.getAreadId();
				serverId = gameParamInfo.getServerId();
				cpId = gameParamInfo.getCpId();
				channalId = gameParamInfo.getChannalId();
				childChannel = gameParamInfo.getChildChannel();
			}
			res = PayApi.requestLogin(context, username, password, areadId, serverId, channalId, childChannel, cpId);
			// A nonzero code, null data or an empty openid each return false, which the callback
			// reports as a failure.
			if (res.getCode() != 0) {
				// 登录失败
				return false;
			}
			JSONObject data = res.getData();
			if (data == null) {
				return false;
			}
			try {
				GameUserInfo gameUserInfo = new GameUserInfo();
				String uid_s = JsonUtil.getString(data, "openid", null);
				if (StringUtils.isEmpty(uid_s))
					return false;
				// Only openid is required; sign, ts, session, url and uid fall back to null or 0
				// when absent.
				String sign = JsonUtil.getString(data, "sign", null);
				int timestamp_s = JsonUtil.getInt(data, "ts", 0);
				gameUserInfo.setUid(uid_s); 
				gameUserInfo.setSign(sign);
				gameUserInfo.setTimestamp_s(timestamp_s);
				account.setGameUserInfo(gameUserInfo);
				
				String session = JsonUtil.getString(data, "session", null);
				String payUri = JsonUtil.getString(data, "url", null);
				int uid = JsonUtil.getInt(data, "uid", 0);
				account.setUid(uid);
				account.setSession(session);
				account.setPayUrl(payUri);
				result = true;
			} catch (Throwable e2) {
				// 解析登录信息失败
				return false;
			}
		} catch (Throwable e) {
			errorCode = res.getCode();
			errorMsg = res.getMessage();
		} finally {
			// The finally block runs on every path, early returns included, so errorCode and
			// errorMsg always come from res; if requestLogin threw, res is still the empty
			// PayResponse created at the start.
			errorCode = res.getCode();
			errorMsg = res.getMessage();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}

	protected void deliverResult(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			if (result) {
				// The last login time is stamped at delivery, on the main thread, just before the
				// account is saved.
				account.setLastLoginTime(System.currentTimeMillis());
				AccountStore.getInstance(context).saveAccount(account);
				AccountStore.getInstance(context).setLastLoginAccount(account);
				CredentialStore.getInstance(context).savePassword(account.getUserName(), account.getPassword());
				listener.onLoginSuccess(account);
			} else {
				listener.onLoginFailed(errorCode, errorMsg);
			}
		}
	}
}
