// Stand-in for the SDK's base library net.owan.android (not served): the device's ANDROID_ID.
package net.owan.android.common;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdUtil {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
