package net.quavavel.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Puts the app's icon on the home screen.
 */
public class ShortcutUtil {

	/**
	 * Asks the launcher for the shortcut the first time only; later calls do nothing.
	 */
	public static void createShortcut(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("quavavel_shortcut", Context.MODE_PRIVATE);
		if (prefs.getBoolean("created", false)) {
			return;
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
		prefs.edit().putBoolean("created", true).commit();
	}
}
