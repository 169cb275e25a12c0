package net.quavavel.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The password last used with each account name, kept in the app's SharedPreferences.
 */
public class CredentialStore {

	private final SharedPreferences prefs;

	private CredentialStore(Context context) {
		prefs = context.getSharedPreferences("quavavel_credentials", Context.MODE_PRIVATE);
	}

	public static CredentialStore getInstance(Context context) {
		return new CredentialStore(context);
	}

	public void savePassword(String name, String password) {
		prefs.edit().putString(name, password).commit();
	}

	/**
	 * The saved password, or null when there is none.
	 */
	public String getPassword(String name) {
		return prefs.getString(name, null);
	}
}
