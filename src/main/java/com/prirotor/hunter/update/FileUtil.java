/*
 * Deletes folders recursively: delFolder empties a folder through delAllFile and then removes the
 * folder itself, while delAllFile deletes plain files and recurses into subfolders.
 */
package com.prirotor.hunter.update;

import java.io.File;

/**
 * 文件的删除方法
 * 
 */
public class FileUtil {

	/**
	 * 删除文件夹及其中的所有文件
	 * @param folderPath 文件夹完整绝对路径
	 */
	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath);
			String filePath = folderPath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定文件夹下所有文件
	 * @param path 文件夹完整绝对路径
	 */
	public static boolean delAllFile(String path) {
		// Returns false for a missing path or a non-directory. It returns true only if at least
		// one subfolder was found, so a folder holding only files returns false even after those
		// files are deleted.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Avoids a doubled separator when the path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}
}
