package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elroro.ophthalmology.utils.Constant;
import com.visionly.doctor.R;

/**
 * Plays a video: from the server ("isnet", "uri_path" under Constant.SERVER_HOST) or from the
 * local file "path", with the platform's playback controls.
 */
public class MediaPlayerDemo_Video extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_video);
		Intent intent = getIntent();
		String source = intent.getBooleanExtra("isnet", false) ? Constant.SERVER_HOST
				+ intent.getStringExtra("uri_path") : intent.getStringExtra("path");
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(source);
		videoView.start();
	}
}
