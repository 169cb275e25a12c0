/*
 * Service that uploads filtered logcat output to the log endpoint and then ends its own process.
 * Two static flags, shared by every instance in the process, steer its lifecycle. create_flag
 * decides whether onCreate starts an upload. destroy_flag decides whether onDestroy uploads before
 * killing the process or kills it at once. postLog(boolean) runs the upload on a worker thread at
 * most once per instance, and postLog(String) builds the versioned body and sends it.
 */
package com.prirotor.hunter.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.prirotor.hunter.update.Api;
import com.prirotor.hunter.update.Configs;
import com.prirotor.hunter.update.util.NetworkUtil;
import com.prirotor.hunter.update.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class LogService extends Service {

	public static boolean destroy_flag = true;
	public static boolean create_flag = true;
	/**
	 * Counts postLog(boolean) calls on this instance; only the first call starts an upload.
	 */
	private int postLog_count = 0;
	private Context context = this;
	private int releaseVersion=0;
	private int sdkId=0;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v("LogService", "onStart!");
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
	    // Cached once per instance and placed in the body header by postLog(String).
	    releaseVersion=Configs.getReleaseVersion();
	    sdkId=Configs.getSdkid();
	    System.out.println("LogService启动 ： skdid："+sdkId+"RV"+releaseVersion);
		Log.v("LogService", "onCreate!");
		if (create_flag) {
			Log.v("create_flag", "true");
			postLog(false);
		} else {
			Log.v("create_flag", "false");
		}
		// Reset to true, so the next creation uploads unless the flag is cleared again before
		// then.
		create_flag = true;
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {				
		Log.v("LogService", "onDestroy!");
		
		// After postLog(false) finishes, it sets this flag to false and stops the service, so that
		// onDestroy takes the else path and kills the process without a second upload.
		if (destroy_flag) {
			Log.v("destroy_flag", "true"); 
			// If this instance already started an upload, the counter blocks this call and the
			// process is not killed here.
			postLog(true);
			super.onDestroy();
		} else {
			Log.v("destroy_flag", "false");
			super.onDestroy();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void postLog(final boolean killAfterPost) {
		postLog_count++ ;
		if (postLog_count <= 1) {
			new Thread(new Runnable() {
				public void run() {
					postLog(MyLog.getLog());
					if (killAfterPost) {
						android.os.Process.killProcess(android.os.Process.myPid());
					} else {
						// Must be set before stopService, so the onDestroy it triggers takes the
						// immediate-kill path.
						destroy_flag = false;

						Intent intent = new Intent();
						intent.setClass(context, LogService.class);

						stopService(intent);
					}
				}
			}).start();
		}
	}

	
	
	
	
	public void postLog(String log) {
		if (!log.equals("")) {
			StringBuilder sb=new StringBuilder();
			// The second header slot carries sdkId here, where PostUserMsgService puts the channel
			// ID.
			sb.append(releaseVersion).append("/");
			sb.append(sdkId).append("/");
			String currentversion=PreferenceUtil.getDefaultSharedPreferences(context).getString(Api.CURRENTVERSION, "").trim();
			sb.append(currentversion);
			String versionName = sb.toString();
			System.out.println("VersionName is "+versionName);
			String body = "VersionName:" + versionName + "END_FALG\r\n" + log;
			
			String serviceURL = Api.LOG_SERVICE;
			boolean isProxy = true;
			HttpURLConnection connect = NetworkUtil

			.getHttpURLConnection(context, serviceURL, isProxy, body);
			if (connect != null) {
				try {
					connect.connect();
					// Forces the request to be sent; the response is ignored and failures are only
					// printed.
					connect.getResponseCode();
					
				} catch (IOException e) {					
					e.printStackTrace();
				}

				connect.disconnect();
			}
		}
	}
	
	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab". A null charset uses the
	 * platform default, and the caller's stream is closed.
	 */
	public String getInputStr1(InputStream is, String charset) throws IOException {

		BufferedReader reader=null;
		if (charset!=null) {
			   reader = new BufferedReader(new InputStreamReader(is, charset), 4096);
		}else{
		   reader = new BufferedReader(new InputStreamReader(is), 4096);
		}
		StringBuffer sb = new StringBuffer();
		String line = null;
		while ((line = reader.readLine()) != null) {
			Log.v("line=", line);
			sb.append(line);
		}
		is.close();
		String res = sb.toString().trim();
		Log.v("all lines=", res);
		return res;
	}
	

	
	public static  void   writeToSdcard( String   fileName,String   content)
	{
	    // Null or empty content returns without creating the directory or the file.
	    if (  content  ==  null ||content.equals(""))
	        return ;
	      String  dir  =   "/sdcard/update/" ;
	      File  f  =  new  File(dir);
	    if ( !f.exists())
	        f.mkdirs();
	      File  file  =  new  File( f.getPath(), fileName);
	    if ( !file.exists())
	            try
	            {
	            file.createNewFile();
	            }
	            catch (IOException e)
	            {
	            e.printStackTrace();
	            }
	    try
	        {
	        // Opened without append, so any existing file content is replaced.
	        FileOutputStream  outputStream  =   new  FileOutputStream(file.getPath());
	        outputStream.write(content.getBytes());
	        outputStream.close();
	        }
	        catch (IOException e)
	        {
	        e.printStackTrace();
	        }
	}
	
}
