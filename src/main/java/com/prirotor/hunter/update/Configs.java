/*
 * Process-wide store of startup settings held in static fields and read or written through static
 * accessors: channel and game ids, service URLs, payment URLs, device facts and the hot-patch
 * flag. Nothing here is persisted, so every value returns to its default when the process
 * restarts. Api copies the update and log URLs once at its own initialization, and
 * DecompressingFile reads checkPatch to decide whether to clean up and verify patch files, so
 * those setters must run before those classes use them.
 */
package com.prirotor.hunter.update;

public class Configs {
	
	/**
	 * 存放系统配置信息
	 */
	private static int sdkid = 0;
	private static int releaseVersion = 0;
	private static String channelid = "";
	private static String gameid = "";
	private static String cpid = "";
	/**
	 * Defaults to -1 until a setter runs; this class gives the value no other meaning.
	 */
	private static int isToNetAPN = -1;
	private static String sdkGameid = "";
	private static String sdkCPid = "";
	/**
	 * Api.UPDATE_SERVICE snapshots this when Api is initialized, so it must be set first.
	 */
	private static String updateURL = "";
	private static String updateURL2 = "";//补丁的 url
	/**
	 * Copied into Api.LOG_SERVICE at the same moment as the update URL.
	 */
	private static String logURL = "";
	/**
	 * Unlike the other strings this starts as null, so getLuntanURL returns null until it is set.
	 */
	private static String luntanurl;
	private static int checkcmapn = -1; //是否检查移动代理上网标志 默认值 -1 
	private static String accountchannel = "";
	private static String alipayUrl = "";//支付宝请求url
	private static String alipayResultUrl = "";//支付宝请求结果url
	private static String cardPayUrl = "";//短信计费或神州付
	private static String subChannel = ""; //所属子渠道
	/**
	 * These device and version fields are public and written directly, with no accessors.
	 */
	public static int maxCpuFreq = 0;
	public static int cpuNumCores = 0;
	public static String operatorsName="";
	public static String currentNetwork="";
	public static long memoryInfo = 0;
	
	public static int getSdkid() {
		return sdkid;
	}
	public static void setSdkid(int sdkid) {
		Configs.sdkid = sdkid;
	}
	public static int getReleaseVersion() {
		return releaseVersion;
	}
	public static void setReleaseVersion(int releaseVersion) {
		Configs.releaseVersion = releaseVersion;
	}
	public static String getChannelid() {
		return channelid;
	}
	public static void setChannelid(String channelid) {
		Configs.channelid = channelid;
	}
	public static String getGameid() {
		return gameid;
	}
	public static void setGameid(String gameid) {
		Configs.gameid = gameid;
	}
	public static String getCpid() {
		return cpid;
	}
	public static void setCpid(String cpid) {
		Configs.cpid = cpid;
	}
	
	public static int getIsToNetAPN() {
		return isToNetAPN;
	}
	public static void setIsToNetAPN(int isToNetAPN) {
		Configs.isToNetAPN = isToNetAPN;
	}
	public static String getSdkGameid() {
		return sdkGameid;
	}
	public static void setSdkGameid(String sdkGameid) {
		Configs.sdkGameid = sdkGameid;
	}
	public static String getSdkCPid() {
		return sdkCPid;
	}
	public static void setSdkCPid(String sdkCPid) {
		Configs.sdkCPid = sdkCPid;
	}
	public static String getUpdateURL() {
		return updateURL;
	}
	/**
	 * Has no effect on Api.UPDATE_SERVICE if Api has already been initialized.
	 */
	public static void setUpdateURL(String updateURL) {
		Configs.updateURL = updateURL;
	}
	
	public static String getUpdateURL2() {
		return updateURL2;
	}
	public static void setUpdateURL2(String updateURL2) {
		Configs.updateURL2 = updateURL2;
	}
	
	public static String getLogURL() {
		return logURL;
	}
	public static void setLogURL(String logURL) {
		Configs.logURL = logURL;
	}
	
	public static int getCheckcmapn() {
		return checkcmapn;
	}
	public static void setCheckcmapn(int checkcmapn) {
		Configs.checkcmapn = checkcmapn;
	}
	
	public static void setLuntanURL(String luntanurl){
		Configs.luntanurl = luntanurl;
	}
	
	public static String getLuntanURL(){
		return Configs.luntanurl;
	}
	
	
	public static void setAccountchannel(String accountchannel){
		Configs.accountchannel = accountchannel;
	}
	
	public static String getAccountchannel(){
		return Configs.accountchannel;
	}
	
	public static void setAlipayUrl(String alipayUrl){
		Configs.alipayUrl = alipayUrl;
	}
	
	public static String getAlipayUrl(){
		return Configs.alipayUrl;
	}
	
	public static void setAlipayResultUrl(String alipayResultUrl) {
		Configs.alipayResultUrl = alipayResultUrl;
	}

	public static String getAlipayResultUrl() {
		return Configs.alipayResultUrl;
	}
	
	public static void setCardPayUrl(String cardPayUrl) {
		Configs.cardPayUrl = cardPayUrl;
	}

	public static String getCardPayUrl() {
		return Configs.cardPayUrl;
	}
	
	/**
	 * 设置所属子渠道
	 */
	public static void setSubChannel(String subChannel){
		Configs.subChannel = subChannel;
	}
	
	public static String getSubChannel(){
		return Configs.subChannel;
	}
	
	/**
	 * UC 额外的参数配置
	 *
	 */
	public static class UCExtraConfig{
		private static String loginUrl = "";
		private static String loginMode = "";
		public static void setLoginUrl(String url){
			Configs.UCExtraConfig.loginUrl = url;
		}
		
		public static String getLoginUrl(){
			return Configs.UCExtraConfig.loginUrl;
		}
		
		public static void setLoginMode(String mode){
			Configs.UCExtraConfig.loginMode = mode;
		}
		
		public static String getLoginMode(){
			return Configs.UCExtraConfig.loginMode;
		}
	}

	public static int checkPatch = 0; //表示热更新事件；0 没有补丁 1 有补丁

	/**
	 * Stores the value as given with no range check; DecompressingFile acts only when it equals 1.
	 */
	public static void setCheckPatch(int operationType) {
		Configs.checkPatch = operationType;
	}

	public static int getCheckPatch() {
		return Configs.checkPatch;
	}

	public static int mVersionCode = 0;


}
