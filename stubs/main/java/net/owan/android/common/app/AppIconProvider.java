// Stand-in for the SDK's base library net.owan.android (not served): an installed app's icon.
package net.owan.android.common.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppIconProvider {
    private final int iconResId;

    private AppIconProvider(int iconResId) {
        this.iconResId = iconResId;
    }

    /** The package's info; its icon is 0 when the package is not installed. */
    public static AppIconProvider getAppInfo(Context context, String packageName) {
        try {
            return new AppIconProvider(context.getPackageManager().getApplicationInfo(packageName, 0).icon);
        } catch (PackageManager.NameNotFoundException e) {
            return new AppIconProvider(0);
        }
    }

    public int getIconResId() {
        return iconResId;
    }
}
