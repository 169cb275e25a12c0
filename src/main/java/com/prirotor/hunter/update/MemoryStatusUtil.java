/*
 * Reports free and total space, in bytes, on the data partition and on external storage as block
 * count times block size from StatFs. It also checks whether a given number of MiB is free and
 * formats sizes as text. External queries return ERROR when storage is not mounted.
 */
package com.prirotor.hunter.update;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 内存状态信息
 * 
 * 
 */
public class MemoryStatusUtil {

	private static final String TAB = "MemoryStatusUtil";

	/**
	 * Returned in place of a size when external storage is not mounted. Because it is negative,
	 * isExternalMemorySizeEnough then returns false for any non-negative need.
	 */
	static final int ERROR = -1;

	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public static boolean externalRemoved() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_REMOVED);
	}

	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long tmp = availableBlocks * blockSize;
		Log.v(TAB, "getAvailableInternalMemorySize=" + tmp);
		return tmp;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long tmp = totalBlocks * blockSize;
		Log.v(TAB, "getTotalInternalMemorySize=" + tmp);
		return tmp;
	}

	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long tmp = availableBlocks * blockSize;
			Log.v(TAB, "getAvailableExternalMemorySize=" + tmp);
			return tmp;
		} else {
			return ERROR;
		}
	}

	/**
	 * needed is in MiB. The long literal keeps the product from overflowing int, e.g. 50 becomes
	 * 52,428,800 bytes.
	 */
	public static boolean isExternalMemorySizeEnough(int needed) {
		return getAvailableExternalMemorySize() >= needed * 1024L * 1024;
	}

	public static boolean isInternalSizeEnough(int needed) {
		return getAvailableInternalMemorySize() >= needed * 1024L * 1024;
	}

	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long tmp = totalBlocks * blockSize;
			Log.v(TAB, "getTotalExternalMemorySize=" + tmp);
			return tmp;
		} else {
			return ERROR;
		}
	}

	/**
	 * Divides by 1024 at most twice, truncating each time, then inserts commas every three digits:
	 * 1,500,000,000 becomes 1,464,843 KiB, then 1,430, giving "1,430MiB". Values under 1024 get no
	 * suffix.
	 */
	public static String formatSize(long size) {

		// 多少 KiB
		long unit = 1;
		String suffix = null;

		if (size >= 1024 * unit) {
			suffix = "KiB";
			size /= 1024 * unit;

			if (size >= 1024 * unit) {
				suffix = "MiB";
				size /= 1024 * unit;
			}
		}
		StringBuilder sb = new StringBuilder(Long.toString(size));
		for (int i = sb.length() - 3; i > 0; i -= 3) {
			sb.insert(i, ',');
		}
		if (suffix != null) {
			sb.append(suffix);
		}

		return sb.toString();
	}

	/**
	 * Switches to the larger unit at 80% of it and keeps up to two decimals, e.g. 900,000 bytes is
	 * above 838,860.8 and prints "0.86M". Zero prints "0Byte".
	 */
	private static String formatFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.##");
		String fileSizeString = "";
		if (fileS >= 0.8 * 1024 * 1024) {
			fileSizeString = df.format(fileS / (1024 * 1024.0)) +"M";
		} else if (fileS >= 0.8 * 1024) {
			fileSizeString = df.format(fileS / 1024.0) + "K";
		} else if (fileS == 0) {
			fileSizeString = df.format((double) fileS) + "Byte";
		} else {
			fileSizeString = df.format((double) fileS) + "Bytes";
		}
		return fileSizeString;
	}

}
