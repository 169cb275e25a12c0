/*
 * Holds the SDK's process-wide callback listeners and ready flag, and turns init and login
 * outcomes into listener calls. onLoginSuccess marks the SDK ready, reports the game user to the
 * login listener, stores session cookies for the portal domain and shows a welcome-back toast on
 * later launches. When the account has a redirect URL, it also starts DelayedLaunch, which later
 * calls openPage. openPage posts the values from buildPostParams to the jump URL. The notify and
 * login methods catch any Throwable, so their callers learn of problems only through listener
 * codes.
 */
package net.quavavel.android.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

import net.owan.android.common.AndroidIdUtil;
import net.owan.android.common.util.StringUtils;
import net.owan.android.device.info.DeviceProperties;
import net.quavavel.android.GameParamInfo;
import net.quavavel.android.GameUserInfo;
import net.quavavel.android.QuavaVelSDKManager;
import net.quavavel.android.QuavavelBrowser;
import net.quavavel.android.data.QuavavelAccount;
import net.quavavel.android.data.AccountStore;
import net.quavavel.android.config.ServerUrls;
import net.quavavel.android.popup.WindowToast;
import net.quavavel.android.util.ResourceUtil;
import net.quavavel.android.interfaces.InitCallbackListener;
import net.quavavel.android.interfaces.LoginCallbackListener;

import org.apache.http.message.BasicNameValuePair;

public class SdkController {
    /**
     * Listeners are stored statically and replaced by the setters; a null listener makes the
     * matching notify methods do nothing.
     */
    private static InitCallbackListener initCallback;
    private static LoginCallbackListener loginCallback;
    /**
     * Set to true by onLoginSuccess and to false by onLoginFailed; isSdkReady reports it.
     */
    private static boolean sdkReady;

    static {
        sdkReady = false;
    }

    // Strips the part after the last '@' and shortens the name to 8 characters for known user types
    public static String formatUserName(String userName, int userType) {
        String name;
        try {
            name = userName;
            // A null name throws here and is caught, which leaves name null.
            int pos = userName.lastIndexOf("@");
            if (pos >= 0) {
                name = userName.substring(0, pos);
            }
        } catch (Throwable th) {
            name = userName;
        }
        // Types 1, 2 and 3 are handled alike: for example, "alexander.k@mail" with type 1 becomes
        // "alexander.k" and then "alexande". Any other type returns the stripped name at full
        // length, which may be null.
        if (userType == 1) {
            if (name == null || name.length() <= 8) {
                userName = name;
            } else {
                userName = name.substring(0, 8);
            }
            if (StringUtils.isEmpty(userName)) {
                return "";
            }
            return userName;
        } else if (userType == 2) {
            if (name == null || name.length() <= 8) {
                userName = name;
            } else {
                userName = name.substring(0, 8);
            }
            if (StringUtils.isEmpty(userName)) {
                return "";
            }
            return userName;
        } else if (userType != 3) {
            return name;
        } else {
            if (name == null || name.length() <= 8) {
                userName = name;
            } else {
                userName = name.substring(0, 8);
            }
            if (StringUtils.isEmpty(userName)) {
                return "";
            }
            return userName;
        }
    }

    public static List buildPostParams(Context context, String svrUrl, boolean comeFromSdk) {
        List params = new ArrayList();
        String appKey = null;
        String channalId = null;
        String childChannel = null;
        String serverId = null;
        String cpId = null;
        String areaId = null;
        String sess_openid = null;
        String sess_openkey = null;
        try {
            // A null context, or any exception thrown before the first add, returns an empty list.
            QuavavelAccount currentAccount = AccountStore.getInstance(context).getCurrentAccount();
            GameUserInfo gameInfo = AccountStore.getInstance(context).getGameUserInfo();
            if (context != null) {
                DeviceProperties deviceProp = new DeviceProperties(context);
                String imei = deviceProp.getImei();
                String ios = deviceProp.getIos();
                String androidId = AndroidIdUtil.getAndroidId(context);
                GameParamInfo gameParam = QuavaVelSDKManager.getGameParamInfo(context);
                if (gameParam != null) {
                    appKey = gameParam.getAppId();
                    channalId = gameParam.getChannalId();
                    childChannel = gameParam.getChildChannel();
                    serverId = gameParam.getServerId();
                    cpId = gameParam.getCpId();
                    areaId = gameParam.getAreadId();
                    // Empty channel ids are sent as "0"; the other game values are sent as they
                    // are, possibly null.
                    if (StringUtils.isEmpty(channalId)) {
                        channalId = "0";
                    }
                    if (StringUtils.isEmpty(childChannel)) {
                        childChannel = "0";
                    }
                }
                // The open key is read from the current account only when game user info exists;
                // if the current account is null this throws, and the empty list is returned.
                if (gameInfo != null) {
                    sess_openid = gameInfo.getUid();
                    sess_openkey = currentAccount.getOpenKey();
                }
                // Entries are appended in a fixed order, and svrUrl travels as the url parameter.
                params.add(new BasicNameValuePair("appkey", appKey));
                params.add(new BasicNameValuePair("cpid", cpId));
                params.add(new BasicNameValuePair("svrid", serverId));
                params.add(new BasicNameValuePair("chnid", channalId));
                params.add(new BasicNameValuePair("subchnid", childChannel));
                params.add(new BasicNameValuePair("areaid", areaId));
                params.add(new BasicNameValuePair("url", svrUrl));
                params.add(new BasicNameValuePair("openid", sess_openid));
                params.add(new BasicNameValuePair("", sess_openkey));
                params.add(new BasicNameValuePair("imei", imei));
                params.add(new BasicNameValuePair("", ios));
                params.add(new BasicNameValuePair("andid", androidId));
            }
        } catch (Throwable th) {
        }
        return params;
    }

