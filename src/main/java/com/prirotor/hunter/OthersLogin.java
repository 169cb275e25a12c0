/*
 * Bridges the game to a third-party account and payment SDK through static state shared with
 * GameActivity. initSDK configures the SDK and sets INIT_FLAG from its callback, and login shows
 * the SDK login view. On success, login stores uid and sid and starts GameActivity. GameActivity
 * then sends getSdkInfo's JSON text to native code. Native display requests reach Show, which
 * routes them to the pay view, the account view, a web view or toAlixPay.
 */
package com.prirotor.hunter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.prirotor.hunter.log.MyLog;
import com.prirotor.hunter.update.Configs;
import com.prirotor.hunter.update.util.NetworkUtil;
import com.prirotor.lib.Natives;

import net.quavavel.android.GameParamInfo;
import net.quavavel.android.GameUserInfo;
import net.quavavel.android.QuavaVelSDKManager;
import net.quavavel.android.UmiPaymentInfo;
import net.quavavel.android.interfaces.InitCallbackListener;
import net.quavavel.android.interfaces.LoginCallbackListener;

public class OthersLogin {
    private static final String APPID = "YOUR_APP_ID";
    private static final String APPSECRET = "YOUR_APP_SECRET";

    public static Context myContext;
    public static boolean INIT_FLAG = false;
    public static int LOGIN_FLAG = 1;
    public static String LOGIN_CODE = "10000";
    public static String[] userInfo = null;
    public static boolean isLogined = false;

    /**
     * Empty until a successful login, so getSdkInfo called earlier puts empty uid and sid values
     * in its JSON text.
     */
    private static String uid = "";
    private static String sid = "";
    private static String Device_IMEI = "";

