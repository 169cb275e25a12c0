// Stand-in for the SDK's base library net.owan.android (not served): the app's SDK credentials and version.
package net.owan.android.sdk.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppConfig {
    private static String appId;
    private static String appSecret;

    /** Keeps the credentials the SDK was initialised with. */
    public static void init(String id, String secret) {
        appId = id;
        appSecret = secret;
    }

    public static String getAppId(Context context) {
        return appId;
    }

    public static String getAppSecret(Context context) {
        return appSecret;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
