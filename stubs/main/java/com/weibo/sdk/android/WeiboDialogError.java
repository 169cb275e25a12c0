// Stand-in for the Weibo sign-in SDK (not served): the sign-in page could not be shown or completed.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
    public WeiboDialogError(String message) {
        super(message);
    }
}
