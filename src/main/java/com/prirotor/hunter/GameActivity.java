/*
 * Hosts the native game: it loads the native libraries, hands the SDK info and APK/data paths to
 * native code, and stacks the game surface, a hidden text box and two loading overlays in one
 * FrameLayout. Lifecycle callbacks are forwarded to the GameThread. Soft-keyboard requests arrive
 * as messages on textHandler, which rebuilds or reconfigures the text box before showing the
 * keyboard. Static methods let other code show or hide the loading overlays and open pay, account
 * or web views through the main-thread handlers. An "exitgame.action" broadcast or a confirmed
 * back press ends the game and the update activity together.
 */
package com.prirotor.hunter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirotor.hunter.log.LogService;
import com.prirotor.hunter.ttianjiang.R;
import com.prirotor.hunter.update.MainActivity;
import com.prirotor.hunter.update.util.NetworkUtil;
import com.prirotor.lib.Cocos2dxHelper;
import com.prirotor.lib.CustomEditText;
import com.prirotor.lib.GameSurfaceView;
import com.prirotor.lib.GameThread;
import com.prirotor.lib.InputHandler;
import com.prirotor.lib.Natives;

import java.io.File;

public class GameActivity extends Activity {
	public static final int INPUTSTATE = 1;
	private final String TAB = "GameActivity";
	public Handler myHandler;

	/**
	 * Gets every lifecycle callback this activity receives from onStart, onResume, onPause, onStop
	 * and onRestart, plus finish, and is handed to the surface view at creation.
	 */
	private GameThread eventHandler;
	public FrameLayout rl;
	/**
	 * Static together with the two loading views so the static showLoadingView and
	 * closeLoadingView can reach them; all three are set only in startApp, so those methods assume
	 * it has run.
	 */
	private static GameSurfaceView gameSurface;

	public String input = null;
	public InputHandler handleInput;
	public InputMethodManager imm = null;
	public Handler textHandler;

	// 自定义键盘
	public View chatView = null;
	/**
	 * Kept at index 0 of rl, below the game surface; textHandler may replace it with a new
	 * instance when the requested input type changes.
	 */
	private CustomEditText chatContent = null;

	public static Context context;
	private boolean normal_exit = false;
	public static long showLoadingView_time = 0;

	public static final int SHOW_REFER_VIEW = 1121;
	private IntentFilter filter = new IntentFilter();
	private GameReceiver gameReceiver = new GameReceiver();

	// 控制输入方式
	int lastinputType = -1;
	int lastinputNum = Integer.MIN_VALUE; // the first box has no length filter yet
	boolean switchOK = false;
	int count = 0;

