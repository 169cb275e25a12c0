// Stand-in for the QQ sign-in SDK (not served): signs this device's user in at once, with an open id
// derived from the app id and ANDROID_ID and a fresh token, without a QQ app or server.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

public class Tencent {
    private static final long EXPIRES_IN_S = 30L * 24 * 3600;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (appId == null || appId.length() == 0) {
            listener.onError(new UiError(-1, "no app id"));
            return;
        }
        try {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String openid = md5Hex(appId + "/" + androidId).toUpperCase(Locale.US);
            JSONObject response = new JSONObject();
            response.put("openid", openid);
            response.put("access_token", md5Hex(openid + "/" + System.currentTimeMillis()));
            response.put("expires_in", EXPIRES_IN_S);
            listener.onComplete(response);
        } catch (Exception e) {
            listener.onError(new UiError(-2, e.toString()));
        }
    }

    /** login answers at once here, so no activity result comes back for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
