package net.quavavel.android.request;

import android.content.Context;

class NativePayBridge {

    private static boolean loaded;

    static {
        loaded = false;
        try {
            System.loadLibrary("mppay");
            loaded = true;
        } catch (Throwable th) {

        }
    }

    /**
     * All PayApi callers pass 119 as mppVersion, and debug is 1 only when test mode is on,
     * otherwise 0. Keep these arguments in the same order as the PayApi calls when changing a
     * signature.
     */
    static native String a(Context ctx, String appId, String sign,
                           int initType, String initParam,
                           String payAppId, String paySign, int amount, int payChannel,
                           String transNo, String orderTitle, String bankId, int mppVersion, int debug);

    static native String b(Context ctx, String appId, String sign,
                           int initType, String initParam,
                           String payAppId, String extras, String paySign, int amount, int payChannel,
                           String transNo, String orderTitle, String attachInfo, int mppVersion, int debug);

    /**
     * Takes the pairs as an array, in the order requestInit added them.
     */
    static native String c(Context ctx, String appId, String sign,
                           int initType, String initParam,
                           NameValue[] values, int mppVersion, int debug);

    static native String d(Context ctx, String appId, String sign,
                           int initType, String initParam,
                           int accountType, String accountId, String payPassword, int serId, int serType,
                           int subserType, String gameId, String serverId, String mac, int mppVersion,
                           int debug);

    static native String e(Context ctx, String appId, String sign,
                           String orderId, int mppVersion, int debug, int channel, int childChannel,
                           String areaId, String serverId, String cpId);

    static native String f(Context ctx, String appId, String sign,
                           String gameId, int mppVersion, int debug, int channel, int childChannel,
                           String areaId, String serverId, String cpId);
}
