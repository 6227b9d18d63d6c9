/*
 * Download callback for the xUtils HTTP client that turns download lifecycle events into
 * broadcasts and an optional success/fail listener. onStart, onCancelled and onSuccess each send
 * an ordered broadcast with the Setting.Downloaded_BR action from the held Activity, so receivers
 * can refresh their download views. When a DownFileStare is supplied, success and some failures
 * are forwarded to it. The DownloadManager and DbUtils are fetched from DownloadService when the
 * callback is built.
 */
package com.elroro.ophthalmology.download;

import android.app.Activity;
import android.content.Intent;
import android.webkit.DownloadListener;

import com.elroro.ophthalmology.utils.Setting;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class DownloadCallBack<T> extends RequestCallBack<T>
{
	private String url;
	public Activity mActivity;
	private DbUtils db;
	private DownloadManager mDownloadManager;
	public DownloadListener mListener = null;
	private DownFileStare mDownFileStare;
	/**
	 * Builds a callback without a DownFileStare, so onSuccess and onFailure only broadcast or log.
	 */
	public DownloadCallBack(String url, Activity mActivity)
	{
		this.url = url;
		this.mActivity = mActivity;
		this.mDownloadManager = DownloadService.getDownloadManager(mActivity);
		db = DownloadService.getDbUtils(mActivity);
	}
	public DownloadCallBack(String url, Activity mActivity,DownFileStare downFileStare)
	{
		this.url = url;
		this.mActivity = mActivity;
		this.mDownloadManager = DownloadService.getDownloadManager(mActivity);
		db = DownloadService.getDbUtils(mActivity);
		this.mDownFileStare=downFileStare;
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading)
	{
		super.onLoading(total, current, isUploading);

	}

	/**
	 * With no DownFileStare set, a failure is only printed and no broadcast is sent.
	 */
	@Override
	public void onFailure(HttpException arg0, String arg1)
	{
		if(mDownFileStare!=null)
		{
			// a file that is already fully downloaded is reported as a failure
			if(arg1.equals("maybe the file has downloaded completely"))
			{
				mDownFileStare.success();
			}
			else
			{
				mDownFileStare.fail();
			}
		}	System.out.println("onFailure==" + arg1);
	}

	/**
	 * The ordered broadcast is sent without a receiver permission, so any registered receiver for
	 * the action gets it.
	 */
	@Override
	public void onCancelled()
	{
		super.onCancelled();
		Intent theme = new Intent(Setting.Downloaded_BR);
		mActivity.sendOrderedBroadcast(theme, null);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Intent theme = new Intent(Setting.Downloaded_BR);
		mActivity.sendOrderedBroadcast(theme, null);
	}

	/**
	 * Broadcasts first, then notifies the listener.
	 */
	@Override
	public void onSuccess(ResponseInfo<T> arg0)
	{  
		System.out.println("mDownloadManager ===  " + mDownloadManager.getDownloadInfoListCount());
		Intent theme = new Intent(Setting.Downloaded_BR);
		mActivity.sendOrderedBroadcast(theme, null);
		if(mDownFileStare!=null)
		{
			mDownFileStare.success(); 
		}
	}


	public String getUrl()
	{
		return url;
	}
 
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Listener for the final outcome of one download; success() is also called for the
	 * already-complete failure case.
	 */
	public interface DownFileStare
	{
		public void success(); 
		public void fail(); 
	}
	
}
