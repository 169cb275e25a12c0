package net.quavavel.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.owan.android.common.util.JsonUtil;
import net.quavavel.android.GameUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts used on this device, kept as JSON in the app's SharedPreferences with the last
 * login's place, so the last account survives a restart. The current account is the one logged in
 * since the app started.
 */
public class AccountStore {

	private static QuavavelAccount currentAccount;

	private final SharedPreferences prefs;

	private AccountStore(Context context) {
		prefs = context.getSharedPreferences("quavavel_accounts", Context.MODE_PRIVATE);
	}

	public static AccountStore getInstance(Context context) {
		return new AccountStore(context);
	}

	/**
	 * The user-name account (type 0) of this name, or null.
	 */
	public QuavavelAccount getAccount(String name) {
		List<QuavavelAccount> accounts = load();
		int i = indexOf(accounts, false, name);
		return i < 0 ? null : accounts.get(i);
	}

	/**
	 * The QQ, Weibo or visitor account of this open id, or null.
	 */
	public QuavavelAccount getThirdPartyAccount(String openId) {
		List<QuavavelAccount> accounts = load();
		int i = indexOf(accounts, true, openId);
		return i < 0 ? null : accounts.get(i);
	}

	/**
	 * Adds the account, or replaces the stored one of the same name (type 0) or open id.
	 */
	public synchronized void saveAccount(QuavavelAccount account) {
		List<QuavavelAccount> accounts = load();
		int i = indexOf(accounts, account);
		if (i < 0) {
			accounts.add(account);
		} else {
			accounts.set(i, account);
		}
		JSONArray array = new JSONArray();
		try {
			for (QuavavelAccount a : accounts) {
				JSONObject o = new JSONObject();
				o.put("name", a.userName);
				o.put("password", a.password);
				o.put("type", a.type);
				o.put("openid", a.openId);
				o.put("channel", a.channel);
				o.put("uid", a.uid);
				o.put("time", a.lastLoginTime);
				array.put(o);
			}
		} catch (JSONException e) {
		}
		prefs.edit().putString("accounts", array.toString()).commit();
	}

	/**
	 * Makes the saved account the current one and the one the next start logs in with.
	 */
	public synchronized void setLastLoginAccount(QuavavelAccount account) {
		currentAccount = account;
		prefs.edit().putInt("last", indexOf(load(), account)).commit();
	}

	public QuavavelAccount getLastAccount() {
		List<QuavavelAccount> accounts = load();
		int i = prefs.getInt("last", -1);
		return i >= 0 && i < accounts.size() ? accounts.get(i) : null;
	}

	/**
	 * The user-name accounts, in the order they were first saved.
	 */
	public List<QuavavelAccount> getAccounts() {
		List<QuavavelAccount> accounts = new ArrayList<QuavavelAccount>();
		for (QuavavelAccount a : load()) {
			if (a.type == 0) {
				accounts.add(a);
			}
		}
		return accounts;
	}

	public QuavavelAccount getCurrentAccount() {
		return currentAccount;
	}

	public GameUserInfo getGameUserInfo() {
		return currentAccount == null ? null : currentAccount.getGameUserInfo();
	}

	private List<QuavavelAccount> load() {
		List<QuavavelAccount> accounts = new ArrayList<QuavavelAccount>();
		try {
			JSONArray array = new JSONArray(prefs.getString("accounts", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				QuavavelAccount a = new QuavavelAccount(JsonUtil.getString(o, "name", null),
						JsonUtil.getString(o, "password", null));
				a.type = JsonUtil.getInt(o, "type", 0);
				a.openId = JsonUtil.getString(o, "openid", null);
				a.channel = JsonUtil.getInt(o, "channel", 0);
				a.uid = JsonUtil.getInt(o, "uid", 0);
				a.lastLoginTime = o.optLong("time");
				accounts.add(a);
			}
		} catch (JSONException e) {
		}
		return accounts;
	}

	private static int indexOf(List<QuavavelAccount> accounts, QuavavelAccount account) {
		return indexOf(accounts, account.type != 0, account.type != 0 ? account.openId : account.userName);
	}

	private static int indexOf(List<QuavavelAccount> accounts, boolean thirdParty, String name) {
		for (int i = 0; i < accounts.size(); i++) {
			QuavavelAccount a = accounts.get(i);
			if ((a.type != 0) == thirdParty && name != null && name.equals(thirdParty ? a.openId : a.userName)) {
				return i;
			}
		}
		return -1;
	}
}
