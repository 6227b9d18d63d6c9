/*
 * Loads the path of every external image, newest first, into paths and shows each in a grid cell
 * through the shared ImageLoader. chosen holds the marked paths in tap order; each tap toggles a
 * path in or out and redraws the grid, where marked cells are dimmed. The ok text returns chosen
 * as the result and closes the screen.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.util.ArrayList;

/**
 * Picks pictures from the device's gallery. Taps mark or unmark a picture; "确定" returns the
 * marked paths under "files".
 */
public class ImgFileListActivity extends Activity {
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> chosen = new ArrayList<String>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_file_list);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.gv_img_file_list);
		adapter = new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView == null ? new ImageView(ImgFileListActivity.this) : (ImageView) convertView;
				// Cells are 200 pixels high and fill the column width; center cropping gives every
				// cell the same shape.
				iv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Recycled views carry the previous cell's alpha, so it is set on every call: 0.4
				// for a marked picture, 1 otherwise.
				iv.setAlpha(chosen.contains(paths.get(position)) ? 0.4f : 1f);
				ImageLoader.getInstance().displayImage("file://" + paths.get(position), iv);
				return iv;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// remove returns false when the path was not marked, and only then is it added, so
				// one tap marks and the next unmarks.
				if (!chosen.remove(paths.get(position))) {
					chosen.add(paths.get(position));
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.tv_img_file_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing marked this still returns RESULT_OK, with an empty list.
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("files", chosen));
				finish();
			}
		});
	}
}
