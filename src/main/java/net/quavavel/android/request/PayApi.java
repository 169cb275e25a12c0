/*
 * Collects request parameters from arguments, AppConfig and GameParamInfo, calls one native method
 * of NativePayBridge per request, and wraps the returned String in a PayResponse via parse. Apart
 * from requestInit, each request reads AppID and AppSecret. When isValidCredentials rejects them,
 * it returns a cancelled response (code -2) without calling native code. requestLogin,
 * requestRegister and requestThirdPartyLogin also cancel on a null normalized user name or
 * password. Null strings default to empty and unparsable channel ids to 0 before the native call.
 * Any Throwable is caught and the response is returned as it stands, which before parse means code
 * -999.
 */
package net.quavavel.android.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.owan.android.core.DeviceInfo;
import net.owan.android.core.device.OrientationUtils;
import net.owan.android.core.device.ScreenInfo;
import net.owan.android.core.device.StorageUtils;
import net.owan.android.core.log.Logger;
import net.owan.android.core.network.ApnUtils;
import net.owan.android.common.util.StringUtils;
import net.owan.android.sdk.config.AppConfig;
import net.quavavel.android.GameParamInfo;
import net.quavavel.android.QuavaVelSDKManager;

/**
 * Stateless: every method is static and builds a fresh PayResponse per call.
 */
public class PayApi {
    /**
     * Takes every request field from the GameParamInfo instance instead of from arguments, and
     * passes an empty string as the native orderId.
     */
    public static PayResponse requestAccounts(Context appCtx) {
        PayResponse res = new PayResponse();
        try {
            String appId = AppConfig.getAppId(appCtx);
            String sign = AppConfig.getAppSecret(appCtx);


            String areadId = "";
            String serverId = "";
            String cpId = "";
            // If getInstance returns null, the area, server and cp ids stay empty, and the channel
            // lookups below throw and fall back to 0.
            GameParamInfo gameParamInfo = GameParamInfo.getInstance(appCtx);

            if ( gameParamInfo != null){
                areadId = gameParamInfo.getAreadId();
                serverId = gameParamInfo.getServerId();
                cpId = gameParamInfo.getCpId();
            }

            // The getters may still return null, and each null is replaced by an empty string
            // before it reaches native code.
            if ( areadId == null)
                areadId = "";

            if ( serverId == null )
                serverId = "";

            if ( cpId == null )
                cpId = "";


            int channel = 0;
            // Integer.valueOf throws NumberFormatException for null or text such as "12a", so
            // channel stays 0. A null gameParamInfo gives a NullPointerException with the same
            // result.
            try{
                channel = Integer.valueOf(gameParamInfo.getChannalId());
            } catch ( Throwable th) {

            }

            int childChannel = 0;
            try{
                childChannel = Integer.valueOf(gameParamInfo.getChildChannel());
            } catch ( Throwable th) {

            }

            // Checked only after the parameters are read. On failure, markCancelled sets code -2
            // and the native call is skipped.
            if (!isValidCredentials(appId, sign)) {
                return res.markCancelled();
            }

            // The debug flag comes from a separate QuavaVelSDKManager.getGameParamInfo lookup; if
            // that returns null, the call throws and the outer catch returns code -999. Every
            // request here passes the constant 119 as mppVersion.
            String rst = NativePayBridge.e(appCtx, appId, sign, "", 119, QuavaVelSDKManager.getGameParamInfo(appCtx).isTestMode() ? 1 : 0, channel, childChannel, areadId, serverId, cpId);
            // parse fills code, data and message from the reply's JSON fields c, d and m. When
            // JsonUtil.parse yields null and the network is unavailable, the code becomes -3
            // instead.
            return res.parse(appCtx, rst);
        } catch (Throwable th) {

        }
        // Reached only after a caught Throwable, which leaves code -999 with null data and
        // message.
        return res;
    }


