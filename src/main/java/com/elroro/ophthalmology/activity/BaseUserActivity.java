/*
 * Gives the user screens a shared base: onCreate opens the private "config" preferences, which the
 * getters and setters below read and write, so those need onCreate to have run first. Photo
 * capture and album picking both go through startActivityForResult with their own request codes
 * and meet in onActivityResult, which hands a file path to the overridable handlerImage. Favorite
 * add and cancel send their requests through NetUtil and, on a success answer, update the shared
 * mBean and call the overridable refavoritesView; a subclass must set mBean before calling either.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elroro.ophthalmology.adapter.AnimateFirstDisplayListener;
import com.elroro.ophthalmology.model.Info_DetailsModel;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ShareUtils;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.visionly.doctor.R;

import org.apache.http.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Base of the user screens: the "config" preferences that hold the login, the shared image
 * loader and display options, taking a photo or picking one, and favorites/sharing of mBean.
 */
public class BaseUserActivity extends Activity {
	/**
	 * Request codes that let onActivityResult tell a camera result from an album result.
	 */
	private static final int REQUEST_TAKE_PHOTO = 3021;
	private static final int REQUEST_ALBUM = 3022;

	public SharedPreferences mSpConfig;
	public ImageLoader mImagetLoader = ImageLoader.getInstance();
	public ImageLoader imageLoader = mImagetLoader;
	public ImageLoadingListener mImageListener = new AnimateFirstDisplayListener();
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_image)
			.showImageForEmptyUri(R.drawable.default_image)
			.showImageOnFail(R.drawable.default_image)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	/**
	 * These five names all refer to the same object as options; only avatarOptions is built
	 * separately.
	 */
	public DisplayImageOptions displayOptions = options;
	public DisplayImageOptions imageOptions = options;
	public DisplayImageOptions listImageOptions = options;
	public DisplayImageOptions photoOptions = options;
	public DisplayImageOptions detailPhotoOptions = options;
	/**
	 * Copies every setting of options and adds only a rounded displayer with a corner radius of
	 * 360 pixels.
	 */
	public DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.cloneFrom(options).displayer(new RoundedBitmapDisplayer(360)).build();

	protected Info_DetailsModel mBean;
	/**
	 * Target file of the camera shot in progress, kept because onActivityResult needs it to find
	 * the picture.
	 */
	private String mPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpConfig = getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	protected String getConfigString(String key) {
		// A missing key yields an empty string here; getConfigInt yields 0.
		return mSpConfig.getString(key, "");
	}

	protected int getConfigInt(String key) {
		return mSpConfig.getInt(key, 0);
	}

	protected void setChapterConfigString(String key, String value) {
		// commit writes synchronously, so the value is stored once the call returns.
		mSpConfig.edit().putString(key, value).commit();
	}

	protected void setChapterConfigInt(String key, int value) {
		mSpConfig.edit().putInt(key, value).commit();
	}

	/** Starts the camera; the picture is written to path (a new file when null). */
	protected void doTakePhoto(String path) {
		if (path == null) {
			// getExternalFilesDir returns null when external storage is unavailable; the internal
			// files directory is used then.
			File dir = getExternalFilesDir("photo");
			if (dir == null) {
				dir = getFilesDir();
			}
			dir.mkdirs();
			// Names the file after the current time in milliseconds, so shots taken in different
			// milliseconds do not overwrite each other.
			path = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		}
		mPhotoPath = path;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the picture to this file instead of returning it in
		// the result intent, which is why the path is remembered above.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	protected void doGotoAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	/** Receives the path of the photo taken or picked. */
	protected void handlerImage(String path) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed camera and album runs end here without calling handlerImage.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera result carries no path of its own, so the one stored by doTakePhoto is used.
		if (requestCode == REQUEST_TAKE_PHOTO && mPhotoPath != null) {
			handlerImage(mPhotoPath);
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			String path = getImagePath(data.getData());
			if (path != null) {
				handlerImage(path);
			}
		}
	}

	private String getImagePath(Uri uri) {
		// A file URI already holds the path; other URIs, such as gallery content URIs, are looked
		// up through the media DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// A null cursor means the query could not run, and no path is returned.
		if (cursor == null) {
			return null;
		}
		try {
			// Null when the query finds no row; the finally block closes the cursor in both cases.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public void addFavorites(int type, int id) {
		NetUtil.Set_FAVORITES(type, id, favoritesHandler(true));
	}

	public void cancelFavorites(int favId) {
		NetUtil.Calnel_FAVORITES(favId, favoritesHandler(false));
	}

	/** Keeps the server's answer to a favorite added (or cancelled) in mBean, then redraws. */
	private AsyncHttpResponseHandler favoritesHandler(final boolean add) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// A null result, from a failed decode, ends here without any toast.
				ResultModel result = parse(arg2);
				if (result == null) {
					return;
				}
				// Code 1 marks success: an added favorite keeps the id the server gave so
				// cancelFavorites can use it later; a cancelled one returns to id 0 and flag 0.
				if (result.getCode() == 1) {
					mBean.setFavorite_id(add ? result.getFavorite_id() : 0);
					mBean.setIf_favorite(add ? 1 : 0);
					ToastUtil.makeText(BaseUserActivity.this, add ? "收藏成功" : "取消收藏");
					refavoritesView();
				} else {
					// Any other code shows the server's message unchanged and leaves mBean as it
					// was.
					ToastUtil.makeText(BaseUserActivity.this, result.getMsg());
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtil.makeText(BaseUserActivity.this, "网络异常");
			}
		};
	}

	/** Called after mBean's favorite state changed; screens redraw their favorite icon. */
	public void refavoritesView() {
	}

	/** Shares a page of the server; url is relative to Constant.SERVER_HOST. */
	public void showShare(String title, String url) {
		ShareUtils.getInstance(this).showShare(this, title, Constant.SERVER_HOST + url);
	}

	private ResultModel parse(byte[] body) {
		try {
			// Returns null only when decoding the body throws.
			return ParserJson.ResultParser(new String(body, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
