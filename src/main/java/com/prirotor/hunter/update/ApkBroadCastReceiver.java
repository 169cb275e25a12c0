/*
 * Reacts to package broadcasts that name this app's own package: on removal or replacement it
 * deletes the stored CURRENTVERSION preference so stale version data is gone after reinstalling.
 * An added package leaves preferences untouched.
 */
package com.prirotor.hunter.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirotor.hunter.update.util.PreferenceUtil;

public class ApkBroadCastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = null;
		String temp = intent.getDataString();
		System.out.println("getDataString=" + temp);
		// Package broadcasts carry data such as "package:name"; the text after the first colon is
		// kept, and with no colon indexOf gives -1, so the whole string is kept.
		temp = temp
				.subSequence(temp.indexOf(":") + 1,
						temp.length()).toString();
		packageName = temp.trim();
		if (null != packageName) {
			if (packageName.equals(context.getApplicationInfo().packageName)) {
				String action = intent.getAction();
				System.out.println("action=" + action);
				if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {//安装apk

				} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {//卸载apk 清除旧版本信息
					// The contains check avoids an editor commit when there is nothing to remove.
					if (PreferenceUtil.getDefaultSharedPreferences(context)
							.contains(Api.CURRENTVERSION)) {
						PreferenceUtil.getDefaultEditor(context)
								.remove(Api.CURRENTVERSION).commit();
					}
				} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {//覆盖安装apk 清除旧版本信息

					if (PreferenceUtil.getDefaultSharedPreferences(context)
							.contains(Api.CURRENTVERSION)) {
						PreferenceUtil.getDefaultEditor(context)
								.remove(Api.CURRENTVERSION).commit();
					}
				}
			}
		}
	}

}