    /**
     * Keeps the user name's case, unlike requestLogin. Passes both the int channel argument and
     * the parsed channelId to native code, in that order.
     */
    public static PayResponse requestThirdPartyLogin(Context appCtx, int accountType, String userName, String password, int channel, String areaId, String serverId, String channelId, String childChannel, String cpId) {

        PayResponse res = new PayResponse();

        try {
            // A null result from StringUtils.normalize cancels the request with code -2 before
            // AppConfig is read.
            userName = StringUtils.normalize(userName);
            if (userName == null) {
                return res.markCancelled();
            }

            password = StringUtils.normalize(password);
            if (password == null) {
                return res.markCancelled();
            }

            String appId = AppConfig.getAppId(appCtx);
            String sign = AppConfig.getAppSecret(appCtx);

            if (!isValidCredentials(appId, sign)) {
                return res.markCancelled();
            }

            if (null == areaId) {
                areaId = "";
            }

            if (null == serverId) {
                serverId = "";
            }

            if (null == cpId) {
                cpId = "";
            }

            // A null or non-numeric channel id becomes 0 rather than failing the request.
            int channelNum = 0;

            try {
                channelNum = Integer.valueOf(channelId);
            } catch (Throwable th) {

            }

            int childChannelNum = 0;

            // Same fallback as for channelId: a null or non-numeric childChannel becomes 0.
            try {
                childChannelNum = Integer.valueOf(childChannel);
            } catch (Throwable th) {

            }

            // initType 0 and an empty initParam are fixed for this call, as in requestLogin and
            // requestRegister.
            String rst = NativePayBridge.d(appCtx, appId, sign, 0, "", accountType, userName, password, channel, channelNum, childChannelNum, areaId, serverId, cpId, 119, QuavaVelSDKManager.getGameParamInfo(appCtx).isTestMode() ? 1 : 0);
            return res.parse(appCtx, rst);
        } catch (Throwable th) {

        }
        return res;
    }

    /**
     * Sends device and app fields as name/value pairs. Unlike the other requests, it normalizes
     * nothing and does not call isValidCredentials, and its initType and initParam come from the
     * caller.
     */
    public static PayResponse requestInit(Context appCtx, int initType, String initParam, String areaId, String gameServerId, String channel, String subChannel, String cpId) {

        PayResponse res = new PayResponse();

        try {
            // Each field is added inside its own try, so one failing lookup drops only that pair.
            // The pairs reach native code in the order they are added.
            List<NameValue> values = new ArrayList<>();

            Logger.debug("initSDK before get po");
            try {
                values.add(new NameValue("po", DeviceInfo.getCpuInfo()));
            } catch (Throwable th) {

            }

            // This call sits outside any per-field try, so a Throwable here skips native code
            // entirely and returns code -999. A null screen only makes the three size entries fail
            // and drop.
            ScreenInfo screen = ScreenInfo.get(appCtx);
            Logger.debug("initSDK before get sw");
            try {
                values.add(new NameValue("sw", Integer.toString(screen.getWidth())));
            } catch (Throwable th) {

            }

            Logger.debug("initSDK before get sh");
            try {
                values.add(new NameValue("sh", Integer.toString(screen.getHeight())));
            } catch (Throwable th) {

            }

            Logger.debug("initSDK before get sd");
            try {
                values.add(new NameValue("sd", Integer.toString(screen.getDensity())));
            } catch (Throwable th) {

            }

            Logger.debug("initSDK before get pn");
            try {
                values.add(new NameValue("pn", appCtx.getPackageName()));
            } catch (Throwable th) {

            }

            Logger.debug("initSDK before get av");
            try {
                values.add(new NameValue("av", AppConfig.getVersionName(appCtx)));
            } catch (Throwable th) {

            }

            Logger.debug("initSDK before get avc");
            try {
                values.add(new NameValue("avc", Integer.toString(AppConfig.getVersionCode(appCtx))));
            } catch (Throwable th) {

            }

            Logger.debug("initSDK before get chn");
            try {
                // chn and subchn are added without a null check, unlike areaid further down.
                values.add(new NameValue("chn", channel));
            } catch (Throwable th) {

            }

            Logger.debug("initSDK before get subchn");
            try {
                values.add(new NameValue("subchn", subChannel));
            } catch (Throwable th) {

            }

            Logger.debug("initSDK before get apn");
            try {
                values.add(new NameValue("apn", ApnUtils.getApn(appCtx)));
            } catch (Throwable th) {

            }

            Logger.debug("initSDK before get cn");
            try {
                values.add(new NameValue("cn", DeviceInfo.getCountry(appCtx)));
            } catch (Throwable th) {

            }

            try {
                Logger.debug("initSDK before get sds");
                values.add(new NameValue("sds", StorageUtils.isSdCardAvailable(appCtx) ? "1" : "0"));
            } catch (Throwable th) {

            }


            // Landscape sets 3, wifi ORs in 8, and 0x20 is always set. Landscape on wifi gives
            // 3|8|0x20 = 43; portrait off wifi gives 32.
            int flags = 0;
            try {
                if (OrientationUtils.isLandscape(appCtx)) {
                    flags = 3;
                }
                if (0 != 0) {
                    flags |= 4;
                }
                // If getApn returns null, equals throws and the whole attr pair is dropped.
                int attr = (ApnUtils.getApn(appCtx).equals("wifi") ? flags | 8 : flags) | 0x20;
                Logger.debug("initSDK before get attr");
                values.add(new NameValue("attr", Integer.toString(attr)));
            } catch (Throwable th) {

            }

            try {
                Logger.debug("initSDK before get cc");
                values.add(new NameValue("cc", Locale.getDefault().getCountry()));
            } catch (Throwable th) {

            }


            try {
                Logger.debug("initSDK before get lc");
                values.add(new NameValue("lc", Locale.getDefault().getLanguage()));
            } catch (Throwable th) {

            }

            try {
                Logger.debug("initSDK before get gsid");
                values.add(new NameValue("gsid", gameServerId));
            } catch (Throwable th) {

            }

            try {
                Logger.debug("initSDK before get cp");
                values.add(new NameValue("cp", cpId));
            } catch (Throwable th) {

            }

            try {
                Logger.debug("initSDK before get areaid");
                // areaid is the only pair left out when null; gsid and cp are sent as passed.
                if (areaId != null) {
                    values.add(new NameValue("areaid", areaId));
                }
            } catch (Throwable th) {

            }

            String rst = null;
            // If every pair failed, native code is not called and parse receives a null reply.
            if (values.size() > 0) {
                // The native method takes an array, so the list is copied into one in the same
                // order.
                NameValue[] arr = new NameValue[values.size()];
                for (int i = 0; i < values.size(); i++) {
                    arr[i] = values.get(i);
                }
                String appId = AppConfig.getAppId(appCtx);
                String sign = AppConfig.getAppSecret(appCtx);
                // Test mode maps to debug 1, otherwise 0, as in every other request.
                int debug = QuavaVelSDKManager.getGameParamInfo(appCtx).isTestMode() ? 1 : 0;
                Logger.debug("jni init");
                rst = NativePayBridge.c(appCtx, appId, sign, initType, initParam, arr, 119, debug);
                Logger.debug("jni init success");
            }
            return res.parse(appCtx, rst);
        } catch (Throwable th) {

        }
        return res;

    }

