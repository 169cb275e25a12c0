/*
 * Worker thread that unzips each archive listed in infoList from the update directory into the
 * app's data directory. It broadcasts progress on DECOMPRESSDATAACTION as a SoftwareInfo carrying
 * an "i/len" index, the archive name and a status of "start", "true" or "false", then a final
 * "success" or "fail". When Configs.checkPatch is 1 it first lists each archive's entries, deletes
 * existing files at the matching paths, and after unzipping checks that every entry exists. A
 * failure on any archive shows a retry dialog through the Handler; when all succeed the whole
 * update directory is deleted.
 */
package com.prirotor.hunter.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.prirotor.hunter.update.pojo.SoftwareInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DecompressingFile extends Thread {

	private Context context;
	/**
	 * Created in the field initializer, so it binds to the looper of the thread that constructs
	 * this object; dialogs posted through it run there, so construct it on a looper thread.
	 */
	private Handler handler = new Handler();
	private ArrayList<SoftwareInfo> infoList;

	public DecompressingFile(ArrayList<SoftwareInfo> infoList, Context context) {
		this.infoList = infoList;
		this.context = context;
	}

	@Override
	public void run() {
		String dataDir = context.getApplicationInfo().dataDir;
		ZipUtils zu = new ZipUtils(context);

		// Once false it stays false; later archives are still processed, and only the end result
		// decides between the dialog and the cleanup.
		boolean unzipOk = true;
		int len = infoList.size();
		for (int i = 0; i < len; i++) {
			String name = infoList.get(i).getName();
			// A fresh list for each archive keeps one archive's entries out of the next archive's
			// checks.
			ArrayList<String> oldNameList = new ArrayList<String>();
			ArrayList<String> entryNames = getContentsOfZipFile(Api.getUpdateDir(context)+name,oldNameList);

			if(Configs.getCheckPatch()==1){
				//如果进行了热更新的操作才调用这个函数 否则不进行调用
				System.out.println("开始删除补丁旧文件");
				deletePatchOldFiles(context,entryNames, dataDir);//删除旧文件
			}

			// For the first of three archives the index reads "1/3".
			updateProgress((i + 1) + "/" + len, name, "start");
			System.out.println("unZip File = "+Api.getUpdateDir(context)+name);
			System.out.println("datePath = "+dataDir);
			if (zu.unZip(Api.getUpdateDir(context)+name, dataDir)) {
				updateProgress((i + 1) + "/" + len, infoList.get(i).getName(),
						"true");
				if(Configs.getCheckPatch() == 1){
					if (!isZipElementsExist(context,entryNames, dataDir)) {
						unzipOk = false;
					}
				}
			} else {
				unzipOk = false;
				updateProgress((i + 1) + "/" + len, infoList.get(i).getName(),
						"false");
			}
			try {
				// Pauses one second after each archive, so a run takes at least len seconds.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(!unzipOk){//解压出错，弹出提示
			handler.post(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context)
					.setTitle("解压提示").setMessage("解压补丁出错，是否重新解压？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {//重新解压
							// A retry starts a new thread over the whole list, so archives that
							// already unpacked are unzipped again.
							new DecompressingFile(infoList,context).start();
						}
					})
					.setNeutralButton("否", new DialogInterface.OnClickListener()  
					{  
						public void onClick(DialogInterface dialog, int which) {//放弃解压
							updateProgress("", "", "fail");
						}  
					})  
					.show();
				}
			});
		}else{
			// The update directory is removed before "success" is broadcast, so receivers see it
			// already gone.
			deleUpdateFiles();
			updateProgress("", "", "success");
		}

	}
	/**
	 * 删除更新目录
	 */
	public void deleUpdateFiles(){
		Log.v("deleUpdateFiles=","start!");
		FileUtil.delFolder(Api.getUpdateDir(context));
		Log.v("deleUpdateFiles=","end!");
	}

	public void updateProgress(String index, String name, String info) {

		Intent intent = new Intent(Api.DECOMPRESSDATAACTION);
		SoftwareInfo softwareInfo = new SoftwareInfo();
		softwareInfo.setIndex(index);
		softwareInfo.setName(name);
		softwareInfo.setInfo(info);
		intent.putExtra("software", softwareInfo);
		context.sendBroadcast(intent);
	}

	/**
	 * Appends each entry name to the given list, skipping duplicates and the "sdcard/" directory
	 * entry, and returns that same list; if the archive cannot be opened or read, the list holds
	 * only the names added before the error.
	 */
	public static ArrayList<String> getContentsOfZipFile(String filePath,ArrayList<String> list){
		ArrayList<String> contentList = list;
		try {
			java.util.zip.ZipFile z =new java.util.zip.ZipFile(filePath);
			Enumeration<? extends ZipEntry> en = z.entries() ;
			while(en.hasMoreElements()){

				ZipEntry ze = en.nextElement();
				String entryName = ze.getName();
				if(!list.contains(entryName) && !entryName.equals("sdcard/")){
					list.add(entryName);
				}
			}

			for(int i=0;i<list.size();i++){
				System.out.println(list.get(i));
			}
			System.out.println("-==--==-=-=--===================================");
			z.close();
			contentList = list;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return contentList;
	}

	/**
	 * 确定补丁有没有正常的解压完毕
	 * @return true 存在 false 不存在
	 */
	public static boolean isZipElementsExist(Context context,ArrayList<String> list,String dataDir){
		int length = list.size();
		boolean isFileExist = true;
		for(int j=0;j<length;j++){
			String filePathStr;
			// Entry "a/b.txt" with dataDir "/data/data/p" maps to "/data/data/p/a/b.txt"; an entry
			// starting with "sdcard" has that prefix removed and is placed under "/sdcard" plus
			// the data dir when the save flag is 0, matching Api.getUpdateDir.
			if(dataDir.endsWith("/"))filePathStr = dataDir;
			else filePathStr = dataDir+"/";

			String sdcardPathStr = "/sdcard"+filePathStr;

			String entryName = list.get(j);
			if(entryName.startsWith("sdcard")){
				String target = entryName.replaceFirst("sdcard", "");
				if (Api.getSaveFlag(context) == 0) {
					filePathStr = sdcardPathStr+target;
				} else {
					filePathStr = filePathStr+target;
				}
			}else{
				filePathStr = filePathStr+entryName;
			}

			File f = new File(filePathStr);
			System.out.println(f.getAbsolutePath()+"=========================");
			// Stops at the first missing path; directory entries must exist too.
			if(!f.exists()){
				isFileExist = false;
				System.out.println("There is file which not found"+f.getAbsolutePath());
				return isFileExist;
			}
		}
		System.out.println("all fils is exist");
		return isFileExist;
	}

	/**
	 * Maps entry names to paths the same way as isZipElementsExist, so the files it deletes are
	 * the ones the unzip then rewrites and the check later looks for.
	 */
	public static void deletePatchOldFiles(Context context,ArrayList<String> list,String dataDir){
		int length = list.size();
		for(int j=0;j<length;j++){
			String filePathStr;
			if(dataDir.endsWith("/"))filePathStr = dataDir;
			else filePathStr = dataDir+"/";

			String sdcardPathStr = "/sdcard"+filePathStr;

			String entryName = list.get(j);
			if(entryName.startsWith("sdcard")){
				String target = entryName.replaceFirst("sdcard", "");
				if (Api.getSaveFlag(context) == 0){
					filePathStr = sdcardPathStr+target;
				} else {
					filePathStr = filePathStr+target;
				}
			}else{
				filePathStr = filePathStr+entryName;
			}

			File f = new File(filePathStr);
			//只删除已存在的普通文件
			if(f.exists() && !f.isDirectory()){
				try {
					boolean isDeleted = f.delete();
					if(isDeleted == true){
						System.out.println("删除文件成功："+f.getAbsolutePath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
