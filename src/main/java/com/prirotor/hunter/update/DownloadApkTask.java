/*
 * Downloads one APK described by a SoftwareInfo into the update directory as name + ".apk",
 * resuming from a byte offset stored in default SharedPreferences under the download URL.
 * doInBackground returns a status: 0 for complete, 1 when the stream ends before the expected
 * size, 2 when no stream could be opened, 3 for an I/O error and -1 for a cancel. onPostExecute
 * turns that status into a toast or, for 0, an install prompt. When dialogcontex is non-null,
 * onPreExecute shows a progress dialog that publishProgress advances and whose cancel button
 * cancels the task.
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
import android.view.WindowManager;
import android.widget.Toast;

import com.prirotor.hunter.ttianjiang.R;
import com.prirotor.hunter.update.pojo.SoftwareInfo;
import com.prirotor.hunter.update.util.APKUtil;
import com.prirotor.hunter.update.util.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class DownloadApkTask extends AsyncTask<SoftwareInfo, Integer, Integer> {

	final String TAG = "DownloadTaskUtil";

	private Context context;

	/**
	 * When null, no progress dialog is created or touched; context alone is used for toasts,
	 * broadcasts and the install prompt.
	 */
	private Context dialogcontex;

	private ProgressDialog progressDialog;

	private SharedPreferences defaultSharedPre;

	private SoftwareInfo softwareInfo;

	/**
	 * Expected file length from SoftwareInfo; it is used as the Range end, the completion test and
	 * the offset saved after success.
	 */
	private long updateTotalSize;

	public DownloadApkTask(Context context, Context dialogcontex) {
		super();
		this.context = context;
		this.dialogcontex = dialogcontex;
		this.defaultSharedPre = PreferenceManager
				.getDefaultSharedPreferences(context);
		softwareInfo = new SoftwareInfo();
	}

	@Override
	protected Integer doInBackground(SoftwareInfo... params) {
		int status = -1;
		int count = 0;
		byte buffer[] = new byte[4096];

		softwareInfo = params[0];

		// The resume offset is keyed by download URL and is 0 when nothing has been saved.
		long currentSize = defaultSharedPre.getLong(
				softwareInfo.getDownloadUrl(), 0);// 获取当前下载长度
		updateTotalSize = softwareInfo.getSize();
		if (null != progressDialog) {
			// The int cast limits correct progress display to sizes up to Integer.MAX_VALUE.
			progressDialog.setMax((int) updateTotalSize);
		}
		long savesize = currentSize;
		System.out.println("sp-down currentSize " + currentSize);
		RandomAccessFile oSavedFile = null;

		HttpURLConnection httpConnection = null;
		InputStream input = null;

		File updateDir = new File(Api.getUpdateDir(context));
		String updateFilePath = updateDir.getPath() + "/" + softwareInfo.getName() + ".apk";
		File updateFile = new File(updateFilePath);
		// For a size of 1000: a saved offset of 1000 with a 1000-byte file returns 0 with no
		// network use; offset 400 with a 400-byte file resumes at 400; offset 400 with a 350-byte
		// file deletes the file and restarts at 0.
		if (updateTotalSize == currentSize && updateFile.length() == updateTotalSize) {//文件存在
			return 0;
		} else if (updateFile.length() == currentSize && currentSize <= updateTotalSize) {//断点续传
		} else {//重新开始

			currentSize = 0;

			updateFile.delete();
		}

		System.out.println("updateFile " + updateFile.toString());
		System.out.println("updateFile size " + updateFile.length());

		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		if (!updateFile.exists()) {
			try {
				updateFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		try {

			// Only the stream comes back; the local httpConnection stays null because the method
			// receives a copy of the reference.
			input = openInputStream(httpConnection, input, currentSize,
					updateTotalSize, 0, softwareInfo.getDownloadUrl());
			if (null == input) {
				return 2;
			} else {
				// "rwd" writes file content synchronously, and seeking to currentSize appends
				// after any bytes already kept from an earlier run.
				oSavedFile = new RandomAccessFile(updateFile, "rwd");
				oSavedFile.seek(currentSize);

				status = 1;

				long beforeTime = System.currentTimeMillis();

				System.out.println("!isCancelled currentSize Start: " + currentSize 
						+ " updateTotalSize:" + updateTotalSize);
				do {
					count = input.read(buffer);

					// End of stream counts as complete only when exactly updateTotalSize bytes
					// were written; a short body yields 1 and saves no offset.
					if (count <= 0) {
						if (currentSize == updateTotalSize) {
							status = 0;
						} else {
							status = 1;
						}
						break;
					}

					oSavedFile.write(buffer, 0, count);
					currentSize += count;

					long afterTime = System.currentTimeMillis();
					// Limits progress updates to at most one per second.
					if (afterTime - beforeTime >= 1000) {
						publishProgress((int) currentSize, 0);
						beforeTime = afterTime;
					}
					System.out.println("!isCancelled currentSize " + currentSize +" updateTotalSize:"+updateTotalSize);
					if (isCancelled()) {
						// 取消时保存已下载长度，供下次续传
						defaultSharedPre.edit()
								.putLong(softwareInfo.getDownloadUrl(), currentSize).commit();
						System.out.println("isCancelled currentSize " + currentSize);
						status = -1;
						break;
					}

				} while (true);

			}

		} catch (FileNotFoundException e) {
			status = 3;
			e.printStackTrace();

		} catch (IOException e) {
			status = 3;
			e.printStackTrace();
		} finally {
			buffer = null;
			try {
				if (null != input) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null != oSavedFile) {
					oSavedFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (null != httpConnection) {
				httpConnection.disconnect();
			}

		}
		// Rolls back by the last read count so a resume repeats that chunk: after two 4096-byte
		// reads, currentSize is 8192, and a failed third read saves 4096; with status 2, count is
		// 0 and the starting offset is kept.
		if (status == 2 || status == 3) {
			savesize = currentSize - count;
			defaultSharedPre.edit()
					.putLong(softwareInfo.getDownloadUrl(), savesize).commit();
			System.out.println("！isCancelled（ERROR）savesize " + savesize);
		}

		// The second value is not read by onProgressUpdate, which uses only the first.
		publishProgress((int) currentSize, 1);
		return status;
	}

	/**
	 * 新建链接,使用java.net.HttpURLConnection
	 * 
	 * @param httpConnection
	 *            HttpURLConnection链接引用
	 * @param input
	 *            HTTP输入流引用
	 * @param beginPos
	 *            开始寻址位置
	 * @param endPos
	 *            结束寻址位置
	 * @param needWap
	 *            是否wap链接
	 * @param url
	 *            链接Url地址
	 * @return HTTP输入流
	 */
	public InputStream openInputStream(HttpURLConnection httpConnection,
			InputStream input, long beginPos, long endPos, int needWap,
			String url) {

		// Requests bytes beginPos through endPos - 1, so begin 400 and end 1000 send
		// "bytes=400-999"; codes 200 to 302 return the stream, while any other code or any
		// exception returns null, which doInBackground reports as 2. needWap is not used.
		try {
			httpConnection = NetworkUtil.getHttpURLConnection(context, url,
					false, null);
			// 断点续传关键的一句代码 从beginPos开始从服务器接收数据
			httpConnection.setRequestProperty("Range", "bytes=" + beginPos
					+ "-" + (endPos - 1));
			Log.i(TAG, "httpConnection:" + beginPos);
			System.out.println("updateTotalSize " + endPos);
			input = httpConnection.getInputStream();
			int code = httpConnection.getResponseCode();

			if (code >= 200 && code <= 302) {
				return input;
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		// Broadcasts a cancel-download message on CHECKUPDATEACTION so listeners of the check flow
		// learn the download stopped.
		this.cancel(true);

		Intent intent = new Intent(Api.CHECKUPDATEACTION);
		SoftwareInfo softwareInfo = new SoftwareInfo();
		softwareInfo.setInfo("取消下载APK");
		intent.putExtra("software", softwareInfo);
		context.sendBroadcast(intent);
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (null != dialogcontex) {
			createProgressDialog();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (null != dialogcontex) {
			// Relies on onPreExecute having created progressDialog whenever dialogcontex is
			// non-null.
			progressDialog.dismiss();
		}
		if (result == 0) {
			// Saving the full size as the offset makes the next run with the same file hit the
			// early return with 0.
			defaultSharedPre.edit()
					.putLong(softwareInfo.getDownloadUrl(), updateTotalSize)
					.commit();// 当文件已下载完毕的时候

			Toast.makeText(context, softwareInfo.getName() + " 下载完成!",
					Toast.LENGTH_SHORT).show();

			try {
				new AlertDialog.Builder(context)
						.setTitle("下载提示")
						.setMessage("已下载完成，是否立刻安装？")
						.setPositiveButton(
								"是",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {// 安装apk
										// Uses the same path that doInBackground wrote, since
										// getUpdateDir ends in "/".
										Intent intent = APKUtil
												.startInstall(Api
														.getUpdateDir(context)
														+ softwareInfo
																.getName()
														+ ".apk");
										context.startActivity(intent);
									}
								})
						.setNeutralButton(
								"否",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {// 取消安装apk
										Intent intent = new Intent(
												Api.CHECKUPDATEACTION);
										SoftwareInfo softwareInfo = new SoftwareInfo();
										softwareInfo.setInfo("取消安装APK");
										intent.putExtra("software",
												softwareInfo);
										context.sendBroadcast(intent);
									}
								}).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (result == 2) {
			Toast.makeText(context, "网络连接错误!", Toast.LENGTH_SHORT).show();
		} 
		else if (result == 3) {
			Toast.makeText(context, "数据读取出错，请稍候再试！", Toast.LENGTH_SHORT)
					.show();
		} else if (result == 1) {
			Toast.makeText(context, "数据读取出错，请稍候再试！", Toast.LENGTH_SHORT)
					.show();
		}
		Log.v("END Task", "" + softwareInfo.getName());
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (null != dialogcontex) {
			progressDialog.setProgress(values[0]);
		}
	}

	public void createProgressDialog() {

		progressDialog = new ProgressDialog(dialogcontex);
		progressDialog.setTitle(context.getResources().getString(
				R.string.downloading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		progressDialog.setProgress(0);
		WindowManager.LayoutParams windowparams = progressDialog.getWindow()
				.getAttributes();
		// Alpha 1 keeps the dialog fully opaque.
		windowparams.alpha = 1f;
		progressDialog.getWindow().setAttributes(windowparams);

		progressDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (null != progressDialog) {
					progressDialog.dismiss();
					
				}
				// cancel(true) makes isCancelled true, so the download loop saves the current
				// offset for resuming before it stops.
				cancel(true);
			}
		});

		progressDialog.show();
	}

}
