package net.quavavel.android.model;

import android.content.Context;
import android.content.Intent;

/**
 * A link to another app shown on the login screen: its name, the intent action that starts it and
 * the address of its icon.
 */
public class BarLink {

	private String name;
	private String action;
	private String icon;

	public BarLink(String name, String action, String icon) {
		this.name = name;
		this.action = action;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}

	public String getIconUrl() {
		return icon;
	}

	/**
	 * Whether an installed app answers the link's action.
	 */
	public boolean isInstalled(Context context) {
		return action != null && !context.getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
	}
}
