// Stand-in for the QQ sign-in SDK (not served): receives the answer to Tencent.login.
package com.tencent.tauth;

public interface IUiListener {
    /** response: an org.json.JSONObject with "openid", "access_token" and "expires_in" (seconds, a number). */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
