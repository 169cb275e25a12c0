package net.quavavel.android.data;

import net.quavavel.android.GameUserInfo;

/**
 * A login account. Type 0 logs in with user name and password; types 1 (QQ), 2 (Weibo) and 3
 * (visitor) log in with the open id, whose token is kept as the password and whose channel is the
 * extra. AccountStore keeps the fields of the first group across restarts; the rest belong to the
 * current login.
 */
public class QuavavelAccount {

	String userName;
	String password;
	int type;
	String openId;
	int channel;
	int uid;
	long lastLoginTime;

	private GameUserInfo gameUserInfo;
	private String session;
	private String payUrl;

	public QuavavelAccount(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public QuavavelAccount(String openId, String token, int type) {
		this(openId, token);
		this.openId = openId;
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public String getName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getUserType() {
		return type;
	}

	public int getAccountType() {
		return type;
	}

	public String getOpenId() {
		return openId;
	}

	public String getOpenToken() {
		return password;
	}

	public void setThirdPartyPassword(String token) {
		this.password = token;
	}

	public int getOpenExtra() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public GameUserInfo getGameUserInfo() {
		return gameUserInfo;
	}

	public void setGameUserInfo(GameUserInfo gameUserInfo) {
		this.gameUserInfo = gameUserInfo;
	}

	/**
	 * The login's session, sent to the portal as the open key.
	 */
	public String getOpenKey() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	/**
	 * The page the login answer names ("url"), opened after the login.
	 */
	public String getRedirectUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
}