	private static View fullLoadingView;
	private static View normalLoadingView;
	public static Handler notifyHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAB, "onCreate!");
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Set before Cocos2dxHelper.init and startLogService, which both use the static context.
		context = this;
		Cocos2dxHelper.init(context);
		startLogService();
		startApp();
		// Registered here and unregistered in onDestroy, so the exit broadcast is only handled
		// while this activity exists.
		filter.addAction("exitgame.action");
		registerReceiver(gameReceiver, filter);

	}

	public void startLogService() {
		// creat logservice
		System.out.println("打开日志服务");
		LogService.create_flag = false;
		Intent servicein = new Intent();
		servicein.setClass(context, LogService.class);
		startService(servicein);
	}

	public void stopLogService() {
		// A destroy without a confirmed exit (normal_exit false) sets destroy_flag to true;
		// exitApplication makes it false.
		if (!normal_exit) {
			LogService.destroy_flag = true;
		} else {
			LogService.destroy_flag = false;
		}
		Intent servicein = new Intent();
		servicein.setClass(context, LogService.class);
		stopService(servicein);
	}

	public void startApp() {
		// Loads the native libraries first so that the Natives calls in this method and in
		// setPackageName can resolve.
		loadCLib();

		Natives.NativeUpdateSDKInfo(OthersLogin.getSdkInfo(this));
		rl = new FrameLayout(this);

		rl.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		setPackageName(getApplication().getPackageName());

		eventHandler = new GameThread();

		gameSurface = new GameSurfaceView(this, eventHandler);

		// The surface is added first, the text box is then inserted beneath it at index 0, and the
		// loading views are added last so they draw over the surface when visible.
		rl.addView(gameSurface);
		setContentView(rl);

		// 输入框
		chatContent = new CustomEditText(this);
		// First
		rl.addView(chatContent, 0);

		fullLoadingView = LayoutInflater.from(context).inflate(
				R.layout.fullloading, null);
		fullLoadingView.setVisibility(View.GONE);
		rl.addView(fullLoadingView);

		normalLoadingView = LayoutInflater.from(context).inflate(
				R.layout.normalloading, null);
		normalLoadingView.setVisibility(View.GONE);
		rl.addView(normalLoadingView);
	}

	/**
	 * 初始化输入(软键盘输入)
	 */
	private void addInputHandler() {
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Handles only what == 1; the bundle carries the current text (OLDMSG), the input type and
		// the maximum length (inputNum).
		textHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 处理消息:
				if (msg.what == 1) {
					Log.v(TAB, "handleMessage!");
					Bundle bundle = msg.getData();
					String oldMsg = bundle.getString("OLDMSG");
					int inputType = bundle.getInt("inputType");
					// Type 1 gets a new digits box and type -1 a new plain box. Any other value
					// only records the type and keeps the current box. Example: a request with
					// type 1 after type -1 swaps in a digit-only box and forces the length filter
					// to be applied again.
					if (lastinputType != inputType) {

						if (inputType == 1) {
							chatContent.setText("");
							rl.removeView(chatContent);
							chatContent = new CustomEditText(context);
							chatContent.setKeyListener(new DigitsKeyListener(
									false, true));
							rl.addView(chatContent, 0);
						} else if (inputType == -1) {
							chatContent.setText("");
							rl.removeView(chatContent);
							chatContent = new CustomEditText(context);
							rl.addView(chatContent, 0);
						}
						lastinputType = inputType;
						// A new box has no length filter yet, so the limit below is set again.
						lastinputNum = Integer.MIN_VALUE;
					}

					int inputNum = bundle.getInt("inputNum");
					if (lastinputNum != inputNum) {
						// An inputNum of -1 means no caller limit and falls back to 500
						// characters; any other value becomes the LengthFilter length.
						if (inputNum == -1) {
							chatContent.setText("");
							chatContent
									.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
											500) });
						} else {
							chatContent.setText("");
							chatContent
									.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
											inputNum) });
						}
						lastinputNum = inputNum;
					}
					// The text is restored after the box and filter are settled, the cursor is
					// moved to its end, and the keyboard is then requested for the box.
					chatContent.setText(oldMsg);
					chatContent.requestFocus();
					chatContent.setSelection(oldMsg.length());
					imm.showSoftInput(chatContent, 0);

				}
			}
		};
		// Game code sends its keyboard requests through this wrapper. It is built in onStart and
		// cleared in onPause and onStop.
		handleInput = new InputHandler(textHandler);
	}

	private void removeInputHandler() {
		handleInput = null;
		textHandler = null;
	}

	private void loadCLib() {
		// Each library is taken from dataDir/mylibs when a file exists there, otherwise from the
		// APK's bundled libraries by name; the game client is loaded last.
		String lib_dir = getApplicationInfo().dataDir + "/mylibs/";
		String lua_path = lib_dir + "/liblua.so";
		String openal_path = lib_dir + "/libopenal.so";
		String util_path = lib_dir + "/libutil.so";
		String gameclient_name = "gameclient2";
		String gameclient_path = null;
		int version = 0;
		try {
			version = Integer.parseInt(PhoneInfo.getCurrentSDK());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The game client variant follows the SDK level: 16 and up picks gameclient4_1, 14–15
		// gameclient4, and lower levels or an unparsable value (version left at 0) gameclient2.
		// For example, level 15 loads mylibs/libgameclient4.so if present, else
		// loadLibrary("gameclient4").
		if (version >= 16) {
			gameclient_name = "gameclient4_1";
		} else if (version >= 14) {
			gameclient_name = "gameclient4";
		}
		gameclient_path = lib_dir + "/lib" + gameclient_name + ".so";
		if ((new File(lua_path)).exists()) {
			System.load(lua_path);
		} else {
			System.loadLibrary("lua");
		}
		if ((new File(openal_path)).exists()) {
			System.load(openal_path);
		} else {
			System.loadLibrary("openal");
		}
		if ((new File(util_path)).exists()) {
			System.load(util_path);
		} else {
			System.loadLibrary("util");
		}
		if ((new File(gameclient_path)).exists()) {
			System.load(gameclient_path);
		} else {
			System.loadLibrary(gameclient_name);
		}
	}

	@Override
	public void finish() {
		Log.v(TAB, "finish()!");
		if (eventHandler != null) {
			eventHandler.finish();
		}
		// Also closes the activity held in MainActivity.context, which must be an Activity for the
		// cast to work.
		Activity activity = (Activity) MainActivity.context;
		activity.finish();
		super.finish();
	}

	@Override
	protected void onRestart() {
		Log.v(TAB, "onRestart!");
		super.onRestart();
		if (eventHandler != null)
			eventHandler.onRestart();
	}

	@Override
	protected void onResume() {
		Log.v(TAB, "onResume!");
		super.onResume();
		if (eventHandler != null)
			eventHandler.onResume();

	}

	@Override
	protected void onStart() {
		Log.v(TAB, "onStart!");
		super.onStart();
		if (eventHandler != null)
			eventHandler.onStart();
		addInputHandler();
	}

	@Override
	protected void onPause() {
		Log.v(TAB, "onPause!");
		super.onPause();
		if (eventHandler != null)
			eventHandler.onPause();
		removeInputHandler();
	}

	@Override
	protected void onStop() {
		Log.v(TAB, "onStop!");
		super.onStop();
		if (eventHandler != null) {
			eventHandler.onStop();
		}
		removeInputHandler();
	}

	protected void setPackageName(String packageName) {
		// Looks up the APK path for the package and aborts with a RuntimeException if the package
		// cannot be found, because native code needs that path to read assets.
		PackageManager packageManager = getApplication().getPackageManager();
		String apkFilePath = null;
		ApplicationInfo appInfo = null;

		try {
			appInfo = packageManager.getApplicationInfo(packageName, 0);

			apkFilePath = appInfo.sourceDir;
			Log.w("apk path", apkFilePath);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(
					"Unable to locate assets, aborting...");
		}

		// dataDir already starts with a slash, so for a dataDir of /data/data/pkg the result is
		// "/sdcard//data/data/pkg"; the folder is created if missing and then passed to native
		// code with the APK path.
		String dataFileFullPath = "/sdcard/"
				+ context.getApplicationInfo().dataDir;
		File path = new File(dataFileFullPath);
		if (!path.exists()) {
			path.mkdirs();
		}
		Natives.NativeSetAppInfo(apkFilePath, dataFileFullPath);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown = false;
		// Back is always consumed and only opens a confirm dialog; the game exits only through the
		// positive button, and the negative button just closes the dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.quit)
					.setMessage(R.string.commitquit)
					.setPositiveButton(R.string.commit,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									exitApplication();
								}
							})
					.setNegativeButton(R.string.cancle,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();

			keyDown = true;
		} else {
			keyDown = super.onKeyDown(keyCode, event);
		}
		return keyDown;
	}

	public void exitApplication() {
		// Marks the exit as confirmed before finish, which later makes stopLogService clear
		// destroy_flag.
		normal_exit = true;
		finish();
	}

	public static void sendExitActionToGame() {
		// Uses the static context, so it needs an activity to have been created.
		Intent intent = new Intent("exitgame.action");
		context.sendBroadcast(intent);
	}

	class GameReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("exitgame.action")) {
				exitApplication();
			}
		}
	}

	// 集中处理第三方SDK或WEBVIEW回调结果
	static Handler mHandler = new Handler() {

		// Only messages tagged SHOW_REFER_VIEW are acted on: arg1 selects the view mode for
		// OthersLogin.Show and obj carries its data string.
		public void handleMessage(android.os.Message msg) {

			if (msg.arg2 == SHOW_REFER_VIEW)// 展示网页界面
			{
				String data = msg.obj.toString();
				System.out.println("open view is " + msg.arg1 + " info is "
						+ data);
				OthersLogin.Show(GameActivity.context, msg.arg1, data);

			}
			super.handleMessage(msg);
		};

	};

	public static void showLoadingView(final int loadingType, final String msg,
			final String msglist) {
		// Only the network and resource types drive the overlays; every other type is forwarded to
		// mHandler as a view request.
		if (loadingType == Natives.SHOW_LOADING_NET || loadingType == Natives.SHOW_LOADING_RES) {
			if (loadingType == Natives.SHOW_LOADING_NET) {
				showLoadingView_time = System.currentTimeMillis();
			}
			final String messageStr;

			// A null message falls back to a default text chosen by type: "loading" for resources
			// and "connecting" for network.
			if (msg == null) {
				if (loadingType == Natives.SHOW_LOADING_RES) {
					messageStr = "正在加载 ...";
				} else if (loadingType == Natives.SHOW_LOADING_NET) {
					messageStr = "正在连接 ...";
				} else {
					messageStr = "...";
				}
			} else {
				messageStr = msg;
			}

			notifyHandler.post(new Runnable() {
				@Override
				public void run() {

					// The two overlays are exclusive. Resources show the full-screen view and hide
					// the normal one, network does the reverse. Both stop touch input on the
					// surface until closeLoadingView restores it.
					if (loadingType == Natives.SHOW_LOADING_RES) {

						if (normalLoadingView.isShown()) {
							normalLoadingView.setVisibility(View.GONE);
						}

						if (messageStr != null) {
							TextView myView1 = (TextView) fullLoadingView
									.findViewById(R.id.textView1);
							myView1.setText(messageStr);
						}

						fullLoadingView.setVisibility(View.VISIBLE);
						gameSurface.removeOnTouchListener();
					} else {

						if (fullLoadingView.isShown()) {
							fullLoadingView.setVisibility(View.GONE);
						}

						if (messageStr != null) {
							TextView myView1 = (TextView) normalLoadingView
									.findViewById(R.id.textView1);
							myView1.setText(messageStr);
						}

						normalLoadingView.setVisibility(View.VISIBLE);
						gameSurface.removeOnTouchListener();

					}

				}
			});

			// Tips are read from textView2 of the full view only, so with the network type the
			// full view is hidden and the loop stops at once, leaving only the clearing step.
			if (msglist != null) {
				final TextView myView2 = (TextView) fullLoadingView
						.findViewById(R.id.textView2);
				// Example: "a#b#c" shows a, b and c for 2.5 s each, about 7.5 s, stopping early
				// once the full view is hidden.
				final String[] msglist2 = msglist.split("#");
				final Thread rotation = new Thread(new Runnable() {
					@Override
					public void run() {
						for (final String item : msglist2) {

							if (fullLoadingView.isShown()) {
								notifyHandler.post(new Runnable() {
									@Override
									public void run() {
										myView2.setText(item);
									}
								});
								try {
									Thread.sleep(2500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								break;
							}
						}
						// Runs whether the loop finished or broke, so the tip line is always
						// cleared at the end.
						notifyHandler.post(new Runnable() {
							@Override
							public void run() {
								myView2.setText("");
							}
						});
					}
				});
				// Started after the show posted above has run, so the loop finds the full view shown.
				notifyHandler.post(new Runnable() {
					@Override
					public void run() {
						rotation.start();
					}
				});
			}

		} else {

			// Non-overlay types travel to mHandler with the type in arg1 and the message text in
			// obj.
			Message msgMessage = new Message();
			msgMessage.arg1 = loadingType;
			msgMessage.arg2 = SHOW_REFER_VIEW;
			msgMessage.obj = msg;
			mHandler.sendMessage(msgMessage);
			System.out.println("view return ");
		}
	}

	public static void showWebView(String weburl) {
		NetworkUtil.openWebView(weburl, context);
	}

	public static void closeLoadingView() {
		// Hides both overlays and re-enables touch on the surface; the change is posted to
		// notifyHandler like the show step.
		notifyHandler.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("Java_closeLoadingView ...");
				fullLoadingView.setVisibility(View.GONE);
				normalLoadingView.setVisibility(View.GONE);
				gameSurface.addOnTouchListener();
			}
		});
	}

	@Override
	protected void onDestroy() {
		Log.v(TAB, "onDestroy!");
		// The SDK release runs before the receiver is unregistered and the log service is stopped
		// with the flag chosen by normal_exit.
		OthersLogin.exitLogin(context);
		unregisterReceiver(gameReceiver);
		stopLogService();
		super.onDestroy();
	}
}
