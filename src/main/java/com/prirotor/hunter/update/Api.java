/*
 * Holds the update flow's shared constants (broadcast action names, preference keys, graphics-info
 * keys) and small helpers built on a stored save flag. getUpdateDir reads that flag, so the flag
 * decides where downloads are written and where DecompressingFile reads them. UPDATE_SERVICE and
 * LOG_SERVICE are copied from Configs when this class is first initialized, so Configs must be
 * filled in before Api is first touched.
 */
package com.prirotor.hunter.update;

import android.content.Context;

import com.prirotor.hunter.update.util.PreferenceUtil;

public class Api {

	public static final String TAG = "Hunter";

	public static final String EXITGAMEACTION = "exitgame.action";

	public static final String TEMPVERSION = "tempversion";

	public static final String CURRENTVERSION = "currentversion";

	public static final String DOWNLOADDIR = "/sdcard/update/";

	public static final String CMWAP = "10.0.0.172:80";

	/**
	 * Read once at class initialization; later calls to Configs.setUpdateURL do not change this
	 * value.
	 */
	public static final String UPDATE_SERVICE = Configs.getUpdateURL();

	public static final String LOG_SERVICE = Configs.getLogURL();
	
	public static final String POSTUSERMSG_FLAG = "POSTUSERMSG_FLAG";

	public static final String CHECKUPDATEACTION = "update.data.check";

	public static final String DOWNLOADDATAACTION = "update.data.download";

	public static final String DECOMPRESSDATAACTION = "update.data.decompress";

	public static final boolean Debug = true;

	public static final String SAVE_FLAG = "save_flag";
	/**
	 * 显卡信息
	 */
	public static final String GL_VENDOR = "GL_VENDOR";
	public static final String GL_RENDERER = "GL_RENDERER";
	public static final String GL_VERSION = "GL_VERSION";
	public static final String GL_EXTENSIONS = "GL_EXTENSIONS";
	
	public static final int MEMORY_MINSIZE = 20;//内存最小不能低于20MB 
	/**
	 * 设置存档标志位
	 */
	public static void setSaveFlag(Context context,int flag) {
		PreferenceUtil.getDefaultEditor(context)
				.putInt(SAVE_FLAG, flag).commit();
	}
	
	/**
	 * 获取存档标志位
	 */
	public static int getSaveFlag(Context context){
		return PreferenceUtil.getDefaultSharedPreferences(context)
				.getInt(SAVE_FLAG,0);
	}
	
	/**
	 * 获取存档目录
	 * @param context
	 * @return String 存档路径 以 "/"结尾
	 */
	public static String getUpdateDir(Context context){
		String dataDir = context.getApplicationInfo().dataDir;
		// With a dataDir of "/data/data/p", flag 0 gives "/sdcard/data/data/p/update/" and any
		// other flag gives "/data/data/p/update/"; both end in "/", so callers append file names
		// directly.
		if (getSaveFlag(context) == 0) {
			return "/sdcard" + dataDir
					+ "/update/";
		} else {
			return dataDir + "/update/";
		}
	}

	/**
	 * 获取配置文件地址
	 * 
	 * @param dataurl
	 * @param clientVersion
	 * @param releaseVersion
	 */
	public static String getUpdateServerURL(String dataurl, int clientVersion,
			int releaseVersion) {
		// With base U, releaseVersion 3, clientVersion 5 and dataurl "d", this builds U +
		// "3/5/d/NewVersion.conf".
		String url = UPDATE_SERVICE + releaseVersion + "/" + clientVersion
				+ "/" + dataurl + "/NewVersion.conf";

		if (url.equals(UPDATE_SERVICE)) {
			url = null;
		}
		return url;
	}

}
