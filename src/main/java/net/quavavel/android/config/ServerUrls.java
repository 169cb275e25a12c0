/*
 * Chooses between test and production server addresses for the SDK's web pages, asking
 * QuavaVelSDKManager's game parameters whether test mode is on.
 */
package net.quavavel.android.config;

import android.content.Context;

import net.quavavel.android.QuavaVelSDKManager;

public class ServerUrls {
    public static String getTermsUrl(Context context) {
        return isTestMode(context) ? "http://test.portal.example/page/term.html" : "http://portal.example/page/term.html";
    }

    public static String getAccountUrl(Context context) {
        return isTestMode(context) ? "https://test.portal.example/account/" : "https://portal.example/account/";
    }

    public static String getForgetPasswordUrl(Context context) {
        return isTestMode(context) ? "http://test.portal.example/account/forget.php" : "http://portal.example/account/forget.php";
    }

    public static String getPayUrl(Context context) {
        return isTestMode(context) ? "https://test.portal.example/pay/jump.php" : "https://portal.example/pay/jump.php";
    }

    public static String getJumpUrl(Context context) {
        return isTestMode(context) ? "https://test.portal.example/jump/jump.php" : "https://portal.example/jump/jump.php";
    }

    /**
     * Evaluated on every call rather than cached, so a change to the test-mode flag affects the
     * next URL requested.
     */
    private static boolean isTestMode(Context context) {
        return QuavaVelSDKManager.getGameParamInfo(context).isTestMode();
    }
}
