package net.quavavel.android.controller;

import android.content.Context;

import net.quavavel.android.account.Account2;

class DelayedLaunch implements Runnable {
    private final Context context;
    private final Account2 loginResult;

    DelayedLaunch(Context context, Account2 loginResult) {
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
