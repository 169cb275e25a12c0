/*
 * Gives access to the app's default SharedPreferences. Each getDefaultEditor call returns a new
 * Editor, whose changes persist only after commit or apply.
 */
package com.prirotor.hunter.update.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用默认的 SharedPreferences
 */
public class PreferenceUtil {

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences.Editor getDefaultEditor(Context context) {
		return getDefaultSharedPreferences(context).edit();
	}
}
