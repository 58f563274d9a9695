/*
 * Downloads either an APK or a zipped script bundle to external storage through xUtils, keeping
 * the URL, name or version and the state of each kind in the default SharedPreferences so a later
 * request for the same target can resume, stay stopped or report the file already there.
 * downloadScripts and downloadNewApk pick the target, compare it with the stored keys and route to
 * continueDownload, stopDownload or startupDownload; the first and last of these set state and
 * call doDownload. Every outcome reaches the caller through the one requestCallBack, which writes
 * a numeric flag into the reused feedbackDto.
 */
package com.quamevo.sanguolua.component.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class xUtilsDownloadManager {
	public final static int DOWNLOAD_STATE_LOADING = 1;
	public final static int DOWNLOAD_STATE_STOP = 2;
	public final static int DOWNLOAD_STATE_SUCCESS = 3;

	public final static int DOWNLOAD_TYPE_APK = 1001;
	public final static int DOWNLOAD_TYPE_SCRIPTS = 1002;

	/**
	 * Holds a file-name prefix as well as the folder, so version "1.2" saves to externalPath +
	 * "/bdwsw/bdwsw_bdwsw_1.2.apk" and script name "a" to ".../bdwsw/bdwsw_scripts_a.zip".
	 */
	public final static String DOWNLOAD_FOLDER = "/bdwsw/bdwsw_";

	public static interface IDownloadManagerFeedback {
		public void feedback(xUtilsDownloadResponseDTO dto);
	}

	private String downloadUrl;

	private String downloadFileName;
	private String downloadVersion;

	private String savePath;
	private int state;

	private HttpUtils http;
	private HttpHandler handler;
	/**
	 * Static and -1 until a download method runs; it decides which preference keys the callback
	 * and the state methods update, so the last request's kind wins.
	 */
	private static int downloadType = -1;

	private SharedPreferences sp;

	private String externalPath;

	private boolean isInDownloadScriptsTask = false;

	/**
	 * Reset by doDownload so the first onLoading of each request compares free space with the
	 * total size once.
	 */
	private boolean isCheckSpaceOk = false;

	private static xUtilsDownloadManager manager;
	private IDownloadManagerFeedback iDownloadManagerFeedback;

	/**
	 * One object is reused for every report, so fields set earlier, such as msg after a failure,
	 * stay on it for later flags.
	 */
	private xUtilsDownloadResponseDTO feedbackDto;

	private RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

		@Override
		public void onStart() {
			Log.e("downloader", "requestCallBack onStart");
			if (iDownloadManagerFeedback != null) {
				feedbackDto.setFlag(1000);
				iDownloadManagerFeedback.feedback(feedbackDto);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// When free space is below the reported total, for example 20 MB free for a 50 MB
			// file, the request is cancelled and flag 1003 is reported instead of progress.
			if (isCheckSpaceOk == false) {
				long sdSpace = getSDAvailableSize();
				if (sdSpace < total) {
					Log.e("downloader", "doDownload 空间不足");
					xUtilsDownloadManager.this.handler.cancel();
					if (iDownloadManagerFeedback != null) {
						feedbackDto.setFlag(1003);
						feedbackDto.setMsg("空间不足！");
						iDownloadManagerFeedback.feedback(feedbackDto);
					}
					return;
				} else {
					isCheckSpaceOk = true;
				}
			}

			// For total 200 and current 25 this gives 12.5; with total 0 the double division
			// yields NaN or Infinity rather than an exception.
			double percent = ((double) current / total) * 100;
			if (iDownloadManagerFeedback != null) {
				feedbackDto.setFlag(1001);
				feedbackDto.setPercent(percent);
				// Packs the raw numbers as "total_current_isUploading", for example
				// "200_25_false".
				feedbackDto.setExtra(total + "_" + current + "_" + isUploading);
				iDownloadManagerFeedback.feedback(feedbackDto);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			Log.e("downloader", "requestCallBack onSuccess");
			// Records success under the keys of the current kind so the next request for the same
			// target reports the existing file without downloading.
			switch (downloadType) {
			case DOWNLOAD_TYPE_APK:
				sp.edit().putInt("downloadAPKInfo_state", DOWNLOAD_STATE_SUCCESS).commit();
				break;
			case DOWNLOAD_TYPE_SCRIPTS:
				sp.edit().putInt("downloadScriptsInfo_state", DOWNLOAD_STATE_SUCCESS).commit();
				break;
			default:
				Log.e("downloader", "RequestCallBack onSuccess downloadType error");
				break;
			}
			state = DOWNLOAD_STATE_SUCCESS;
			if (iDownloadManagerFeedback != null) {
				feedbackDto.setFlag(1002);
				feedbackDto.setExtra(savePath);
				iDownloadManagerFeedback.feedback(feedbackDto);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("downloader", "requestCallBack onFailure msg:" + msg);
			if (iDownloadManagerFeedback != null) {
				feedbackDto.setFlag(1003);
				feedbackDto.setMsg(msg);
				iDownloadManagerFeedback.feedback(feedbackDto);
			}
			// Cancels after reporting flag 1003; the stored state stays LOADING, so asking again
			// for the same target resumes.
			if (handler != null) {
				handler.cancel();
			}
		}

		@Override
		public void onCancelled() {//暂停或取消
			Log.e("downloader", "requestCallBack onCancelled");
			if (iDownloadManagerFeedback != null) {
				feedbackDto.setFlag(1004);
				iDownloadManagerFeedback.feedback(feedbackDto);
			}
		}

	};

	public boolean isInDownloadScriptsTask() {
		return isInDownloadScriptsTask;
	}

	public void setInDownloadScriptsTask(boolean isInDownloadScriptsTask) {
		this.isInDownloadScriptsTask = isInDownloadScriptsTask;
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static xUtilsDownloadManager getInstance(Context contex) {
		if (manager == null) {
			manager = new xUtilsDownloadManager(contex);
		}
		return manager;
	}

	public xUtilsDownloadManager(Context contex) {
		http = new HttpUtils();
		sp = PreferenceManager.getDefaultSharedPreferences(contex);
		// The external path is read once here, and every save path is built from it.
		externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		feedbackDto = new xUtilsDownloadResponseDTO();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 业务接口 开始

	public void downloadScripts(String url, String fileName, IDownloadManagerFeedback callBack) {
		Log.e("downloader", "downloadScripts:" + url);
		downloadType = DOWNLOAD_TYPE_SCRIPTS;

		downloadUrl = url;
		downloadFileName = fileName;
		iDownloadManagerFeedback = callBack;
		savePath = externalPath + DOWNLOAD_FOLDER + "scripts_" + fileName + ".zip";

		// "error" stands for no stored record; resuming needs both the name and the URL to match.
		String saveFileName = sp.getString("downloadScriptsInfo_fileName", "error");
		String saveUrl = sp.getString("downloadScriptsInfo_url", "error");

		if (saveFileName.equals(downloadFileName) && saveUrl.equals(url)) {
			// A missing state gives -1, which falls to the default branch and only logs.
			state = sp.getInt("downloadScriptsInfo_state", -1);
			switch (state) {
			case DOWNLOAD_STATE_LOADING:
				continueDownload();
				break;
			case DOWNLOAD_STATE_STOP:
				// A stored stop is kept, and the caller gets flag 1005; only continueDownload
				// starts it again.
				stopDownload();
				break;
			case DOWNLOAD_STATE_SUCCESS:
				File checkFile = new File(savePath);
				// The stored name and URL are cleared before the recursive call, so it no longer
				// matches and takes the startupDownload branch instead of looping.
				if (checkFile.exists() == false) {
					sp.edit().putString("downloadScriptsInfo_fileName", "error").commit();
					sp.edit().putString("downloadScriptsInfo_url", "error").commit();
					downloadScripts(downloadUrl, downloadFileName, iDownloadManagerFeedback);
					break;
				}
				if (iDownloadManagerFeedback != null) {
					feedbackDto.setFlag(1002);
					feedbackDto.setExtra(savePath);
					iDownloadManagerFeedback.feedback(feedbackDto);
				}
				break;
			default:
				Log.e("downloader", "downloadScripts state error:" + state);
				break;
			}
		} else {
			startupDownload();
		}
	}

	public void downloadNewApk(String url, String version, IDownloadManagerFeedback callBack) {
		Log.e("downloader", "downloadNewApk:" + url + " " + version);
		downloadType = DOWNLOAD_TYPE_APK;

		downloadUrl = url;
		downloadVersion = version;
		iDownloadManagerFeedback = callBack;
		savePath = externalPath + DOWNLOAD_FOLDER + "bdwsw_" + version + ".apk";

		String saveVersion = sp.getString("downloadAPKInfo_version", "error");
		Log.e("downloader", "saveVersion:" + saveVersion);
		// APKs match on version alone, so a new URL with the same version still resumes the old
		// file.
		if (saveVersion.equals(version)) {
			state = sp.getInt("downloadAPKInfo_state", -1);
			switch (state) {
			case DOWNLOAD_STATE_LOADING:
				continueDownload();
				break;
			case DOWNLOAD_STATE_STOP:
				stopDownload();
				break;
			case DOWNLOAD_STATE_SUCCESS:
				File checkFile = new File(savePath);
				if (checkFile.exists() == false) {
					// Clearing the version makes the recursive call take the startupDownload
					// branch.
					sp.edit().putString("downloadAPKInfo_version", "error").commit();
					downloadNewApk(downloadUrl, downloadVersion, iDownloadManagerFeedback);
					break;
				}
				if (iDownloadManagerFeedback != null) {
					feedbackDto.setFlag(1002);
					feedbackDto.setExtra(savePath);
					iDownloadManagerFeedback.feedback(feedbackDto);
				}
				break;
			default:
				Log.e("downloader", "downloadNewApk state error:" + state);
				break;
			}
		} else {
			startupDownload();
		}
	}

	// 业务接口 结束
	// /////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////////////////////
	// 功能接口 开始

	public void doDownload() {
		Log.e("downloader", "doDownload !!!!!!!");

		// Acts on the in-memory state; only LOADING opens a connection, and the other states just
		// report flag 1005.
		switch (state) {
		case DOWNLOAD_STATE_LOADING:
			isCheckSpaceOk = false;
			// The true flag asks xUtils to resume into an existing partial file at savePath, and
			// the false flag keeps the name unchanged, which is what lets continueDownload pick up
			// where it stopped.
			handler = http.download(downloadUrl, savePath, true, false, requestCallBack);
			break;
		case DOWNLOAD_STATE_STOP:
			if (iDownloadManagerFeedback != null) {
				feedbackDto.setFlag(1005);
				iDownloadManagerFeedback.feedback(feedbackDto);
			}
			break;
		case DOWNLOAD_STATE_SUCCESS:
			if (iDownloadManagerFeedback != null) {
				feedbackDto.setFlag(1005);
				iDownloadManagerFeedback.feedback(feedbackDto);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Persists LOADING before starting, so an interrupted run is resumed by the next matching
	 * request.
	 */
	public void continueDownload() {
		Log.e("downloader", "continueDownload");
		switch (downloadType) {
		case DOWNLOAD_TYPE_APK:
			sp.edit().putInt("downloadAPKInfo_state", DOWNLOAD_STATE_LOADING).commit();
			break;
		case DOWNLOAD_TYPE_SCRIPTS:
			sp.edit().putInt("downloadScriptsInfo_state", DOWNLOAD_STATE_LOADING).commit();
			break;
		default:
			Log.e("downloader", "continueDownload error");
			break;
		}
		state = DOWNLOAD_STATE_LOADING;
		doDownload();
	}

	/**
	 * Starts from scratch: cancels any running request, deletes the file recorded for the previous
	 * target and any file at the new path so resuming cannot append to stale data, then stores the
	 * new target as LOADING.
	 */
	public void startupDownload() {
		Log.e("downloader", "reTryDownload");
		if (handler != null) {
			handler.cancel();
		}
		// 删除旧文件
		switch (downloadType) {
		case DOWNLOAD_TYPE_APK:
			String saveVersion = sp.getString("downloadAPKInfo_version", "error");
			// Built from the stored version, so with no record it names a file with "error" in
			// place of the version.
			File oldApkFile = new File(externalPath + DOWNLOAD_FOLDER + "bdwsw_" + saveVersion + ".apk");
			if (oldApkFile.exists()) {
				oldApkFile.delete();
			}
			File saveApkFile = new File(savePath);
			if (saveApkFile.exists()) {
				saveApkFile.delete();
			}

			sp.edit().putString("downloadAPKInfo_version", downloadVersion).commit();
			sp.edit().putString("downloadAPKInfo_url", downloadUrl).commit();
			sp.edit().putInt("downloadAPKInfo_state", DOWNLOAD_STATE_LOADING).commit();
			break;
		case DOWNLOAD_TYPE_SCRIPTS:
			String saveName = sp.getString("downloadScriptsInfo_fileName", "error");
			File oldScriptsFile = new File(externalPath + DOWNLOAD_FOLDER + "scripts_" + saveName + ".zip");
			if (oldScriptsFile.exists()) {
				oldScriptsFile.delete();
			}
			File saveScriptsFile = new File(savePath);
			if (saveScriptsFile.exists()) {
				saveScriptsFile.delete();
			}

			sp.edit().putString("downloadScriptsInfo_fileName", downloadFileName).commit();
			sp.edit().putString("downloadScriptsInfo_url", downloadUrl).commit();
			sp.edit().putInt("downloadScriptsInfo_state", DOWNLOAD_STATE_LOADING).commit();
			break;
		default:
			Log.e("downloader", "reTryDownload error");
			break;
		}

		state = DOWNLOAD_STATE_LOADING;
		doDownload();
	}

	/**
	 * Persists STOP before cancelling, so a later matching request stays stopped instead of
	 * resuming.
	 */
	public void stopDownload() {
		Log.e("downloader", "stopDownload");
		switch (downloadType) {
		case DOWNLOAD_TYPE_APK:
			sp.edit().putInt("downloadAPKInfo_state", DOWNLOAD_STATE_STOP).commit();
			break;
		case DOWNLOAD_TYPE_SCRIPTS:
			sp.edit().putInt("downloadScriptsInfo_state", DOWNLOAD_STATE_STOP).commit();
			break;
		default:
			Log.e("downloader", "stopDownload error");
			break;
		}
		state = DOWNLOAD_STATE_STOP;
		if (iDownloadManagerFeedback != null) {
			feedbackDto.setFlag(1005);
			iDownloadManagerFeedback.feedback(feedbackDto);
		}
		if (handler != null) {
			handler.cancel();
		}
	}

	/**
	 * Cancels without touching stored state, so a LOADING record survives and the same target
	 * resumes next time.
	 */
	public void quitManager() {
		if (handler != null) {
			handler.cancel();
		}
	}

	// 功能接口 结束
	// /////////////////////////////////////////////////////////////////////////////

	public static long getSDAvailableSize() {
		// 判断下内存卡是否正常挂在上
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return getAvailableSize(Environment.getExternalStorageDirectory().toString());
		} else {
			// With no mounted card this returns 0, so the space check in onLoading cancels any
			// download with a positive size.
			return 0;
		}
	}

	/**
	 * 只需要传入目录
	 */
	private static long getAvailableSize(String path) {
		StatFs fileStats = new StatFs(path);
		fileStats.restat(path);
		// Casting to long before multiplying avoids int overflow: 1,000,000 blocks of 4096 bytes
		// is 4,096,000,000, beyond the int range.
		return ((long) fileStats.getAvailableBlocks()) * fileStats.getBlockSize();
	}

}
