/*
 * Declares the JNI entry points of the mppay native library and loads that library once, when the
 * class is first initialized. Each method takes the Android context, the configured AppID and
 * AppSecret, and request-specific strings and ints, and returns a String that PayApi hands to
 * PayResponse.parse.
 */
package net.quavavel.android.request;

import android.content.Context;

class NativePayBridge {

    /**
     * True only after System.loadLibrary returned without throwing; it stays false otherwise.
     */
    private static boolean loaded;

    static {
        loaded = false;
        // Any Throwable, such as UnsatisfiedLinkError, is swallowed so class initialization still
        // succeeds. A later native call then throws instead, and PayApi's catch blocks absorb
        // that.
        try {
            System.loadLibrary("mppay");
            loaded = true;
        } catch (Throwable th) {

        }
    }

    static native String a(Context ctx, String appId, String sign,
                           int initType, String initParam,
                           String userName, String password, int channelId, int childChannel,
                           String areaId, String serverId, String cpId, int mppVersion, int debug);

    static native String b(Context ctx, String appId, String sign,
                           int initType, String initParam,
                           String userName, String extras, String password, int channelId, int childChannel,
                           String areaId, String serverId, String cpId, int mppVersion, int debug);

    /**
     * Takes the device and request fields as a NameValue array instead of separate parameters.
     */
    static native String c(Context ctx, String appId, String sign,
                           int initType, String initParam,
                           NameValue[] values, int mppVersion, int debug);

    static native String d(Context ctx, String appId, String sign,
                           int initType, String initParam,
                           int accountType, String userName, String password, int channel, int channelId,
                           int childChannel, String areaId, String serverId, String cpId, int mppVersion,
                           int debug);

    static native String e(Context ctx, String appId, String sign,
                           String orderId, int mppVersion, int debug, int channel, int childChannel,
                           String areaId, String serverId, String cpId);

    static native String f(Context ctx, String appId, String sign,
                           String gameId, int mppVersion, int debug, int channel, int childChannel,
                           String areaId, String serverId, String cpId);
}
