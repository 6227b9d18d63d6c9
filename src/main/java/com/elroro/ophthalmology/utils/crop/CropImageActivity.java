/*
 * Lets the user confirm a square crop of a picture. onCreate decodes and cuts the image at once,
 * and onClick either saves it or just closes. The bitmap built in onCreate is the only state.
 */
package com.elroro.ophthalmology.utils.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.visionly.doctor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "path" to its central square (at most SIZE pixels a side). OK saves it as a
 * JPEG and returns RESULT_OK with the saved file under "path".
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	private static final int SIZE = 480;
	private Bitmap mBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		mBitmap = crop(getIntent().getStringExtra("path"));
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(mBitmap);
		findViewById(R.id.crop_ok).setOnClickListener(this);
		findViewById(R.id.crop_cancel).setOnClickListener(this);
	}

	private Bitmap crop(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the shorter side would still be at least SIZE after another
		// halving. A 3000x2000 picture gives sample 4 and decodes to 750x500.
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}
		int side = Math.min(source.getWidth(), source.getHeight());
		// The offsets centre the square: for 750x500, the 500-pixel square starts at x 125, y 0.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
				(source.getHeight() - side) / 2, side, side);
		// That 500-pixel square becomes 480; a square already SIZE or smaller is kept as cut.
		return side > SIZE ? Bitmap.createScaledBitmap(square, SIZE, SIZE, true) : square;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_ok && mBitmap != null) {
			File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// Only this path sets a result; cancel, a null bitmap or a write error finish with
				// the default RESULT_CANCELED.
				setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs for every button, so each press ends the activity.
		finish();
	}
}
