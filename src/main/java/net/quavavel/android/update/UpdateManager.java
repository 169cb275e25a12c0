package net.quavavel.android.update;

import android.app.Activity;
import android.app.AlertDialog;

import net.owan.android.common.util.StringUtils;
import net.quavavel.android.config.SdkSettings;

/**
 * Tells the user about an SDK update that the init answer announced.
 */
public class UpdateManager {

	/**
	 * Shows the update info init stored; nothing when there is none.
	 */
	public static void showUpdatePrompt(Activity activity) {
		String info = SdkSettings.getInstance(activity).getOwanUpdateInfo();
		if (!StringUtils.isEmpty(info)) {
			new AlertDialog.Builder(activity).setTitle("更新提示").setMessage(info).setPositiveButton("确定", null).show();
		}
	}
}
