// Stand-in for the Weibo sign-in SDK (not served): Weibo refused the sign-in.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
