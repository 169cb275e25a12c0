/*
 * Registers a new account on a background thread and, on success, logs it in locally the same way
 * LoginTask does. The constructor reuses a stored account with this name or creates one, and
 * register sends the request with the game parameters. It copies the server's code and message
 * first, then fills the account from the response data. On the main thread, deliverResult saves
 * the account, marks it as the last login and stores the password before calling
 * onRegisterSuccess, or calls onRegisterFailed otherwise.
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

public class RegisterTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private String username;
	private String password;
	private RegisterCallback listener;

	private QuavavelAccount account;

	/**
	 * These defaults are what the callback receives when the request throws before any response is
	 * read.
	 */
	private int errorCode = 4;
	String errorMsg = "注册失败，未知异常";

	private long startTime = 0;

	public RegisterTask(Context context, String username, String password, RegisterCallback listener) {
		this.context = context;
		this.username = username;
		this.password = password;
		this.listener = listener;

		account = AccountStore.getInstance(context).getAccount(this.username);
		if (account == null) {
			account = new QuavavelAccount(username, password);
		} else {
			account.setPassword(password);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return register(params);
	}

	protected Boolean register(Void... params) {
		Boolean result = false;
		PayResponse res;
		try {
			startTime = System.currentTimeMillis();
			String areadId = "";
			String serverId = "";
			String cpId = "";
			// Here the channel defaults are empty strings, whereas LoginTask uses "0".
			String channalId = "";
			String childChannel = "";
			GameParamInfo gameParamInfo = QuavaVelSDKManager.getGameParamInfo(context);
			if (gameParamInfo != null) {
				areadId = gameParamInfo.getAreadId();
				serverId = gameParamInfo.getServerId();
				cpId = gameParamInfo.getCpId();
				channalId = gameParamInfo.getChannalId();
				childChannel = gameParamInfo.getChildChannel();
			}
			// The second argument is always passed as an empty string.
			res = PayApi.requestRegister(context, username, "", password, areadId, serverId, channalId, childChannel, cpId);

			// The code and message are taken before the check, so a nonzero server code reaches
			// onRegisterFailed unchanged.
			errorCode = res.getCode();
			errorMsg = res.getMessage();

			// Code 0 with null data counts as success, and the account is saved without game user
			// info; code 0 with data also requires a non-empty openid.
			if (errorCode == 0) {
				JSONObject data = res.getData();
				if (data != null) {

					try {
						GameUserInfo gameUserInfo = new GameUserInfo();
						String uid_s = JsonUtil.getString(data, "openid", null);
						if (StringUtils.isEmpty(uid_s))
							return false;
						String sign = JsonUtil.getString(data, "sign", null);
						// A missing "ts" gives 0; a missing sign, session or url gives null.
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
						result = false;
						// 解析登录信息失败
					}
				} else {
					// 无返回数据时视为注册成功
					result = true;
				}
			}
		} catch (Throwable e) {
			// Any throwable, including one from the request, gives false, and errorCode keeps
			// whatever value it last held.
			result = false;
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
				account.setLastLoginTime(System.currentTimeMillis());
				AccountStore.getInstance(context).saveAccount(account);
				AccountStore.getInstance(context).setLastLoginAccount(account);
				CredentialStore.getInstance(context).savePassword(account.getUserName(), account.getPassword());
				listener.onRegisterSuccess(account);
			} else {
				// Only the code is passed on; the message argument is null.
				listener.onRegisterFailed(errorCode, null);
			}
		}
	}
}
