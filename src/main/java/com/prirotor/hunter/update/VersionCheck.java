/*
 * Checks a server for a newer APK or game data pack on a background thread and reports the result.
 * upDateClient runs deleOldFiles, then getVersionInfo, waits for
 * MainActivity.loanding_finish_flag, and passes the server reply to doUpdate. doUpdate then
 * prompts for an APK download, starts a data-pack download, or reports that the client is up to
 * date. Outcomes go out as Api.CHECKUPDATEACTION broadcasts carrying a SoftwareInfo under
 * "software", and dialogs and download tasks are posted through the shared handler. All three
 * steps read the stored Api.CURRENTVERSION, and getVersionInfo may raise it, so they must run in
 * this order.
 */
package com.prirotor.hunter.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.prirotor.hunter.OthersLogin;
import com.prirotor.hunter.update.pojo.SoftwareInfo;
import com.prirotor.hunter.update.util.NetworkUtil;
import com.prirotor.hunter.update.util.PreferenceUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class VersionCheck {

	/**
	 * Handler() binds to the Looper of the thread that builds this object, so posted dialogs and
	 * tasks run there; construct VersionCheck on the main thread.
	 */
	private Handler handler = new Handler();
	private Context context;

	private final String TAB = "VersionCheck";	
	
	/**
	 * The context is used for preferences, package lookup, broadcasts and AlertDialog, so it has
	 * to be one that can show dialogs, such as an Activity.
	 */
	public VersionCheck(Context context){
		this.context = context;
	}

	public void startVersionCheck(){
		upDateClient();
	}

	public void upDateClient(){
		new Thread(new Runnable(){
			public void run() {
				//版本更新,先删除老文件
				deleOldFiles();
				//获取版本信息
				String versionInfo = getVersionInfo();
				//等待加载完成后再处理升级结果,最多约6秒
				int i=0;
				// The network reply is fetched before this wait, so the request overlaps with
				// loading; an interrupt is only logged and polling continues.
				while(!MainActivity.loanding_finish_flag){
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(++i>30){
						break;
					}
				}
				
				// A null reply means no connection or a failed request; receivers get only a
				// failure notice and no dialog is shown.
				if (versionInfo == null) {	
					Intent intent = new Intent(Api.CHECKUPDATEACTION);
					SoftwareInfo softwareInfo = new SoftwareInfo();
					softwareInfo.setInfo("检查版本更新失败");
					intent.putExtra("software", softwareInfo);
					context.sendBroadcast(intent);
					return;
				}
				// doUpdate throws on a malformed reply (missing ";" or "=" parts, or a non-numeric
				// code); the dialog below lets the user retry with a fresh VersionCheck or
				// continue through OthersLogin.login.
				try {
					doUpdate(versionInfo);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("更新提示")
							.setMessage("客户端可能不是最新版本，请选择更新重试或者进入游戏")
							.setPositiveButton("更新重试", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									new VersionCheck(context).startVersionCheck();
								}
							})
							.setNeutralButton("进入游戏", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									OthersLogin.login(context);
								}
							}).show();
						}
					});
				}
			}
		}).start();
	}
	
	//版本更新,先删除老文件
	public void deleOldFiles(){
		//前一版本号
		String myVersionName = PreferenceUtil.getDefaultSharedPreferences(context).getString(Api.CURRENTVERSION, "0").trim();
		//未记录过版本号时删除老文件
		if(myVersionName.trim().equals("0")){
			// "0" is the default when no name is stored, so this cleanup runs only until
			// getVersionInfo first records the installed versionName.
			Log.v("deleOldFiles=", "start!");
			//Lib存储的文件夹路径
			String libspath=context.getApplicationInfo().dataDir+"/mylibs/";
			// External copies are looked for at the internal path prefixed with "/sdcard".
			String sdcard_libspath = "/sdcard"+libspath;
			String respath=context.getApplicationInfo().dataDir+"/assets/";
			String sdcard_respath = "/sdcard"+respath;

			Log.v("deleOldFiles=", "libspath="+libspath+"sdcard_libspath="+sdcard_libspath+"respath="+respath+"sdcard_respath="+sdcard_respath);
			
			
			FileUtil.delFolder(libspath);//删除内置存储的老Lib文件
			FileUtil.delFolder(sdcard_libspath);//删除外置存储的老Lib文件
			FileUtil.delFolder(respath);//删除内置存储的老资源文件
			FileUtil.delFolder(sdcard_respath);//删除外置存储的老资源文件
			FileUtil.delFolder(Api.getUpdateDir(context));//删除更新数据的下载临时文件夹
		}
		Log.v("deleOldFiles=", "end!");
	}

	//获取版本信息
	public String getVersionInfo() {
		//前一版本名称
		String myVersionName = PreferenceUtil.getDefaultSharedPreferences(context).getString(Api.CURRENTVERSION, "0").trim();
		String versionInfo = null;
		//获取当前版本号,并保存
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(),0);
			// The stored name only moves forward. For example, stored "1.2" and installed "1.10"
			// compare below zero, so "1.10" is saved and sent; a stored name at or above the
			// installed one is kept.
			if(compareVersion(myVersionName, packInfo.versionName)<0){
				myVersionName = packInfo.versionName;
				PreferenceUtil.getDefaultEditor(context)
				.putString(Api.CURRENTVERSION, packInfo.versionName).commit();
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		String strURL = Api.getUpdateServerURL(myVersionName, Configs.getSdkid(), Configs.getReleaseVersion());	

		try {//获取检测新版本的数据			
			// A null connection skips the request and leaves versionInfo null, and any exception
			// below also yields null; upDateClient treats both as a failed check.
			HttpURLConnection httpURLConnection = NetworkUtil.getHttpURLConnection(context, strURL, false, null);                
			if (httpURLConnection != null) {
				httpURLConnection.connect();
				Log.v("responsecode=",""+httpURLConnection.getResponseCode());
				//服务器返回的版本信息
				InputStream inputStream = httpURLConnection.getInputStream();	
				String info = NetworkUtil.read(inputStream, null);				
				info = info.trim();
				Log.v("versionInfo=",""+info);
				versionInfo = info;
				httpURLConnection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionInfo;

	}

	//检查是否有更新
	//有apk更新则询问是否下载,有数据包更新则直接下载
	public void doUpdate(final String versionInfo)throws Exception {
		//已经安装版本名称
		String[] data = versionInfo.split(";");
		// The reply is split on ";". Entry 0 is "key=versionName", entry 1 is "key=versionCode",
		// and the rest are "url#size" download entries. For example,
		// "v=1.3;c=12;a/b/res1.zip#5120" gives name "1.3", code 12 and one download entry.
		final String myVersionName = PreferenceUtil.getDefaultSharedPreferences(context).getString(Api.CURRENTVERSION, "0").trim();
		int myVersionCode=0;
		final int newVersionCode = Integer.valueOf(data[1].split("=")[1].trim()); 
		final String newVersionName = data[0].split("=")[1].trim();
		//获取版本号
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(),0);
			myVersionCode=packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Log.v("myVersionName=",""+myVersionName);
		Log.v("newVersionName=",""+newVersionName);
		Log.v("myVersionCode=",""+myVersionCode);
		Log.v("newVersionCode=",""+newVersionCode);
		
		// The server's version name is recorded as Api.TEMPVERSION before any branch is chosen,
		// whichever path follows.
		PreferenceUtil.getDefaultEditor(context)
		.putString(Api.TEMPVERSION, newVersionName).commit();

		// APK updates take priority and compare integer versionCodes; myVersionCode stays 0 if the
		// package lookup fails. Only data[2] is used as the APK entry.
		if(myVersionCode < newVersionCode){//有apk更新	
			final String apkData = data[2];
			handler.post(new Runnable(){
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("升级检测")
					.setMessage("发现新版本，是否立即更新？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							//提示开始下载APK
							Intent intent = new Intent(Api.CHECKUPDATEACTION);
							SoftwareInfo softwareInfo = new SoftwareInfo();
							softwareInfo.setInfo("开始下载APK");
							intent.putExtra("software", softwareInfo);
							context.sendBroadcast(intent);
											
							// Runs inside the click callback, so the APK task is started on the
							// handler's thread.
							downloadApk(apkData, newVersionName);
						}
					})
					.setNeutralButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							//提示取消下载更新
							Intent intent = new Intent(Api.CHECKUPDATEACTION);
							SoftwareInfo softwareInfo = new SoftwareInfo();
							softwareInfo.setInfo("取消下载APK");
							intent.putExtra("software", softwareInfo);
							context.sendBroadcast(intent);
						}
					})
					.show();
				}
			});
		}else if(compareVersion(myVersionName, newVersionName)<0){//有游戏数据包更新
			// All entries after the first two are patch files; with exactly two entries the array
			// is empty.
			final String[] patchData = new String[data.length-2]; 
			for(int i = 0; i<data.length-2;i++){
				patchData[i] = data[i+2];
			}
			//提示开始下载更新
			Intent intent = new Intent(Api.CHECKUPDATEACTION);
			SoftwareInfo softwareInfo = new SoftwareInfo();
			softwareInfo.setInfo("开始下载更新");
			intent.putExtra("software", softwareInfo);
			context.sendBroadcast(intent);
			
			downloadData(patchData, newVersionName);
		}else{
			//提示已经是最新版本
			Intent intent = new Intent(Api.CHECKUPDATEACTION);
			SoftwareInfo softwareInfo = new SoftwareInfo();
			softwareInfo.setInfo("已经是最新版本");
			intent.putExtra("software", softwareInfo);
			context.sendBroadcast(intent);
		}

		

	}

	//逐段按数字比较版本名称(如1.10比1.9新),段中的非数字字符不计
	private static int compareVersion(String a, String b){
		// Leading zeros are stripped and a missing segment counts as empty. "1.10" vs "1.9":
		// segment 1 gives "10" vs "9", length 2 beats 1, so the result is positive. "1.0" vs "1":
		// "0" becomes "" and matches the missing segment, so the result is 0. Only the sign of the
		// result matters.
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for(int i = 0; i < x.length || i < y.length; i++){
			String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			// A longer digit string is the larger number; for equal lengths, lexical order matches
			// numeric order without parsing, so long segments cannot overflow.
			int d = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if(d != 0){
				return d;
			}
		}
		return 0;
	}

	/**
	 * Each entry is split at "#" into a URL and a byte size, and the file name is the URL's last
	 * "/" segment, e.g. "a/b/res1.zip#5120" gives "res1.zip" with size 5120.
	 */
	public void downloadData(final String [] patchData, final String newVersionName){
		final ArrayList<SoftwareInfo> downloadList = new ArrayList<SoftwareInfo>();
		for(String s:patchData){	
			String url = s.split("#")[0];
			long size = Long.valueOf(s.split("#")[1].trim());
			SoftwareInfo softwareInfo = new SoftwareInfo();
			softwareInfo.setDownloadUrl(url);

			String[] urlParts = url.split("/");
			String fileName = urlParts[urlParts.length-1];					

			softwareInfo.setName(fileName);
			softwareInfo.setSize(size);
			downloadList.add(softwareInfo);
		}
		// The task is started on the handler's thread because downloadData is called from the
		// background thread in doUpdate.
		handler.post(new Runnable(){
			public void run() {
				new DownloadDataTask(context,context).execute(downloadList);
			}
		});                  
	}

	/**
	 * The APK entry uses the same "url#size" form, but the item is named after the new version
	 * name instead of the URL's file name.
	 */
	public void downloadApk(String apkData, String newVersionName){
		String url = apkData.split("#")[0];
		long size = Long.valueOf(apkData.split("#")[1].trim());
		SoftwareInfo softwareInfo = new SoftwareInfo();
		softwareInfo.setDownloadUrl(url);
		
		softwareInfo.setName(newVersionName);
		softwareInfo.setSize(size);					
		new DownloadApkTask(context,context).execute(softwareInfo);
	}

	//读取保存标志
	public int getSaveFlag(){
		// Returns 0 when Api.SAVE_FLAG has never been stored.
		return PreferenceUtil.getDefaultSharedPreferences(context).getInt(Api.SAVE_FLAG, 0);
	}
	

}
