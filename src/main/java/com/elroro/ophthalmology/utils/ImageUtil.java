/*
 * Builds Universal Image Loader display options, and decodes or rescales bitmaps. The no-argument
 * options are made once and shared. The position variant copies them and swaps only the
 * placeholder, so caching and the RGB_565 format stay the same. The bitmap helpers do not use the
 * options.
 */
package com.elroro.ophthalmology.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.visionly.doctor.R;

public class ImageUtil {
	/**
	 * Four placeholder colours, picked in turn by list position.
	 */
	private static final int[] PLACEHOLDER_COLORS = { 0xFFB3E5FC, 0xFFC8E6C9, 0xFFFFE0B2, 0xFFF8BBD0 };
	private static DisplayImageOptions imageOptions;

	public static DisplayImageOptions getImageOptions() {
		// Built on first use and reused after that; RGB_565 takes two bytes a pixel instead of
		// four.
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_image)
					.showImageForEmptyUri(R.drawable.default_image)
					.showImageOnFail(R.drawable.default_image)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return imageOptions;
	}

	/** Options whose placeholder colour changes with the position of the entry. */
	public static DisplayImageOptions getImageOptions(int position) {
		// Math.abs keeps negative positions in range: position 5 gives index 1, and position -3
		// gives index 3.
		ColorDrawable placeholder = new ColorDrawable(PLACEHOLDER_COLORS[Math.abs(position) % PLACEHOLDER_COLORS.length]);
		return new DisplayImageOptions.Builder().cloneFrom(getImageOptions())
				.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).build();
	}

	/** Reads an image file, sampled down so that its longer side is about maxSize pixels. */
	public static Bitmap getBitmapFromPath(String path, float maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles the power-of-two sample while one more halving stays at or above maxSize. For a
		// 4000x3000 file and maxSize 1000 the sample ends at 4, so it decodes to 1000x750. The
		// longer side lands between maxSize and twice maxSize.
		while (longer / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// BitmapFactory returns null when the file cannot be decoded.
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Scales a bitmap to the given width and height. */
	public static Bitmap scaleSize(Bitmap bitmap, float width, float height) {
		Matrix matrix = new Matrix();
		// Separate x and y factors, so aspect ratio is not kept: 200x100 scaled to 100 by 100 uses
		// factors 0.5 and 1.0.
		matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
