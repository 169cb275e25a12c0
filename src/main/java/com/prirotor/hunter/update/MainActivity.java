/*
 * Runs the game's launch screen. It reads configuration XML, plays the logo frames, gathers device
 * data on worker threads and checks storage, then drives the update and SDK start-up before
 * calling login. onCreate fixes the order: configs are parsed and the content view is set before
 * findViews looks up widgets in the inflated loading layout. Results from the version check, patch
 * download and decompression arrive through UpdateReceiver, which posts codes to the Handler. Code
 * 2 leads to the optional APN check and then initSdk, which posts code 5 to run startGameActivity.
 * That method polls three static flags set by other threads before it calls login on the UI
 * thread.
 */
package com.prirotor.hunter.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prirotor.hunter.OthersLogin;
import com.prirotor.hunter.PhoneInfo;
import com.prirotor.hunter.PostUserMsgService;
import com.prirotor.hunter.ttianjiang.R;
import com.prirotor.hunter.update.pojo.SoftwareInfo;
import com.prirotor.hunter.update.util.AndroidSaxXml;
import com.prirotor.hunter.update.util.NetworkUtil;
import com.prirotor.hunter.update.util.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class MainActivity extends Activity {

	private final String TAB = "MainActivity";

	/**
	 * Static reference to the current instance, assigned first thing in onCreate. Worker threads
	 * and dialog listeners in this class use it as their Context.
	 */
	public static Context context;

	private ViewFlipper viewFlipper;

	private ImageView flashLogo;

	private TextView updateInfo;
	private TextView textView_filemember;
	private ProgressBar checkupdateProgress;
	private ProgressBar downloadProgress;

	/**
	 * The same instance is registered in onCreate for three actions and unregistered in onDestroy.
	 */
	private UpdateReceiver receiver = new UpdateReceiver();
	private IntentFilter filter = new IntentFilter();
	/**
	 * Request code for the memory card settings screen. When that screen returns, onActivityResult
	 * runs checkMemory again.
	 */
	private int REQUST_CODE = 10;
	/**
	 * Request code matched in onActivityResult to read the APN type again.
	 */
	private int APN_REQUST_CODE = 11;

	private FrameLayout mainView;
	/**
	 * Set true by diaplayLogo at the end of the logo sequence. startGameActivity polls it every
	 * 500 ms.
	 */
	public static boolean loanding_finish_flag = false;
	/**
	 * Set by the getPhoneInfo thread only after all five Configs device fields are assigned.
	 * startGameActivity polls it every second.
	 */
	public static boolean getPhoneInfo_flag = false;
	/**
	 * Created only when a GL property is missing from preferences. startGameActivity removes and
	 * clears it once start-up completes.
	 */
	private OpenglSurfaceView glView;
	/**
	 * Arms the main view click. A click triggers login only while this is true and no login has
	 * happened yet. onResume clears it.
	 */
	private boolean toLoginView = false;
	/**
	 * Each handler case from 1 to 5 dismisses this dialog when it is non-null.
	 */
	ProgressDialog pd;
	private boolean isFirstBoot=true;
	private boolean swichAPN=false;
	private boolean needThirdLogo = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters. getPlatformInfo fills Configs before anything reads them.
		// seletMainView must set the content view before findViews can find widgets. loading posts
		// display changes to the viewFlipper that findViews assigns.
		super.onCreate(savedInstanceState);
	
		MainActivity.context = this;
		getPlatformInfo();
		seletMainView();
		findViews();
		loading();
		getPhoneInfo(this);
		// The root starts non-clickable. A later setOnClickListener call makes an Android view
		// clickable again, which is how setMainViewClickedListen takes effect.
		mainView.setClickable(false);
		
		filter.addAction(Api.CHECKUPDATEACTION);
		filter.addAction(Api.DOWNLOADDATAACTION);
		filter.addAction(Api.DECOMPRESSDATAACTION);
		// Registered before checkMemory starts the version check, so broadcasts for the check,
		// download and decompress actions reach the receiver.
		registerReceiver(receiver, filter);
		
		awokeNetwork();
		// checkSaveFlag has to run before checkMemory, because on first use it stores the save
		// flag that checkMemory branches on.
		checkSaveFlag();
		checkMemory();
	}

	/**
	 * Starts the SDK and shows the spinner and status text. It then posts code 5 so that
	 * startGameActivity runs from the handler rather than directly from this call.
	 */
	public void initSdk() {
		OthersLogin.initSDK(context);
		checkupdateProgress.setVisibility(View.VISIBLE);
		updateInfo.setText("\u6b63\u5728\u521d\u59cb\u5316\u8d44\u6e90\u5305...");
		Message msg = new Message();
		msg.arg1 = 5;
		handler.sendMessage(msg);
	}

	/**
	 * Maps the operator name to a short label and an index. If the APN type contains "wap" and the
	 * check applies, it shows an exit-only dialog; every other path goes to initSdk. Example: at
	 * index 0 with getCheckcmapn() returning 0, checkWap is false, so even a wap APN proceeds to
	 * initSdk.
	 */
	public void checkAPNType() {
		String apn_type = NetworkUtil.getAPNType(context);
		String providersName = PhoneInfo.getOperatorsName(context);

		String text = "";
		int index = -1;
		if (providersName.equals("ChinaMobile")) {
			text = "cm";
			index = 0;
		} else if (providersName.equals("ChinaUnicom")) {
			// For the operator at indexes 2 and 3, the detailed APN type decides between label
			// "3g" (index 3) and "uni" (index 2).
			if(NetworkUtil.getAPNDetailType(context).contains("3g")){
				text="3g";
				index = 3;
			}
			else{
				text="uni";
				index = 2;
			}		
		} else if (providersName.equals("ChinaTelecom")) {
			text = "ct";
			index = 1;
		} else if (providersName.equals("")) {
			index = -1;
		} else {
			index = -1;
		}
		boolean checkWap = true;
		// Only index 0 can opt out of the wap check through the config value. Indexes 1 to 3
		// always check.
		if (index == 0 && Configs.getCheckcmapn() == 0)
			checkWap = false;
		// Unknown or empty operator names leave index at -1, so the wap check is skipped entirely.
		if (index != -1) {
			if (apn_type.contains("wap") && checkWap) {
				updateInfo.setText("\u9700\u8981\u5207\u6362APN");
				AlertDialog.Builder build = new AlertDialog.Builder(context);
				build.setTitle("\u65f6\u7a7a\u730e\u4eba");
				build.setMessage("\u60a8\u5f53\u524d\u7f51\u7edc\u662f" + text + "wap\uff0c\u6e38\u620f\u9700\u8981\u5728" + text
						+ "net\u6216WIFI\u7f51\u7edc\u4e0b\u8fd0\u884c\u3002");
				build.setNegativeButton("\u9000\u51fa\u6e38\u620f\uff0c\u624b\u52a8\u5207\u6362\u5230" + text + "net\u6216\u8bbe\u7f6eWIFI",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The dialog's only button kills the process, so start-up never
								// continues from this dialog.
								Process.killProcess(Process.myPid());
							}
						});
				build.show();
			} else
				initSdk();
		} else {
			initSdk();
		}
	}

	// 设置主界面的点击监听
	public void setMainViewClickedListen() {
		// Each arming allows at most one login. The listener clears toLoginView and disables
		// clicks before calling login, so a second tap does nothing until both are set again.
		mainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(toLoginView&&!OthersLogin.isLogined){
			    	toLoginView=false;
			    	mainView.setClickable(false);
			    	OthersLogin.login(context);
			    }
			}
		});
	}

	/**
	 * 获取游戏参数
	 */
	public void getPlatformInfo() {
		// Reads configs.xml, then MoreConfigs.xml, through AndroidSaxXml. Each time it prefers a
		// copy under the prefix path if that file exists, and otherwise uses the packaged asset.
		AssetManager assets = context.getAssets();
		InputStream inputstream;
		String prefix = "/sdcard/" + context.getApplicationInfo().dataDir
				+ "/assets/";
		try {
            // The version code is stored before any parsing, so it is set even if a later read
            // fails.
            Configs.mVersionCode = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
			String configs_path = prefix + "configs.xml";
			File configs_file = new File(configs_path);
			if (configs_file.exists()) {
				inputstream = new FileInputStream(configs_file);
				System.out.println("\u89e3\u6790\u4f18\u5148\u7684configs.xml");
			} else {
				inputstream = assets.open("configs.xml");
				System.out.println("\u89e3\u6790\u539f\u672c\u7684configs.xml");
			}
			AndroidSaxXml.readXML(inputstream);
			String moreconfigs_path = prefix + "MoreConfigs.xml";
			File moreconfigs_file = new File(moreconfigs_path);
			if (moreconfigs_file.exists()) {
				inputstream = new FileInputStream(moreconfigs_file);
				System.out.println("\u89e3\u6790\u4f18\u5148\u7684MoreConfigs.xml");
			} else {
				inputstream = assets.open("MoreConfigs.xml");
				System.out.println("\u8bfb\u53d6MoreConfigs.xml  ...........  ");
			}
			AndroidSaxXml.readXML(inputstream);
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 若尚未保存GL_RENDERER，GL_VENDOR，GL_VERSION属性值，就加入GLSurfaceView来获取这些属性
	public void seletMainView() {
		// Each property defaults to the string "null" when the key is absent. A missing key and a
		// stored "null" are therefore treated the same.
		String renderer = PreferenceUtil.getDefaultSharedPreferences(context).getString(Api.GL_RENDERER, "null");
		String vendor = PreferenceUtil.getDefaultSharedPreferences(context).getString(Api.GL_VENDOR, "null");
		String gl_version = PreferenceUtil.getDefaultSharedPreferences(context).getString(Api.GL_VERSION, "null");

		mainView = new FrameLayout(this);
		mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// If any one of the three properties is missing, the GL view is added. The loading layout
		// is added after it, so the FrameLayout draws the loading layout on top.
		if (vendor.equals("null") || gl_version.equals("null")
				|| renderer.equals("null")) {
			glView = new OpenglSurfaceView(this);
			mainView.addView(glView);
			Log.v(TAB, "\u4f7f\u7528GLSurfaceView \u83b7\u53d6GL\u5c5e\u6027");
		}
		View loadLogo = LayoutInflater.from(this).inflate(R.layout.loading,null);
		mainView.addView(loadLogo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Setting the content view here is what lets the findViewById calls in findViews succeed.
		setContentView(mainView);

	}

	public void findViews() {
		
		// Child 0 is shown at start. diaplayLogo later switches among children 0 to 3, using the
		// fade animations set here.
		viewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
		viewFlipper.setInAnimation(context, R.anim.alphain);
		viewFlipper.setOutAnimation(context, R.anim.alphaout);
		viewFlipper.setDisplayedChild(0);

		checkupdateProgress = (ProgressBar) findViewById(R.id.progressBar_updatecheck);
		downloadProgress = (ProgressBar) findViewById(R.id.progressBar_download);
		updateInfo = (TextView) findViewById(R.id.textView_updateinfo);
		updateInfo.setTextColor(Color.CYAN);
		textView_filemember = (TextView) findViewById(R.id.textView_filemember);
		textView_filemember.setTextColor(Color.BLACK);

		flashLogo = (ImageView) findViewById(R.id.img_logo_white);
	}

	public void loading() {
		// Runs the logo sequence off the UI thread because diaplayLogo sleeps. With isLast true it
		// sleeps 500 + 2000 + 2000 = 4500 ms. The flag is reset here and set by diaplayLogo at the
		// end.
		new Thread(new Runnable() {

			@Override
			public void run() {
				loanding_finish_flag = false;
				if (needThirdLogo) {
					 
				}
			 	diaplayLogo(R.drawable.logo, true);
				}
		}).start();
	}

	/**
	 * Fills the Configs device fields on a worker thread. getPhoneInfo_flag is set only after all
	 * five are assigned, and startGameActivity waits on that flag.
	 */
	public void getPhoneInfo(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Configs.cpuNumCores = PhoneInfo.getCpuNumCores();
				Configs.currentNetwork = PhoneInfo
						.getCurrentNetwork(context);
				Configs.maxCpuFreq = PhoneInfo.getMaxCpuFreq();
				Configs.operatorsName = PhoneInfo.getOperatorsName(context);
				Configs.memoryInfo = PhoneInfo.getMemoryInfo(context);
				getPhoneInfo_flag = true;
			}
		}).start();
	}

	public void awokeNetwork() {
		// Nothing waits on this thread or reads a result from it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetworkUtil.awokeNetwork(Api.UPDATE_SERVICE, context);
			}
		}).start();
	}
    
	protected void onResume() {
	    System.out.println("MainOnResume");
		// If login has already succeeded when the activity returns to the foreground, the launch
		// screen closes itself.
		if(OthersLogin.isLogined){
			updateInfo.setText("\u9000\u51fa\u6e38\u620f");
			toLoginView=false;
			finish();
		}
		super.onResume();
	

	}

	@Override
	protected void onPause() {
		// The GL view gets the pause callback only while it still exists. startGameActivity clears
		// it once start-up is done.
		if (glView != null) {
			glView.onPause();
		}
        System.out.println("MainOnPause");
		isFirstBoot=false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. removeAllViews also detaches the GL view if it
		// is still present.
		unregisterReceiver(receiver);
		mainView.removeAllViews();
		if (glView != null)
			glView = null;
        System.out.println("MainOnDestory");
		super.onDestroy();
	}

	public void checkSaveFlag() {
		// A stored current version of "0", which is also the default when the key is absent, marks
		// first use. Only then is the save flag chosen; later launches keep the stored choice.
		String current_version = PreferenceUtil.getDefaultSharedPreferences(context).getString(Api.CURRENTVERSION, "0").trim(); // 获取用户已安装的版本;  
		if (current_version.equals("0")) {// 首次使用
			seletSaveFlag();
		}
	}

	public void checkMemory() {
		// Save flag 1 means internal storage. If internal space is short, the user is only warned,
		// and the version check starts either at once or after the user confirms.
		if (Api.getSaveFlag(context) == 1) {
			if (MemoryStatusUtil.isInternalSizeEnough(Api.MEMORY_MINSIZE)) {
				new VersionCheck(context).startVersionCheck();
			} else {
				new AlertDialog.Builder(context).setTitle("\u6e29\u99a8\u63d0\u793a")
						.setMessage("\u60a8\u7684\u5185\u7f6e\u5b58\u50a8\u8bbe\u5907\u53ef\u7528\u7a7a\u95f4\u8fc7\u5c0f\uff0c\u8bf7\u53ca\u65f6\u6e05\u7406\u4ee5\u83b7\u5f97\u66f4\u597d\u7684\u6e38\u620f\u63d0\u9a8c!")
						.setPositiveButton("\u786e\u5b9a",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new VersionCheck(context)
												.startVersionCheck();
									}
								}).show();

			}
		} else {
			// With flag 0 there are three cases. If the card is removed, the activity ends. If the
			// card is present, its size is checked as above. Otherwise the user can open the
			// memory card settings or quit.
			if (MemoryStatusUtil.externalRemoved()) {
				new AlertDialog.Builder(context)
						.setTitle("\u9519\u8bef\u63d0\u793a")
						.setMessage("\u5f88\u62b1\u6b49!\u7531\u4e8e\u7f3a\u5c11SDCARD\uff0c\u7a0b\u5e8f\u65e0\u6cd5\u7ee7\u7eed\u8fd0\u884c\uff01")
						.setPositiveButton("\u9000\u51fa\u7a0b\u5e8f",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			} else if (MemoryStatusUtil.externalMemoryAvailable()) {
				if (MemoryStatusUtil.isExternalMemorySizeEnough(Api.MEMORY_MINSIZE)) {
					new VersionCheck(context).startVersionCheck();
				} else {
					new AlertDialog.Builder(context).setTitle("\u6e29\u99a8\u63d0\u793a")
							.setMessage("\u60a8\u7684SDCARD\u8bbe\u5907\u53ef\u7528\u7a7a\u95f4\u8fc7\u5c0f\uff0c\u5efa\u8bae\u60a8\u53ca\u65f6\u6e05\u7406\u4ee5\u83b7\u5f97\u66f4\u597d\u7684\u6e38\u620f\u63d0\u9a8c!")
							.setPositiveButton("\u786e\u5b9a",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											new VersionCheck(context)
													.startVersionCheck();
										}
									}).show();
				}
			} else {
				new AlertDialog.Builder(context).setTitle("\u66f4\u65b0\u63d0\u793a")
						.setMessage("SDCARD\u672a\u5b89\u88c5\uff0c\u65e0\u6cd5\u4fdd\u5b58\u66f4\u65b0\u6587\u4ef6\uff01")
						.setPositiveButton("\u8bbe\u7f6eSDCARD",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// Returning from settings reaches onActivityResult with
										// REQUST_CODE, which calls checkMemory and repeats this
										// whole decision.
										startActivityForResult(
												new Intent(
														Settings.ACTION_MEMORY_CARD_SETTINGS),
												REQUST_CODE);
									}
								})
						.setNeutralButton("\u9000\u51fa\u7a0b\u5e8f",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			}
		}
	}

	public void seletSaveFlag() {
		// Chooses 1 when the external card is removed and 0 otherwise. checkMemory reads the
		// choice back through Api.getSaveFlag.
		if (MemoryStatusUtil.externalRemoved()) {
			Api.setSaveFlag(context, 1);
		} else {
			Api.setSaveFlag(context, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("requestCode=", "" + requestCode);
		Log.v("resultCode=", "" + resultCode);
		// The two request codes are checked independently. Only the settings code reruns
		// checkMemory.
		if (requestCode == REQUST_CODE) {
			checkMemory();
		} 
		// A matching APN result posts code 1, which goes straight to initSdk without the APN
		// dialog.
		if(requestCode==APN_REQUST_CODE){
			if(NetworkUtil.getAPNType(context)=="NET"){
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void postUserMsg() {
		// The service starts only while the preference flag is false, which is its default.
		// Nothing in this class sets the flag.
		if (!PreferenceUtil.getDefaultSharedPreferences(context).getBoolean(Api.POSTUSERMSG_FLAG, false)) {
			Intent intent = new Intent();
			intent.setClass(context, PostUserMsgService.class);
			startService(intent);
		}
	}

	public void startGameActivity() {
		// Runs on a worker thread because it polls three flags with sleeps: logo done (500 ms
		// steps), phone info (1 s) and SDK init (1 s). It proceeds only when all three are true
		// and has no time limit.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The service starts before any waiting, so the logo sequence does not delay it.
				postUserMsg();
				System.gc();
				while (!loanding_finish_flag) {
					System.gc();
					System.out.println("waiting for loanding_finish_flag!");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				while (!getPhoneInfo_flag) {// 等待获取手机基本参数
					System.gc();
					System.out.println("waiting for getPhoneInfo_flag!");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				while (!OthersLogin.INIT_FLAG) {// 等待SDK初始化
					System.gc();
					System.out.println("waiting for OthersLogin.INIT_FLAG!");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// UI work goes back through the handler. Dropping glView here means onPause and
				// onDestroy skip it from then on.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (glView != null) {
							mainView.removeView(glView);
							glView = null;
						}
						checkupdateProgress.setVisibility(View.GONE);
						updateInfo.setText("\u521d\u59cb\u5316\u6210\u529f.");
					    OthersLogin.login(context);
					}
				});
			}
		}).start();
	}

	/**
	 * Turns broadcasts for the three registered actions into UI changes. Each broadcast carries a
	 * SoftwareInfo under the "software" extra, and its info string selects the branch.
	 */
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For the check action, the info text is compared with fixed message strings. On
			// failure the user can retry the check or go on to initSdk. The up-to-date branch
			// posts code 2.
			if (intent.getAction().equals(Api.CHECKUPDATEACTION)) {
				System.out.println("\u68c0\u67e5\u66f4\u65b0\u3002\u3002\u3002");
				SoftwareInfo checkInfo = (SoftwareInfo) intent.getSerializableExtra("software");
				String msg = checkInfo.getInfo();
				
				if(msg.equals("\u68c0\u67e5\u7248\u672c\u66f4\u65b0\u5931\u8d25")){
					updateInfo.setText("\u68c0\u67e5\u7248\u672c\u66f4\u65b0\u5931\u8d25");
					checkupdateProgress.setVisibility(View.GONE);
					new AlertDialog.Builder(context)
					 .setTitle("\u66f4\u65b0\u63d0\u793a")
					 .setMessage("\u5ba2\u6237\u7aef\u53ef\u80fd\u4e0d\u662f\u6700\u65b0\u7248\u672c\uff0c\u8bf7\u9009\u62e9\u66f4\u65b0\u91cd\u8bd5\u6216\u8005\u8fdb\u5165\u6e38\u620f")
					 .setPositiveButton("\u66f4\u65b0\u91cd\u8bd5",
					 new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
					     updateInfo.setText("\u6b63\u5728\u68c0\u67e5\u66f4\u65b0...");
					     checkupdateProgress.setVisibility(View.VISIBLE);
					     new VersionCheck(context).startVersionCheck();
						}
					 }).setNeutralButton("\u8fdb\u5165\u6e38\u620f",
					 new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
						 initSdk();
					      }
					 }).show();
					
				}else if (msg.equals("\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c")) {// 已经是最新版本,启动游戏
					updateInfo.setText("\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c");
					checkupdateProgress.setVisibility(View.GONE);
					Message message = new Message();
	                message.arg1 = 2;
		            handler.sendMessage(message);
				} else if (msg.equals("\u5f00\u59cb\u4e0b\u8f7d\u66f4\u65b0")) {
					updateInfo.setText("\u5f00\u59cb\u4e0b\u8f7d\u66f4\u65b0");
					checkupdateProgress.setVisibility(View.GONE);
					downloadProgress.setVisibility(View.VISIBLE);
				} else if (msg.equals("\u5f00\u59cb\u4e0b\u8f7dAPK")) {
					updateInfo.setText("");
					checkupdateProgress.setVisibility(View.GONE);
				} else if (msg.equals("\u53d6\u6d88\u4e0b\u8f7dAPK")) {
					finish();
				} else if (msg.equals("\u53d6\u6d88\u5b89\u88c5APK")) {
					finish();
				}
			} else if (intent.getAction().equals(Api.DOWNLOADDATAACTION)) {
				SoftwareInfo info = (SoftwareInfo) intent.getSerializableExtra("software");
				// For the download action, "success" fills the bar to 100 and "fail" ends the
				// activity. Any other value is shown as progress for the patch given by index and
				// name.
				if (info.getInfo().equals("success")) { // 补丁下载完毕!!!
					updateInfo.setText("\u8865\u4e01\u4e0b\u8f7d\u5b8c\u6bd5");
					downloadProgress.setProgress(100);
					downloadProgress.setVisibility(View.VISIBLE);
					checkupdateProgress.setVisibility(View.GONE);
				} else if (info.getInfo().equals("fail")) {
					updateInfo.setText("\u8865\u4e01\u4e0b\u8f7d\u51fa\u9519\uff0c\u7a0b\u5e8f\u5c06\u9000\u51fa");
					finish();
				} else {
					downloadProgress.setProgress(info.getProgressSize());
					updateInfo.setText("\u6b63\u5728\u4e0b\u8f7d\u8865\u4e01" + info.getIndex() + ":" + info.getName());
				}
			} else if (intent.getAction().equals(Api.DECOMPRESSDATAACTION)) {
				SoftwareInfo info = (SoftwareInfo) intent.getSerializableExtra("software"); // 获取广播中的信息
				// On success, the version stored under TEMPVERSION becomes CURRENTVERSION unless
				// it is "0". checkSaveFlag then no longer sees first use on the next launch. Code
				// 2 continues start-up.
				if (info.getInfo().equals("success")) {
					updateInfo.setText("\u89e3\u538b\u6587\u4ef6\u5b8c\u6bd5");
					checkupdateProgress.setVisibility(View.GONE);
					String curVersion = PreferenceUtil.getDefaultSharedPreferences(context).getString(Api.TEMPVERSION, "0").trim();
					if(!curVersion.equals("0"))
						PreferenceUtil.getDefaultEditor(context).putString(Api.CURRENTVERSION, curVersion).commit();
					Message message = new Message();
	                message.arg1 = 2;
		            handler.sendMessage(message);
				}else if (info.getInfo().equals("fail")) {
					updateInfo.setText("\u89e3\u538b\u6587\u4ef6\u5931\u8d25\uff0c\u7a0b\u5e8f\u5c06\u9000\u51fa");
					finish();
				} else if (info.getInfo().equals("start")) {
					updateInfo.setText("\u6b63\u5728\u89e3\u538b\u6587\u4ef6" + info.getIndex() + ":" + info.getName());
					downloadProgress.setProgress(0);
				} else if (info.getInfo().equals("true")) {
					updateInfo.setText("\u89e3\u538b\u6587\u4ef6" + info.getIndex() + ":" + info.getName() + "\u6210\u529f");
				} else if (info.getInfo().equals("false")) {
					updateInfo.setText("\u89e3\u538b\u6587\u4ef6" + info.getIndex() + ":" + info.getName() + "\u5931\u8d25");
				} else if (info.getInfo().equals("filemember")) {
					downloadProgress.setProgress(info.getProgressSize());
				}
			}
		}
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so posts from
	 * worker threads run on the UI thread. It dispatches on arg1: 1 runs initSdk; 2 runs the APN
	 * check when Configs enables it, otherwise initSdk; 3 and 4 show exit-only dialogs; 5 runs
	 * startGameActivity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				if (pd != null) {
					pd.dismiss();
				}
				initSdk();
				break;
			case 2:
				if (pd != null) {
					pd.dismiss();
				}
				if (Configs.getIsToNetAPN() == 1) {
					checkAPNType();
				} else {
					initSdk();
				}
				break;
			case 3:
				if (pd != null) {
					pd.dismiss();
				}
				AlertDialog.Builder build = new AlertDialog.Builder(context);
				build.setTitle("\u65f6\u7a7a\u730e\u4eba");
				build.setMessage("\u7f51\u7edc\u5207\u6362\u5931\u8d25\uff0c\u8bf7\u624b\u52a8\u8bbe\u7f6e");
				build.setNegativeButton("\u9000\u51fa\u6e38\u620f", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Process.killProcess(Process.myPid());
					}
				});
				build.show();
				break;
			case 4:
				if (pd != null) {
					pd.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("\u65f6\u7a7a\u730e\u4eba").setMessage("\u521d\u59cb\u5316\u8d44\u6e90\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u542f\u52a8\u6e38\u620f\u3002")
						.setNegativeButton("\u9000\u51fa\u6e38\u620f", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Process.killProcess(Process.myPid());
							}
						});
				builder.show();
				break;
			case 5:
				if (pd != null) {
					pd.dismiss();
				}
				startGameActivity();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back always shows a confirm dialog and consumes the key. Confirming kills the process
		// and cancel does nothing, so Back never simply finishes this activity. Other keys go to
		// the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.quit)
					.setMessage(R.string.commitquit)
					.setPositiveButton(R.string.commit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Process.killProcess(Process.myPid());
								}
							})
					.setNegativeButton(R.string.cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	public void finish() {
		super.finish();

	}
    /**
     * 显示logo图片
     */
	public void diaplayLogo(final int resId, final boolean isLast) {
		// Must be called off the UI thread because it sleeps between steps and posts view changes
		// to the handler. With isLast true the steps are: wait 500 ms, show child 1, wait 2000 ms,
		// show child 0, wait 2000 ms, show child 2, set the flag.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// 设置显示的logo图片
		handler.post(new Runnable() {

			@Override
			public void run() { 
				// With isLast false, the given image goes into child 3. With isLast true, resId is
				// not used.
				if (!isLast) {
					flashLogo.setImageResource(resId);
					viewFlipper.setDisplayedChild(3);
				} else {
					viewFlipper.setDisplayedChild(1);
				}

			}
		});
		// 休眠2s
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 显示背景图片
		handler.post(new Runnable() {

			@Override
			public void run() {
				viewFlipper.setDisplayedChild(0);
			}
		});
		// 休眠2s
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 显示最后的logo
		if (isLast) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Animations are cleared so the final child appears at once.
					viewFlipper.setInAnimation(null);
					viewFlipper.setOutAnimation(null);
					viewFlipper.setDisplayedChild(2);
				}
			});
			// The flag is set right after the post, so it can be true slightly before the final
			// child is on screen.
			if(isLast){
			 	loanding_finish_flag = true;
			}
		}

	}

}
