/*
 * Logs in through a third-party account type and channel on a background thread. The constructor
 * looks up the third-party account by user name, or creates one with the type, and applies the
 * password and channel. login sends the third-party request and fills the account from the
 * response, including the user name the server returns. It also saves the account and marks it as
 * the last login while still on the background thread. deliverResult only invokes the callback.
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
import net.owan.android.common.util.JsonUtil;
import net.owan.android.common.util.StringUtils;

import org.json.JSONObject;

public class UsernameLoginTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private int type;
	private int channel;
	private String username;
	private String password;
	private LoginCallback listener;

	private QuavavelAccount account;

	private int errorCode = -1;
	private String errorMsg;
	
	private long startTime = 0;

	public UsernameLoginTask(Context context, int type, String username, String password, int channel, LoginCallback listener) {
		this.context = context;
		this.username = username;
		this.type = type;
		this.channel = channel;
		this.password = password;
		this.listener = listener;

		account = AccountStore.getInstance(context).getThirdPartyAccount(this.username);
		if (account == null) {
			account = new QuavavelAccount(this.username, this.password, type);
		}else{
			// For a known account, only the third-party password is replaced; the channel below is
			// set in both cases.
			account.setThirdPartyPassword(password);
		}
		account.setChannel(this.channel);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return login(params);
	}

	protected Boolean login(Void... params) {
		startTime = System.currentTimeMillis();
		PayResponse res = new PayResponse();
		// result starts as true and is cleared by a parse or request throwable; a nonzero code,
		// null data or an empty openid return false directly.
		Boolean result = true;
		try {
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
			res = PayApi.requestThirdPartyLogin(context, this.type, username, password, this.channel, areadId, serverId, channalId, childChannel, cpId);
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
				String sign = JsonUtil.getString(data, "sign", null);
				int timestamp_s = JsonUtil.getInt(data, "ts", 0);
				gameUserInfo.setUid(uid_s); 
				gameUserInfo.setSign(sign);
				gameUserInfo.setTimestamp_s(timestamp_s);
				account.setGameUserInfo(gameUserInfo);
				
				// This local name hides the username field, and the account's user name becomes
				// the server's value, which is null when the key is absent.
				String username = JsonUtil.getString(data, "username", null);
				String session = JsonUtil.getString(data, "session", null);
				String url_s = JsonUtil.getString(data, "url", null);
				int uid_int = JsonUtil.getInt(data, "uid", 0);
				account.setUid(uid_int);
				account.setSession(session);
				account.setPayUrl(url_s);
				account.setUserName(username);
				
				// Persisting happens here, before delivery and whether or not a listener is set;
				// unlike LoginTask, no password is written to the credential store.
				account.setLastLoginTime(System.currentTimeMillis());
				AccountStore.getInstance(context).saveAccount(account);
				AccountStore.getInstance(context).setLastLoginAccount(account);
				
			} catch (Throwable e2) {
				result = false;
				// 解析登录信息失败
			}
		} catch (Throwable e) {
			errorCode = res.getCode();
			errorMsg = res.getMessage();
			result = false;
		} finally {
			// This runs on every exit, so the reported code and message always come from res,
			// which is the empty PayResponse if the request threw.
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
				listener.onLoginSuccess(account);
			} else {
				listener.onLoginFailed(errorCode, errorMsg);
			}
		}
	}
}
