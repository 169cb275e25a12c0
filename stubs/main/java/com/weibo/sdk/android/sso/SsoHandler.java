// Stand-in for the Weibo sign-in SDK (not served): hands a sign-in activity's result back to Weibo.
package com.weibo.sdk.android.sso;

import android.content.Intent;

public class SsoHandler {
    /** Weibo.authorize answers at once here, so no activity result comes back for it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
