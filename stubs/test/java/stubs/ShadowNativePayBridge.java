// Stand-in for the sign-in / account server that the native library mppay talks to: a
// Robolectric shadow of net.quavavel.android.request.NativePayBridge that keeps the accounts in
// memory and answers each call in the JSON PayResponse.parse reads:
// {"c": code, "m": message, "d": {...}}.
package stubs;

import android.content.Context;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.quavavel.android.request.NameValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "net.quavavel.android.request.NativePayBridge", isInAndroidSdk = false)
public class ShadowNativePayBridge {

	public static final int OK = 0;
	public static final int NAME_TAKEN = 1;
	public static final int NO_SUCH_USER = 2;
	public static final int WRONG_PASSWORD = 3;

	/** Sent with the init answer: the SDK's settings (SdkSettings.deserialize). */
	public static boolean autoLogin;
	/** Sent as "url" with each login: a page the SDK opens after it; empty for none. */
	public static String redirectUrl;

	private static final Map<String, Account> accounts = new LinkedHashMap<>();
	private static final Map<String, Account> openIds = new LinkedHashMap<>();
	private static Account lastLogin;
	private static int nextUid;

	static {
		reset();
	}

	private static class Account {
		final String name;
		final String password;
		final int uid = nextUid++;
		final String openid = "u" + uid;
		String session;

		Account(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	/** Forgets every account and puts the settings back to their defaults. */
	public static synchronized void reset() {
		accounts.clear();
		openIds.clear();
		lastLogin = null;
		nextUid = 10001;
		autoLogin = false;
		redirectUrl = "";
	}

	/** Login with name and password. */
	@Implementation
	protected static synchronized String a(Context ctx, String appId, String sign,
			int initType, String initParam,
			String userName, String password, int channelId, int childChannel,
			String areaId, String serverId, String cpId, int mppVersion, int debug) {
		Account account = accounts.get(userName);
		if (account == null) {
			return answer("login " + userName, NO_SUCH_USER, "帐号不存在", null);
		}
		if (!account.password.equals(password)) {
			return answer("login " + userName, WRONG_PASSWORD, "密码错误", null);
		}
		return answer("login " + userName, OK, "登录成功", login(account, sign));
	}

	/** Register a name with a password; the new account is logged in. */
	@Implementation
	protected static synchronized String b(Context ctx, String appId, String sign,
			int initType, String initParam,
			String userName, String extras, String password, int channelId, int childChannel,
			String areaId, String serverId, String cpId, int mppVersion, int debug) {
		if (accounts.containsKey(userName)) {
			return answer("register " + userName, NAME_TAKEN, "帐号已被注册", null);
		}
		Account account = new Account(userName, password);
		accounts.put(userName, account);
		return answer("register " + userName, OK, "注册成功", login(account, sign));
	}

	/** SDK init: answers the settings. */
	@Implementation
	protected static synchronized String c(Context ctx, String appId, String sign,
			int initType, String initParam,
			NameValue[] values, int mppVersion, int debug) {
		JSONObject settings = new JSONObject();
		try {
			settings.put("mAutoLogin", autoLogin);
			settings.put("mRemenberPsw", true);
			settings.put("mEnableQuickReg", false);
			settings.put("mEnableViewPsw", true);
			settings.put("mEnableVisitorMode", true);
			settings.put("mOwanUpdateInfo", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer("init", OK, "", settings);
	}

	/** Login by open id (1 QQ, 2 Weibo, 3 visitor); the account is made on first use. */
	@Implementation
	protected static synchronized String d(Context ctx, String appId, String sign,
			int initType, String initParam,
			int accountType, String userName, String password, int channel, int channelId,
			int childChannel, String areaId, String serverId, String cpId, int mppVersion,
			int debug) {
		String key = accountType + ":" + userName;
		Account account = openIds.get(key);
		if (account == null) {
			account = new Account(userName, password);
			openIds.put(key, account);
		}
		return answer("login type " + accountType + " " + userName, OK, "登录成功", login(account, sign));
	}

	/** The account names this server holds. */
	@Implementation
	protected static synchronized String e(Context ctx, String appId, String sign,
			String orderId, int mppVersion, int debug, int channel, int childChannel,
			String areaId, String serverId, String cpId) {
		JSONObject data = new JSONObject();
		try {
			data.put("username", new JSONArray(accounts.keySet()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer("accounts", OK, "", data);
	}

	/** The session of the last login. */
	@Implementation
	protected static synchronized String f(Context ctx, String appId, String sign,
			String gameId, int mppVersion, int debug, int channel, int childChannel,
			String areaId, String serverId, String cpId) {
		if (lastLogin == null) {
			return answer("session", NO_SUCH_USER, "用户未登录", null);
		}
		JSONObject data = new JSONObject();
		try {
			data.put("uid", lastLogin.uid);
			data.put("session", lastLogin.session);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer("session", OK, "", data);
	}

	private static JSONObject login(Account account, String appSecret) {
		account.session = UUID.randomUUID().toString().replace("-", "");
		lastLogin = account;
		int ts = (int) (System.currentTimeMillis() / 1000);
		JSONObject data = new JSONObject();
		try {
			data.put("openid", account.openid);
			data.put("sign", md5(account.openid + ts + appSecret));
			data.put("ts", ts);
			data.put("session", account.session);
			data.put("url", redirectUrl);
			data.put("uid", account.uid);
			data.put("username", account.name);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return data;
	}

	private static String answer(String call, int code, String message, JSONObject data) {
		JSONObject json = new JSONObject();
		try {
			json.put("c", code);
			json.put("m", message);
			if (data != null) {
				json.put("d", data);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		System.out.println("[sign-in server] " + call + " -> " + code);
		return json.toString();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