    public static void initSDK(final Context context){
        // INIT_FLAG goes false at once and becomes true only when the asynchronous init callback
        // reports result code 0.
        INIT_FLAG = false;
        Device_IMEI = PhoneInfo.getImeiString(context);
        GameParamInfo info = new GameParamInfo();
        // 在apps.quavavel.com申请的registered id
        info.setAppId(APPID);

        info.setAppSecret(APPSECRET);
        // 游戏服的id，若没有，可以传"0"
        info.setServerId("0");
        // 游戏合作方在sdk的id
        info.setCpId("10002");
        QuavaVelSDKManager.initSDK(context, info, new InitCallbackListener() {

            @Override
            public void onSdkInitFinished(int resultCode, String desc) {
                if (resultCode == 0) {
                    INIT_FLAG = true;
                } else {
                    INIT_FLAG = false;
                    Toast.makeText(context, "初始化失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void login(final Context context) {
        System.out.println("start login!");
        // The log is cleared before the login view opens. Result 0 stores the user and starts the
        // game, and 1 means cancelled; other result codes leave everything unchanged.
        MyLog.clearLog();
        // 展示登录界面供玩家登录，登录成功后将跳转到游戏界面
        QuavaVelSDKManager.showLoginView(context, new LoginCallbackListener() {

            @Override
            public void callback(int resultCode, GameUserInfo gameUserInfo) {
                if (resultCode == 0) {// 登陆成功
                    uid = gameUserInfo.getUid();
                    // The session id joins the SDK timestamp and sign with a comma, for example
                    // "123,abc".
                    sid = gameUserInfo.getTimestamp_s() + "," + gameUserInfo.getSign();
                    isLogined = true;
                    Intent gameIntent = new Intent(context, GameActivity.class);
                    context.startActivity(gameIntent);

                } else if (resultCode == 1) {// 登陆取消
                    Toast.makeText(context, "登录取消,请重新登录", Toast.LENGTH_SHORT).show();
                    // On cancel the context is cast to Activity and closed, so callers must pass
                    // an Activity.
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });
    }

    public static void exitLogin(Context context) {
        releaseObjects(context);
    }

    public static void payView(Context context, String paymentInfo){
        // Expects at least five ';'-separated fields in the order grade;id;name;server;custom, for
        // example "10;42;Hero;3;note"; fewer fields make the index access throw.
        String[] info = paymentInfo.split(";");
        System.out.println("paymentInfo:"+paymentInfo+"\nlenth:"+info.length);
        UmiPaymentInfo paymentInfo2 = new UmiPaymentInfo();
        paymentInfo2.setRoleGrade(info[0]);
        paymentInfo2.setRoleId(info[1]);
        paymentInfo2.setRoleName(info[2]);
        paymentInfo2.setServerId(info[3]);
        paymentInfo2.setCustomInfo(info[4]);
        QuavaVelSDKManager.showPayView(context, paymentInfo2);
    }

    public static void userCenter(Context context) {
        QuavaVelSDKManager.showAccountManageView(context);

    }

    public static void inviteFriends(Context context) {

    }

    public static void releaseObjects(Context context) {// 游戏退出，释放资源

    }

    // 供显示网页试调用
    public static void Show(final Context context, int displayMode, String data) {
        // Modes that match no case are ignored; data is the pay string for the pay view and a URL
        // for the web view.
        switch (displayMode) {
            case Natives.SHOW_PAY_VIEW:
                payView(context, data);
                break;

            case Natives.SHOW_USER_MANAGE_VIEW:
                OthersLogin.userCenter(context);
                break;

            case Natives.SHOW_WEB:
                NetworkUtil.openWebView(data, context);
                break;

            case Natives.SHOW_ALIXPAY:
                OthersLogin.toAlixPay(context, data);
                break;
        }
    }

    public static String getSdkInfo(final Context context) {
        int[] viewSize =PhoneInfo.getDisplayMetrics(context);
        // Builds the JSON by string concatenation. Fields written without quotes (sdkid, cpid,
        // gameid, CPUInfo, CpuCoresNum, with, heigh, Memory) need numeric text to keep the result
        // valid.
        StringBuilder info = new StringBuilder("");
        info.append("{");
        info.append("\"uid\":\"" + uid + "\",");
        info.append("\"sid\":\"" + sid	+ "\",");
        info.append("\"sdkid\":" + Configs.getSdkid() + ",");
        info.append("\"cpid\":" + Configs.getCpid() + ",");
        info.append("\"gameid\":" +	Configs.getGameid() + ",");
        info.append("\"channelid\":\"" + Configs.getChannelid() + "\",");
        info.append("\"accountchannel\":\"" +	Configs.getAccountchannel() + "\",");
        info.append("\"srcType\":\"4\",");
        info.append("\"alipayUrl\":\"" + Configs.getAlipayUrl() + "\",");
        info.append("\"alipayResultUrl\":\"" + Configs.getAlipayResultUrl()+	"\",");
        info.append("\"cardpayurl\":\"" + Configs.getCardPayUrl() + "\",");
        info.append("\"subchannel\":\"" + Configs.getSubChannel() + "\",");
        //android cpu信息
        info.append("\"CPUInfo\":" + Configs.maxCpuFreq + ",");
        info.append("\"CpuCoresNum\":" + Configs.cpuNumCores + ",");
        //android屏幕分辨率信息信息
        info.append("\"with\":" + viewSize[0] + ",");
        info.append("\"heigh\":" + viewSize[1] + ",");
        //android运行商名称
        info.append("\"SimOperator\":\"" + Configs.operatorsName + "\",");
        //android当前网络类型
        info.append("\"APN\":\"" + Configs.currentNetwork + "\",");
        //android的IMEI串号
        info.append("\"Device_IMEI\":\"" + Device_IMEI + "\",");
        // android的可用内存信息
        info.append("\"Memory\":" + Configs.memoryInfo + ",");
        //android的CP的游戏ID信息
        info.append("\"3rdSDKInfo\":\"{\\\"sdkCPid\\\":" +
                Configs.getSdkCPid() + ",\\\"sdkGameid\\\":" +
                Configs.getSdkGameid() +"}\"");
        info.append("}");

        System.out.println("传递的信息："+info.toString());
        return info.toString();
    }

    //支付宝支付请调用此方法
    public static void toAlixPay(Context context, String orderInfo) {}
}
