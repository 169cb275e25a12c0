/*
 * Builds an Intent that opens the APK at a path with the package-archive MIME type; the new-task
 * flag lets any Context start it.
 */
package com.prirotor.hunter.update.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class APKUtil {

	/**
	 * 安装指定路径APK的Intent
	 */
	public static Intent startInstall(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
