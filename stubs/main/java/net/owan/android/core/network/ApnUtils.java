// Stand-in for the SDK's base library net.owan.android (not served): the active network's access point.
package net.owan.android.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class ApnUtils {
    /** "wifi" on wifi, the mobile APN's name (or "mobile") on a mobile network, "none" without one. */
    public static String getApn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apn = info.getExtraInfo();
        return apn == null || apn.length() == 0 ? "mobile" : apn.toLowerCase(Locale.US);
    }
}