    /**
     * Two credential pairs are involved. The configured AppID/AppSecret go first, and the user
     * name and password follow.
     */
    public static PayResponse requestLogin(Context appCtx, String userName, String password, String areaId, String serverId, String channelId, String childChannel, String cpId) {
        // Same step order as requestThirdPartyLogin, but native method a receives no account type
        // and no separate int channel.
        PayResponse res = new PayResponse();
        try {
            userName = StringUtils.normalize(userName);
            if (userName == null) {
                return res.markCancelled();
            }
            // The user name is lowercased before use; the configured AppID is not.
            userName = userName.toLowerCase();

            password = StringUtils.normalize(password);
            if (password == null) {
                return res.markCancelled();
            }

            String appId = AppConfig.getAppId(appCtx);
            String sign = AppConfig.getAppSecret(appCtx);

            // Only the configured pair is checked for blanks. The user name and password need only
            // to be non-null after normalize.
            if (!isValidCredentials(appId, sign)) {
                return res.markCancelled();
            }

            // Null area, server and cp ids default to empty strings, as in the other requests.
            areaId = areaId == null ? "" : areaId;
            serverId = serverId == null ? "" : serverId;
            cpId = cpId == null ? "" : cpId;

            int channelNum = 0;
            try {
                // A null or non-numeric channelId, such as "abc", leaves channelNum at 0 instead
                // of cancelling the request.
                channelNum = Integer.valueOf(channelId);
            } catch (Throwable th) {

            }

            int childChannelNum = 0;
            try {
                childChannelNum = Integer.valueOf(childChannel);
            } catch (Throwable th) {

            }

            // initType is fixed at 0 and initParam at an empty string. The user name is already
            // lowercased, so "Player01" is sent as "player01".
            String rst = NativePayBridge.a(appCtx, appId, sign, 0, "", userName,
                    password, channelNum, childChannelNum, areaId, serverId, cpId, 119, QuavaVelSDKManager.getGameParamInfo(appCtx).isTestMode() ? 1 : 0);
            return res.parse(appCtx, rst);
        } catch (Throwable th) {

        }
        return res;
    }

