package com.elroro.ophthalmology.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another in the background and keeps, in the "downloads" preferences,
 * every url queued with whether its file was completely written (true) or not yet (false).
 */
public class DownloadManager {
	private final SharedPreferences mList;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private final Set<String> mRunning = new HashSet<String>();

	public DownloadManager(Context context) {
		mList = context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
	}

	/**
	 * Queues url to be written to the file target. With autoResume a partly written target is
	 * continued where it stopped, and a completely written one is not fetched again but reported
	 * as the HTTP client reports it, a failure "maybe the file has downloaded completely";
	 * fileName is the name shown for it. A url already running is not queued twice. A caller
	 * that wants no reports hands a null callback.
	 */
	public void addNewDownload(final String url, String fileName, final String target,
			final boolean autoResume, boolean autoRename, RequestCallBack<File> callback)
			throws DbException {
		final RequestCallBack<File> report = callback != null ? callback : new RequestCallBack<File>() {
			public void onSuccess(ResponseInfo<File> responseInfo) {
			}

			public void onFailure(HttpException error, String msg) {
			}
		};
		if (autoResume && getDownStatus(url) && new File(target).exists()) {
			mMain.post(new Runnable() {
				public void run() {
					report.onFailure(new HttpException("HTTP 416", null), "maybe the file has downloaded completely");
				}
			});
			return;
		}
		synchronized (mRunning) {
			if (!mRunning.add(url)) {
				return;
			}
		}
		if (!mList.edit().putBoolean(url, false).commit()) {
			mRunning.remove(url);
			throw new DbException("cannot save the download of " + fileName, null);
		}
		mMain.post(new Runnable() {
			public void run() {
				report.onStart();
			}
		});
		mWorker.execute(new Runnable() {
			public void run() {
				fetch(url, new File(target), autoResume, report);
			}
		});
	}

	private void fetch(String url, final File file, boolean autoResume, final RequestCallBack<File> callback) {
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			long done = autoResume && file.exists() ? file.length() : 0;
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new HttpException("HTTP " + code, null);
			}
			boolean append = done > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			final long total = (append ? done : 0) + conn.getContentLength();
			long current = append ? done : 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				current += n;
				final long now = current;
				mMain.post(new Runnable() {
					public void run() {
						callback.onLoading(total, now, false);
					}
				});
			}
			out.close();
			in.close();
			mList.edit().putBoolean(url, true).commit();
			finish(url, new Runnable() {
				public void run() {
					callback.onSuccess(new ResponseInfo<File>(file));
				}
			});
		} catch (final Exception e) {
			final HttpException error = e instanceof HttpException ? (HttpException) e
					: new HttpException(e.getMessage(), e);
			finish(url, new Runnable() {
				public void run() {
					callback.onFailure(error, String.valueOf(error.getMessage()));
				}
			});
		}
	}

	private void finish(String url, Runnable report) {
		synchronized (mRunning) {
			mRunning.remove(url);
		}
		mMain.post(report);
	}

	public int getDownloadInfoListCount() {
		return mList.getAll().size();
	}

	/** true once the file of url was completely downloaded. */
	public boolean getDownStatus(String url) {
		return mList.getBoolean(url, false);
	}
}
