package net.quavavel.android;

/**
 * The signed-in user as the game sees it: the open id, the server's sign and its timestamp.
 */
public class GameUserInfo {

	private String uid;
	private String sign;
	private int timestamp_s;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getTimestamp_s() {
		return timestamp_s;
	}

	public void setTimestamp_s(int timestamp_s) {
		this.timestamp_s = timestamp_s;
	}
}
