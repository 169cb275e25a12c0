/*
 * Declares the JNI entry points into native game code, along with static helpers that forward to
 * GameActivity. GameThread drives most of the native methods: it calls init once with the first
 * canvas, then render and touch or key calls each frame, and quit after its loop ends. Pause and
 * resume notices come from its lifecycle callbacks. The SHOW_ constants are integer codes, and
 * GameThread passes SHOW_LOADING_NET to showLoadingView as the loading type.
 */
package com.prirotor.lib;

import android.graphics.Canvas;

import com.prirotor.hunter.GameActivity;
import com.prirotor.hunter.PhoneInfo;

public class Natives
{

	/**
	 * Called once from the loop thread with the first locked canvas and the surface size.
	 */
	public static native void NativeInit(Canvas canvas, int w, int h);

	public static native void NativeQuit();

	public static native void NativeRender();

	/**
	 * index is pointer slot 1 or 2; action uses the MotionEvent DOWN, UP or MOVE values.
	 */
	public static native void NativeTouch(int action, int x, int y, int index);

	public static native void NativeKeyDown(int keyCode, int action);

	public static native void NativeKeyUp(int keyCode, int action);

	public static native void NativePauseAudios();

	public static native void NativeResumeAudios();

	public static native void NativeAlixPayResult(String result);

	public static native void NativeOnClientPaused();

	/**
	 * pauseTime is the pause length in milliseconds, measured by GameThread from onPause to
	 * onResume.
	 */
	public static native void NativeOnClientResumed(long pauseTime);

	public static native void NativeSetAppInfo(String apkPath, String dataPath);

	public static native void NativeSetMills(long mills);

	public static native void NativeSetInputString(String input);

	public static native void NativeInitBuffImage(Canvas canvas);

	public static native void NativeUpdateSDKInfo(String info);
	
	/**
	 * The codes are distinct but not contiguous, so any new code needs its own unused value.
	 */
	public static final int SHOW_LOADING_RES = 1;
	public static final int SHOW_LOADING_NET = 2;
	public static final int SHOW_PAY_VIEW = 3;
	public static final int SHOW_USER_MANAGE_VIEW = 4;
	public static final int SHOW_INVTIE_FRIENDS = 5;
	public static final int SHOW_WEB = 6;
	public static final int SHOW_ALIXPAY = 7;
	public static final int SHOW_MI_COIN_PAY = 9;
	public static final int SHOW_MI_CARD_PAY = 10;
	public static final int SHOW_91_SOCIAL = 13;
	public static final int SHOW_SEND_MSG = 200;
	public static final int SHOW_QQ_LOGIN = 16;
	public static final int SHOW_DATA_COLLECT_CREATEROLE = 20;
	public static final int SHOW_DATA_COLLECT_ENTERGAME = 21;
	public static final int SHOW_VIP_PAY_VIEW = 18;
	
	public static final int SHOW_SELECT_LOG_IN_SERVER = 506;
	public static final int SHOW_SELF_LOGIN_SUCCESS = 507;

	public static void QuitGame()
	{
		GameActivity.sendExitActionToGame();
	}

	/**
	 * Forwards unchanged to GameActivity, which decides how loadingType and both message strings
	 * are shown.
	 */
	public static void showLoadingView(int loadingType, String msg, String msglist)
	{
			GameActivity.showLoadingView(loadingType, msg, msglist);
	}

	public static void closeLoadingView()
	{
			GameActivity.closeLoadingView();
	}
	
	/**
	 * Needs GameActivity.context to be set; builds a string of '#'-separated key=value pairs from
	 * the display width, the display height and the CPU info.
	 */
	public static void sendPhoneInfo() {
		int[] display = PhoneInfo.getDisplayMetrics(GameActivity.context.getApplicationContext());
		int cpuinfo = PhoneInfo.getCPUInfo();
		String info = "width=" + display[0] + "#height=" + display[1] + "#cpu="
				+ cpuinfo;
	}
	
}
