/*
 * Runs on its own thread after a login that carries a redirect URL, waits half a second, then
 * opens that URL through SdkController.openPage.
 */
package net.quavavel.android.controller;

import android.content.Context;

import net.quavavel.android.data.QuavavelAccount;

class DelayedLaunch implements Runnable {
    private final Context context;
    private final QuavavelAccount loginResult;

    DelayedLaunch(Context context, QuavavelAccount loginResult) {
        this.context = context;
        this.loginResult = loginResult;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        SdkController.openPage(this.context, null, this.loginResult.getRedirectUrl());
    }
}
