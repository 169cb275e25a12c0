/*
 * Started service that collects a device profile on a worker thread, uploads it to the log
 * endpoint, then stops itself. onCreate builds a brace-wrapped list of quoted key/value pairs from
 * PhoneInfo, Build, stored GL strings and Configs. postUserMsg adds a version header line and
 * sends the text through NetworkUtil's connection. A completed exchange records POSTUSERMSG_FLAG
 * in the default preferences.
 */
package com.prirotor.hunter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.prirotor.hunter.update.Api;
import com.prirotor.hunter.update.Configs;
import com.prirotor.hunter.update.util.Md5Util;
import com.prirotor.hunter.update.util.NetworkUtil;
import com.prirotor.hunter.update.util.PreferenceUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

public class PostUserMsgService extends Service{
	    /**
	     * The service itself is the Context for preferences, system services and the HTTP
	     * connection.
	     */
	    private Context context =this;
	    
		@Override
		public IBinder onBind(Intent intent) {
			// Binding is not supported; the service works only when started.
			return null;
		}
		
		@Override
		public void onStart(Intent intent, int startId) {
			Log.v("PostUserMsgService", "onStart!");
		}
		
		@Override
		public void onCreate() {
			Log.v("PostUserMsgService", "onCreate!");
			super.onCreate();
			// Collection runs child processes, file reads and network I/O, so it runs off the main
			// thread.
			new Thread(new Runnable() {
				public void run() {
					int[] dm=PhoneInfo.getDisplayMetrics(context);
					
					// These values are read from default preferences; when a key is absent, the
					// literal text null is sent.
					String GL_RENDERER=PreferenceUtil.getDefaultSharedPreferences(context).getString("GL_RENDERER", "null");
					String GL_VENDOR=PreferenceUtil.getDefaultSharedPreferences(context).getString("GL_VENDOR", "null");
					String GL_VERSION=PreferenceUtil.getDefaultSharedPreferences(context).getString("GL_VERSION", "null");
					
					String MODEL=android.os.Build.MODEL;
					String BRAND = android.os.Build.BRAND;
					StringBuilder sb = new StringBuilder("");
					sb.append("{");
					// The device ID is passed through Md5Util and the digest is sent instead of
					// the raw value.
					sb.append("\"IMEI=\":\""+Md5Util.getMD5s32(PhoneInfo.getImeiString(context))+"\",");
					sb.append("\"version\":\""+PhoneInfo.getAppVersionName(context)+"\",");
					sb.append("\"date\":\""+PhoneInfo.getCurrentTime()+"\",");
					sb.append("\"MaxCpuFreq\":\""+PhoneInfo.getMaxCpuFreq()+"\",");
					sb.append("\"CpuCoresNum\":\""+PhoneInfo.getCpuNumCores()+"\",");
					sb.append("\"WIDTH\":\""+dm[0]+"\",");
					sb.append("\"HEIGHT\":\""+dm[1]+"\",");
					sb.append("\"SDK_VERSION\":\""+android.os.Build.VERSION.SDK+"\",");
					sb.append("\"VERSION_RELEASE\":\""+android.os.Build.VERSION.RELEASE+"\",");
					sb.append("\"MEMORY\":\""+PhoneInfo.getMemoryInfo(context)+"\",");
					sb.append("\"LowMemory\":\""+PhoneInfo.getMemoryStatus(context)+"\",");
					sb.append("\"GL_RENDERER\":\""+GL_RENDERER+"\",");
					sb.append("\"GL_VENDOR\":\""+GL_VENDOR+"\",");
					sb.append("\"GL_VERSION\":\""+GL_VERSION+"\",");
					sb.append("\"PhoneName\":\""+MODEL+"\",");
					sb.append("\"PhoneBrand\":\""+BRAND+"\",");
					sb.append("\"Sdk_ID\":\""+Configs.getSdkid()+"\",");
					sb.append("\"ChannelId\":\""+Configs.getChannelid()+"\",");
					sb.append("\"SimOperator\":\""+PhoneInfo.getOperatorsName(context)+"\",");
					// The last pair has no trailing comma, so the closing brace ends a
					// comma-separated list.
					sb.append("\"APN\":\""+PhoneInfo.getCurrentNetwork(context)+"\"");
					sb.append("}");
					
					System.out.println("新的上传信息"+sb.toString());
					postUserMsg(sb.toString());
				}
			}).start();;
			
		}
		
		@Override
		public void onDestroy() {				
			Log.v("PostUserMsgService", "onDestroy!");			
			super.onDestroy();
		}
		
		public void postUserMsg(String msg){
			// An empty message sends nothing and leaves the service running.
			if (!msg.equals("")) {
				StringBuilder sb=new StringBuilder();
				sb.append(Configs.getReleaseVersion()).append("/");
				sb.append(Configs.getChannelid()).append("/");
				String currentversion=PreferenceUtil.getDefaultSharedPreferences(context).getString(Api.CURRENTVERSION, "").trim();
				sb.append(currentversion);
				String versionName = sb.toString();
				// Example: release 3, channel 12 and stored current version 1.0 give a first line
				// "VersionName:3/12/1.0END_FALG", then CRLF, then the profile text.
				String body = "VersionName:" + versionName + "END_FALG\r\n" + msg;
				
				String serviceURL = Api.LOG_SERVICE;
				boolean isProxy = true;
				HttpURLConnection connect = NetworkUtil

				.getHttpURLConnection(context, serviceURL, isProxy, body);
				if (connect != null) {
					try {
						connect.connect();
						// getResponseCode blocks until the server answers. The flag is written
						// only when neither call throws, whatever the status code.
						connect.getResponseCode();
						PreferenceUtil.getDefaultEditor(context).putBoolean(Api.POSTUSERMSG_FLAG, true).commit();
					} catch (IOException e) {					
						e.printStackTrace();
					}

					connect.disconnect();
				}
			  // The service stops itself whether or not the upload succeeded or a connection was
			  // obtained.
			  Intent intent=new Intent();
			  intent.setClass(context, PostUserMsgService.class);
			 
			  stopService(intent);
			  
				
			}
			
		}

}
