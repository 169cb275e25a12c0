// Stand-in for the SDK's base library net.owan.android (not served): the SDK's log, on android.util.Log.
package net.owan.android.core.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "owan";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