    public static LoginCallbackListener getLoginCallback() {
        return loginCallback;
    }

    /**
     * Reports success with code 0 and no message; notifyInitFailed uses code 2 with the error
     * text.
     */
    public static void notifyInitSuccess(Context context) {
        try {
            if (getInitCallback() != null) {
                getInitCallback().onSdkInitFinished(0, null);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Package-private so DelayedLaunch can call it. The browser is given the jump URL, not svrUrl,
     * which travels inside the posted parameters, and the page opens with
     * SCREEN_ORIENTATION_NOSENSOR.
     */
    static void openPage(Context context, String title, String svrUrl) {
        try {
            QuavavelBrowser.postUrl(context, title, ServerUrls.getJumpUrl(context), buildPostParams(context, svrUrl, true), ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, null, null);
        } catch (Throwable th) {
        }
    }

    public static void onLoginSuccess(Context context, QuavavelAccount defUser, boolean firstLaunch) {
        try {
            if (defUser != null) {
                // The ready flag and the listener come first, so the listener runs before the
                // cookies are written; an exception later in this method leaves the SDK marked
                // ready.
                setSdkReady(true);
                if (getLoginCallback() != null) {
                    getLoginCallback().callback(0, defUser.getGameUserInfo());
                }
                // CookieSyncManager must exist before sync is called; the cookies carry the user
                // id and the open key for the portal domain.
                CookieSyncManager.createInstance(context);
                CookieManager.getInstance().setCookie("portal.example", String.format("OPENID=%s", defUser.getGameUserInfo().getUid()));
                CookieManager.getInstance().setCookie("portal.example", String.format("", defUser.getOpenKey()));
                CookieSyncManager.getInstance().sync();
                String userName = formatUserName(defUser.getUserName(), defUser.getUserType());
                if (defUser.getUserType() == 1) {
                    if (userName != null && userName.length() > 8) {
                        userName = userName.substring(0, 8);
                    }
                    if (StringUtils.isEmpty(userName)) {
                        userName = "";
                    }
                } else if (defUser.getUserType() == 2) {
                    if (userName != null && userName.length() > 8) {
                        userName = userName.substring(0, 8);
                    }
                    if (StringUtils.isEmpty(userName)) {
                        userName = "";
                    }
                } else if (defUser.getUserType() == 3) {
                    if (userName != null && userName.length() > 8) {
                        userName = userName.substring(0, 8);
                    }
                    if (StringUtils.isEmpty(userName)) {
                        userName = "";
                    }
                }
                // The welcome toast appears only on returning launches; it targets the account
                // page and uses the two animation resources looked up by name.
                if (!firstLaunch) {
                    int wmtoast_in = ResourceUtil.getResId(context, "anim", "quavavel_wmtoast_in");
                    int wmtoast_out = ResourceUtil.getResId(context, "anim", "quavavel_wmtoast_out");
                    WindowToast.create(context, userName + ",欢迎您回来～", ServerUrls.getAccountUrl(context)).setAnimations(wmtoast_in, wmtoast_out, 5500);
                }
                // The redirect opens on a separate thread through DelayedLaunch, so this method
                // returns without waiting for it.
                if (!StringUtils.isEmpty(defUser.getRedirectUrl())) {
                    new Thread(new DelayedLaunch(context, defUser)).start();
                }
                return;
            }
            // A null account is handled as a failed login.
            onLoginFailed();
        } catch (Throwable th) {
        }
    }

    public static void notifyInitFailed(String errorInfo) {
        try {
            if (getInitCallback() != null) {
                getInitCallback().onSdkInitFinished(2, errorInfo);
            }
        } catch (Throwable th) {
        }
    }

    public static void setInitCallback(InitCallbackListener listener) {
        initCallback = listener;
    }

    public static void setLoginCallback(LoginCallbackListener listener) {
        loginCallback = listener;
    }

    static void setSdkReady(boolean ready) {
        sdkReady = ready;
    }

    public static InitCallbackListener getInitCallback() {
        return initCallback;
    }

    /**
     * Clears the ready flag and reports code 1 with no user info.
     */
    public static void onLoginFailed() {
        try {
            setSdkReady(false);
            if (getLoginCallback() != null) {
                getLoginCallback().callback(1, null);
            }
        } catch (Throwable th) {
        }
    }

    public static boolean isSdkReady() {
        return sdkReady;
    }
}
