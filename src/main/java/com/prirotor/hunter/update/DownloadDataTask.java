/*
 * Downloads a list of update files in the background, one after another, and resumes each from a
 * byte offset saved in default shared preferences under its main download URL. doInBackground
 * calls downLoadPatch with the main URL. On failure it retries with a backup URL built from
 * Configs.getUpdateURL2() plus the file name, and it reports each failure through postPatchError.
 * downLoadPatch streams data from openInputStream into a RandomAccessFile and broadcasts progress
 * through updateProgress, which reads the softwareInfo and updateTotalSize fields that
 * downLoadPatch sets for each file. onPostExecute starts decompression when every file succeeded,
 * or asks the user whether to retry.
 */
package com.prirotor.hunter.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prirotor.hunter.PhoneInfo;
import org.json.JSONObject;
import com.prirotor.hunter.update.pojo.SoftwareInfo;
import com.prirotor.hunter.update.util.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 版本升级文件下载的AsyncTask
 */
public class DownloadDataTask extends AsyncTask<ArrayList<SoftwareInfo>, Integer, Integer> {

	/**
	 * Holds the file being downloaded. downLoadPatch replaces it for each item, so updateProgress
	 * and the final log report that file's name.
	 */
	private SoftwareInfo softwareInfo;

	private SharedPreferences defaultSharedPre;

	private Context context, dialogcontex;

	final String TAG = "DownloadTaskUtil";

	private ArrayList<SoftwareInfo> list = null;

	private ProgressDialog progressDialog = null;
	/**
	 * Expected size in bytes of the current file, and the denominator for the progress percent.
	 */
	private long updateTotalSize;

	public DownloadDataTask(Context context, Context dialogcontex) {
		this.context = context;
		this.dialogcontex = dialogcontex;
		defaultSharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		softwareInfo = new SoftwareInfo();
	}

	/**
	 * 调用下载文件的方法downLoadPatch，主地址下载失败时改用备用地址重新下载
	 */
	@Override
	protected Integer doInBackground(ArrayList<SoftwareInfo>... ListInfo) {

		// Only the first list argument is read. The task returns 1 when every file downloaded
		// fully and -1 otherwise; an empty list gives 0 == 0 and so returns 1.
		list = ListInfo[0];
		int fileCount = list.size();

		int successCount = 0;

		for (int i = 0; i < fileCount; i++) {
			int result = 0;
			result = downLoadPatch(i, fileCount, list.get(i), true);// 先试主地址的下载

			if (result != 0) {// 主地址下载没成功 尝试副地址
				// 把错误信息传到服务器 并且尝试分流去下载
				postPatchError(list.get(i).getDownloadUrl());
				// Both attempts read and write their offset under the main URL key, so the backup
				// attempt resumes from whatever the main attempt saved.
				result = downLoadPatch(i, fileCount, list.get(i), false);
			}

			if (result != 0) {// 把错误信息传到服务器
				// The backup URL is reported when it also failed. A result of 1 (incomplete)
				// counts as a failure here too.
				postPatchError(Configs.getUpdateURL2() + list.get(i).getName());
			}

			// 统计下载成功的文件数
			if (result == 0)
				successCount++;
		}

		if (successCount == list.size())
			return 1;
		else
			return -1;
	}

	/**
	 * Opens strUrl with a Range header for the bytes from currentSize to the end, e.g. currentSize
	 * 1000 with a total of 5000 sends "bytes=1000-4999". Returns the stream only for response
	 * codes 200 to 302, and null on any other code or exception; downLoadPatch turns null into
	 * status 3.
	 */
	public InputStream openInputStream(HttpURLConnection httpConnection, InputStream inputStream, long currentSize, long updateTotalSize, int flag, String strUrl) {
		HttpURLConnection httpConnection1 = null;
		InputStream inputStream1 = null;
		try {
			httpConnection1 = NetworkUtil.getHttpURLConnection(context, strUrl, false, null);
			httpConnection1.setRequestProperty("Range", "bytes=" + currentSize + "-" + (updateTotalSize - 1));
			Log.i(TAG, "httpConnection:" + currentSize);

			System.out.println("updateTotalSize " + updateTotalSize);
			inputStream1 = httpConnection1.getInputStream();
			int responseCode = httpConnection1.getResponseCode();
			if (responseCode >= 200 && responseCode <= 302) {
				return inputStream1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(final Integer result) {
		super.onPostExecute(result);
		// On success it broadcasts the full size, i.e. 100 percent, then hands the whole list to
		// DecompressingFile.
		if (result == 1) {
			updateProgress("", updateTotalSize, "", "success");
			DecompressingFile df = new DecompressingFile(list, context);
			df.start();

		} else if (result == -1) {
			// On failure, "yes" starts a new task with the same list, because an AsyncTask runs
			// only once. Saved offsets stay, so files resume. "no" broadcasts a "fail" status.
			new AlertDialog.Builder(context).setTitle("更新提示").setMessage("下载补丁出错，是否重新下载？").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 重新下载
					new DownloadDataTask(context, context).execute(list);
				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateProgress("", 100, "", "fail");
				}
			}).show();
		}
		Log.v("END Task", softwareInfo.getName() + "");

	}

