// Stand-in for the Weibo sign-in SDK (not served): receives the answer to Weibo.authorize.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    /** values: the strings "uid", "access_token" and "expires_in" (seconds). */
    void onComplete(Bundle values);

    void onError(WeiboDialogError error);

    void onWeiboException(WeiboException exception);

    void onCancel();
}
