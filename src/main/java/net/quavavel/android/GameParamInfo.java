/*
 * Holds the game's app id, secret, server id, cp id, channel, child channel, area id and test
 * flag. getInstance does not create an object and does not use the context. It returns the
 * instance that QuavaVelSDKManager.initSDK stored, so every caller shares that one object. The
 * channel, child channel, area id and test flag have no setters in this class.
 */
package net.quavavel.android;

import android.content.Context;

/**
 * The game's parameters handed to initSDK; getInstance answers the ones the SDK was initialised
 * with, or null before that.
 */
public class GameParamInfo {

	private String appId;
	private String appSecret;
	private String serverId;
	private String cpId;
	/**
	 * This field, childChannel, areadId and testMode have only getters here, so within this class
	 * they keep their defaults of null and false.
	 */
	private String channalId;
	private String childChannel;
	private String areadId;
	private boolean testMode;

	/**
	 * Changes made through the setters after init are seen by later readers of this shared object.
	 */
	public static GameParamInfo getInstance(Context context) {
		return QuavaVelSDKManager.getGameParamInfo(context);
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getChannalId() {
		return channalId;
	}

	public String getChildChannel() {
		return childChannel;
	}

	public String getAreadId() {
		return areadId;
	}

	public boolean isTestMode() {
		return testMode;
	}
}
