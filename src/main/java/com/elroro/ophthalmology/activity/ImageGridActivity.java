/*
 * Queries the media store for every external video, newest first, and keeps each one's path and
 * duration in two lists at the same index as its file name in the shown list. Tapping a name
 * returns that index's path and duration to the caller and closes the screen.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.visionly.doctor.R;

import java.io.File;
import java.util.ArrayList;

/** Picks a video from the device; returns its "path" and its duration "dur" in milliseconds. */
public class ImageGridActivity extends Activity {
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<Integer> durations = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION }, null, null,
				MediaStore.Video.Media.DATE_ADDED + " DESC");
		// A null cursor leaves all three lists empty, so the list shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
				durations.add(cursor.getInt(1));
				names.add(new File(cursor.getString(0)).getName());
			}
			cursor.close();
		}
		ListView list = (ListView) findViewById(R.id.lv_image_grid);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes paths and durations directly because all three lists were
				// filled in the same order.
				setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)).putExtra("dur", durations.get(position).intValue()));
				finish();
			}
		});
	}
}
