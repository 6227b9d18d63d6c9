/*
 * Static helpers that queue file downloads with the shared DownloadManager from DownloadService.
 * Each download overload checks the SD card first and does nothing when it is unavailable. It then
 * builds a target path from the last "/" segment of the URL and calls addNewDownload. A
 * DbException from the manager is logged and swallowed. The manager is held in a static field and
 * fetched lazily, so every caller shares one instance.
 */
package com.elroro.ophthalmology.download;

import android.app.Activity;
import android.os.AsyncTask;

import com.elroro.ophthalmology.utils.CheckUtils;
import com.elroro.ophthalmology.utils.FileUtils;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtils {

	/**
	 * Singleton that keeps the Activity passed on first creation; later calls with another
	 * Activity get the same instance.
	 */
	public static DownloadUtils mDown = null;
	public static DownloadManager mDownloadManager;
	private Activity mAct;

	public DownloadUtils(Activity mActivity) {
		this.mAct = mActivity;
		mDownloadManager = DownloadService.getDownloadManager(mActivity);
	}

	/**
	 * Lazy singleton without synchronization; it is meant to be called from one thread.
	 */
	public static DownloadUtils getIDownloadUtils(Activity mActivity) {
		if (mDown == null) {
			mDown = new DownloadUtils(mActivity);
		}
		return mDown;
	}

	public static DownloadManager getDownloadMG(Activity mAct) {
		if (mDownloadManager == null) {
			mDownloadManager = DownloadService.getDownloadManager(mAct);
		}
		return mDownloadManager;
	}

	/**
	 * Shows a toast before its background step.
	 */
	class DownloadThread extends AsyncTask<Void, Void, Void> {

		private List<String> urls = new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			ToastUtil.makeText(mAct, "已添加到下载列表！");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

	}

	/**
	 * 添加下载任务，返回文件保存路径
	 * 
	 * @param url
	 * @param mAct
	 * @param downFileStare
	 */
	public static String download(String url, Activity mAct,DownloadCallBack.DownFileStare downFileStare) {
		if (!CheckUtils.sdCardIsAvailable()) { // 检查SD卡
		} else {
			String dirName = FileUtils.getDownloadPath()
					+ url.substring(url.lastIndexOf("/"));
			try {
				DownloadCallBack<File> mCallBack = new DownloadCallBack<File>(
						url, mAct,downFileStare);
				if (mDownloadManager == null) {
					mDownloadManager = DownloadService
							.getDownloadManager(mAct);
				}
				mDownloadManager.addNewDownload(url,
						url.substring(url.lastIndexOf("/"), url.length()),
						dirName, true, false, mCallBack);

				return dirName;
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * 添加下载任务，type 0 为视频，1 为音频
	 * 
	 * @param url
	 * @param type
	 * @param mAct
	 * @param callBack
	 */
	public static void download(String url, int type, Activity mAct,
			DownloadCallBack<File> callBack) {
		if (!CheckUtils.sdCardIsAvailable()) { // 检查SD卡
		} else {
			String dirName = FileUtils.getDownloadPath()
					+ url.substring(url.lastIndexOf("/"));
			if (type == 0) {
				dirName = FileUtils.getDownloadVideoPath()
						+ url.substring(url.lastIndexOf("/") + 1);
			} else if (type == 1) {
				dirName = FileUtils.getDownloadAudioPath()
						+ url.substring(url.lastIndexOf("/") + 1);
			}
			try {
				if (mDownloadManager == null) {
					mDownloadManager = DownloadService
							.getDownloadManager(mAct);
				}
				mDownloadManager.addNewDownload(url,
						url.substring(url.lastIndexOf("/") + 1, url.length()),
						dirName, true, false, callBack);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 添加下载任务
	 * 
	 * @param url
	 * @param mAct
	 */
	public static void download(String url, Activity mAct) {
		if (!CheckUtils.sdCardIsAvailable()) { // 检查SD卡
		} else {
			String dirName = FileUtils.getDownloadPath()
					+ url.substring(url.lastIndexOf("/"));
			try {
				@SuppressWarnings("unused")
				String fullName = dirName
						+ url.substring(url.lastIndexOf("/"), url.length());
				DownloadCallBack<File> mCallBack = new DownloadCallBack<File>(
						url, mAct);
				if (mDownloadManager == null) {
					mDownloadManager = DownloadService
							.getDownloadManager(mAct);
				}
				mDownloadManager.addNewDownload(url,
						url.substring(url.lastIndexOf("/"), url.length()),
						dirName, true, false, mCallBack);

			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
