/*
 * Static helpers that gather device facts: screen size, CPU speed and core count, memory,
 * telephony identifiers, carrier, OS level, local time and the app's version name. Some read
 * kernel files by running /system/bin/cat in a child process and parsing its stdout. Others query
 * Android system services through the given Context. No state is kept between calls. Most read or
 * parse failures fall back to a default (800 for CPU speed, 1 core, an empty string) instead of
 * throwing.
 */
package com.prirotor.hunter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.prirotor.hunter.update.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class PhoneInfo {
	 /**
	  * Index 0 holds the width and index 1 the height, both in pixels, taken from the application
	  * context's display metrics.
	  */
	 public static int[] getDisplayMetrics( Context context ){  
	  DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics(); 
	  return new int[] { dm.widthPixels , dm.heightPixels }; 
	} 
	 
	 /**
	  * Runs cat on /proc/cpuinfo and takes the text after the first colon on the second line.
	  * Returns 800 when no output was read or it holds no number.
	  */
	 public static int getCPUInfo(){
		 String cpu_max_freq = "";  
		 String[] args = {"/system/bin/cat",  "/proc/cpuinfo"};
		 ProcessBuilder cmd;  
		 InputStream in=null;
		 try {  
			 cmd = new ProcessBuilder(args);
			 Process process = cmd.start();  
			 in = process.getInputStream(); 
			 ByteArrayOutputStream bos = new ByteArrayOutputStream();
			 int i = -1; 
			 // The whole child output is collected one byte at a time before any parsing starts.
			 while((i = in.read())!=-1){ 
				 bos.write(i);  
			 } 
			 byte[] re1 = bos.toByteArray();
			 cpu_max_freq = new String(re1);
			 in.close();
			
		 } catch (IOException e) { 
			 e.printStackTrace(); 
			 cpu_max_freq = "";
		 }  
		  
		 // value of the second line of /proc/cpuinfo
		 try {
			 // With no second line or no colon, the split throws ArrayIndexOutOfBounds and the
			 // catch leaves the full output in place; Float.valueOf then rejects it and the result
			 // stays 800.
			 String secondLine = cpu_max_freq.split("\n")[1];  
			 cpu_max_freq = secondLine.split(":")[1].trim();
		 } catch (Exception e) {
			e.printStackTrace();
		}
			// 800 is the fallback when the read produced an empty string or no number.
			int cpu_freq = 800;
			if (cpu_max_freq.equals("")) {
				cpu_freq = 800;
			}else{
				try {
					float cpu=Float.valueOf(cpu_max_freq);
				
					// Values of 10 or less are treated as GHz and scaled by 1024, so 1.5 becomes
					// 1536; a value such as 1500 is kept as is.
					if (cpu<=10) {
						cpu=cpu*1024f;
					}
					cpu_freq=(int)cpu;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return cpu_freq;
		
	 } 
	 
	 /**
	  * Reads cpu0's cpuinfo_max_freq and divides it by 1000, so 1500000 becomes 1500. An empty or failed
	  * read returns 800.
	  */
	 public static int getMaxCpuFreq() {
	        String result = "";
	        InputStream is = null;
	         try {
	              java.lang.Process p = new ProcessBuilder(
	                      "/system/bin/cat",
	                      "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")
	                      .start();
	              is = p.getInputStream();
	              byte[] re = new byte[24];
	              while (is.read(re) != -1) {
	                result = result + new String(re);
	              }
	              is.close();
	             } catch (IOException ex) {
	             ex.printStackTrace();
	             result = "";
	         }
	       if (result.equals("")) {
			return 800;
		}
	        // Spaces are removed before parsing. A non-numeric read is not caught here, so it
	        // reaches the caller as NumberFormatException.
	        return Integer.parseInt(result.replaceAll(" ", "").trim())/1000;
	             }
	 
	 public static int getCpuNumCores() 
		 {
		

		int cores = 1;

	    try
	    {
	      class CpuFilter implements FileFilter 
	      {
	        @Override
	        public boolean accept(File pathname)
	        {
	          // Only "cpu" followed by exactly one digit matches, so cpu0 to cpu9 count, while
	          // entries such as cpufreq or cpuidle do not.
	          if(Pattern.matches("cpu[0-9]", pathname.getName()))
	          {
	            return true;
	          }
	            return false;
	        }
	      }
	            
	        File dir = new File("/sys/devices/system/cpu/");
	        File[] files = dir.listFiles(new CpuFilter());                
	        // If listFiles returns null, reading length throws; the empty catch swallows it and
	        // the result stays 1.
	        cores = files.length;
	    }
	    catch(Exception e)
	    {

	    }

		return cores;
	}
	 /**
	  * Returns whatever TelephonyManager reports as the device ID; reading it requires the
	  * phone-state permission.
	  */
	 public static String getImeiString(Context context) { 
	     TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
	     return phoneMgr.getDeviceId();   
	 }
	 public static String getImsiString(Context context) { 
	     TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
	     return phoneMgr.getSubscriberId();   
	 }
	 public static long getMemoryInfo(Context context){
		 ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
	     ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
	     am.getMemoryInfo(mi);			
		// Shifting by 20 turns bytes into MiB, so 2147483648 available bytes gives 2048.
		return mi.availMem>>20;
	 }
	 
	 public static String getMemoryStatus(Context context){
		 StringBuffer sb;
		 sb = new StringBuffer();
		 ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
	     ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
	     am.getMemoryInfo(mi);			
		// Yields the text "true" or "false" from MemoryInfo.lowMemory.
		return sb.append(mi.lowMemory).toString();
	 }
	 
	 public static String  getMenoryInfoByCmd(){
			String result = "" ; 
	        InputStream is = null ; 
	        String[] args = { "/system/bin/cat" , "/proc/meminfo" } ; 
	        ProcessBuilder processBuilder = new ProcessBuilder(args); 
	       
	        try { 
	            Process process = processBuilder.start();
	            is = process.getInputStream(); 
	            byte[] re = new byte[ 1024 ] ; 
	            int n;
	            // Only the n bytes actually read are used from each 1024-byte chunk; each chunk is
	            // also echoed to stdout.
	            while ((n = is.read(re)) != -1 ) { 
	              System.out.println(new String(re, 0, n));
	              result += new String(re, 0, n); 
	            } 
	            is.close(); 
	        } catch (IOException ex) { 
	            ex.printStackTrace(); 
	        } 	       
			// After an IOException, whatever text arrived before the failure is returned.
			return result;
	 }

	 
	 public static String getCurrentNetwork(Context context)
	 {
		return NetworkUtil.getAPNType(context);
	 }
	 
	 // carrier from the IMSI prefix (MCC + MNC)
	 public static String getOperatorsName(Context context) {
		 TelephonyManager mTelephonyManager =
		         (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 // Prefixes are checked in order, so an IMSI starting 46002 maps to ChinaMobile; a null
		 // IMSI or an unmatched prefix returns an empty string.
		 String imsi=mTelephonyManager.getSubscriberId();
			 if (imsi==null) {
				return "";
			}else if(imsi!=null){
				System.out.println(imsi);
				if(imsi.startsWith("46000")||imsi.startsWith("46002")||imsi.startsWith("46007")){
					return "ChinaMobile";
				}
				if(imsi.startsWith("46001")){
					return "ChinaUnicom";
				} 
				if(imsi.startsWith("46003")){
					return "ChinaTelecom";
				}
		    }
			return "";
	 }

	 public static String getCurrentOS(){
		 return android.os.Build.VERSION.RELEASE;
	 }
	 public static String getCurrentSDK(){
		 return android.os.Build.VERSION.SDK;
	 }
	 public static String getCurrentTime(){
		 // Resolution is the hour on a 24-hour clock; minutes and seconds are dropped.
		 SimpleDateFormat    formatter    =   new    SimpleDateFormat    ("yyyy-MM-dd HH");       
		 Date    curDate    =   new    Date(System.currentTimeMillis());
		return formatter.format(curDate);
	 }
	 
	    public static String getAppVersionName(Context context) {   
	        String versionName = "";   
	        try {
	            	Context app_context = context.getApplicationContext();
	            	String pkName = app_context.getPackageName(); 
	                PackageManager pm = context.getPackageManager();   
	                PackageInfo pi = pm.getPackageInfo(pkName, 0);   
	                versionName = pi.versionName;   
	                // A null or empty versionName returns an empty string, and any lookup
	                // exception is swallowed with the same result.
	                if (versionName == null || versionName.length() <= 0) {   
	                        return "";   
	                }   
	        } catch (Exception e) {   
	            ;   
	        }   
	        return versionName;   
	    }  
	    
}
