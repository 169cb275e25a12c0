// Stand-in for the Weibo sign-in SDK (not served): authorizes this device's user at once, with a uid
// derived from the app key and ANDROID_ID and a fresh token, without a Weibo app or server.
package com.weibo.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Weibo {
    /**
     * A fixed lifetime of 2592000 s is used here, whereas the real SDK passes on the expires_in
     * that the Weibo server returns.
     */
    private static final long EXPIRES_IN_S = 30L * 24 * 3600;
    private static Weibo instance;
    private final String appKey;
    private final String redirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo(appKey, redirectUrl);
        }
        return instance;
    }

    public void authorize(Activity activity, WeiboAuthListener listener) {
        if (appKey == null || appKey.length() == 0) {
            listener.onWeiboException(new WeiboException("no app key"));
            return;
        }
        if (redirectUrl == null || redirectUrl.length() == 0) {
            listener.onError(new WeiboDialogError("no redirect url"));
            return;
        }
        try {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String uid = Long.toString(Long.parseLong(md5Hex(appKey + "/" + androidId).substring(0, 10), 16));
            Bundle values = new Bundle();
            values.putString("uid", uid);
            values.putString("access_token", md5Hex(uid + "/" + System.currentTimeMillis()));
            values.putString("expires_in", Long.toString(EXPIRES_IN_S));
            listener.onComplete(values);
        } catch (Exception e) {
            listener.onWeiboException(new WeiboException(e.toString()));
        }
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