	// 更新进度条
	public void updateProgress(String index, long currentSize, String name, String status) {
		// Broadcasts a SoftwareInfo with an index such as "2/5", the current softwareInfo's name,
		// the status word and percent = currentSize*100/updateTotalSize, e.g. 512 of 2048 bytes
		// gives 25. The percent is left unset when the total is 0, which avoids dividing by zero.
		Intent intent = new Intent(Api.DOWNLOADDATAACTION);
		SoftwareInfo si = new SoftwareInfo();
		si.setIndex(index);
		si.setName(softwareInfo.getName());
		if (updateTotalSize > 0) {
			si.setProgressSize((int) (currentSize * 100 / updateTotalSize));
		}
		si.setInfo(status);
		intent.putExtra("software", si);
		context.sendBroadcast(intent);

	}

	/**
	 * 下载文件
	 * 
	 * @param itemIndex 当前文件的序号
	 * @param fileCount 文件总数
	 * @param sInfo 要下载的文件信息
	 * @param mainURL true用主地址下载，false用备用地址下载
	 * @return 0成功，1未下载完整，3出错
	 */
	public int downLoadPatch(int itemIndex, int fileCount, SoftwareInfo sInfo, boolean mainURL) {
		// Sets the shared field so updateProgress reports this file.
		softwareInfo = sInfo;

		InputStream inputStream = null;
		RandomAccessFile threadfile = null;
		HttpURLConnection httpConnection = null;
		int status = 0;

		// 每次读取数据的长度
		final int eachReadSize = 1024 * 4;
		// 缓存数组
		byte[] data = new byte[eachReadSize];

		// 已下载进度
		long currentSize = defaultSharedPre.getLong(softwareInfo.getDownloadUrl(), 0);
		// The saved offset just read is keyed by the main download URL and defaults to 0.
		updateTotalSize = softwareInfo.getSize();
		if (status == 0 && progressDialog != null) {
			progressDialog.setMax((int) updateTotalSize);
		}
		System.out.println("sp-down currentSize " + currentSize);
		// 更新文件
		File softwareDir = new File(Api.getUpdateDir(context));
		String softwareName = softwareInfo.getName();
		System.out.println("updateDir = " + softwareDir);
		System.out.println("softwareName = " + softwareInfo.getName());

		// 更新的补丁文件
		File updateFile = new File(softwareDir.getPath(), softwareName);
		System.out.println("updateFile = " + softwareDir.getPath() + softwareName);

		// Names that resolve outside the update directory, such as one starting with "..", end as
		// status 3 before any file is touched.
		if (!isInsideDir(softwareDir, updateFile)) {
			updateProgress((itemIndex + 1) + "/" + fileCount, currentSize, softwareName, "false");
			status = 3;
			return status;
		}

		// Already complete: the saved offset and the file length both equal the expected size, so
		// no request is made.
		if (updateTotalSize == currentSize && updateFile.length() == updateTotalSize) {
			status = 0;
			updateProgress((itemIndex + 1) + "/" + fileCount, currentSize, softwareName, "finish");

		} else {
			// Resumes only when the file on disk matches the saved offset and is not larger than
			// expected. Otherwise it deletes the file and restarts from byte 0, e.g. a saved
			// offset of 4096 with a 3000-byte file restarts.
			if (updateFile.length() == currentSize && updateFile.length() <= updateTotalSize) {
				// 已有部分文件，从断点继续下载

			} else {
				currentSize = 0;
				updateFile.delete();
			}

			// 最后一次读取的长度
			int hasReadSize = 0;

			// 不断提交请求，已下载的文件再继续下载
			try {
				System.out.println("updateFile " + updateFile.toString());
				System.out.println("updateFile size " + updateFile.length());
				// 创建更新目录
				if (!softwareDir.exists()) {
					softwareDir.mkdirs();
					System.out.println("创建更新文件夹");
				}

				if (!updateFile.exists()) {
					try {
						updateFile.createNewFile();
						System.out.println("创建更新文件");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (mainURL)
					inputStream = openInputStream(null, null, currentSize, updateTotalSize, 0, sInfo.getDownloadUrl());
				else {
					inputStream = openInputStream(null, null, currentSize, updateTotalSize, 0, Configs.getUpdateURL2() + softwareName);
					System.out.println("备用下载地址: " + Configs.getUpdateURL2() + softwareName);
				}

				// A null stream means the connection failed or the status code was rejected. The
				// saved offset is not changed on this path.
				if (inputStream == null) {
					updateProgress((itemIndex + 1) + "/" + fileCount, currentSize, softwareName, "false");
					status = 3;
					return status;
				}

				// 打开文件进行写入
				threadfile = new RandomAccessFile(updateFile, "rwd");

				// 设置文件指针
				threadfile.seek(currentSize);
				// Mode "rwd" writes each chunk's content synchronously to storage, and the seek to
				// currentSize makes new data follow the bytes already kept.
				System.out.println("!isCancelled currentSize Start: " + currentSize + " updateTotalSize:" + updateTotalSize);

				updateProgress((itemIndex + 1) + "/" + fileCount, currentSize, softwareName, "start");
				// 上次发送进度广播的时间
				long showTime = System.currentTimeMillis();

				// 循环将数据写入文件中
				while ((hasReadSize = inputStream.read(data)) > 0 ) {
					// 把缓存区的数据写入
					threadfile.write(data, 0, hasReadSize);
					// 记录下载总的进度
					currentSize += hasReadSize;

					// 每隔500毫秒发送一次进度
					long nowTime = System.currentTimeMillis();
					if (nowTime - showTime >= 500) {
						showTime = nowTime;
						updateProgress((itemIndex + 1) + "/" + fileCount, currentSize, softwareName, "doing");
					}

					System.out.println("!isCancelled currentSize " + currentSize + " updateTotalSize:" + updateTotalSize);
					// On cancel the offset is saved at once and the streams are closed, so a later
					// run resumes here. Status then becomes 1 unless the byte count already equals
					// the size.
					if (this.isCancelled()) {
						defaultSharedPre.edit().putLong(softwareInfo.getDownloadUrl(), currentSize).commit();
						updateProgress((itemIndex + 1) + "/" + fileCount, currentSize, softwareName, "cancel");
						System.out.println("isCancelled currentSize " + currentSize);
						data = data.clone();
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							threadfile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (httpConnection != null) {
							httpConnection.disconnect();
						}

						break;
					}
				}

				// Status 1 covers a stream that ended early, a cancel, or any byte count other
				// than the expected size. Status 0 means exactly the expected bytes are present.
				if (currentSize != updateTotalSize) {
					status = 1;
				} else
					status = 0;

				data = data.clone();
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					threadfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (httpConnection != null)
					httpConnection.disconnect();
			} catch (FileNotFoundException e) {
				status = 3;
				e.printStackTrace();
			} catch (IOException e) {
				status = 3;
				e.printStackTrace();
			}
			// After an I/O error the saved offset is reduced by the last read's length, e.g. 8192
			// counted with a last read of 4096 saves 4096.
			if (status == 2 || status == 3) {
				currentSize = currentSize - hasReadSize;
				defaultSharedPre.edit().putLong(softwareInfo.getDownloadUrl(), currentSize).commit();
				System.out.println("！isCancelled（ERROR）savesize " + currentSize);

			}
			// Statuses 0 and 1 save the offset reached, so a partial file resumes next time.
			// Status 0 saves the full size, which lets the next run take the already-complete
			// branch.
			updateProgress((itemIndex + 1) + "/" + fileCount, currentSize, softwareName, "start");
			if (status == 0 || status == 1)
				defaultSharedPre.edit().putLong(softwareInfo.getDownloadUrl(), currentSize).commit();

		}
		return status;

	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. It requires the base plus a
	 * separator as the prefix, so "/x/upd" does not accept "/x/update2/f". The directory itself
	 * does not count as inside, and an IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds JSON with the local IP and city, the resolved CDN host address and that address's
	 * city from an IP lookup service, the failed URL, a device identifier and the channel id, then
	 * posts it through postMsg. Any exception returns false.
	 */
	public boolean postPatchError(String errorUrl) {
		boolean result = false;
		try {
			String ip = NetworkUtil.getLocalIPAddress("cip");
			String cityName = NetworkUtil.getLocalIPAddress("cname");

			String cdnIP = NetworkUtil.DNS2IP("cdn.patch-server.example");

			String cdnURL = "http://ip.taobao.com/service/getIpInfo.php?ip=" + cdnIP;
			String cdnCity = NetworkUtil.getCDN2_Location(cdnURL, "city");

			JSONObject json = new JSONObject();

			json.put("cdnIP", cdnIP);
			json.put("cdnCity", cdnCity);

			json.put("userLocalIP", ip);
			json.put("userCity", cityName);

			json.put("patchUrl", errorUrl);
			json.put("IME", PhoneInfo.getImeiString(context));
			json.put("ChannelId", Configs.getChannelid());
			result = postMsg(json.toString());

		} catch (Exception e) {
			e.printStackTrace();

		}

		return result;
	}

	/**
	 * Empty text is not sent. The body is a "VersionName:" header ending in END_FALG and CRLF,
	 * followed by the JSON. Returns true once connect succeeds, whatever the response code, and
	 * false if connect throws or no connection was returned.
	 */
	public boolean postMsg(String logString) {

		boolean rs = false;
		if (logString.equals(""))
			return rs;

		String version = "download/patchError/android";

		String postBody = "VersionName:" + version + "END_FALG\r\n" + logString;
		HttpURLConnection conn = NetworkUtil.getHttpURLConnection(context, Configs.getLogURL(), true, postBody);
		if (conn != null) {
			try {

				conn.connect();
				rs = true;
				int code = conn.getResponseCode();
				System.out.println(code);
			} catch (IOException e) {
				e.printStackTrace();
				conn.disconnect();
				return false;
			}
			conn.disconnect();
		}
		return rs;
	}

}