    /**
     * Same flow as requestLogin. The extras are passed through without a null default.
     */
    public static PayResponse requestRegister(Context appCtx, String userName, String extras, String password, String areaId, String serverId, String channelId, String childChannel, String cpId) {
        // Unlike requestLogin, native method b also receives extras, placed between userName and
        // password.
        PayResponse res = new PayResponse();
        try {
            userName = StringUtils.normalize(userName);
            if (userName == null) {
                return res.markCancelled();
            }
            userName = userName.toLowerCase();

            password = StringUtils.normalize(password);
            if (password == null) {
                return res.markCancelled();
            }

            String appId = AppConfig.getAppId(appCtx);
            String sign = AppConfig.getAppSecret(appCtx);

            if (!isValidCredentials(appId, sign)) {
                return res.markCancelled();
            }

            areaId = areaId == null ? "" : areaId;
            serverId = serverId == null ? "" : serverId;
            cpId = cpId == null ? "" : cpId;

            int channelNum = 0;
            try {
                channelNum = Integer.valueOf(channelId);
            } catch (Throwable th) {

            }

            int childChannelNum = 0;
            try {
                childChannelNum = Integer.valueOf(childChannel);
            } catch (Throwable th) {

            }

            // extras may be null here; only the area, server and cp ids get empty-string defaults.
            String rst = NativePayBridge.b(appCtx, appId, sign, 0, "", userName, extras, password, channelNum, childChannelNum, areaId, serverId, cpId, 119, QuavaVelSDKManager.getGameParamInfo(appCtx).isTestMode() ? 1 : 0);
            return res.parse(appCtx, rst);
        } catch (Throwable th) {

        }
        return res;
    }

    /**
     * Returns true only when both values are non-null and not blank after trim. AppID is checked
     * first, so if both are blank only the AppID error is logged. For example, appId "abc" with
     * sign "  " trims sign to length 0 and logs the AppSecret error.
     */
    private static boolean isValidCredentials(String appId, String sign) {
        boolean res = false;
        try {
            if (appId == null) {
                Logger.error("Please set a valid AppID");
            } else if (appId.trim().length() == 0) {
                Logger.error("Please set a valid AppID");
            } else if (sign == null) {
                Logger.error("Please set a valid AppSecret");
            } else if (sign.trim().length() == 0) {
                Logger.error("Please set a valid AppSecret");
            } else {
                res = true;
            }
        } catch (Throwable th) {

        }
        return res;
    }

    /**
     * Same parameter handling as requestAccounts, but it ends in a different native call.
     */
    public static PayResponse requestSession(Context appCtx) {
        // Passes an empty string as native method f's gameId, where requestAccounts passes one as
        // native method e's orderId.
        PayResponse res = new PayResponse();
        try {
            String appId = AppConfig.getAppId(appCtx);
            String sign = AppConfig.getAppSecret(appCtx);

            String areadId = "";
            String serverId = "";
            String cpId = "";
             GameParamInfo gameParamInfo = GameParamInfo.getInstance(appCtx);

            if ( gameParamInfo != null)
            {
                areadId = gameParamInfo.getAreadId();
                serverId = gameParamInfo.getServerId();
                cpId = gameParamInfo.getCpId();
            }

            if ( areadId == null)
                areadId = "";

            if ( serverId == null )
                serverId = "";

            if ( cpId == null )
                cpId = "";

            // A null gameParamInfo or a non-numeric channel id leaves channel at 0, and the same
            // holds for subChannel.
            int channel = 0;
            try{
                channel = Integer.valueOf(gameParamInfo.getChannalId());
            } catch ( Throwable th)
            {

            }
            int subChannel = 0;
            try{
                subChannel = Integer.valueOf(gameParamInfo.getChildChannel());
            } catch ( Throwable th)
            {

            }

            // As in requestAccounts, the check comes after the field reads and returns code -2
            // without a native call.
            if (!isValidCredentials(appId, sign)) {
                return res.markCancelled();
            }
            // Debug is read through QuavaVelSDKManager again, not through the local gameParamInfo.
            // A null there sends control to the catch, which returns code -999.
            String rst = NativePayBridge.f(appCtx, appId, sign, "", 119, QuavaVelSDKManager.getGameParamInfo(appCtx).isTestMode()? 1 : 0, channel, subChannel, areadId, serverId, cpId);
            return res.parse(appCtx, rst);
        } catch (Throwable th) {

        }
        return res;
    }
}
