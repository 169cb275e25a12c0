package net.quavavel.android.util;

import android.content.Context;

/**
 * Finds the app's resources by name, so the SDK needs no R class of its own.
 */
public class ResourceUtil {

	/**
	 * The id of the resource of this type ("layout", "id", "anim", "style", "string" ...) and
	 * name, or 0 when the app has none.
	 */
	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getStringRes(Context context, String name) {
		return context.getString(getResId(context, "string", name));
	}
}
