package net.quavavel.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import net.owan.android.sdk.config.AppConfig;
import net.quavavel.android.account.LoadAccountsListener;
import net.quavavel.android.account.LoadAccountsTask;
import net.quavavel.android.config.SdkSettings;
import net.quavavel.android.config.ServerUrls;
import net.quavavel.android.controller.SdkController;
import net.quavavel.android.interfaces.InitCallbackListener;
import net.quavavel.android.interfaces.LoginCallbackListener;
import net.quavavel.android.model.BarLink;
import net.quavavel.android.popup.AutoLoginDialog;
import net.quavavel.android.request.ErrorMessages;
import net.quavavel.android.request.PayApi;
import net.quavavel.android.request.PayResponse;

import org.apache.http.message.BasicNameValuePair;

/**
 * The SDK's entry points for the game: init, login, the pay page and the account pages.
 */
public class QuavaVelSDKManager {

	/**
	 * The orientation the SDK's pages are opened in.
	 */
	private static final int PAGE_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

	private static GameParamInfo gameParamInfo;

	public static GameParamInfo getGameParamInfo(Context context) {
		return gameParamInfo;
	}

	/**
	 * Keeps the params, sends the init request off the main thread and, when it is answered with
	 * code 0, stores the settings it carries and loads the device's accounts before reporting
	 * success. The listener is told on the main thread.
	 */
	public static void initSDK(Context context, final GameParamInfo info, InitCallbackListener listener) {
		gameParamInfo = info;
		AppConfig.init(info.getAppId(), info.getAppSecret());
		SdkController.setInitCallback(listener);
		final Context appCtx = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PayResponse res = PayApi.requestInit(appCtx, 0, "", info.getAreadId(), info.getServerId(),
						info.getChannalId(), info.getChildChannel(), info.getCpId());
				if (res.getCode() == 0 && res.getData() != null) {
					SdkSettings settings = SdkSettings.getInstance(appCtx);
					settings.deserialize(res.getData().toString());
					settings.persist(appCtx);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (res.getCode() != 0) {
							SdkController.notifyInitFailed(ErrorMessages.getMessage(res.getCode()));
							return;
						}
						new LoadAccountsTask(appCtx, new LoadAccountsListener() {
							@Override
							public void onAccountsLoaded(boolean success) {
								SdkController.notifyInitSuccess(appCtx);
							}
						}).execute();
					}
				});
			}
		}).start();
	}

	/**
	 * Logs the last account in again when the settings allow it, else opens the login screen.
	 */
	public static void showLoginView(Context context, LoginCallbackListener listener) {
		SdkController.setLoginCallback(listener);
		if (SdkSettings.getInstance(context).getAutoLogin()) {
			AutoLoginDialog.autoLogin(context);
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The pay page (a jump page of its own), posted with the signed-in params and the role's fields.
	 */
	public static void showPayView(Context context, UmiPaymentInfo paymentInfo) {
		String payUrl = ServerUrls.getPayUrl(context);
		List params = SdkController.buildPostParams(context, payUrl, true);
		params.add(new BasicNameValuePair("grade", paymentInfo.getRoleGrade()));
		params.add(new BasicNameValuePair("roleid", paymentInfo.getRoleId()));
		params.add(new BasicNameValuePair("rolename", paymentInfo.getRoleName()));
		params.add(new BasicNameValuePair("serverid", paymentInfo.getServerId()));
		params.add(new BasicNameValuePair("custom", paymentInfo.getCustomInfo()));
		QuavavelBrowser.postUrl(context, "充值中心", payUrl, params, PAGE_ORIENTATION, null, null);
	}

	/**
	 * The account page, posted through the jump page with the signed-in params.
	 */
	public static void showAccountManageView(Context context) {
		List params = SdkController.buildPostParams(context, ServerUrls.getAccountUrl(context), true);
		QuavavelBrowser.postUrl(context, "帐号管理", ServerUrls.getJumpUrl(context), params, PAGE_ORIENTATION, null, null);
	}

	public static void showResetPassword(Activity activity) {
		QuavavelBrowser.postUrl(activity, "找回密码", ServerUrls.getForgetPasswordUrl(activity), null, PAGE_ORIENTATION, null, null);
	}

	public static void showAgreement(Activity activity) {
		QuavavelBrowser.postUrl(activity, "服务条款", ServerUrls.getTermsUrl(activity), null, PAGE_ORIENTATION, null, null);
	}

	/**
	 * Starts the app the link's action names.
	 */
	public static void openThirdPartyApp(Activity activity, BarLink link) {
		activity.startActivity(new Intent(link.getAction()));
	}
}
