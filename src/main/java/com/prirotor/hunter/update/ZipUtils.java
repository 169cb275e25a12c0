/*
 * Extracts each entry of a zip archive under a target directory and returns whether it finished
 * without an IOException. An entry whose name starts with "sdcard/" loses that prefix and is
 * placed under a base directory chosen from Api.getSaveFlag. Every other entry keeps its full name
 * under the directory. Files written before a failure are left where they are.
 */
package com.prirotor.hunter.update;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压补丁：sdcard/ 下的条目在存档标志为0时解压到 "/sdcard"+dataDir 下，否则到 dataDir 下；其余条目解压到 dataDir 下
 */
public class ZipUtils {

	private Context context;

	public ZipUtils(Context context) {
		this.context = context;
	}

	public boolean unZip(String zipPath, String dataDir) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// One buffer is reused for every entry, since each entry is fully copied before the
			// next one starts.
			byte[] buffer = new byte[4096];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				File target;
				if (name.startsWith("sdcard/")) {
					// Example: with dataDir "/data/x", the entry "sdcard/a.png" goes to
					// "/sdcard/data/x/a.png" when the flag is 0, and to "/data/x/a.png" for any
					// other flag.
					String base = Api.getSaveFlag(context) == 0 ? "/sdcard" + dataDir : dataDir;
					target = new File(base, name.substring("sdcard/".length()));
				} else {
					target = new File(dataDir, name);
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// An archive may lack directory entries, so the parent folders are created before
				// each file is opened for writing.
				target.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			// The archive itself is still closed by the finally block, both on this return and on
			// the failure return.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
